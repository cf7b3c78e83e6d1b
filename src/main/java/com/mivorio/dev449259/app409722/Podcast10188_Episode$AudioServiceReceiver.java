/*
 * Keeps the episode screen in step with the audio service's playback broadcasts. STATE_CHANGED
 * updates the buttons, seek bar, blink timer and status, but only when the broadcast comes from
 * player type 2 and describes the playlist's current item at the shown index; otherwise the
 * display is reset to idle. POSITION_CHANGED moves the seek bar and stores the position in the
 * cache. TRACK_CHANGED loads the newly announced track, and ERROR shows the error status while a
 * service reference is held.
 */
package com.mivorio.dev449259.app409722;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast10188_Episode$AudioServiceReceiver extends BroadcastReceiver {
		final Podcast10188_Episode episode;

		public Podcast10188_Episode$AudioServiceReceiver(final Podcast10188_Episode episode) {
			super();
			this.episode = episode;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.mivorio.dev449259.app409722.broadcast.STATE_CHANGED".equals(action)) {
				final String stateString = intent.getStringExtra("com.mivorio.dev449259.app409722.extra.STATE");
				final int playerType = intent.getIntExtra("com.mivorio.dev449259.app409722.extra.PLAYER_TYPE", 0);
				final AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev449259.app409722.extra.CURRENT_ITEM");

				// All four conditions must hold. The shown track must be the playlist's current
				// index, and the broadcast item must match the playlist's current item. A state
				// change for any other track falls through to the else branch, which resets
				// progress and shows the play button.
				if ((playerType == 2)
						&& (episode.playlist != null) && (currentItem != null)
						&& (episode.playlist.getCurrentIndex() == episode.currentTrack)
						&& currentItem.isSameItem(episode.playlist.getCurrentItem())) {
					// The STATE extra must name a PlaybackState constant; valueOf throws on an
					// unknown name or null.
					final PlaybackState state = PlaybackState.valueOf(stateString);

					episode.updatePlayPauseButtons(state == PlaybackState.Playing);

					if (state == PlaybackState.Playing) {
						episode.refreshSeekBar();
						episode.startBlinkTimer();
						// resolveStatus prefers the cache's download status and falls back to
						// PLAYING only when the cache reports NONE or is unbound.
						episode.updateStatus(episode.resolveStatus(episode.getCurrentUri(), DownloadStatus.PLAYING));
					} else if (state == PlaybackState.Paused) {
						episode.stopBlinkTimer();
						episode.updateStatus(DownloadStatus.PAUSED);
					} else if (state == PlaybackState.Stopped) {
						episode.resetProgress();
						episode.startBlinkTimer();
						episode.updateStatus(episode.resolveStatus(episode.getCurrentUri(), DownloadStatus.STOPPED));
					} else if (state == PlaybackState.Preparing) {
						episode.startBlinkTimer();

						if (episode.playlist != null) {
							AudioItem item = episode.playlist.getItem(episode.currentTrack);

							if (item != null) {
								// The buffering text appears only for downloadable items that are
								// not already cached; cached or non-downloadable items keep their
								// current status text.
								if (item.isDownloadable() && ((episode.audioCacheService == null) || !episode.audioCacheService.isCached(item.getUri()))) {
									episode.setStatusText(episode.getString(R.string.buffering));
								}
							}
						}
					}

					// The go-to-track menu item is refreshed only on Playing, after the status has
					// been updated.
					if (state == PlaybackState.Playing) {
						episode.updateGotoMenuItem();
					}
				} else {
					episode.resetProgress();
					episode.updatePlayPauseButtons(false);
					episode.startBlinkTimer();
				}
			} else if ("com.mivorio.dev449259.app409722.broadcast.POSITION_CHANGED".equals(action)) {
				final String fileString = intent.getStringExtra("com.mivorio.dev449259.app409722.extra.FILE");

				if (episode.isCurrentFile(fileString)) {
					// The position is in milliseconds, matching formatMillis and the seek bar
					// range set by the service. A missing extra reads as 0.
					final int progress = intent.getIntExtra("com.mivorio.dev449259.app409722.extra.SEEK_POSITION", 0);

					if (episode.getSeekBar() != null) {
						episode.seekBar.setProgress(progress);
						episode.setCurrentTimeText(TimeFormat.formatMillis(progress));
					}

					if (episode.audioCacheService != null) {
						episode.audioCacheService.setProgress(fileString, progress);
					}
				}
			} else if ("com.mivorio.dev449259.app409722.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Nothing to update
			} else if ("com.mivorio.dev449259.app409722.broadcast.TRACK_CHANGED".equals(action)) {
				final int trackIndex = intent.getIntExtra("com.mivorio.dev449259.app409722.extra.TRACK_INDEX", -1);

				// A missing index arrives as -1. Whenever the index differs from the shown track,
				// loadTrack is called, and it changes nothing if the playlist has no item for that
				// index.
				if (trackIndex != episode.currentTrack) {
					episode.loadTrack(trackIndex);
				}
			} else if ("com.mivorio.dev449259.app409722.broadcast.ERROR".equals(action)) {
				// The error status is shown only while audioService is non-null; onStop sets it
				// back to null.
				if (episode.audioService != null) {
					episode.updateStatus(DownloadStatus.ERROR);
				}
			}
		}
	}
