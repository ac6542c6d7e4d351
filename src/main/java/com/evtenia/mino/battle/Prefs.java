/*
 * Keeps the game's settings in public static fields backed by a private SharedPreferences file.
 * LoadPrefs reads each stored value, or a default, into the fields and creates the single shared
 * editor. Each setter then updates its field, writes that one key and commits it before returning.
 * Other code reads the fields directly. namePl2 is never stored and is reset to an empty string on
 * every load.
 */
package com.evtenia.mino.battle;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public class Prefs {
	
	/**
	 * Both are assigned in LoadPrefs; the one editor is reused by every setter, so each commit
	 * writes only the key just put.
	 */
	static SharedPreferences settings;
	static SharedPreferences.Editor editor;
	private static final String PREFS_NAME = "MyPrefs";
	
	public static boolean gravity, fromAbove, fromBelow, speedup, ghost, buttons;
	public static String name, namePl2;
	public static int music, effects, speed, startSpeed_MP, finalSpeed_MP, sensitivity, opacity, rounds_MP;
	

	/**
	 * Must run before any setter, because editor stays null until this method has run.
	 */
	public static void LoadPrefs(Context context){
		
		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
		
		
		// The second argument is the default, used only when the key has never been committed, as
		// on first launch.
		fromAbove = settings.getBoolean("fromAbove", false);
		fromBelow = settings.getBoolean("fromBelow", true);
		gravity = settings.getBoolean("gravity", true);
		speedup = settings.getBoolean("speedup", true);
		ghost = settings.getBoolean("ghost", true);
		buttons = settings.getBoolean("buttons", false);
		
		music = settings.getInt("music", 5);
		effects = settings.getInt("effects", 5);
		speed = settings.getInt("speed", 5);
		startSpeed_MP = settings.getInt("startSpeed_MP", 1);
		finalSpeed_MP = settings.getInt("finalSpeed_MP", 10);
		sensitivity = settings.getInt("sensitivity", 10);
		opacity = settings.getInt("opacity", 5); 
		rounds_MP = settings.getInt("rounds_MP", 3);
		
		// Seeded with the current nanosecond time, so the fallback name below differs between
		// launches.
		Random rand = new Random(System.nanoTime());
		
		// A random default name is not written back; until setName runs, each load may pick a
		// different one from Data.NAMES.
		name = settings.getString("name", Data.NAMES[rand.nextInt(Data.NAMES.length)]);
		
		// The second player's name is kept only in memory for this process.
		namePl2 = "";
	};
	
	public static void setFromAbove(boolean value){
		fromAbove = value;
		editor.putBoolean("fromAbove", value);
		// commit writes to disk synchronously on the calling thread; its success flag is ignored,
		// and the field is already updated either way.
		editor.commit();
	}
	
	public static void setFromBelow(boolean value){
		fromBelow = value;
		editor.putBoolean("fromBelow", value);
		editor.commit();
	}
	
	public static void setGravity(boolean value){
		gravity = value;
		editor.putBoolean("gravity", value);
		editor.commit();
	}
	
	public static void setSpeedup(boolean value){
		speedup = value;
		editor.putBoolean("speedup", value);
		editor.commit();
	}
	
	public static void setGhost(boolean value){
		ghost = value;
		editor.putBoolean("ghost", value);
		editor.commit();
	}
	
	public static void setButtons(boolean value){
		buttons = value;
		editor.putBoolean("buttons", value);
		editor.commit();
	}
	
	/**
	 * No range check is made here; updateVolume in SoundDude scales this level by 0.1.
	 */
	public static void setMusic(int value){
		music = value;
		editor.putInt("music", value);
		editor.commit();
	}
	
	public static void setEffects(int value){
		effects = value;
		editor.putInt("effects", value);
		editor.commit();
	}
	
	public static void setSpeed(int value){
		speed = value;
		editor.putInt("speed", value);
		editor.commit();
	}
	
	public static void setStartSpeed_MP(int value){
		startSpeed_MP = value;
		editor.putInt("startSpeed_MP", value);
		editor.commit();
	}
	
	public static void setFinalSpeed_MP(int value){
		finalSpeed_MP = value;
		editor.putInt("finalSpeed_MP", value);
		editor.commit();
	}
	
	public static void setSensitivity(int value){
		sensitivity = value;
		editor.putInt("sensitivity", value);
		editor.commit();
	}
	
	public static void setOpacity(int value){
		opacity = value;
		editor.putInt("opacity", value);
		editor.commit();
	}
	
	public static void setRounds_MP(int value){
		rounds_MP = value;
		editor.putInt("rounds_MP", value);
		editor.commit();
	}
	
	/**
	 * The stored name replaces the random default that LoadPrefs would otherwise pick.
	 */
	public static void setName(String value){
		name = value;
		editor.putString("name", value);
		editor.commit();
	}
		
	
}
