/*
 * Tests the rules beneath the menu without any activity, using only the application context. It
 * covers ScoresDAO's best-first ordering and trimming, the Prefs defaults and their round trip
 * through storage, and SoundDude's volumes and mute toggle. Prefs, Data and SoundDude hold static
 * state that outlives a test, so each test loads or sets what it relies on at its start.
 */
package com.evtenia.mino.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The rules under the menu's jobs: the scores table, the stored settings and the volumes. */
@RunWith(RobolectricTestRunner.class)
public class MenuRulesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void scoresComeBestFirstAndLeaveBestKeepsTheBest() {
		ScoresDAO dao = new ScoresDAO(app);
		for (int score : new int[] {5, 50, 20, 40, 10}) {
			// Only 20 and 40 divide by 20, so they alone are marked as this device's; the best
			// three are 50, 40 and 20.
			dao.insertRow(new Score(0, "P" + score, score, score % 20 == 0));
		}
		Score[] best = dao.getBest(3);
		assertEquals(3, best.length);
		assertEquals(50, best[0].score);
		assertEquals(40, best[1].score);
		assertEquals(20, best[2].score);
		assertEquals("P40", best[1].name);
		assertTrue(best[1].me);
		assertFalse(best[0].me);
		assertEquals(5, dao.getBest(100).length);

		// it deletes on a thread of its own; reads and inserts meanwhile take turns with it
		for (int i = 0; i < 50; i++) {
			// Fifty rounds interleave a trim, an insert and a read to exercise the deleting thread
			// alongside the other calls.
			dao.leaveBest(5);
			dao.insertRow(new Score(0, "Q", 1, false));
			dao.getBest(100);
		}
		dao.leaveBest(2);
		// Waits until no ScoresDAO$LeaveBestThread is alive, found by class name among all the
		// threads, before the final trim's result is read.
		Phone.waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().endsWith("ScoresDAO$LeaveBestThread")));
		// After the trim to two rows, only 50 and 40 remain; every Q row with a score of 1 has
		// gone.
		assertEquals(2, dao.getBest(100).length);
		assertEquals(50, dao.getBest(100)[0].score);
		assertEquals(40, dao.getBest(100)[1].score);
	}

	@Test
	public void prefsStartAtTheirDefaultsAndKeepWhatIsSet() {
		// This test's storage starts empty, so the load yields the defaults.
		Prefs.LoadPrefs(app);
		assertFalse(Prefs.fromAbove);
		assertTrue(Prefs.fromBelow && Prefs.gravity && Prefs.speedup && Prefs.ghost);
		assertFalse(Prefs.buttons);
		assertEquals(Arrays.asList(5, 5, 5, 1, 10, 10, 5, 3), Arrays.asList(Prefs.music, Prefs.effects,
				Prefs.speed, Prefs.startSpeed_MP, Prefs.finalSpeed_MP, Prefs.sensitivity, Prefs.opacity,
				Prefs.rounds_MP));
		// an unsaved name is one of the given names, picked anew
		assertTrue(Arrays.asList(Data.NAMES).contains(Prefs.name));

		// The setters store as well as set, so a reload returns them; namePl2, assigned directly,
		// comes back as an empty string.
		Prefs.setName("Kim");
		Prefs.setRounds_MP(5);
		Prefs.setFinalSpeed_MP(7);
		Prefs.setGhost(false);
		Prefs.namePl2 = "Lee";
		Prefs.LoadPrefs(app);
		assertEquals("Kim", Prefs.name);
		assertEquals(5, Prefs.rounds_MP);
		assertEquals(7, Prefs.finalSpeed_MP);
		assertFalse(Prefs.ghost);
		assertEquals("", Prefs.namePl2);
	}

	@Test
	public void volumesFollowPrefsAndMuteRestoresTheSavedOnes() {
		Prefs.LoadPrefs(app);
		// The flag is cleared so the loop can see when the load finishes; it runs at most 100
		// main-looper tasks.
		Data.soundsLoaded = false;
		SoundDude.load(app);
		// the menu is ready only when the last of the 31 sounds has loaded
		for (int task = 0; task < 100 && !Data.soundsLoaded; task++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(31, (int) ReflectionHelpers.getStaticField(SoundDude.class, "loaded"));
		MediaPlayer music = ReflectionHelpers.getStaticField(SoundDude.class, "mp");
		ShadowMediaPlayer player = shadowOf(music);
		Prefs.setMusic(10);
		Prefs.setEffects(0);
		SoundDude.updateVolume();
		// Music at 10 gives 0.99, not 1.0, and effects at 0 give 0.
		assertEquals(0.99f, player.getLeftVolume(), 1e-6f);
		assertEquals(0f, (float) ReflectionHelpers.getStaticField(SoundDude.class, "effectsVolume"), 0f);

		Prefs.setMusic(4);
		Prefs.setEffects(7);
		SoundDude.updateVolume();
		// The first mute zeroes both volumes. The second mute restores the levels in force before
		// the first one, 0.4 and 0.7, so setting music to 9 while muted does not show.
		SoundDude.mute();
		assertTrue(SoundDude.muted);
		assertEquals(0f, player.getLeftVolume(), 0f);
		assertEquals(0f, (float) ReflectionHelpers.getStaticField(SoundDude.class, "effectsVolume"), 0f);
		Prefs.setMusic(9);
		SoundDude.mute();
		assertFalse(SoundDude.muted);
		assertEquals(0.4f, player.getLeftVolume(), 1e-6f);
		assertEquals(0.7f, (float) ReflectionHelpers.getStaticField(SoundDude.class, "effectsVolume"), 1e-6f);
	}
}
