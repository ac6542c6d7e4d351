package com.evtenia.mino.battle;

public final class BuildConfig
{
	public final static boolean DEBUG = true;
}
