/*
 * Checks the rules of the grid, the pieces and the renderer directly, with no activity. A proxy
 * GL10 answers every int-returning call with 0 and all other calls with null, so the drawing steps
 * of Matrix and the renderer run without a GL context. setUp brings Prefs, sounds, Data and Matrix
 * to a single-player start, and the tests then write brick ids straight into the grid array from
 * Game.grid. Grid rows run from 0 at the top to 22 at the bottom across 12 columns, while a
 * Shape's posY counts up from the floor, so row = 22 - posY, and col = posX + 6.
 */
package com.evtenia.mino.battle.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evtenia.mino.battle.Data;
import com.evtenia.mino.battle.Game;
import com.evtenia.mino.battle.Prefs;
import com.evtenia.mino.battle.SoundDude;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/** Rules of the grid, the pieces and the renderer that single-player play rests on. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(p, m, a) -> m.getReturnType() == int.class ? (Object) 0 : null);
	private int[][] grid;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		Prefs.LoadPrefs(context);
		SoundDude.load(context);
		Data.sGameMode = Data.SINGLE_PLAYER;
		Data.applyScale(1, 1);
		Data.initData();
		Matrix.init();
		Matrix.reset();
		while (Matrix.moveOut(gl)) {
			// ends a slide a former test left running
		}
		grid = Game.grid();
	}

	private Shape shape(int type, int angle, int posX, int posY) {
		// Gives the shape a fresh id from Data.sShapesInGame and sets its grid position together
		// with the matching pixel translation, offset plus position times brick size.
		Shape s = new Shape(Data.sShapesInGame++, angle, type, 2);
		s.posX = posX;
		s.posY = posY;
		s.transX = Data.GRID_OFFSET_X + posX * Data.W;
		s.transY = Data.GRID_OFFSET_Y + posY * Data.H;
		return s;
	}

	private void fill(int row, int from, int to, int id) {
		for (int col = from; col <= to; col++) {
			grid[row][col] = id;
		}
	}

	@Test
	public void isOkayFindGhostYAndPut() {
		// The horizontal bar of three fits from posX -6 to 3, since its right edge may reach 6 but
		// not 7.
		Shape bar = shape(7, 0, -6, 0);
		assertTrue(Matrix.isOkay(bar));
		bar.posX = -7;
		assertFalse(Matrix.isOkay(bar));
		bar.posX = 3;
		assertTrue(Matrix.isOkay(bar));
		bar.posX = 4;
		assertFalse(Matrix.isOkay(bar));
		bar.posX = -1;
		bar.posY = -2;
		assertFalse(Matrix.isOkay(bar));
		// one row below the floor is out too
		bar.posY = -1;
		assertFalse(Matrix.isOkay(bar));
		// a new piece starts on row 22 whatever the brick height
		float h = Data.H;
		Data.H = 33.3f;
		assertEquals(22, new Shape(0, 0, 7, 2).posY);
		Data.H = h;

		// A brick at row 22, column 6, blocks the bar on the floor when it covers columns 5 to 7.
		// The ghost's lowest free posY is then 1, and it is 0 once the bar stands over columns 8
		// to 10.
		grid[22][6] = 500;
		bar.posY = 0;
		assertFalse(Matrix.isOkay(bar));
		bar.posY = 10;
		assertTrue(Matrix.isOkay(bar));
		assertEquals(1, Matrix.findGhostY(bar));
		bar.posX = 2;
		assertEquals(0, Matrix.findGhostY(bar));

		bar.posY = 0;
		// put writes the shape's id into its cells and returns true. A bar at posY 21 lands on row
		// 1, while one at posY 22 (row 0) returns false and leaves row 0 empty.
		assertTrue(Matrix.put(bar));
		assertArrayEquals(new int[] { bar.id, bar.id, bar.id }, new int[] { grid[22][8], grid[22][9], grid[22][10] });
		Shape high = shape(7, 0, -6, 21);
		assertTrue(Matrix.put(high));
		assertEquals(high.id, grid[1][0]);
		Shape top = shape(7, 0, 0, 22);
		assertFalse(Matrix.put(top));
		assertArrayEquals(new int[12], grid[0]);
	}

	@Test
	public void explodeCountsFullRowsAndRowsCloseWithoutGravity() {
		// Without gravity, the single full row counts 1 and is empty once its slide-out has been
		// drained.
		Data.gravity = false;
		fill(22, 0, 11, 500);
		assertEquals(1, Matrix.explode());
		while (Matrix.moveOut(gl)) {
		}
		assertArrayEquals(new int[12], grid[22]);
		// nothing floats, so the game goes on without moveDown
		assertFalse(Matrix.hasFloating());

		fill(22, 0, 10, 501);
		fill(21, 0, 11, 502);
		fill(20, 0, 10, 503);
		grid[1][4] = 504;
		grid[0][6] = 505;
		// Only row 21 is full. After the slide-out, that row stays empty until repair marks what
		// floats and moveDown lowers rows 20, 1 and 0 by one each, while row 22 stays put.
		assertEquals(1, Matrix.explode());
		while (Matrix.moveOut(gl)) {
		}
		assertEquals(501, grid[22][0]);
		assertArrayEquals(new int[12], grid[21]);
		Matrix.repair();
		assertTrue(Matrix.hasFloating());
		while (Matrix.moveDown(gl)) {
		}
		assertEquals(503, grid[21][0]);
		assertEquals(0, grid[20][0]);
		assertTrue(grid[2][4] != 0);
		assertEquals(0, grid[1][4]);
		assertTrue(grid[1][6] != 0);
		assertEquals(0, grid[0][6]);
		assertEquals(501, grid[22][10]);
	}

	@Test
	public void floatingPiecesFallWithGravity() {
		Data.gravity = true;
		// With gravity, each piece falls as far as it can. 501 drops from row 18 to the floor,
		// since column 11 of row 22 is empty. 502 comes to rest on row 22's brick, and the 503
		// pair lands on 502, in row 19.
		fill(22, 0, 10, 500);
		grid[18][11] = 501;
		grid[19][5] = 502;
		grid[20][5] = 502;
		fill(17, 4, 5, 503);
		// a piece on the top row falls whole
		grid[0][8] = 504;
		grid[1][8] = 504;
		assertTrue(Matrix.hasFloating());
		while (Matrix.moveDown(gl)) {
		}
		assertFalse(Matrix.hasFloating());
		assertEquals(501, grid[22][11]);
		assertEquals(502, grid[21][5]);
		assertEquals(502, grid[20][5]);
		assertEquals(503, grid[19][4]);
		assertEquals(503, grid[19][5]);
		assertEquals(0, grid[18][11]);
		assertArrayEquals(new int[] { 0, 504, 504 }, new int[] { grid[0][8], grid[20][8], grid[21][8] });
		Data.gravity = false;
	}

	@Test
	public void appearBelowRaisesTheGridOverARowWithOneHoleAndAppearLandsBricks() {
		fill(22, 0, 3, 500);
		int next = Data.sShapesInGame;
		// appearBelow pushes every row up one and adds a bottom row with exactly one hole. The
		// bricks left of the hole get the next id, those right of it the id after, and
		// sShapesInGame rises by 2.
		Matrix.appearBelow();
		// The grid is fetched again after appearBelow so the checks read the array Matrix holds
		// now.
		grid = Game.grid();
		assertEquals(500, grid[21][0]);
		int hole = -1;
		for (int col = 0; col < 12; col++) {
			if (grid[22][col] == 0) {
				assertEquals(-1, hole);
				hole = col;
			} else {
				assertEquals(col < hole || hole < 0 ? next : next + 1, grid[22][col]);
			}
		}
		assertTrue(hole >= 0);
		assertEquals(next + 2, Data.sShapesInGame);

		// heights[col] is the first filled row from the top, or 23 for an empty column. Bricks
		// found stacked directly above these heights after appear are the landed ones, and their
		// count must equal Matrix's qty.
		int[] heights = new int[12];
		for (int col = 0; col < 12; col++) {
			int r = 0;
			while (r < 23 && grid[r][col] == 0) {
				r++;
			}
			heights[col] = r;
		}
		while (Matrix.appear(gl)) {
		}
		int landed = 0;
		for (int col = 0; col < 12; col++) {
			for (int r = heights[col] - 1; r >= 0 && grid[r][col] != 0; r--) {
				landed++;
			}
		}
		assertEquals(Game.get(Matrix.class, "qty"), landed);
		// over repeated falls, bricks from above reach every column, the last one too
		boolean[] reached = new boolean[12];
		// Each of 100 falls onto a reset grid; every column must be reached on the floor row at
		// least once.
		for (int fall = 0; fall < 100; fall++) {
			Matrix.reset();
			while (Matrix.appear(gl)) {
			}
			for (int col = 0; col < 12; col++) {
				reached[col] |= Game.grid()[22][col] != 0;
			}
		}
		assertArrayEquals(new boolean[] { true, true, true, true, true, true, true, true, true, true, true, true }, reached);
	}

	@Test
	public void spinTurnsKicksFromTheWallsAndRestoresWhenNothingFits() {
		// Type 3 at 90 degrees is two wide and three tall.
		Shape s = shape(3, 90, 0, 10);
		assertArrayEquals(new int[][] { { 0, 1 }, { 1, 0 }, { 1, 0 } }, s.matrix);
		assertEquals(2, s.dimX);
		assertEquals(3, s.dimY);

		// Near the right wall, type 13's turn is kicked left from posX 5 to 1, and transX follows
		// as GRID_OFFSET_X + 1 * W.
		Shape right = shape(13, 90, 5, 10);
		right.spin(90);
		assertEquals(180, right.orientation);
		assertEquals(1, right.posX);
		assertEquals(Data.GRID_OFFSET_X + Data.W, right.transX, 0.01f);

		// At the left wall the bar turns to three wide and keeps posX -6.
		Shape left = shape(7, 90, -6, 10);
		left.spin(90);
		assertEquals(180, left.orientation);
		assertEquals(-6, left.posX);
		assertEquals(3, left.dimX);

		// A one-column shaft at column 6 fits only the upright bar, so the failed turn keeps its
		// orientation, the same matrix object, its position and a width of 1.
		for (int r = 5; r < 23; r++) {
			fill(r, 0, 5, 500);
			fill(r, 7, 11, 500);
		}
		Shape boxed = shape(7, 90, 0, 10);
		int[][] before = boxed.matrix;
		boxed.spin(90);
		assertEquals(90, boxed.orientation);
		assertSame(before, boxed.matrix);
		assertEquals(0, boxed.posX);
		assertEquals(10, boxed.posY);
		assertEquals(1, boxed.dimX);
	}

	@Test
	public void changeScoreFollowsTheSpeedTiersAndHoldSwapsOnlyWhenItFits() {
		// With speedup on and speed 3, the score tiers give 666 ms at score 0, which is 2000 / 3,
		// falling through 500, 400, 333, 285, 250 and 222 to 100 from score 150 on.
		Prefs.setSpeedup(true);
		Prefs.setSpeed(3);
		GameRenderer renderer = new GameRenderer(RuntimeEnvironment.getApplication(), null);
		renderer.onSurfaceChanged(gl, 480, 800);
		int[] scores = { 0, 5, 10, 25, 50, 75, 100, 150, 200, 300 };
		int[] speeds = { 666, 500, 400, 333, 285, 250, 222, 100, 100, 100 };
		for (int i = 0; i < scores.length; i++) {
			Data.myScore = scores[i];
			renderer.changeScore(gl);
			assertEquals("score " + scores[i], speeds[i], Game.get(GameRenderer.class, "speed"));
		}
		// With speedup off, the speed at score 0 is 100.
		Prefs.setSpeedup(false);
		Data.myScore = 0;
		renderer.changeScore(gl);
		assertEquals(100, Game.get(GameRenderer.class, "speed"));

		Shape a = shape(7, 90, 0, 10), b = shape(9, 0, 0, 10);
		Game.set(GameRenderer.class, "mActive", a);
		Game.set(GameRenderer.class, "mPreview", b);
		Game.set(GameRenderer.class, "mHolded", null);
		// hold does nothing while game is false or freeze is true, and only then does it swap.
		Game.set(GameRenderer.class, "game", false);
		renderer.hold();
		assertNull(Game.held());
		Game.set(GameRenderer.class, "game", true);
		Game.set(GameRenderer.class, "freeze", true);
		renderer.hold();
		assertNull(Game.held());
		Game.set(GameRenderer.class, "freeze", false);
		renderer.hold();
		assertSame(a, Game.held());
		assertSame(b, Game.active());
		b.posX = -4;
		b.posY = 8;
		// The piece coming back from hold takes the outgoing piece's spot, (-4, 8).
		renderer.hold();
		assertSame(a, Game.active());
		assertSame(b, Game.held());
		assertEquals(-4, a.posX);
		assertEquals(8, a.posY);
		// the 3x2 block does not fit beside the bricks where the bar stands
		fill(14, 0, 11, 500);
		fill(13, 0, 3, 500);
		fill(13, 5, 11, 500);
		a.posX = -2;
		a.posY = 9;
		renderer.hold();
		assertSame(a, Game.active());
		assertSame(b, Game.held());
	}
}
