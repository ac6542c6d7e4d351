/*
 * Drives each main-menu job end to end under Robolectric and taps real views by id at their
 * centres through the window. Each test starts from a freshly launched menu, because start waits
 * through loading with Phone.startApp. It then checks what the menu shows, stores or starts. tap
 * and shown work on the shared menu field. slide swipes the options list to bring a seek bar into
 * view and then taps it at a value, and type commits text the way a keyboard does. Several tests
 * destroy and restart the menu mid-test, so leave tears down only an activity that is still alive.
 */
package com.evtenia.mino.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtenia.mino.battle.activities.GameActivity;
import com.evtenia.mino.battle.activities.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The main menu's jobs, each run from the app's start with touches on the real views. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuJobsTest {

	/**
	 * start replaces the controller and the activity together, and tests call it directly to
	 * simulate a second launch, so menu is always app.get() of the current controller.
	 */
	private ActivityController<MainMenuActivity> app;
	private MainMenuActivity menu;

	@Before
	public void start() {
		app = Phone.startApp();
		menu = app.get();
	}

	@After
	public void leave() {
		// Skips the teardown for an activity a test has already destroyed itself, as the options
		// and music tests do before restarting.
		if (!menu.isDestroyed()) {
			app.pause().stop().destroy();
		}
	}

	private void tap(int id) {
		// Phone.tap dispatches through the decor view at the view's centre, so a view covered by
		// another panel does not receive the touch.
		Phone.tap(menu, menu.findViewById(id));
	}

	private boolean shown(int id) {
		// isShown is true only when the view and all its ancestors are visible, so it tells which
		// panel is on screen, not just the view's own flag.
		return menu.findViewById(id).isShown();
	}

	@Test
	public void singleStartsTheGameInMode101() {
		tap(1);
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(101, Data.sGameMode);
		// The intent the menu sent is replayed into a new GameActivity, so the game screen is
		// built from exactly what the menu passed.
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, started).setup();
		// the GL view and the overlay above it
		assertEquals(2, ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildCount());
		game.pause().stop().destroy();
	}

	@Test
	public void scoresListTheBestFirstAndBackReturns() {
		ScoresDAO dao = new ScoresDAO(menu);
		// Ann is this device's score of 12 and Bob another device's score of 40, so a best-first
		// list must put Bob in row 0.
		dao.insertRow(new Score(0, "Ann", 12, true));
		dao.insertRow(new Score(0, "Bob", 40, false));
		tap(4);
		assertTrue(shown(506));
		ListView list = menu.findViewById(83);
		// The rows appear only after the main looper has run, so the test polls for both instead
		// of reading the list at once.
		Phone.waitUntil(() -> list.getChildCount() == 2);
		TextView bobName = list.getChildAt(0).findViewById(R.id.SL_Name);
		TextView bobScore = list.getChildAt(0).findViewById(R.id.SL_Score);
		TextView annName = list.getChildAt(1).findViewById(R.id.SL_Name);
		// The two suffix strings differ, including the trailing space, so both are compared
		// exactly; the other device's name is red and this device's is 0xFF7CEB48.
		assertEquals("Bob (enemy device) : ", bobName.getText().toString());
		assertEquals(0xFFFF0000, bobName.getCurrentTextColor());
		assertEquals("40", bobScore.getText().toString());
		assertEquals("Ann (this device) :", annName.getText().toString());
		assertEquals(0xFF7CEB48, annName.getCurrentTextColor());
		// 82 closes the scores panel, and the first main item must be visible again.
		tap(82);
		assertFalse(shown(506));
		assertTrue(shown(1));
	}

	@Test
	public void clearAsksAndOnlyYesEmptiesTheScores() {
		ScoresDAO dao = new ScoresDAO(menu);
		dao.insertRow(new Score(0, "Ann", 12, true));
		tap(4);
		tap(84);
		// The clear confirmation reuses the fourth entry of the Questions array as its prompt.
		assertEquals(menu.getResources().getStringArray(R.array.Questions)[3],
				((TextView) menu.findViewById(800)).getText().toString());
		// 802 answers no, so the panel stays and the single row survives.
		tap(802);
		assertTrue(shown(506));
		assertEquals(1, dao.getBest(100).length);
		tap(84);
		// 801 answers yes, so both the table and the list adapter are down to zero rows.
		tap(801);
		assertTrue(shown(506));
		assertEquals(0, dao.getBest(100).length);
		assertEquals(0, ((ListView) menu.findViewById(83)).getAdapter().getCount());
	}

	@Test
	public void optionsAreStoredAndReadBackOnTheNextStart() {
		tap(5);
		EditText name = menu.findViewById(42);
		// The field is emptied first so the typed text becomes the whole name; only the first 16
		// characters are kept, which turns "A name far longer than sixteen" into "A name far
		// longe".
		name.setText("");
		type(name, "A name far longer than sixteen");
		assertEquals("A name far longe", name.getText().toString());
		// Six taps flip six settings from their defaults: gravity, below, speedup and ghost go
		// off, while above and buttons go on, as the second start asserts.
		for (int id : new int[] {47, 48, 49, 55, 58, 10001}) {
			tap(id);
		}
		slide(10003, 7);
		slide(44, 3);
		slide(46, 8);
		// Bars 51 and 54 have a floor of 1, so sliding them to 0 leaves progress at 1, which
		// becomes Prefs.speed and Prefs.sensitivity.
		slide(51, 0);
		slide(54, 0);
		assertEquals(1, ((SeekBar) menu.findViewById(51)).getProgress());
		// 52 leaves the options screen and returns to the main items; the menu is then destroyed
		// so the restart must show the stored values again, in the views as well.
		tap(52);
		assertTrue(shown(1));
		app.pause().stop().destroy();

		start();
		assertEquals("A name far longe", Prefs.name);
		assertFalse(Prefs.gravity);
		assertTrue(Prefs.fromAbove);
		assertFalse(Prefs.fromBelow);
		assertFalse(Prefs.speedup);
		assertFalse(Prefs.ghost);
		assertTrue(Prefs.buttons);
		assertEquals(7, Prefs.opacity);
		assertEquals(3, Prefs.music);
		assertEquals(8, Prefs.effects);
		assertEquals(1, Prefs.speed);
		assertEquals(1, Prefs.sensitivity);
		assertTrue(((CheckBox) menu.findViewById(48)).isChecked());
		assertEquals(8, ((SeekBar) menu.findViewById(46)).getProgress());

		tap(5);
		((EditText) menu.findViewById(42)).setText("");
		tap(52);
		assertEquals("Nameless One", Prefs.name);
	}

	@Test
	public void helpShowsTheHelpTextAndBackReturns() {
		tap(6);
		assertTrue(shown(61));
		assertEquals(menu.getString(R.string.help), ((TextView) menu.findViewById(61)).getText().toString());
		tap(62);
		assertFalse(shown(61));
		assertTrue(shown(1));
	}

	@Test
	public void exitAsksAndYesFinishesAfterTheFade() {
		tap(7);
		// 7 opens question panel 100, and 102 answers no, which returns to the main items.
		assertTrue(shown(100));
		tap(102);
		assertTrue(shown(1));
		// Back, sent as a down then an up event, opens the same question without finishing the
		// activity.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(shown(100));
		assertFalse(menu.isFinishing());
		tap(101);
		// Yes finishes the activity only after a fade, so the test waits instead of asserting at
		// once.
		Phone.waitUntil(menu::isFinishing);
	}

	@Test
	public void musicLoopsAndTheBarsSetTheVolumes() {
		// the menu made again in the same process loads its sounds again
		app.pause().stop().destroy();
		start();
		// SoundDude keeps its MediaPlayer and SoundPool in the static fields mp and sp, which are
		// read by reflection.
		MediaPlayer music = ReflectionHelpers.getStaticField(SoundDude.class, "mp");
		ShadowMediaPlayer player = shadowOf(music);
		assertTrue(music.isPlaying());
		assertTrue(music.isLooping());
		// The starting music volume of 0.5 is the default music setting of 5 divided by 10.
		assertEquals(0.5f, player.getLeftVolume(), 1e-6f);
		tap(5);
		slide(44, 3);
		// Setting music bar 44 to 3 changes the player's volume at once, to 3 / 10 = 0.3.
		assertEquals(0.3f, player.getLeftVolume(), 1e-6f);
		slide(46, 10);
		SoundPool pool = ReflectionHelpers.getStaticField(SoundDude.class, "sp");
		List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
		ShadowSoundPool.Playback last = played.get(played.size() - 1);
		assertEquals((int) ReflectionHelpers.getStaticField(SoundDude.class, "volumeTest"), last.soundId);
		// Moving effects bar 46 plays the volumeTest sound at the new level; 10 gives 0.99, not
		// 1.0.
		assertEquals(0.99f, last.leftVolume, 1e-6f);
	}

	/** Types as the keyboard does, through the field's input connection. */
	private void type(EditText field, String text) {
		// commitText with a new cursor position of 1 leaves the cursor after the typed text.
		field.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
	}

	/** Brings the bar into view with a finger's swipe on the options list, then taps it at value. */
	private void slide(int id, int value) {
		SeekBar bar = menu.findViewById(id);
		View scroll = menu.findViewById(57);
		int[] at = new int[2];
		scroll.getLocationInWindow(at);
		int[] barAt = new int[2];
		bar.getLocationInWindow(barAt);
		// The swipe runs down the centre line of scroll view 57, the options list.
		float x = at[0] + scroll.getWidth() / 2f;
		float middle = at[1] + scroll.getHeight() / 2f;
		float target = barAt[1] + bar.getHeight() / 2f;
		float y = middle;
		Phone.touch(menu, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++) {
			// The finger moves away from the bar's side in ten equal steps, so the content carries
			// the bar toward the list's middle; for example, with the middle at 400 and the bar at
			// 900, y ends at -100.
			y = middle - (target - middle) * i / 10f;
			Phone.touch(menu, MotionEvent.ACTION_MOVE, x, y);
			Phone.idle();
		}
		// the finger rests before it lifts, so the list does not fling on
		for (int i = 0; i < 10; i++) {
			Phone.idle();
		}
		// A last move at the resting spot just before the lift leaves the list nothing to fling
		// with.
		Phone.touch(menu, MotionEvent.ACTION_MOVE, x, y);
		Phone.touch(menu, MotionEvent.ACTION_UP, x, y);
		Phone.idle();
		Phone.tapBar(menu, bar, value);
		// The expected progress is max(value, 1) for bars 51 and 54 and the value itself for the
		// others, so a 0 on bar 51 expects 1.
		assertEquals(Math.max(value, id == 51 || id == 54 ? 1 : 0), bar.getProgress());

	}
}
