/*
 * Plays single-player games in a GameActivity started from a real main menu, touching the game
 * screen and the overlay views. It covers play, game over, the pause menu, the sound area and the
 * on-screen buttons. The Game helper starts the game, gives screen spots and reads renderer fields
 * by reflection. The tests poll Data.sGameStatus, Data.myScore and the active Shape while the
 * renderer runs on its own. Prefs are set before the game starts, and each test destroys the game
 * before the menu.
 */
package com.evtenia.mino.battle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtenia.mino.battle.activities.GameActivity;
import com.evtenia.mino.battle.activities.MainMenuActivity;
import com.evtenia.mino.battle.game.GameRenderer;
import com.evtenia.mino.battle.game.Matrix;
import com.evtenia.mino.battle.game.Shape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SinglePlayerJobsTest {

	@Test
	public void j11PlayFallsMovesRotatesHoldsDropsAndClearsRows() {
		ActivityController<MainMenuActivity> app = Phone.startApp();
		Prefs.setSpeedup(true);
		Prefs.setSpeed(1);
		Prefs.setGravity(true);
		ActivityController<GameActivity> c = Game.start(app.get());
		GameActivity g = c.get();
		// While the status is 212 a hold tap leaves nothing held; play begins once the status
		// reaches 206 and there is an active piece.
		Phone.waitUntil(() -> Data.sGameStatus == 212);
		Game.tapAt(g, Game.HOLD);
		assertNull(Game.held());
		Phone.waitUntil(() -> Data.sGameStatus == 206 && Game.active() != null);
		// with speed-up on, score 0 falls a row every 2000 / Prefs.speed ms
		assertEquals(2000, Game.get(GameRenderer.class, "speed"));
		Shape s = Game.active();
		int top = s.posY;
		// Waits for the piece to drop at least one row at the 2000 ms pace.
		Phone.waitUntil(() -> s.posY < top);

		// A rightward swipe moves the piece until its right edge, posX + dimX, reaches 6, the
		// right wall; columns run from posX -6 to 5.
		Game.swipe(g, 100, 400, 30, 0, 12);
		Phone.waitUntil(() -> s.posX + s.dimX == 6);
		Game.swipe(g, 400, 400, -30, 0, 12);
		Phone.waitUntil(() -> s.posX == -6);
		int[][] grid = Game.grid();
		for (int r = 0; r < 23; r++) {
			// Bricks fill column 6, which is posX 0, on every row, so the next rightward swipe
			// must stop with the piece's right edge at 0.
			grid[r][6] = 900;
		}
		Game.swipe(g, 100, 400, 30, 0, 12);
		// the swipe's last steps are spent against the bricks before they go
		Phone.waitUntil(() -> s.posX + s.dimX == 0 && GameRenderer.sideOffset == 0);
		Matrix.reset();

		// Type 0 keeps its orientation when turned; every other type advances 90 degrees, wrapping
		// from 270 back to 0.
		int turned = s.type == 0 ? s.orientation : (s.orientation + 90) % 360;
		Game.tapAt(g, 240, 400);
		Phone.waitUntil(() -> s.orientation == turned);

		Shape next = Game.preview();
		// The first hold moves the active piece into hold and makes the preview active; the second
		// hold swaps the two back.
		Game.tapAt(g, Game.HOLD);
		assertSame(s, Game.held());
		assertSame(next, Game.active());
		Game.tapAt(g, Game.HOLD);
		assertSame(s, Game.active());
		assertSame(next, Game.held());

		// the bottom row waits for the piece's bottom cells; one brick floats above it
		Game.fillUnder(s);
		// The marker goes in column 0 unless the piece reaches into that column, in which case it
		// goes in column 11.
		int marker = s.posX + 6 > 0 ? 0 : 11;
		Game.grid()[19][marker] = 901;
		Shape following = Game.preview();
		// The finger drags down 10 px every 20 ms, which turns fullSpeed on by the third step;
		// lifting it then lets the piece land.
		Phone.touch(g, MotionEvent.ACTION_DOWN, 240, 300);
		for (int i = 1; i <= 12; i++) {
			Phone.pause(20);
			Phone.touch(g, MotionEvent.ACTION_MOVE, 240, 300 + 10 * i);
			if (i == 3) {
				assertTrue((Boolean) Game.get(GameRenderer.class, "fullSpeed"));
			}
		}
		Phone.touch(g, MotionEvent.ACTION_UP, 240, 420);
		Phone.waitUntil(() -> Game.active() == following);
		// the row slides out and, with gravity on, the floating brick falls to the floor
		Phone.waitUntil(() -> Data.myScore == 1 && Game.grid()[19][marker] == 0 && Game.grid()[22][marker] != 0);
		c.pause().stop().destroy();
		app.pause().stop().destroy();
	}

	@Test
	public void j12GameOverShowsTheScoreSavesItAndOffersAnotherGame() {
		ActivityController<MainMenuActivity> app = Phone.startApp();
		MainMenuActivity menu = app.get();
		Prefs.setSpeedup(false);
		Prefs.setSpeed(1);
		ActivityController<GameActivity> c = Game.startRunning(menu);
		GameActivity g = c.get();
		String[] texts = g.getResources().getStringArray(R.array.gameover);
		// The piece lands on a filled layer beneath it and completes exactly one row, which makes
		// the score 1.
		Game.fillUnder(Game.active());
		Game.drop(g);
		Phone.waitUntil(() -> Data.myScore == 1 && !Matrix.somethingIsMoving);
		// Filling the grid to the top ends the game, with status 208 and panel 507 shown.
		Game.fillToTop();
		Phone.waitUntil(() -> Data.sGameStatus == 208 && g.findViewById(507).isShown());
		// Both lines come from the gameover array, with the score joined on by two spaces.
		assertEquals(texts[14] + "  1", ((TextView) g.findViewById(20)).getText().toString());
		assertEquals(texts[1] + "  1" + texts[2], ((TextView) g.findViewById(22)).getText().toString());
		// The score is saved in the background, so the test polls for the row before reading it.
		Phone.waitUntil(() -> new ScoresDAO(g).getBest(100).length == 1);
		Score saved = new ScoresDAO(g).getBest(100)[0];
		assertEquals(Prefs.name, saved.name);
		assertEquals(1, saved.score);

		// 23 starts another game, which must reset the score to 0 and clear all 12 columns of
		// every row.
		Phone.tap(g, g.findViewById(23));
		Phone.waitUntil(() -> Data.sGameStatus == 212);
		assertEquals(0, Data.myScore);
		for (int[] row : Game.grid()) {
			assertArrayEquals(new int[12], row);
		}
		Phone.waitUntil(() -> Data.sGameStatus == 206 && Game.active() != null);
		Game.fillToTop();
		Phone.waitUntil(() -> g.findViewById(507).isShown());
		// A game that ends at score 0 shows texts[0] instead of the score line, and it adds no row
		// to the table, as the count of 1 below shows.
		assertEquals(texts[0], ((TextView) g.findViewById(22)).getText().toString());
		// 24 leaves; the activity finishes only once the overlay animation has run, which
		// animateOverlay drives.
		Phone.tap(g, g.findViewById(24));
		Game.animateOverlay(g);
		assertTrue(g.isFinishing());
		c.pause().stop().destroy();

		Phone.tap(menu, menu.findViewById(4));
		Phone.waitUntil(() -> menu.findViewById(R.id.SL_Score) != null);
		assertEquals("1", ((TextView) menu.findViewById(R.id.SL_Score)).getText().toString());
		assertEquals(1, new ScoresDAO(menu).getBest(100).length);
		app.pause().stop().destroy();
	}

	@Test
	public void j13PauseMenuResumesRestartsSetsOptionsAndLeaves() {
		ActivityController<MainMenuActivity> app = Phone.startApp();
		MainMenuActivity menu = app.get();
		Prefs.setSpeedup(false);
		Prefs.setSpeed(3);
		ActivityController<GameActivity> c = Game.startRunning(menu);
		GameActivity g = c.get();
		Game.tapAt(g, Game.PAUSE);
		// The pause control shows overlay item 1 and sets status 207, and assertFrozen then
		// confirms that nothing moves.
		Phone.waitUntil(() -> g.findViewById(1).isShown());
		assertEquals(207, Data.sGameStatus);
		assertFrozen(g);
		Phone.tap(g, g.findViewById(1));
		assertEquals(206, Data.sGameStatus);
		assertRunsOn();

		Game.tapAt(g, Game.PAUSE);
		// 2 opens the restart question, panel 506, and 201 confirms it, which brings the status
		// back to 212.
		Phone.tap(g, g.findViewById(2));
		assertTrue(g.findViewById(506).isShown());
		Phone.tap(g, g.findViewById(201));
		Phone.waitUntil(() -> Data.sGameStatus == 212);
		Game.tapAt(g, Game.HOLD);
		assertNull(Game.held());
		Phone.waitUntil(() -> Data.sGameStatus == 206 && Game.active() != null);

		Game.tapAt(g, Game.PAUSE);
		// 3 opens the options, panel 502, over the paused game; each toggle and bar writes
		// straight into the MyPrefs store.
		Phone.tap(g, g.findViewById(3));
		assertTrue(g.findViewById(502).isShown());
		SharedPreferences stored = g.getSharedPreferences("MyPrefs", 0);
		boolean gravity = Prefs.gravity, ghost = Prefs.ghost;
		Phone.tap(g, g.findViewById(41));
		assertEquals(!gravity, Data.gravity);
		assertEquals(!gravity, stored.getBoolean("gravity", gravity));
		Phone.tap(g, g.findViewById(42));
		assertEquals(!ghost, stored.getBoolean("ghost", ghost));
		Phone.tap(g, g.findViewById(10001));
		assertTrue(stored.getBoolean("buttons", false));
		Phone.tap(g, g.findViewById(10001));
		assertFalse(Prefs.buttons);
		// Each slide is a share of the bar's width: opacity 0, music 0, effects at the full 10,
		// and sensitivity at the full bar, which stores 20.
		slide(g, 10003, 0);
		slide(g, 44, 0);
		slide(g, 46, 1);
		slide(g, 48, 1);
		assertEquals(0, stored.getInt("opacity", -1));
		assertEquals(0, stored.getInt("music", -1));
		assertEquals(10, stored.getInt("effects", -1));
		assertEquals(20, stored.getInt("sensitivity", -1));
		// 49 closes the options, 4 opens help panel 61, 62 closes it and 1 resumes play.
		Phone.tap(g, g.findViewById(49));
		Phone.tap(g, g.findViewById(4));
		assertTrue(g.findViewById(61).isShown());
		Phone.tap(g, g.findViewById(62));
		Phone.tap(g, g.findViewById(1));
		// at sensitivity 20 a 28 px swipe is three columns
		// (a piece that lands meanwhile leaves the swipe to the next one)
		Shape s = null;
		int x = 0;
		// Tries at most three times. Each try swipes 28 px left and waits until the piece has
		// moved three columns or a new piece is active. A new active piece means a landing
		// interrupted the swipe, so the loop tries again on that piece.
		for (int attempt = 0; attempt < 3 && Game.active() != s; attempt++) {
			s = Game.active();
			x = s.posX;
			Phone.touch(g, MotionEvent.ACTION_DOWN, 300, 400);
			Phone.touch(g, MotionEvent.ACTION_MOVE, 272, 400);
			Phone.touch(g, MotionEvent.ACTION_UP, 272, 400);
			Shape swiped = s;
			int from = x;
			Phone.waitUntil(() -> swiped.posX == from - 3 || Game.active() != swiped);
		}
		assertEquals(x - 3, s.posX);

		// the Back key asks over a frozen game; No plays on
		g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Panel 505 holds the question, and 302 answers no.
		assertTrue(g.findViewById(505).isShown());
		assertFrozen(g);
		Phone.tap(g, g.findViewById(302));
		assertEquals(206, Data.sGameStatus);
		assertRunsOn();

		// leaving the app and coming back shows the pause menu over the frozen game; a held piece stays held
		Game.tapAt(g, Game.HOLD);
		Shape held = Game.held();
		assertTrue(held != null);
		// Stopping and restarting the activity acts like leaving the app and coming back, and the
		// pause menu must then be showing.
		c.pause().stop();
		c.restart().resume();
		Phone.idle();
		assertTrue(g.findViewById(1).isShown());
		assertFrozen(g);
		Phone.tap(g, g.findViewById(1));
		assertSame(held, Game.held());
		Game.tapAt(g, Game.PAUSE);

		// 5 opens the leave question; 102 returns to the pause menu, and 101 finishes the activity
		// after the overlay animation.
		Phone.tap(g, g.findViewById(5));
		Phone.tap(g, g.findViewById(102));
		assertTrue(g.findViewById(1).isShown());
		Phone.tap(g, g.findViewById(5));
		Phone.tap(g, g.findViewById(101));
		Game.animateOverlay(g);
		assertTrue(g.isFinishing());
		c.pause().stop().destroy();
		app.pause().stop().destroy();
	}

	/**
	 * Lets 40 rounds of 20 ms pass, both on the looper and on the wall clock. It then requires
	 * status 207, the freeze flag, the same active piece and the same row.
	 */
	private static void assertFrozen(GameActivity g) {
		Shape s = Game.active();
		int y = s.posY;
		for (int i = 0; i < 40; i++) {
			Phone.idle();
			Phone.pause(20);
		}
		assertEquals(207, Data.sGameStatus);
		assertTrue(Data.freeze);
		assertEquals(y, s.posY);
		assertSame(s, Game.active());
	}

	/**
	 * Requires the freeze flag to be off and the piece to fall at least one row within waitUntil's
	 * 20 s limit.
	 */
	private static void assertRunsOn() {
		Shape s = Game.active();
		int y = s.posY;
		assertFalse(Data.freeze);
		Phone.waitUntil(() -> s.posY < y);
	}

	/** A finger on the seek bar at the given share of its width. */
	private static void slide(GameActivity g, int id, float share) {
		// The value is the share of max, rounded, so 0.5 on a max of 10 gives 5; tapBar keeps x at
		// most width - 1, so a share of 1 still lands on the bar.
		SeekBar bar = g.findViewById(id);
		Phone.tapBar(g, bar, Math.round(share * bar.getMax()));
	}

	@Test
	public void j14SoundAreaMutesAndOnScreenButtonsSteer() {
		ActivityController<MainMenuActivity> app = Phone.startApp();
		Prefs.setSpeedup(false);
		Prefs.setSpeed(1);
		Prefs.setButtons(true);
		ActivityController<GameActivity> c = Game.startRunning(app.get());
		GameActivity g = c.get();
		// The sound area mutes both volumes, and a second tap restores the music level it had
		// before and effects at Prefs.effects / 10.
		ShadowMediaPlayer music = shadowOf((MediaPlayer) Game.get(SoundDude.class, "mp"));
		float volume = music.getLeftVolume();
		assertTrue(volume > 0);
		Game.tapAt(g, Game.SOUND);
		assertTrue(SoundDude.muted);
		assertEquals(0f, music.getLeftVolume(), 0f);
		assertEquals(0f, (Float) Game.get(SoundDude.class, "effectsVolume"), 0f);
		Game.tapAt(g, Game.SOUND);
		assertFalse(SoundDude.muted);
		assertEquals(volume, music.getLeftVolume(), 0f);
		assertEquals(Prefs.effects / 10f, (Float) Game.get(SoundDude.class, "effectsVolume"), 0.001f);

		Shape s = Game.active();
		int x = s.posX;
		// With the on-screen buttons on, a swipe does not move the piece.
		Game.swipe(g, 100, 400, 30, 0, 6);
		Phone.pause(200);
		assertEquals(x, s.posX);
		// Holding left repeats moves until the left wall at posX -6, and holding right repeats
		// them until posX reaches -4.
		Phone.touch(g, MotionEvent.ACTION_DOWN, Game.LEFT_X, Game.BTN_Y);
		Phone.waitUntil(() -> s.posX == -6);
		Phone.touch(g, MotionEvent.ACTION_UP, Game.LEFT_X, Game.BTN_Y);
		Phone.touch(g, MotionEvent.ACTION_DOWN, Game.RIGHT_X, Game.BTN_Y);
		Phone.waitUntil(() -> s.posX == -4);
		Phone.touch(g, MotionEvent.ACTION_UP, Game.RIGHT_X, Game.BTN_Y);
		int stopped = s.posX;
		Phone.pause(300);
		Phone.idle();
		// After the finger lifts, the piece stays where it stopped, 300 ms later.
		assertTrue(s.posX <= -3 && s.posX == stopped);
		int turned = s.type == 0 ? s.orientation : (s.orientation + 90) % 360;
		// Rotate takes effect on the tap itself, with no wait.
		Game.tapAt(g, Game.ROTATE_X, Game.BTN_Y);
		assertEquals(turned, s.orientation);
		Phone.touch(g, MotionEvent.ACTION_DOWN, Game.DOWN_X, Game.BTN_Y);
		// fullSpeed holds only while the down button is pressed.
		Phone.waitUntil(() -> (Boolean) Game.get(GameRenderer.class, "fullSpeed"));
		Phone.touch(g, MotionEvent.ACTION_UP, Game.DOWN_X, Game.BTN_Y);
		Phone.waitUntil(() -> !(Boolean) Game.get(GameRenderer.class, "fullSpeed"));
		// Prefs stays static across tests, so the buttons setting is turned back off.
		Prefs.setButtons(false);
		c.pause().stop().destroy();
		app.pause().stop().destroy();
	}
}
