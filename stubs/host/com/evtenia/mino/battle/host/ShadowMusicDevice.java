package com.evtenia.mino.battle.host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the phone's media decoder behind MediaPlayer, which Robolectric lacks (it refuses a
 * source it has not been told about). Every source opens as a one-second track, so the music player
 * is created and can loop, start, pause and stop; the rest is Robolectric's player.
 */
@Implements(MediaPlayer.class)
public class ShadowMusicDevice extends ShadowMediaPlayer {

	@Override
	public void doSetDataSource(DataSource dataSource) {
		if (getMediaInfo(dataSource) == null) {
			addMediaInfo(dataSource, new MediaInfo());
		}
		super.doSetDataSource(dataSource);
	}
}
