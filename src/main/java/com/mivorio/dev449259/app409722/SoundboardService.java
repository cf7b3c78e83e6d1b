/*
 * An audio service for short sound clips. It plugs its own intent actions, notification id and
 * request code into AudioService and sends incoming intents to the inherited play, pause, skip,
 * stop, rewind and URL handlers. Playback hooks and position saving are left empty, so no playback
 * position is kept between clips. A play request while a clip is already playing restarts that
 * clip from the beginning.
 */
package com.mivorio.dev449259.app409722;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService
{
	/**
	 * Every action below is this prefix plus a suffix; for example, PLAY is the prefix followed by
	 * action.PLAY.
	 */
	public static final String INTENT_PREFIX = "com.mivorio.dev449259.app409722.soundboard.";
	public static final String PLAY = INTENT_PREFIX + "action.PLAY";
	public static final String PAUSE = INTENT_PREFIX + "action.PAUSE";
	public static final String STOP = INTENT_PREFIX + "action.STOP";
	public static final String SKIP = INTENT_PREFIX + "action.SKIP";
	public static final String REWIND = INTENT_PREFIX + "action.REWIND";
	public static final String URL = INTENT_PREFIX + "action.URL";

	@Override public final String getPlayAction() { return PLAY; } // Intent action to play/repeat
	@Override public final String getPauseAction() { return PAUSE; } // Intent action to pause
	@Override public final String getStopAction() { return STOP; } // Intent action to stop
	@Override public final String getSkipAction() { return SKIP; } // Intent action to skip to next clip
	@Override public final String getRewindAction() { return REWIND; } // Intent action to rewind (to previous clip)
	@Override final int getNotificationId() { return 1; } // notification id
	@Override final int getRequestCode() { return 2; } // content intent request code
	@Override protected final void onPlaybackPaused() { }

	// implemented AudioService
	@Override final void requestAudioFocus() { if (focusState != FocusState.Focused && audioFocusHelper != null && audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) focusState = FocusState.Focused; }
	/**
	 * When a clip is playing and the player supports seeking, it seeks to 0 first, so a repeated
	 * play restarts the clip before the base class handles the request.
	 */
	@Override final void processPlayRequest(Intent playIntent) { if (playbackState == PlaybackState.Playing && player != null && player.supports(MediaFeature.SEEK_TO)) player.seekTo(0); super.processPlayRequest(playIntent); } // rewind if playing
	@Override protected final void onPlaybackCompleted() { }
	@Override protected final void onPlaybackSkipped() { }
	@Override protected final void onPlaybackStopped() { }
	/**
	 * Empty overrides, so clip positions are neither saved nor cleared.
	 */
	@Override protected final void clearPosition(String file) { }
	@Override protected final void savePosition(String url, long position) { }
	
	@Override
	public IBinder onBind(Intent intent) { return new ServiceBinder(this); }
	
	@Override
	public void onPrepared(MediaPlayer mediaPlayer)
	{
		// Runs once the media player is prepared: it marks playback as playing and shows a
		// notification with the track title followed by the localized playing label.
		setPlaybackState(PlaybackState.Playing); // audio prepared for play
		updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
		showNotification();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			
			// A null intent, or any action other than the six listed, is ignored.
			if (PLAY.equals(action))
			{
				processPlayRequest(intent);
			}
			else if (PAUSE.equals(action))
			{
				processPauseRequest(true);
			}
			else if (SKIP.equals(action))
			{
				processSkipRequest();
			}
			else if (STOP.equals(action))
			{
				processStopRequest();
			}
			else if (REWIND.equals(action))
			{
				processRewindRequest();
			}
			else if (URL.equals(action))
			{
				processUrlRequest(intent);
			}
		}
		
		// START_NOT_STICKY means that if the process is killed, the system does not recreate the
		// service until a new intent arrives.
		return START_NOT_STICKY;
	}
}
