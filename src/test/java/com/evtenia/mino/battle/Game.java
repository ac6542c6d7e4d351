package com.evtenia.mino.battle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.evtenia.mino.battle.activities.GameActivity;
import com.evtenia.mino.battle.activities.MainMenuActivity;
import com.evtenia.mino.battle.game.GameRenderer;
import com.evtenia.mino.battle.game.Matrix;
import com.evtenia.mino.battle.game.Shape;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** Test helper: a single-player game started as the app starts it, and a finger on its screen. */
public final class Game {

	// Screen spots (480x800, mdpi) of the areas GameRenderer.touch tests.
	public static final float[] HOLD = {410, 270}, PAUSE = {80, 40}, SOUND = {280, 40};
	public static final float BTN_Y = 620, LEFT_X = 48, DOWN_X = 156, RIGHT_X = 272, ROTATE_X = 380;

	private Game() {
	}

	/** Taps Single on the main menu and builds the GameActivity from the intent the menu started. */
	public static ActivityController<GameActivity> start(MainMenuActivity menu) {
		Phone.tap(menu, menu.findViewById(1));
		Intent intent = shadowOf(menu).getNextStartedActivity();
		return Robolectric.buildActivity(GameActivity.class, intent).setup();
	}

	/** Starts the game and waits through the countdown until the game runs (206). */
	public static ActivityController<GameActivity> startRunning(MainMenuActivity menu) {
		ActivityController<GameActivity> game = start(menu);
		Phone.waitUntil(() -> Data.sGameStatus == 206 && active() != null);
		return game;
	}

	public static Shape active() {
		return (Shape) get(GameRenderer.class, "mActive");
	}

	public static Shape preview() {
		return (Shape) get(GameRenderer.class, "mPreview");
	}

	public static Shape held() {
		return (Shape) get(GameRenderer.class, "mHolded");
	}

	public static int[][] grid() {
		return (int[][]) get(Matrix.class, "mMatrix");
	}

	public static Object get(Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void set(Class<?> c, String name, Object value) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void tapAt(Activity a, float[] at) {
		tapAt(a, at[0], at[1]);
	}

	public static void tapAt(Activity a, float x, float y) {
		Phone.touch(a, MotionEvent.ACTION_DOWN, x, y);
		Phone.touch(a, MotionEvent.ACTION_UP, x, y);
		Phone.idle();
	}

	/** A finger's swipe from (x, y): DOWN, then MOVE by (dx, dy) every 40 ms, then UP. */
	public static void swipe(Activity a, float x, float y, float dx, float dy, int steps) {
		Phone.touch(a, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= steps; i++) {
			Phone.pause(40);
			Phone.touch(a, MotionEvent.ACTION_MOVE, x + dx * i, y + dy * i);
		}
		Phone.touch(a, MotionEvent.ACTION_UP, x + dx * steps, y + dy * steps);
		Phone.idle();
	}

	/** Fills the bottom row but for the cells the shape's bottom row will take; returns those. */
	public static boolean[] fillUnder(Shape s) {
		boolean[] gap = new boolean[12];
		for (int j = 0; j < s.dimX; j++) {
			gap[s.posX + 6 + j] = s.matrix[s.dimY - 1][j] == 1;
		}
		for (int col = 0; col < 12; col++) {
			grid()[22][col] = gap[col] ? 0 : 900;
		}
		return gap;
	}

	/**
	 * Runs the overlay's running animation (appear or fade) to its end, as the phone's drawing of
	 * the views does frame by frame. Robolectric's own runner drops an animation whose start()
	 * follows setAnimation once it has run before, which is how GameActivity reuses fade.
	 */
	public static void animateOverlay(Activity a) {
		Animation anim = ((View) a.findViewById(501).getParent()).getAnimation();
		Transformation t = new Transformation();
		while (anim != null && anim.getTransformation(SystemClock.uptimeMillis(), t)) {
			Phone.idle();
		}
		Phone.idle();
	}

	/** A long downward swipe: speeds the piece up, then drops it. */
	public static void drop(Activity a) {
		swipe(a, 240, 300, 0, 10, 12);
	}

	/** Bricks up to row 1 with column 0 left open, so no row is full and the next piece tops out. */
	public static void fillToTop() {
		for (int r = 1; r < 23; r++) {
			for (int col = 1; col < 12; col++) {
				grid()[r][col] = 900;
			}
		}
	}
}
