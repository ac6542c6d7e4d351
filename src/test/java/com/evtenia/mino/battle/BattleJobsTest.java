package com.evtenia.mino.battle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.evtenia.mino.battle.activities.GameActivity;
import com.evtenia.mino.battle.activities.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BattleJobsTest {

	/** A finger's DOWN and UP on a seek bar at the spot of the given value. */
	static void slide(Activity a, int id, int value) {
		SeekBar bar = (SeekBar) a.findViewById(id);
		int[] at = new int[2];
		bar.getLocationInWindow(at);
		int w = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		float x = at[0] + bar.getPaddingLeft() + w * value / (float) bar.getMax();
		float y = at[1] + bar.getHeight() / 2f;
		Phone.touch(a, MotionEvent.ACTION_DOWN, x, y);
		Phone.touch(a, MotionEvent.ACTION_UP, x, y);
		Phone.idle();
	}

	@Test
	public void hostAGame() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.setName("Pixel");
		ActivityController<MainMenuActivity> app = Phone.startApp();
		MainMenuActivity menu = app.get();
		BluetoothServerSocket server = BtPeer.host(menu);
		String me = Prefs.name;
		assertTrue(menu.findViewById(502).isShown());
		assertEquals(menu.getResources().getStringArray(R.array.ServStat)[0], BtPeer.text(menu, 30).getText().toString());
		Phone.tap(menu, menu.findViewById(39));
		assertNull(shadowOf(menu).peekNextStartedActivity());
		Phone.waitUntil(() -> adapter.getName().equals(BtPeer.HOST_MARK + "06" + me));

		// rounds step 1, 3, 5 with < and >
		StringBuilder steps = new StringBuilder();
		for (int id : new int[] {35, 35, 33, 33, 33, 35}) {
			Phone.tap(menu, menu.findViewById(id));
			steps.append(BtPeer.text(menu, 34).getText()).append(Prefs.rounds_MP);
		}
		assertEquals("555533111133", steps.toString());
		// gravity off, from above on, from below stays on
		Phone.tap(menu, menu.findViewById(23));
		Phone.tap(menu, menu.findViewById(24));
		assertFalse(Prefs.gravity);
		assertTrue(Prefs.fromAbove && Prefs.fromBelow);
		// the start speed never passes the final one, nor the final one the start
		slide(menu, 27, 4);
		slide(menu, 29, 2);
		assertEquals(4, Prefs.finalSpeed_MP);
		slide(menu, 29, 7);
		slide(menu, 27, 9);
		assertEquals(7, Prefs.startSpeed_MP);
		slide(menu, 27, 3);
		assertEquals(Arrays.asList(3, 7), Arrays.asList(Prefs.startSpeed_MP, Prefs.finalSpeed_MP));

		BtPeer peer = BtPeer.join(server, "Bob");
		Phone.waitUntil(() -> BtPeer.text(menu, 30).getText().toString().startsWith("Bob "));
		assertEquals(me, peer.hiName(peer.last(1)));
		Phone.tap(menu, menu.findViewById(39));
		ActivityController<GameActivity> game = BtPeer.game(menu);
		Phone.waitUntil(() -> peer.last(4) != null);
		assertArrayEquals(new byte[] {3, 3, 7, 3, 6}, peer.last(3));
		assertEquals(Arrays.asList(1, 3, 4), peer.codes().subList(0, 3));
		assertEquals(Data.MULTIPLAYER_SERVER, Data.sGameMode);

		game.pause().stop().destroy();
		peer.close();
		app.pause().stop().destroy();
	}
}
