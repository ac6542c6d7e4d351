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
		Phone.waitUntil(() -> adapter.getName().startsWith(BtPeer.HOST_MARK));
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
}
