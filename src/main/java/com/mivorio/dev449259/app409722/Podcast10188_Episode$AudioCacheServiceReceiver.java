/*
 * Updates the episode screen as the audio cache reports on downloads. Each branch of onReceive
 * handles one cache broadcast action. Apart from LOADED, a branch acts only when the broadcast's
 * URI extra equals the activity's current track URI, so events for other tracks are ignored. When
 * a download finishes or the file is already cached, it hides the download bar and refreshes the
 * status and menu items. If the autoplay extra is set, it also records PLAYING in the cache and
 * starts the audio service on the current track; otherwise it records DOWNLOADED.
 */
package com.mivorio.dev449259.app409722;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast10188_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
		/**
		 * The receiver keeps no state of its own: every branch reads and writes this activity's
		 * package-private fields and methods.
		 */
		final Podcast10188_Episode episode;

		public Podcast10188_Episode$AudioCacheServiceReceiver(final Podcast10188_Episode episode) {
			super();
			this.episode = episode;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// LOADED identifies the cache file by name rather than by track URI. The name matched
			// here is the one the activity passes to startSaving in onStop.
			if ("com.mivorio.dev449259.app409722.AudioCache.broadcast.LOADED".equals(action)) {
				final String filename = intent.getStringExtra("com.mivorio.dev449259.app409722.extra.FILENAME");

				if ((filename != null) && filename.equals("Podcast10188_cache.dat")) {
					episode.updateMenuItems();
				}
			} else if ("com.mivorio.dev449259.app409722.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				final String fromUri = intent.getStringExtra("com.mivorio.dev449259.app409722.extra.FROM_URI");

				// Null and empty URIs are rejected before the comparison. getCurrentUri returns ""
				// when there is no current item, so without the length check an empty extra would
				// match that empty result.
				if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(episode.getCurrentUri())) {
					episode.updateMenuItems();
				}
			} else if ("com.mivorio.dev449259.app409722.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev449259.app409722.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				final String fromUri = intent.getStringExtra("com.mivorio.dev449259.app409722.extra.FROM_URI");

				if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(episode.getCurrentUri())) {
					// The progress bar is looked up once and cached in the activity field. It can
					// still be null if the layout has no such view, which is why it is checked a
					// second time.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}

					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}

					episode.updateMenuItems();

					boolean playWhenReady = intent.getBooleanExtra("com.mivorio.dev449259.app409722.extra.AUTOPLAY", false);

					if (playWhenReady) {
						// The intent is built here but sent only at the end, after the track index
						// and player type 2 extras are added.
						final Intent i = new Intent("com.mivorio.dev449259.app409722.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
						episode.updateStatus(DownloadStatus.PLAYING);

						if ((fromUri != null) && (episode.audioCacheService != null) && (episode.playlist != null)) {
							// The value -1 stands for "no bound audio service". The position-aware
							// setStatus overload is used only when a real position is known; for
							// example, a position of 42000 is stored together with PLAYING.
							int currentFilePosition = (episode.audioService != null)? episode.audioService.getPosition() : -1;

							if (currentFilePosition != -1) {
								episode.audioCacheService.setStatus(fromUri, currentFilePosition, DownloadStatus.PLAYING);
							} else {
								episode.audioCacheService.setStatus(fromUri, DownloadStatus.PLAYING);
							}
						}

						i.putExtra("com.mivorio.dev449259.app409722.extra.TRACK_INDEX", episode.currentTrack);
						i.putExtra("com.mivorio.dev449259.app409722.extra.PLAYER_TYPE", 2);
						episode.startAudioService(i);
					} else {
						episode.updateStatus(DownloadStatus.DOWNLOADED);

						if ((fromUri != null) && (episode.audioCacheService != null) && (episode.playlist != null)) {
							final int currentFilePosition = (episode.audioService != null)? episode.audioService.getPosition() : -1;

							if (currentFilePosition != -1) {
								episode.audioCacheService.setStatus(fromUri, currentFilePosition, DownloadStatus.DOWNLOADED);
							} else {
								episode.audioCacheService.setStatus(fromUri, DownloadStatus.DOWNLOADED);
							}
						}
					}
				}
			} else if ("com.mivorio.dev449259.app409722.AudioCache.broadcast.DELETED".equals(action)) {
				final String fromUri = intent.getStringExtra("com.mivorio.dev449259.app409722.extra.FROM_URI");

				if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(episode.getCurrentUri())) {
					// Shows the deleted text at once and posts an EpisodeCacheUpdater on the
					// activity's handler to run 4500 ms later. The toast is shown whether or not a
					// handler exists.
					episode.setStatusText(context.getString(R.string.status_deleted));
					if (episode.handler != null) {
						episode.handler.postDelayed(new EpisodeCacheUpdater(this), 4500);
					}
					Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			} else if ("com.mivorio.dev449259.app409722.AudioCache.broadcast.CANCELLED".equals(action)) {
				final String fromUri = intent.getStringExtra("com.mivorio.dev449259.app409722.extra.FROM_URI");

				if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(episode.getCurrentUri())) {
					episode.updateStatus(DownloadStatus.CANCELLED);
					episode.updateMenuItems();
				}
			} else if ("com.mivorio.dev449259.app409722.AudioCache.broadcast.ERROR".equals(action)) {
				final String fromUri = intent.getStringExtra("com.mivorio.dev449259.app409722.extra.FROM_URI");

				if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(episode.getCurrentUri())) {
					final String errorMessage = intent.getStringExtra("com.mivorio.dev449259.app409722.extra.ERROR_MESSAGE");

					// A non-empty error message replaces the generic label; a null or empty
					// message falls back to the ERROR status label.
					if ((errorMessage != null) && (errorMessage.length() > 0)) {
						episode.setStatusText(context.getString(R.string.error_message, errorMessage));
					} else {
						episode.updateStatus(DownloadStatus.ERROR);
					}
					episode.updateMenuItems();
				}
			} else if ("com.mivorio.dev449259.app409722.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// STATUS_CHANGE identifies the track through the FILE extra rather than FROM_URI.
				final String fromUri = intent.getStringExtra("com.mivorio.dev449259.app409722.extra.FILE");

				if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(episode.getCurrentUri())) {
					final String statusString = intent.getStringExtra("com.mivorio.dev449259.app409722.extra.STATUS");

					if (statusString != null) {
						// The STATUS extra must be the exact name of a DownloadStatus constant,
						// because valueOf throws IllegalArgumentException for any other name.
						final DownloadStatus status = DownloadStatus.valueOf(statusString);

						episode.updateStatus(status);

						episode.updateMenuItems();
					}
				}
			}
		}
	}
