/*
 * Plays the game's sound effects through a SoundPool and loops one background track through a
 * MediaPlayer, all held in static state. load must run first: it builds both players, queues 31
 * asset clips, and once the load callback has fired that many times it sets Data.soundsLoaded and
 * starts the music. updateVolume turns the Prefs levels into volumes that every play call reads.
 * mute switches both volumes to zero and back.
 */
package com.evtenia.mino.battle;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.Random;

public class SoundDude {

	/**
	 * Equals the length of the round array, so roundSound(FINAL_ROUND) plays round_final.ogg.
	 */
	public static final int FINAL_ROUND = 6;

	private static SoundPool sp;
	private static AudioManager am;
	private static Random rand;

	private static int loaded;

	private static int menu, back, drop, gameOver, fix, impact, rotate, heavyImpact, gtfo,
			volumeTest, appearBelow, hold;
	
	/**
	 * Each array holds SoundPool sample ids for variants of one cue; the random players pick one
	 * uniformly.
	 */
	private static int[] win, lose, n, go, round, kill;

	/**
	 * Volumes start at zero, so effects are silent until updateVolume runs; the tmp values keep
	 * the levels from before mute.
	 */
	private static float effectsVolume = 0f, musicVolume = 0f, tmpEffectsVolume = 0f, tmpMusicVolume = 0f;

	private static MediaPlayer mp;

	public static boolean muted;

	private static int count = 0;

