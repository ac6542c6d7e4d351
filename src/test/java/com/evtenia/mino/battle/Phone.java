package com.evtenia.mino.battle;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtenia.mino.battle.activities.MainMenuActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: starts the app as a phone does and touches its views as a finger does. */
public final class Phone {

	private Phone() {
	}

	/** Starts MainMenuActivity and waits until the Loading panel has given way to the menu. */
	public static ActivityController<MainMenuActivity> startApp() {
		ActivityController<MainMenuActivity> app = Robolectric.buildActivity(MainMenuActivity.class).setup();
		waitUntil(() -> !visibleTexts(app.get(), 1, 7).isEmpty());
		return app;
	}

	/** Runs the main looper, letting the other threads work, until the condition holds. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			pause(20);
		}
		fail("timed out");
	}

	/** Lets 20 ms of the phone's clock pass on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	public static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Texts of the shown TextViews whose ids lie in [from, to], in id order. */
	public static List<String> visibleTexts(Activity activity, int from, int to) {
		List<String> texts = new ArrayList<String>();
		for (int id = from; id <= to; id++) {
			View v = activity.getWindow().getDecorView().findViewById(id);
			if (v instanceof TextView && v.isShown()) {
				texts.add(((TextView) v).getText().toString());
			}
		}
		return texts;
	}

	/** A finger's DOWN then UP on the centre of the view, dispatched through the window. */
	public static void tap(Activity activity, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	/** A finger's DOWN and UP on a seek bar at the spot of the given value. */
	public static void tapBar(Activity activity, SeekBar bar, int value) {
		int[] at = new int[2];
		bar.getLocationInWindow(at);
		float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		float x = at[0] + bar.getPaddingLeft() + Math.min(width * value / bar.getMax(), width - 1);
		float y = at[1] + bar.getHeight() / 2f;
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	public static void touch(Activity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(e);
		e.recycle();
	}

	public static View root(Activity activity) {
		return ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
	}
}
