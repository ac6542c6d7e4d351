package com.evtenia.mino.battle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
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

@RunWith(RobolectricTestRunner.class)
public class SinglePlayerJobsTest {

	@Test
	public void j11PlayFallsMovesRotatesHoldsDropsAndClearsRows() {
		ActivityController<MainMenuActivity> app = Phone.startApp();
		Prefs.setSpeedup(false);
		Prefs.setSpeed(1);
		Prefs.setGravity(true);
		ActivityController<GameActivity> c = Game.start(app.get());
		GameActivity g = c.get();
		Phone.waitUntil(() -> Data.sGameStatus == 212);
		Game.tapAt(g, Game.HOLD);
		assertNull(Game.held());
		Phone.waitUntil(() -> Data.sGameStatus == 206 && Game.active() != null);
		assertEquals(1000, Game.get(GameRenderer.class, "speed"));
		Shape s = Game.active();
		int top = s.posY;
		Phone.waitUntil(() -> s.posY < top);

		Game.swipe(g, 100, 400, 30, 0, 12);
		Phone.waitUntil(() -> s.posX + s.dimX == 6);
		Game.swipe(g, 400, 400, -30, 0, 12);
		Phone.waitUntil(() -> s.posX == -6);
		int[][] grid = Game.grid();
		for (int r = 0; r < 23; r++) {
			grid[r][6] = 900;
		}
		Game.swipe(g, 100, 400, 30, 0, 12);
		Phone.waitUntil(() -> s.posX + s.dimX == 0);
		Matrix.reset();

		int turned = s.type == 0 ? s.orientation : (s.orientation + 90) % 360;
		Game.tapAt(g, 240, 400);
		Phone.waitUntil(() -> s.orientation == turned);

		Shape next = Game.preview();
		Game.tapAt(g, Game.HOLD);
		assertSame(s, Game.held());
		assertSame(next, Game.active());
		Game.tapAt(g, Game.HOLD);
		assertSame(s, Game.active());
		assertSame(next, Game.held());

		// the bottom row waits for the piece's bottom cells; one brick floats above it
		boolean[] gap = Game.fillUnder(s);
		int marker = gap[0] || s.posX < 2 ? 11 : 0;
		Game.grid()[19][marker] = 901;
		Shape following = Game.preview();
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
		Game.fillUnder(Game.active());
		Game.drop(g);
		Phone.waitUntil(() -> Data.myScore == 1 && !Matrix.somethingIsMoving);
		Game.fillToTop();
		Phone.waitUntil(() -> Data.sGameStatus == 208 && g.findViewById(507).isShown());
		assertEquals(texts[14] + "  1", ((TextView) g.findViewById(20)).getText().toString());
		assertEquals(texts[1] + "  1" + texts[2], ((TextView) g.findViewById(22)).getText().toString());
		Phone.waitUntil(() -> new ScoresDAO(g).getBest(100).length == 1);
		Score saved = new ScoresDAO(g).getBest(100)[0];
		assertEquals(Prefs.name, saved.name);
		assertEquals(1, saved.score);

		Phone.tap(g, g.findViewById(23));
		Phone.waitUntil(() -> Data.sGameStatus == 212);
		assertEquals(0, Data.myScore);
		for (int[] row : Game.grid()) {
			assertArrayEquals(new int[12], row);
		}
		Phone.waitUntil(() -> Data.sGameStatus == 206 && Game.active() != null);
		Game.fillToTop();
		Phone.waitUntil(() -> g.findViewById(507).isShown());
		assertEquals(texts[0], ((TextView) g.findViewById(22)).getText().toString());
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
}
