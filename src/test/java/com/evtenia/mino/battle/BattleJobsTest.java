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

import com.evtenia.mino.battle.activities.GameActivity;
import com.evtenia.mino.battle.activities.MainMenuActivity;
import com.evtenia.mino.battle.game.GameRenderer;
import com.evtenia.mino.battle.game.Matrix;
import com.evtenia.mino.battle.game.Shape;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BattleJobsTest {

	/**
	 * The link threads outlive the activities, as in the app's process; each test ends them as
	 * the end of that process would, so none of them takes the next test's queued messages.
	 */
	@After
	public void endLinks() {
		Data.sBT_Working = false;
		Phone.waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().contains("MainMenuActivity$BTConnection")));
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
		Phone.tapBar(menu, menu.findViewById(27), 4);
		Phone.tapBar(menu, menu.findViewById(29), 2);
		assertEquals(4, Prefs.finalSpeed_MP);
		Phone.tapBar(menu, menu.findViewById(29), 7);
		Phone.tapBar(menu, menu.findViewById(27), 9);
		assertEquals(7, Prefs.startSpeed_MP);
		Phone.tapBar(menu, menu.findViewById(27), 3);
		assertEquals(Arrays.asList(3, 7), Arrays.asList(Prefs.startSpeed_MP, Prefs.finalSpeed_MP));

		BtPeer peer = BtPeer.join(server, 6, "Bob");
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
		// back on the menu, Back with an emptied name field stores "Nameless One" and gives the adapter its old name
		app.pause().stop().restart().resume();
		BtPeer.host(menu);
		((android.widget.EditText) menu.findViewById(31)).setText("");
		Phone.tap(menu, menu.findViewById(38));
		assertEquals(Arrays.asList("Nameless One", "Pixel"), Arrays.asList(Prefs.name, adapter.getName()));
		app.pause().stop().destroy();
	}

	@Test
	public void joinAGame() throws Exception {
		ActivityController<MainMenuActivity> app = Phone.startApp();
		MainMenuActivity menu = app.get();
		String[] stat = menu.getResources().getStringArray(R.array.ClientStat);
		String[] row = menu.getResources().getStringArray(R.array.Client);
		Phone.tap(menu, menu.findViewById(3));
		assertTrue(menu.findViewById(122).isShown());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		android.bluetooth.BluetoothDevice[] devs = BtPeer.discover(menu, "Laptop", BtPeer.HOST_MARK + "07Cid", BtPeer.HOST_MARK + "05Dan", BtPeer.HOST_MARK + "06Ann");
		assertEquals(stat[8], BtPeer.text(menu, 124).getText().toString());
		android.widget.ListView list = (android.widget.ListView) menu.findViewById(122);
		Phone.waitUntil(() -> list.getChildCount() == 4);
		String[] rows = new String[4];
		for (int i = 0; i < 4; i++) {
			rows[i] = ((android.widget.TextView) list.getChildAt(i).findViewById(R.id.M_device)).getText().toString();
		}
		assertArrayEquals(new String[] {"Laptop " + row[5], row[3] + " Cid " + row[1], row[3] + " Dan " + row[2], "Ann " + row[4]}, rows);
		// a device that is no host, or a host of another version, only says so
		StringBuilder said = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			BtPeer.tapDevice(menu, i);
			said.append(BtPeer.text(menu, 124).getText()).append('|');
		}
		assertEquals(stat[9] + "|" + stat[11] + "|" + stat[10] + "|", said.toString());

		BtPeer peer = new BtPeer(devs[3].createRfcommSocketToServiceRecord(BtPeer.UUID));
		BtPeer.tapDevice(menu, 3);
		Phone.waitUntil(() -> peer.last(1) != null);
		assertEquals(Prefs.name, peer.hiName(peer.last(1)));
		assertEquals("Ann", Prefs.namePl2);
		peer.hi(6, "Ann");
		Phone.waitUntil(() -> BtPeer.text(menu, 124).getText().toString().equals(stat[1] + " Ann" + stat[2]));
		Data.fromAbove = false;
		peer.send(3, 2, 9, 5, 5);
		Phone.waitUntil(() -> Prefs.rounds_MP == 5);
		assertEquals(Arrays.asList(2, 9, true, false, true), Arrays.asList(Prefs.startSpeed_MP, Prefs.finalSpeed_MP, Data.fromBelow, Data.fromAbove, Data.gravity));
		Phone.waitUntil(() -> BtPeer.text(menu, 124).getText().toString().equals(stat[3] + " Ann " + stat[4]));
		peer.send(4);
		ActivityController<GameActivity> game = BtPeer.game(menu);
		assertEquals(Data.MULTIPLAYER_CLIENT, Data.sGameMode);
		Phone.waitUntil(() -> peer.last(5) != null);

		game.pause().stop().destroy();
		peer.close();
		app.pause().stop().destroy();
	}

	/** Waits for the round's signs (answering BT_SYNC) until the round runs. */
	static void untilRunning() {
		Phone.waitUntil(() -> Data.sGameStatus == Data.STAT_RUNNING);
	}

	static void swipe(Activity a, float dx, float dy) {
		Phone.touch(a, MotionEvent.ACTION_DOWN, 240, 300);
		Phone.touch(a, MotionEvent.ACTION_MOVE, 240 + dx, 300 + dy);
		Phone.touch(a, MotionEvent.ACTION_MOVE, 240 + dx, 300 + 3 * dy);
		Phone.touch(a, MotionEvent.ACTION_UP, 240 + dx, 300 + 3 * dy);
		Phone.pause(80);
		Phone.idle();
	}

	/**
	 * Plays as a finger does until a piece fills the one hole of the bottom row: turns each piece
	 * (a tap) until its lowest row is a single brick that can go over the hole, swipes it there
	 * and swipes down to drop it. A piece that cannot go in is dropped away from the hole.
	 */
	static void fillHole(Activity a, BtPeer peer, int hole) throws Exception {
		float col = 0.1f * a.getResources().getDisplayMetrics().xdpi;
		for (int piece = 0; piece < 12 && peer.last(10) == null; piece++) {
			Shape s = Game.active();
			int j = -1;
			for (int turn = 0; turn < 4 && j < 0; turn++) {
				int[] low = s.matrix[s.matrix.length - 1];
				int brick = 0;
				while (low[brick] == 0) {
					brick++;
				}
				// the piece must also fit between the walls with that brick over the hole
				if (Arrays.stream(low).sum() == 1 && brick <= hole && hole - brick + s.dimX <= 12) {
					j = brick;
				} else {
					int[][] before = s.matrix;
					Phone.tap(a, a.findViewById(android.R.id.content));
					for (int k = 0; k < 25 && s.matrix == before; k++) {
						Phone.pause(20);
					}
				}
			}
			int to = j >= 0 ? hole - 6 - j : hole >= 6 ? -6 : 6 - s.dimX;
			// (a piece already there is not swiped: a swipe of nothing is a tap, which turns it)
			if (to != s.posX) {
				swipe(a, (to - s.posX + Math.signum(to - s.posX) / 2) * col, 0);
			}
			// the frames take the move only while nothing slides, and a drop would leave it behind
			for (int k = 0; k < 250 && (s.posX != to || GameRenderer.sideOffset != 0); k++) {
				Phone.pause(20);
			}
			// swipes down until the piece is placed (a busy machine may miss the first)
			for (int k = 0; k < 400 && Game.active() == s; k++) {
				if (k % 100 == 0) {
					swipe(a, 0, 1.5f * col);
				}
				Phone.pause(20);
				Phone.idle();
			}
			assertTrue(Game.active() != s);
		}
	}

	@Test
	public void battleAsHost() throws Exception {
		ActivityController<MainMenuActivity> app = Phone.startApp();
		MainMenuActivity menu = app.get();
		BtPeer peer = BtPeer.join(BtPeer.host(menu), 6, "Bob");
		Phone.waitUntil(() -> BtPeer.text(menu, 30).getText().toString().startsWith("Bob "));
		Phone.tap(menu, menu.findViewById(39));
		ActivityController<GameActivity> game = BtPeer.game(menu);
		Phone.waitUntil(() -> peer.last(4) != null);

		// round 1: the round sign waits for the peer's BT_SYNC
		peer.echoSync = false;
		peer.send(5);
		Phone.waitUntil(() -> peer.last(22) != null);
		assertArrayEquals(new byte[] {6, 1}, peer.last(6));
		Phone.pause(300);
		Phone.idle();
		assertEquals(Data.STAT_COUNTDOWN, Data.sGameStatus);
		assertEquals(1, peer.all(22).size());
		peer.echoSync = true;
		peer.send(22, 1);
		untilRunning();
		peer.send(10, 3);
		Phone.waitUntil(() -> Data.p2Score == 3);
		peer.send(11);
		Phone.waitUntil(() -> peer.last(13) != null);
		Phone.waitUntil(() -> peer.last(16) != null);
		assertEquals(1, Data.roundsWon);

		// round 2: a row from the peer, cleared by a piece, goes back as BT_ROWS; then the host
		// tops out
		peer.send(5);
		Phone.waitUntil(() -> peer.last(6)[1] == 2);
		untilRunning();
		peer.send(10, 1);
		Phone.waitUntil(() -> Data.p2Score == 1 && !Matrix.somethingIsMoving);
		// (the grid as the screen shows it; the peer's copy may still be on its way)
		int hole = 0;
		while (Game.grid()[22][hole] != 0) {
			hole++;
		}
		fillHole(game.get(), peer, hole);
		Phone.waitUntil(() -> peer.last(10) != null);
		assertArrayEquals(new byte[] {10, 1}, peer.last(10));
		assertEquals(1, Data.myScore);
		peer.send(10, 30);
		Phone.waitUntil(() -> peer.last(12) != null);
		Phone.waitUntil(() -> peer.all(16).size() == 2);
		assertEquals(1, Data.roundsLost);
		// both players' scores of the round are saved; the host's are the rows it sent (a piece
		// may also plug a hole of the rows that top it out)
		int sent = peer.all(10).stream().mapToInt(m -> m[1]).sum();
		StringBuilder saved = new StringBuilder();
		for (Score sc : new ScoresDAO(menu).getBest(100)) {
			saved.append(sc.name).append(sc.score).append(sc.me).append(' ');
		}
		assertEquals("Bob31false Bob3false " + Prefs.name + sent + "true ", saved.toString());

		// round 3, the last
		peer.send(5);
		Phone.waitUntil(() -> peer.last(6)[1] == 3);
		untilRunning();
		peer.send(11);
		Phone.waitUntil(() -> peer.last(15) != null);
		assertArrayEquals(new byte[] {15, 2, 1}, peer.last(15));
		assertEquals(Data.STAT_GAME_RESULT, Data.sGameStatus);
		List<Integer> codes = peer.codes();
		codes.removeIf(c -> c == 10);
		assertEquals(Arrays.asList(1, 3, 4, 6, 7, 13, 16, 6, 7, 12, 16, 6, 7, 13, 15), codes);
		// a touch on the battle's result leaves and tells the peer
		Phone.touch(game.get(), MotionEvent.ACTION_DOWN, 240, 400);
		Phone.waitUntil(() -> peer.last(23) != null && game.get().isFinishing());

		game.pause().stop().destroy();
		peer.close();
		app.pause().stop().destroy();
	}

	@Test
	public void battleAsClient() throws Exception {
		ActivityController<MainMenuActivity> app = Phone.startApp();
		MainMenuActivity menu = app.get();
		BtPeer peer = BtPeer.joinHost(menu, 6, "Ann");
		peer.send(3, 1, 10, 3, 4);
		peer.send(4);
		ActivityController<GameActivity> game = BtPeer.game(menu);
		Phone.waitUntil(() -> peer.last(5) != null);

		// round 1: the host's rows come from below, then the host tops out
		peer.send(6, 1);
		peer.send(7);
		untilRunning();
		assertEquals(1, Data.sRoundNumber);
		// the first round falls at the start speed, 1: 2000 / (1 + 1) ms a row
		assertEquals(1000, Game.get(GameRenderer.class, "speed"));
		peer.send(10, 2);
		Phone.waitUntil(() -> Data.p2Score == 2);
		peer.send(17);
		Phone.waitUntil(() -> Data.sGameStatus == Data.STAT_PAUSED && Data.freeze);
		peer.send(18);
		Phone.waitUntil(() -> Data.sGameStatus == Data.STAT_RUNNING && !Data.freeze);
		peer.send(12);
		Phone.waitUntil(() -> peer.last(22)[1] == 100);
		assertEquals(1, Data.roundsWon);
		peer.send(16);
		Phone.waitUntil(() -> peer.all(5).size() == 2);

		// round 2: rows top the client out; it tells the host, which books the round
		peer.send(6, 2);
		peer.send(7);
		untilRunning();
		peer.send(10, 30);
		Phone.waitUntil(() -> peer.last(11) != null);
		peer.send(13);
		Phone.waitUntil(() -> Data.roundsLost == 1);
		peer.send(15, 1, 1);
		Phone.waitUntil(() -> Data.sGameStatus == Data.STAT_GAME_RESULT);
		assertEquals(Arrays.asList(1, 5, 5, 11), peer.codes());
		peer.send(23);
		Phone.waitUntil(() -> game.get().isFinishing());

		game.pause().stop().destroy();
		peer.close();
		app.pause().stop().destroy();
	}
}
