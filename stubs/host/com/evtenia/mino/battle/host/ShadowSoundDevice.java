package com.evtenia.mino.battle.host;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Stand-in for the phone's audio decoder behind SoundPool, which Robolectric lacks (its load of an
 * asset file never completes). Each load gets the next sample id and, as on a phone, completes on
 * the looper of the thread that loaded it, telling the listener status 0 (loaded). Playing is
 * Robolectric's, which records every play.
 */
@Implements(SoundPool.class)
public class ShadowSoundDevice extends ShadowSoundPool {

	@RealObject
	private SoundPool pool;

	private SoundPool.OnLoadCompleteListener listener;

	private int lastSampleId;

	@Implementation
	@Override
	protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
		this.listener = listener;
		super.setOnLoadCompleteListener(listener);
	}

	@Implementation
	protected int load(AssetFileDescriptor afd, int priority) {
		int sampleId = ++lastSampleId;
		new Handler(Looper.myLooper()).post(() -> {
			if (listener != null) {
				listener.onLoadComplete(pool, sampleId, 0);
			}
		});
		return sampleId;
	}
}
