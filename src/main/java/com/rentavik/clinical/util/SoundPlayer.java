/*
 * Keeps one lazily created SoundPlayer with a MediaPlayer that release frees and clears.
 * Background sound starts only when the "sound" preference is on, which it is by default when
 * unset.
 */
package com.rentavik.clinical.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.rentavik.clinical.services.BackgroundSoundController;
import com.rentavik.clinical.sync.ContentProviderPreferences;

public final class SoundPlayer {

	private static SoundPlayer instance;
	public MediaPlayer mediaPlayer;

	public static SoundPlayer getInstance() {

		if (instance == null) {
			instance = new SoundPlayer();
		}
		return instance;
	}

	public static void playSoundIfEnabled(Context context) {
		if (!isSoundEnabled(context))
			return;
		BackgroundSoundController.start(context);
	}

	public final void release() {

		if (mediaPlayer != null) {
			mediaPlayer.release();
			// Clearing the field makes a repeated release call do nothing.
			mediaPlayer = null;
		}
	}

	public static boolean isSoundEnabled(Context context) {
		return ContentProviderPreferences.getInstance(context).getBoolean("sound", true);
	}
}
