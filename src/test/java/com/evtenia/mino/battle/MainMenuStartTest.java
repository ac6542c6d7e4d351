/*
 * Launches the app and checks its first screen. The seven visible main items must match the first
 * seven MainMenu strings in id order, view 140 must be hidden and view 8 shown. Shapes must keep
 * spawning behind the menu. A horizontal drag over the background must shift the renderer's dX,
 * which is read by reflection through the activity's mGLView.
 */
package com.evtenia.mino.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.evtenia.mino.battle.activities.MainMenuActivity;
import com.evtenia.mino.battle.activities.MenuRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainMenuStartTest {

	@Test
	public void startReachesTheMenuOverTheFallingShapes() {
		int shapesBefore = Data.sShapesInGame;
		ActivityController<MainMenuActivity> app = Phone.startApp();
		MainMenuActivity menu = app.get();

		String[] items = menu.getResources().getStringArray(R.array.MainMenu);
		assertEquals(Arrays.asList(items).subList(0, 7), Phone.visibleTexts(menu, 1, 7));
		assertFalse(menu.findViewById(140).isShown());
		assertTrue(menu.findViewById(8).isShown());
		// MenuRenderer spawns a shape every 333 ms while frames are drawn.
		Phone.waitUntil(() -> Data.sShapesInGame > shapesBefore + 2);

		// a horizontal drag over the background scrolls it, as far as one brick each way
		MenuRenderer renderer = ReflectionHelpers.getField(ReflectionHelpers.getField(menu, "mGLView"), "renderer");
		// A drag to the left raises dX, so 10 px from 400 to 390 adds 10. The 290 px move to 100
		// clamps at round(Data.W), and moving right past the start clamps at -round(Data.W), a
		// value UP keeps.
		int before = renderer.dX;
		Phone.touch(menu, MotionEvent.ACTION_DOWN, 400, 40);
		Phone.touch(menu, MotionEvent.ACTION_MOVE, 390, 40);
		assertEquals(before + 10, renderer.dX);
		Phone.touch(menu, MotionEvent.ACTION_MOVE, 100, 40);
		assertEquals(Math.round(Data.W), renderer.dX);
		Phone.touch(menu, MotionEvent.ACTION_MOVE, 460, 40);
		Phone.touch(menu, MotionEvent.ACTION_UP, 460, 40);
		assertEquals(Math.round(-Data.W), renderer.dX);
		app.pause().stop().destroy();
	}
}
