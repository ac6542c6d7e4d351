package com.evtenia.mino.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evtenia.mino.battle.activities.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
		app.pause().stop().destroy();
	}
}
