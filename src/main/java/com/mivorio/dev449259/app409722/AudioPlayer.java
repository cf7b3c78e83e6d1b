package com.mivorio.dev449259.app409722;

import android.media.MediaPlayer;

/**
 * AudioService's MediaPlayer, which tells whether the loaded audio allows a feature.
 */
final class AudioPlayer extends MediaPlayer {
	/**
	 * Seeking needs a known duration, which live streams lack.
	 */
	final boolean supports(MediaFeature feature) {
		return feature == MediaFeature.SEEK_TO && getDuration() > 0;
	}
}
