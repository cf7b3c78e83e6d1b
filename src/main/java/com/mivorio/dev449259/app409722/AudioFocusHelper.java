/*
 * Wraps AudioManager's focus calls for one AudioService. The helper is itself the focus listener,
 * so request and abandon refer to the same registration.
 */
package com.mivorio.dev449259.app409722;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and gives up audio focus for AudioService and hands focus changes back to it.
 */
final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	private final AudioManager audioManager;
	private final AudioService service;

	AudioFocusHelper(Context context, AudioService service) {
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.service = service;
	}

	final boolean requestFocus(int streamType) {
		// True only on AUDIOFOCUS_REQUEST_GRANTED; AudioService marks itself Focused only then.
		return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	final boolean abandonFocus() {
		return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	@Override
	public final void onAudioFocusChange(int focusChange) {
		// Every change other than a gain counts as a loss. Only the transient can-duck loss lets
		// the service lower its volume instead of pausing.
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			service.onGainedAudioFocus();
		} else {
			service.onLostAudioFocus(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		}
	}
}