	public static void load(Context context) {

		am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// counts this load's sounds, also when the menu is created again in the same process
		loaded = 0;

		// At most 5 streams play at once.
		sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		// create returns an already prepared player, so it can be started without calling prepare.
		mp = MediaPlayer.create(context, R.raw.track1);

		sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {

				// Counted whatever the status, so a clip that failed to decode still counts toward
				// the total.
				loaded++;
				Log.d("SOUND", "sound: " + sampleId);

				// start the music once all 31 sounds are loaded
				if (loaded == 31) {

					Data.soundsLoaded = true;

					mp.setLooping(true);
					// Uses whatever musicVolume holds at that moment; if updateVolume has not run
					// yet, the track starts silent.
					mp.setVolume(musicVolume, musicVolume);

					mp.start();

				}
			}
		});

		rand = new Random(System.nanoTime());

		win = new int[3];
		lose = new int[2];
		go = new int[3];
		n = new int[3];
		round = new int[6];
		kill = new int[2];

		// One try covers every load, so an IOException on any asset skips all later clips; fewer
		// than 31 callbacks then arrive and the music never starts here.
		try {

			// This local AssetManager shadows the static AudioManager field of the same name
			// inside the try block.
			AssetManager am = context.getAssets();

			menu = sp.load(am.openFd("menu3.ogg"), 1);
			back = sp.load(am.openFd("back2.ogg"), 1);
			drop = sp.load(am.openFd("drop2.ogg"), 1);

			impact = sp.load(am.openFd("impact4.ogg"), 1);
			fix = sp.load(am.openFd("fix2.ogg"), 1);

			heavyImpact = sp.load(am.openFd("heavy_impact.ogg"), 1);

			gtfo = sp.load(am.openFd("gtfo6.ogg"), 1);
			appearBelow = sp.load(am.openFd("appear_below.ogg"), 1);

			win[0] = sp.load(am.openFd("win_v1.ogg"), 1);
			win[1] = sp.load(am.openFd("win_v2.ogg"), 1);
			win[2] = sp.load(am.openFd("win_v3.ogg"), 1);
			lose[0] = sp.load(am.openFd("lose_v1.ogg"), 1);
			lose[1] = sp.load(am.openFd("lose_v2.ogg"), 1);

			volumeTest = sp.load(am.openFd("volumeTest.ogg"), 1);

			// The order is reversed: countdownSound(1) plays n3.ogg and countdownSound(3) plays
			// n1.ogg.
			n[0] = sp.load(am.openFd("n3.ogg"), 1);
			n[1] = sp.load(am.openFd("n2.ogg"), 1);
			n[2] = sp.load(am.openFd("n1.ogg"), 1);
			
			round[0] = sp.load(am.openFd("round1.ogg"), 1);
			round[1] = sp.load(am.openFd("round2.ogg"), 1);
			round[2] = sp.load(am.openFd("round3.ogg"), 1);
			round[3] = sp.load(am.openFd("round4.ogg"), 1);
			round[4] = sp.load(am.openFd("round5.ogg"), 1);
			round[5] = sp.load(am.openFd("round_final.ogg"), 1);
			
			kill[0] = sp.load(am.openFd("kill.ogg"), 1);
			kill[1] = sp.load(am.openFd("kill_v2.ogg"), 1);
			
			rotate = sp.load(am.openFd("rotate.ogg"), 1);
			hold = sp.load(am.openFd("hold.ogg"), 1);
			gameOver = sp.load(am.openFd("gameOver2.ogg"), 1);
			
			go[0] = sp.load(am.openFd("go3.ogg"), 1);
			go[1] = sp.load(am.openFd("go3_mp.ogg"), 1);
			go[2] = sp.load(am.openFd("go3_mp_v2.ogg"), 1);
			

		} catch (IOException e) {
			Log.d("SOUND", "Error. Cant load sounds");
		}
	}

	public static void updateVolume() {

		// Levels scale by one tenth: 5 gives 0.5, and 10 gives 1.0, which is lowered to 0.99 just
		// below.
		effectsVolume = Prefs.effects * .1f;
		musicVolume = Prefs.music * .1f;

		if (effectsVolume == 1f) {
			effectsVolume = 0.99f;
		};
		if (musicVolume == 1f) {
			musicVolume = 0.99f;
		};

		// Only the music player is updated here; effect volumes apply from the next play call.
		mp.setVolume(musicVolume, musicVolume);

		Log.d("SOUND", "new effectsVolume: " + effectsVolume +
				" musicVolume: " + musicVolume);
	}

	public static void menuSound() {

		// Arguments are left and right volume, priority 1, no loop and normal playback rate; the
		// other effect methods follow the same pattern.
		sp.play(menu, effectsVolume, effectsVolume, 1, 0, 1);

	}

	public static void backSound() {

		sp.play(back, effectsVolume, effectsVolume, 1, 0, 1);

	}

	public static void dropSound() {

		sp.play(drop, effectsVolume, effectsVolume, 1, 0, 1);

	}

	public static void impactSound() {

		sp.play(impact, effectsVolume, effectsVolume, 1, 0, 1);

	}
	
	public static void heavyImpactSound(){
		
		sp.play(heavyImpact, effectsVolume, effectsVolume, 1, 0, 1);
		
	}

	public static void fixSound() {

		sp.play(fix, effectsVolume, effectsVolume, 1, 0, 1);

	}

	public static void appearBelowSound() {

		sp.play(appearBelow, effectsVolume, effectsVolume, 1, 0, 1);

	}

	public static void gtfoSound() {

		sp.play(gtfo, effectsVolume, effectsVolume, 1, 0, 1);

	}

	public static void volumeTestSound() {

		sp.play(volumeTest, effectsVolume, effectsVolume, 1, 0, 1);

	}
	
	public static void musicTestSound() {

		// Same clip as volumeTestSound, played at the music level so the music slider can be
		// previewed.
		sp.play(volumeTest, musicVolume, musicVolume, 1, 0, 1);

	}
	
	public static void countdownSound(int number){
		
		// Valid numbers are 1 to 3; any other value falls outside the array.
		sp.play(n[number - 1], effectsVolume, effectsVolume, 1, 0, 1);
		
	}
	
	public static void loseSound(){
		
		sp.play(lose[rand.nextInt(lose.length)], effectsVolume, effectsVolume, 1, 0, 1);
		
	}
	
	public static void winSound(){
		
		sp.play(win[rand.nextInt(win.length)], effectsVolume, effectsVolume, 1, 0, 1);
		
	}
	
	public static void killSound(){
		
		sp.play(kill[rand.nextInt(kill.length)], effectsVolume, effectsVolume, 1, 0, 1);
		
	}
	
	public static void goSound(){
		
		// game mode 101 always uses the first "go" sound, other modes pick one of the others
		int tmp = 0;
		if(Data.sGameMode != Data.SINGLE_PLAYER){
			// nextInt(2) + 1 gives 1 or 2, so only go[1] or go[2] is chosen here.
			tmp = rand.nextInt(2) + 1;
		};
		
		sp.play(go[tmp], effectsVolume, effectsVolume, 1, 0, 1);
		
	}
	
	public static void roundSound(int roundNumber){
		
		// Valid round numbers are 1 to 6.
		sp.play(round[roundNumber - 1], effectsVolume, effectsVolume, 1, 0, 1);
		
	}
	
	public static void rotateSound(){
		
		sp.play(rotate, effectsVolume, effectsVolume, 1, 0, 1);
		
	}
	
	public static void holdSound(){
		
		sp.play(hold, effectsVolume, effectsVolume, 1, 0, 1);
		
	}
	
	public static void gameOverSound(){
		
		sp.play(gameOver, effectsVolume, effectsVolume, 1, 0, 1);
		
	}

	public static void musicPause() {

		// The checks here and in musicStart stop repeated calls from pausing or starting the
		// player twice.
		if (mp.isPlaying()) {
			mp.pause();
		}
	}

	public static void musicStart() {

		if (!mp.isPlaying()) {
			mp.start();
		}
	}

	public static void musicStop() {

		// A stopped MediaPlayer cannot start until it is prepared again, so a later musicStart
		// plays the track from the beginning.
		mp.stop();
		// a stopped player must be prepared again before musicStart can start it
		try {
			mp.prepare();
		} catch (IOException e) {
			Log.d("SOUND", "Error. Cant prepare music");
		}

	}

	public static void release() {

		// Skips everything when load never ran.
		if (sp != null) {

			sp.release();

			mp.stop();
			mp.release();

		}
	}

	public static void mute() {

		if (sp != null) {

			// Each call flips the state; muting saves the current volumes, and unmuting restores
			// them.
			if (!muted) {
				muted = true;

				tmpMusicVolume = musicVolume;
				musicVolume = 0f;

				tmpEffectsVolume = effectsVolume;
				effectsVolume = 0f;

				// Clips already playing keep their volume; only the music changes at once.
				mp.setVolume(musicVolume, musicVolume);

			} else {
				muted = false;

				musicVolume = tmpMusicVolume;
				effectsVolume = tmpEffectsVolume;

				mp.setVolume(musicVolume, musicVolume);

			}
		}// if
	}// mute()

}
