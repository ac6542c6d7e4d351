package com.evtenia.mino.battle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import dalvik.system.CloseGuard;

import com.evtenia.mino.battle.activities.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric (not part of the test run): mvn -q test -Dtest=StartApp.
 * Prints the main menu's items and writes target/main-menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The app never closes the sound files it hands to SoundPool; keep the host's leak reports
		// out of the start's output.
		CloseGuard.setEnabled(false);
		MainMenuActivity menu = Phone.startApp().get();
		// the menu fades in while the background's shapes fall
		for (int i = 0; i < 50; i++) {
			Phone.idle();
			Phone.pause(20);
		}
		System.out.println("Main menu: " + Phone.visibleTexts(menu, 1, 7));
		// The host leaves its views' draw time behind the clock, so the finished fade-in is
		// cleared (its end state is full opacity) before the screen is drawn.
		((View) menu.findViewById(501).getParent()).clearAnimation();
		View screen = menu.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/main-menu.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/main-menu.png");
	}
}
