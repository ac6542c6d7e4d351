package com.evtenia.mino.battle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import com.evtenia.mino.battle.activities.GameActivity;
import com.evtenia.mino.battle.activities.MainMenuActivity;
import com.evtenia.mino.battle.game.PreviewMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The BTCom rules the battle jobs rest on, each side against the scripted peer. */
@RunWith(RobolectricTestRunner.class)
public class BattleProtocolTest {

	@Test
	public void hiWithAnotherVersionIsRefusedOnBothSides() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.setName("Pixel");
		ActivityController<MainMenuActivity> app = Phone.startApp();
		MainMenuActivity menu = app.get();
		String[] toasts = menu.getResources().getStringArray(R.array.Toasts);
		android.bluetooth.BluetoothServerSocket server = BtPeer.host(menu);
		BtPeer peer = BtPeer.join(server, 5, "Old");
		Phone.waitUntil(() -> !Data.sBT_Working);
		Phone.idle();
		assertEquals(toasts[2], ShadowToast.getTextOfLatestToast());
		assertEquals(menu.getResources().getStringArray(R.array.ServStat)[0], BtPeer.text(menu, 30).getText().toString());
		assertTrue(peer.all(1).isEmpty());
		assertEquals("", Prefs.namePl2);
		// Back gives the adapter its old name again
		Phone.tap(menu, menu.findViewById(38));
		assertEquals("Pixel", adapter.getName());
		peer.close();
		app.pause().stop().destroy();

		// the client refuses a host whose hi has another version
		app = Phone.startApp();
		MainMenuActivity client = app.get();
		ShadowToast.reset();
		BtPeer host = BtPeer.joinHost(client, 7, "New");
		Phone.waitUntil(() -> !Data.sBT_Working);
		Phone.idle();
		assertEquals(toasts[2], ShadowToast.getTextOfLatestToast());
		assertEquals("Nothing happening . . .", BtPeer.text(client, 124).getText().toString());
		host.close();
		app.pause().stop().destroy();
	}

	@Test
	public void clientAppliesPrefsMatrixPauseAndResultAsSent() throws Exception {
		ActivityController<MainMenuActivity> app = Phone.startApp();
		MainMenuActivity menu = app.get();
		BtPeer peer = BtPeer.joinHost(menu, 6, "Ann");
		Phone.waitUntil(() -> "Ann".equals(Prefs.namePl2));
		// BT_PREFS flags: each flag follows its bit, set or clear
		Data.gravity = false;
		Data.fromAbove = true;
		Data.fromBelow = false;
		peer.send(3, 2, 8, 1, 5);
		Phone.waitUntil(() -> Prefs.rounds_MP == 1);
		assertEquals(Arrays.asList(2, 8, true, false, true), Arrays.asList(Prefs.startSpeed_MP, Prefs.finalSpeed_MP, Data.fromBelow, Data.fromAbove, Data.gravity));
		peer.send(3, 2, 8, 1, 2);
		Phone.waitUntil(() -> Data.fromAbove);
		assertFalse(Data.fromBelow || Data.gravity);

		peer.send(4);
		ActivityController<GameActivity> game = BtPeer.game(menu);
		Phone.waitUntil(() -> peer.last(5) != null);
		peer.send(6, 1);
		peer.send(7);
		BattleJobsTest.untilRunning();
		// a peer's grid arriving in two parts is read whole and shows small
		int[] grid = new int[277];
		grid[0] = 8;
		for (int i = 1; i < grid.length; i++) {
			grid[i] = i % 8;
		}
		peer.send(Arrays.copyOfRange(grid, 0, 100));
		Phone.pause(100);
		peer.send(Arrays.copyOfRange(grid, 100, 277));
		Phone.waitUntil(() -> PreviewMatrix.colorsByteArray2[275] == 276 % 8);
		for (int i = 0; i < 276; i++) {
			assertEquals(grid[i + 1], PreviewMatrix.colorsByteArray2[i]);
		}
		// pause and unpause: a second pause keeps the saved status, an unpause restores it
		peer.send(17);
		Phone.waitUntil(() -> Data.sGameStatus == Data.STAT_PAUSED);
		assertTrue(Data.freeze && Data.pausedByP2);
		peer.send(17);
		peer.send(18);
		Phone.waitUntil(() -> !Data.pausedByP2);
		assertEquals(Data.STAT_RUNNING, Data.sGameStatus);
		assertFalse(Data.freeze);
		peer.send(18);
		Phone.pause(100);
		assertEquals(Data.STAT_RUNNING, Data.sGameStatus);
		// BT_GAME_RESULT carries the sender's won then lost: stored as this side's lost and won
		peer.send(15, 3, 1);
		Phone.waitUntil(() -> Data.sGameStatus == Data.STAT_GAME_RESULT);
		assertEquals(Arrays.asList(1, 3), Arrays.asList(Data.roundsWon, Data.roundsLost));
		// a hi whose name ends early ends the link and keeps the name
		peer.send(1, 6, 10, 'Z', 0);
		peer.close();
		assertEquals("Ann", Prefs.namePl2);

		game.pause().stop().destroy();
		app.pause().stop().destroy();
	}

	@Test
	public void hiWithoutLengthEndsTheLink() {
		ActivityController<MainMenuActivity> app = Phone.startApp();
		MainMenuActivity menu = app.get();
		android.bluetooth.BluetoothServerSocket server = BtPeer.host(menu);
		BtPeer peer = BtPeer.join(server, 6, "");
		Phone.waitUntil(() -> peer.last(1) != null);
		// readFully refuses the -1 that read() gives as length at the stream's end
		peer.send(1, 6);
		peer.close();
		assertEquals(menu.getResources().getStringArray(R.array.ServStat)[0], BtPeer.text(menu, 30).getText().toString());
		app.pause().stop().destroy();
	}
}
