/*
 * Shows one podcast episode from the shared playlist, with play and pause buttons, a seek bar, a
 * status line and download menu entries. onStart loads the track, binds the audio and cache
 * services and registers the three broadcast receivers. onStop saves the cache file, unbinds both
 * services, unregisters the receivers and drops cached view references, so service and receiver
 * references hold only between those calls. Most methods find the shown item through playlist and
 * currentTrack and ask the cache service for its status, saved progress and cached flag. User
 * actions reach the services by direct calls while bound, or otherwise by startService intents.
 */
package com.mivorio.dev449259.app409722;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

public class Podcast10188_Episode extends SherlockActivity {


	/**
	 * Null until the service connection supplies it and again after onStop. Callers check it,
	 * either directly or through helpers such as isPlaylistTrackActive.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;

	/**
	 * Each service has a bound flag and a binding flag. Binding is set just before bindService, so
	 * onStart does not request a second bind, and onStop unbinds even if the connection has not
	 * completed yet.
	 */
	boolean audioServiceBound;
	private boolean audioServiceBinding;
	boolean audioCacheBound;
	private boolean audioCacheBinding;

	/**
	 * Static, so shared by all instances. It gates the download entries in the context menu and in
	 * onPrepareOptionsMenu.
	 */
	private static boolean downloadEnabled = true;

	private View buttonsView;

	private ImageButton playButton, pauseButton;

	/**
	 * Index of this activity's class name in the activity class array, found in onCreate. -1 means
	 * no match, and the app name is used as the title instead.
	 */
	int classIndex = -1;

	// Views retrieved by their id
	private ImageView coverImage;
	private TextView statusText;
	TextView currentTimeText;
	private TextView totalTimeText;
	SeekBar seekBar;
	/**
	 * Shared with the receivers, which look it up lazily just as this class does.
	 */
	ProgressBar downloadProgress;

	private static ThemeHelper themeHelper = new ThemeHelper();

	Playlist playlist;

	/**
	 * Index of the shown playlist item, with -1 meaning none. It is saved under the "Track" key
	 * and read back in onCreate.
	 */
	int currentTrack = -1;
	private boolean showShareMenu = false;
	/**
	 * Overwritten with the user preference in every onStart. It is the mode used when Play is
	 * picked from the context menu.
	 */
	PlayMode playerMode = PlayMode.STREAM;

	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * Created on the thread that constructs the activity, so runnables posted to it run on that
	 * thread.
	 */
	final Handler handler = new Handler();

	private EpisodeActionClickListener playClickListener = new EpisodeActionClickListener(this);
	private EpisodePlayClickListener pauseClickListener = new EpisodePlayClickListener(this);


	private Podcast10188_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast10188_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast10188_Episode$AudioCacheServiceReceiver audioCacheReceiver;


	boolean blinkVisible;


	/**
	 * Looks the seek bar up once and caches it. onStop clears the field, so the next call after a
	 * restart looks it up again.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		return seekBar;
	}

	/**
	 * Returns the cache's status for uri, or defaultStatus when the cache is unbound or reports
	 * NONE. For example, a DOWNLOADED track that starts playing keeps showing DOWNLOADED.
	 */
	final DownloadStatus resolveStatus(String uri, DownloadStatus defaultStatus) {
		DownloadStatus status = DownloadStatus.NONE;

		if (audioCacheService != null) {
			status = audioCacheService.getStatus(uri);
		}

		return (status == DownloadStatus.NONE)? defaultStatus : status;
	}

	/**
	 * Fills the views for the item at trackIndex and makes it the current track; if the playlist
	 * has no item there, nothing changes. After the texts it restores the download status and
	 * saved position from the cache, sets the seek range from the item's duration and refreshes
	 * the menus. If the audio service is bound, it then mirrors the service's playback state the
	 * same way the audio receiver does.
	 */
	void loadTrack(int trackIndex) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);

			if (item != null) {
				currentTrack = trackIndex;

				String title = item.getTitle();
				String description = item.getDescription();

				String date = "";

				// A date that DateParser cannot read is shown as the raw string. A parsed date
				// becomes a relative span at minute resolution, with abbreviated units and month.
				if (item.getDate() != null && item.getDate().length() > 0) {
					Date d = DateParser.parse(item.getDate());
					Date now = new Date();

					if (d != null) {
						date = DateUtils.getRelativeTimeSpanString(
								d.getTime(),
								now.getTime(),
								DateUtils.MINUTE_IN_MILLIS,
								DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						date = item.getDate();
					}
				}

				// Title

				TextView titleText = (TextView) findViewById(R.id.title_text);

				if (titleText != null) {
					titleText.setText(title);
				}

				// Track X of Y
				TextView trackText = (TextView) findViewById(R.id.track_text);

				if ((currentTrack != -1) && (playlist != null)) {
					// The track number is shown one-based, so index 0 in a 12-item playlist reads
					// as 1 of 12.
					String trackInfo = getString(R.string.x_of_y, currentTrack + 1, playlist.getItemCount());

					if (trackText != null) {
						trackText.setText(trackInfo);
						trackText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackText != null) {
						trackText.setVisibility(View.GONE);
					}
				}

				// Date

				TextView dateText = (TextView) findViewById(R.id.date_text);

				if ((date != null) && (date.length() > 0)) {
					if (dateText != null) {
						dateText.setText(date);
						dateText.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateText != null) {
						dateText.setVisibility(View.GONE);
					}
				}

				// Description

				TextView descriptionText = (TextView) findViewById(R.id.description_text);
				if (descriptionText != null) {
					if (description != null) {
						descriptionText.setText(description);
					} else {
						descriptionText.setText(getString(R.string.no_description));
					}
				}

				// Additional info

				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				String artistFullText = "";

				if (artistFullText.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(artistFullText);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				// Download status

				updateStatusFor(item.getUri());

				// Seek position
				restoreSavedProgress(item.getUri());

				int duration = item.getDuration();

				// The item's duration is in seconds but the seek bar works in milliseconds, so
				// 1800 s becomes a max of 1,800,000. A duration of 0 or less leaves the previous
				// max and total text in place.
				if (duration > 0) {
					setTotalTimeText(TimeFormat.formatSeconds(duration));
					if (getSeekBar() != null) {
						seekBar.setMax(duration * 1000);
					}
				}

				updateGotoMenuItem();
				updateMenuItems();

				if (audioService != null) {
					updatePlayPauseButtons(audioService.isPlaying());

					PlaybackState state = audioService.getPlaybackState();

					if (state == PlaybackState.Playing) {
						refreshSeekBar();
						startBlinkTimer();
						updateStatus(resolveStatus(getCurrentUri(), DownloadStatus.PLAYING));
					} else if (state == PlaybackState.Paused) {
						stopBlinkTimer();
						updateStatus(DownloadStatus.PAUSED);
					} else if (state == PlaybackState.Stopped) {
						resetProgress();
						startBlinkTimer();
						updateStatus(resolveStatus(getCurrentUri(), DownloadStatus.STOPPED));
					} else if (state == PlaybackState.Preparing) {
						startBlinkTimer();

						if (playlist != null) {
							AudioItem currentItem = playlist.getItem(currentTrack);

							if (currentItem != null) {
								if (currentItem.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(currentItem.getUri()))) {
									setStatusText(getString(R.string.buffering));
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Sends the command with startService and binds with the same intent if not yet bound, marking
	 * the binding as in progress. If already bound, only the seek bar is refreshed.
	 */
	void startAudioService(Intent intent) {
		startService(intent);

		if (!audioServiceBound) {
			audioServiceBinding = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		} else {
			refreshSeekBar();
		}
	}

	/**
	 * Ids already present in the menu are skipped, so calling this again never adds a duplicate
	 * entry.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int title) {
		if (menu.findItem(itemId) == null) {
			menu.add(0, itemId, 0, title);
		}
	}

	/**
	 * STOPPED and READY clear the status line; every other status shows its label.
	 */
	void updateStatus(DownloadStatus status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null) {
			if ((status != DownloadStatus.STOPPED) && (status != DownloadStatus.READY)) {
				statusText.setText(status.getLabel(this));
			} else {
				statusText.setText("");
			}
		}
	}

	/**
	 * Decides how to play the shown track. Locked or remote-only items go straight to the audio
	 * service. Otherwise, a downloadable item that is not stream-only plays from the cache if
	 * cached, streams in STREAM mode, or starts a download if its status allows one. Each play
	 * intent carries the track index, player type 2 and the seek bar position, and that position
	 * is also stored as the item's progress in the cache. An invalid currentTrack, or an item that
	 * is stream-only or not downloadable, gets no action.
	 */
	void startPlayback(PlayMode playerMode) {
		if ((playlist != null) && playlist.isValidIndex(currentTrack)) {
			// The bound service is configured before the play intent is sent, so it auto-starts on
			// this playlist with player type 2.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.setPlayerType(2);
				audioService.setAutoStart(true);
			}

			AudioItem item = playlist.getItem(currentTrack);

			if (item != null) {
				if (item.isLocked() || item.isRemoteOnly()) {
					Intent intent = new Intent("com.mivorio.dev449259.app409722.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

					intent.putExtra("com.mivorio.dev449259.app409722.extra.TRACK_INDEX", currentTrack); // Start this track
					intent.putExtra("com.mivorio.dev449259.app409722.extra.PLAYER_TYPE", 2);
					int progress = getSeekProgress();
					intent.putExtra("com.mivorio.dev449259.app409722.extra.SEEK_TO", progress); // Set start position

					if (audioCacheService != null) {
						audioCacheService.setProgress(item.getUri(), progress);
					}

					updateStatus(DownloadStatus.PLAYING);
					startAudioService(intent);
				} else {
					if (!item.isStreamOnly() && item.isDownloadable()) {
						if (audioCacheService != null) {
							if (audioCacheService.isCached(item.getUri())) {
								Intent intent = new Intent("com.mivorio.dev449259.app409722.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

								intent.putExtra("com.mivorio.dev449259.app409722.extra.TRACK_INDEX", currentTrack); // Start this track
								intent.putExtra("com.mivorio.dev449259.app409722.extra.PLAYER_TYPE", 2);
								int progress = getSeekProgress();
								intent.putExtra("com.mivorio.dev449259.app409722.extra.SEEK_TO", progress); // Set start position

								audioCacheService.setProgress(item.getUri(), progress);

								// The label depends on what the service is already doing with this
								// file: STREAMING if it is streaming it, PLAYING otherwise.
								if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
									updateStatus(DownloadStatus.STREAMING);
								} else {
									updateStatus(DownloadStatus.PLAYING);
								}
								startAudioService(intent);
							} else if (playerMode == PlayMode.STREAM) {
								Intent intent = new Intent("com.mivorio.dev449259.app409722.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

								intent.putExtra("com.mivorio.dev449259.app409722.extra.TRACK_INDEX", currentTrack); // Start this track
								intent.putExtra("com.mivorio.dev449259.app409722.extra.PLAYER_TYPE", 2);
								int progress = getSeekProgress();
								intent.putExtra("com.mivorio.dev449259.app409722.extra.SEEK_TO", progress); // Set start position

								audioCacheService.setProgress(item.getUri(), progress);

								// In stream mode the label is PLAYING only if the service is
								// already playing this file; otherwise it is STREAMING.
								if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingFile()) {
									updateStatus(DownloadStatus.PLAYING);
								} else {
									updateStatus(DownloadStatus.STREAMING);
								}
								startAudioService(intent);
							} else if (canDownload(item.getUri())) {
								String url = item.getUri();

								if ((url != null) && (url.length() > 0)) {
									if (ConnectivityHelper.isStorageAvailable()) {
										// The seek position is stored before downloading. The
										// download call uses the same arguments as the "download
										// and play" context entry, and a false return is reported
										// as a failed start.
										audioCacheService.setProgress(item.getUri(), getSeekProgress()); // Remember at which position download was started
										if (!audioCacheService.download(url, false, true)) {
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
									} else {
										Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
									}
								}
							}
						} else {
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}

	/**
	 * Shows exactly one of the play and pause buttons. It also points the buttons container's
	 * click at pauseClickListener while playing and at playClickListener otherwise.
	 */
	void updatePlayPauseButtons(boolean playing) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			if (playing) {
				buttonsView.setOnClickListener(pauseClickListener);
			} else {
				buttonsView.setOnClickListener(playClickListener);
			}
		}

		if (playButton != null) {
			playButton.setVisibility(playing? View.GONE : View.VISIBLE);
		}

		if (pauseButton != null) {
			pauseButton.setVisibility(playing? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * True only when the cache is bound and the item's status is not QUEUED, DOWNLOADING,
	 * DOWNLOADED or PLAYING. An unbound cache gives false.
	 */
	private boolean canDownload(String uri) {
		boolean flag = false;

		if (audioCacheService != null) {
			DownloadStatus status;

			status = audioCacheService.getStatus(uri);

			if ((status != DownloadStatus.QUEUED) && (status != DownloadStatus.DOWNLOADING) && (status != DownloadStatus.DOWNLOADED) && (status != DownloadStatus.PLAYING)) {
				flag = true;
			} else {
				flag = false;
			}
		}

		return flag;
	}

	/**
	 * True when the service's current file belongs to this playlist, whichever track that file is.
	 */
	private boolean isPlaylistTrackActive() {
		return ((audioService != null) && (playlist != null) && playlist.containsFile(audioService.getCurrentFile()));
	}

	private boolean isQueuedOrDownloading(String uri) {
		boolean flag = false;

		if (audioCacheService != null) {
			DownloadStatus status = audioCacheService.getStatus(uri);

			flag = (status == DownloadStatus.QUEUED) || (status == DownloadStatus.DOWNLOADING);
		}

		return flag;
	}

	/**
	 * Stricter than isPlaylistTrackActive: the service's index must also equal the shown track.
	 */
	private boolean isPlayingCurrentTrack() {
		return (audioService != null) && (playlist != null) && playlist.containsFile(audioService.getCurrentFile()) && (audioService.getCurrentIndex() == currentTrack);
	}

	/**
	 * Null and empty names never match, so the empty result of getCurrentUri is never treated as
	 * the current file.
	 */
	final boolean isCurrentFile(String file) {
		return ((file != null) && (file.length() > 0) && (file.equals(getCurrentUri())));
	}

	/**
	 * Pauses only when the service is on the shown track. The cache is marked PAUSED before the
	 * PAUSE command is sent.
	 */
	final void pausePlayback() {
		if ((audioService != null) && (playlist != null) && ((playlist.containsFile(audioService.getCurrentFile()) && (audioService.getCurrentIndex() == currentTrack)))) {
			if (audioCacheService != null) {
				audioCacheService.setStatus(getCurrentUri(), DownloadStatus.PAUSED);
			}
			startService(new Intent("com.mivorio.dev449259.app409722.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
		}
	}

	final void setStatusText(String text) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null) {
			statusText.setText(text);
		}
	}

	/**
	 * The seek bar position in milliseconds, or 0 when there is no seek bar.
	 */
	private int getSeekProgress() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		}

		return 0;
	}

	/**
	 * Does nothing while the cache is unbound, leaving the previous status text.
	 */
	final void updateStatusFor(String uri) {
		DownloadStatus status;

		if (audioCacheService != null) {
			status = audioCacheService.getStatus(uri);
			updateStatus(status);
		}
	}

	/**
	 * Returns an empty string when there is no playlist or no item at currentTrack, which includes
	 * currentTrack being -1.
	 */
	final String getCurrentUri() {
		return (playlist != null && playlist.getItem(currentTrack) != null)? playlist.getItem(currentTrack).getUri() : "";
	}

	/**
	 * Only positive saved positions are applied; a saved 0 leaves the seek bar as it is.
	 */
	final void restoreSavedProgress(String uri) {
		int progress;

		if (audioCacheService != null) {
			progress = audioCacheService.getProgress(uri);
			
			if (progress > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(progress);
					setCurrentTimeText(TimeFormat.formatMillis(progress));
				}
			}
		}
	}

	/**
	 * Shows the go-to-current-track item while the service plays a file from this playlist whose
	 * current index differs from the shown track. The options menu is invalidated only when the
	 * visibility actually changes.
	 */
	final void updateGotoMenuItem() {
		if (gotoCurrentTrackItem != null) {
			final boolean visibleBegin = gotoCurrentTrackItem.isVisible();
			final boolean visibleEnd = (audioService != null) && (currentTrack != -1) && isPlaylistTrackActive() && ((playlist == null) || (playlist.getCurrentIndex() != currentTrack));

			if (visibleBegin != visibleEnd) {
				gotoCurrentTrackItem.setVisible(visibleEnd);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTimeText(String time) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeText != null) {
			totalTimeText.setText(time);
		}
	}

	/**
	 * Works out download, cancel and delete visibility for the shown item, then invalidates the
	 * options menu once, and only if something changed. The menu item fields are null until
	 * onCreateOptionsMenu runs. Without a bound cache or a playlist, all three items are hidden.
	 */
	final void updateMenuItems() {
		boolean invalidate = false;

		if ((audioCacheService != null) && (playlist != null)) {
			// Download
			String uri = getCurrentUri();
			AudioItem item = playlist.getItem(currentTrack);
			boolean enableButtons = (item != null) && item.isDownloadable() && !audioCacheService.isCached(uri);

			if (downloadItem != null) {
				boolean visibleBegin = downloadItem.isVisible();
				boolean visibleEnd = enableButtons && canDownload(uri);

				if (visibleBegin != visibleEnd) {
					downloadItem.setVisible(visibleEnd);
					invalidate = true;
				}
			}

			// Cancel download, if downloading

			if (cancelDownloadItem != null) {
				boolean visibleBegin2 = cancelDownloadItem.isVisible();
				// Cancel is shown here only for DOWNLOADING, whereas onPrepareOptionsMenu also
				// shows it for QUEUED.
				boolean visibleEnd2 = enableButtons && (audioCacheService.getStatus(uri) == DownloadStatus.DOWNLOADING);

				if (visibleBegin2 != visibleEnd2) {
					cancelDownloadItem.setVisible(visibleEnd2);
					invalidate = true;
				}
			}

			// Delete

			if (deleteItem != null) {
				boolean visibleBegin3 = deleteItem.isVisible();
				boolean visibleEnd3 = (item != null) && item.isDownloadable() && audioCacheService.isCached(getCurrentUri());

				if (visibleBegin3 != visibleEnd3) {
					deleteItem.setVisible(visibleEnd3);
					invalidate = true;
				}
			}
		} else {
			if ((downloadItem != null) && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				invalidate = true;
			}

			if ((cancelDownloadItem != null) && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				invalidate = true;
			}

			if ((deleteItem != null) && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				invalidate = true;
			}
		}

		if (invalidate) {
			invalidateOptionsMenu();
		}
	}

	final void setCurrentTimeText(String time) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeText != null) {
			currentTimeText.setText(time);
		}
	}

	/**
	 * Resets only the position and the current time text; the total time text is left unchanged.
	 */
	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Looks the seek bar up again on every call instead of trusting the cached field. If the
	 * service is prepared on the shown track, it copies duration and position from the service.
	 * Otherwise it shows the progress the cache saved for the shown item. It then installs a new
	 * seek listener and syncs the buttons. Nothing happens while the service is unbound.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if ((seekBar != null) && (audioService != null)) {
			boolean isCurrentTrack = ((playlist != null) && playlist.containsFile(audioService.getCurrentFile()) && (audioService.getCurrentIndex() == currentTrack));

			if (audioService.isPrepared() && isCurrentTrack) {
				// The service reports duration and position in milliseconds, unlike the seconds
				// that loadTrack converts.
				seekBar.setMax(audioService.getDuration());

				int pos = audioService.getPosition();

				if (pos > 0) {
					seekBar.setProgress(pos);
					setCurrentTimeText(TimeFormat.formatMillis(pos));
				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}

				int dur = audioService.getDuration();

				if (dur > 0) {
					setTotalTimeText(TimeFormat.formatMillis(dur));
				} else {
					setTotalTimeText("0:00");
				}

				if (audioService.isPlaying()) {
					// Schedules a single progressUpdater run 1000 ms later, only while playback is
					// active.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				AudioItem item = null;

				if (playlist != null) {
					item = playlist.getItem(currentTrack);
				}

				if ((audioCacheService != null) && (item != null)) {
					int progress = audioCacheService.getProgress(item.getUri());

					if (progress > 0) {
						seekBar.setProgress(progress);
						setCurrentTimeText(TimeFormat.formatMillis(progress));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}

			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener(this));
			updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrack);
		}
	}

	final void stopBlinkTimer() {
		if (blinkTimer != null) {
			blinkTimer.stop();
		}
	}

	/**
	 * Starts blinking only once the current time view has been looked up, and makes that view
	 * visible.
	 */
	final void startBlinkTimer() {
		if ((blinkTimer != null) && (currentTimeText != null)) {
			blinkTimer.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The same connection objects are used for every bind and unbind, because unbindService must
	 * receive the connection that was passed to bindService.
	 */
	private ServiceConnection audioServiceConnection = new EpisodeServiceConnection(this);
	private ServiceConnection audioCacheConnection = new EpisodeCacheServiceConnection(this);

	private ProgressTimer blinkTimer = new ProgressTimer(new EpisodeVisibilityToggler(this));

	Runnable progressUpdater = new EpisodeProgressUpdater(this);

	@Override
	public void onBackPressed() {
		AnalyticsHelper.onBackPressed(this);

		// After the analytics hook the activity simply finishes, without calling
		// super.onBackPressed.
		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		Intent intent;

		// Ids 11 to 19 are the entries added in onCreateContextMenu; any other id goes to the
		// superclass.
		switch (item.getItemId()) {
			case 11:
				if (audioCacheService != null) {
					// With the cache bound, the request goes to it directly. Otherwise a DOWNLOAD
					// intent starts the cache service, carrying the URI and the autoplay flag.
					audioCacheService.download(getCurrentUri(), false, true); // Download and play after downloading
				} else {
					intent = new Intent("com.mivorio.dev449259.app409722.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev449259.app409722.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev449259.app409722.extra.AUTOPLAY", true); // Start playing after download
					startService(intent);
				}
				break;
			case 12:
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentUri(), false, false); // Do not auto play after download
				} else {
					intent = new Intent("com.mivorio.dev449259.app409722.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev449259.app409722.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev449259.app409722.extra.AUTOPLAY", false); // Do not start playing after download
					startService(intent);
				}
				break;
			case 13:
				if (audioCacheService != null) {
					// Cancelling needs a bound cache; without one, this entry does nothing.
					audioCacheService.cancelDownload(getCurrentUri());
				}
				break;
			case 14:
				// Entry 14 always streams, while entry 15 uses the mode read from preferences in
				// onStart.
				startPlayback(PlayMode.STREAM);
				break;
			case 15:
				startPlayback(playerMode);
				break;
			case 16:
				if (isPlayingCurrentTrack()) {
					pausePlayback();
				}
				break;
			case 17:
				if (isPlaylistTrackActive()) {
					startService(new Intent("com.mivorio.dev449259.app409722.audio.action.STOP", null, getApplicationContext(), AudioService.class));
				}
				break;
			case 18:
				if (isPlaylistTrackActive()) {
					// Rewinds the service and clears the saved progress of the playlist's current
					// item. The seek bar is reset only if that item is the one shown.
					audioService.seekTo(0);

					if ((audioCacheService != null) && (playlist != null)) {
						AudioItem currentItem = playlist.getCurrentItem();

						if (currentItem != null) {
							audioCacheService.setProgress(currentItem.getUri(), 0);
						}
					}
					if ((getSeekBar() != null) && isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				break;
			case 19:
				if (audioCacheService != null) {
					audioCacheService.deleteItem(getCurrentUri());
				} else {
					intent = new Intent("com.mivorio.dev449259.app409722.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev449259.app409722.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast10188);

		TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
			try {
				// An IllegalArgumentException from the parser is ignored, and the layout's own
				// text color stays.
				statusText.setTextColor(ColorParser.parse("#bebebe"));
			} catch (IllegalArgumentException e) {
				// Invalid color string
			}
		}

		// Buttons

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		// Scans the class array for this activity's fully qualified name and stops at the first
		// match. The index found is later used to fetch the action bar label.
		if (classIndex == -1) {
			int[] classArrayIDs = {
					R.array.activity_000_classes
			};

			int id;

			for (int i = 0, length = classArrayIDs.length; i < length; i++) {
				id = classArrayIDs[i];
				String[] classes = getResources().getStringArray(id);
				String packageName = getPackageName() + ".";

				for (int j = 0, classesLength = classes.length; j < classesLength; j++) {
					String clazz = classes[j];

					if ("com.mivorio.dev449259.app409722.Podcast10188".equals(packageName + clazz)) {
						classIndex = j;
						break;
					}
				}
			}
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ActionBarHelper.setDisplayOptions(actionBar, true, themeHelper.getThemeValue(this, "classic"));
			if (classIndex >= 0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityLabel(this, classIndex));
			} else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}

		// Restore state
		if (savedInstanceState != null) {
			// Restores the saved index; getInt returns 0 when the key is missing.
			currentTrack = savedInstanceState.getInt("Track");

			if ((playlist != null) && (currentTrack != -1)) {
				loadTrack(currentTrack);
			}
		}

		// TRACK_INDEX is read from the launch intent only when a playlist exists and no track is
		// set yet. onStart runs the same path after fetching the playlist.
		if ((playlist != null) && (currentTrack == -1)) {
			Intent intent = getIntent();

			if (intent != null) {
				int position = intent.getIntExtra("TRACK_INDEX", -1);

				playlist = Podcast10188_PlaylistManager.getCurrentPlaylist();

				loadTrack(position);
			}
		}

		AnalyticsHelper.onCreate(this, null);

		// Makes the hardware volume keys change media volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC); // Media volume
	}

	/**
	 * Builds entries from the shown item's state. Items that can still be downloaded get download,
	 * cancel, stream, pause and stop choices; all others get play, pause and stop. Rewind needs a
	 * positive seek position, and delete needs a cached file. addMenuItem keeps an id from being
	 * added twice.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			if ((audioCacheService != null) && (playlist != null)) {
				AudioItem item = playlist.getItem(currentTrack);
				boolean enableButtons = (item != null) && item.isDownloadable() && !audioCacheService.isCached(getCurrentUri());

				if (enableButtons) {
					if (downloadEnabled && canDownload(getCurrentUri())) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}

					if (isQueuedOrDownloading(getCurrentUri())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}

					DownloadStatus status;

					String uri = getCurrentUri();
					boolean canPlay = false;

					if (audioCacheService != null) {
						status = audioCacheService.getStatus(uri);

						// Stream is offered only when the cache status is none of STREAMING,
						// DOWNLOADING, DOWNLOADED, PLAYING or PAUSED.
						if ((status != DownloadStatus.STREAMING) && (status != DownloadStatus.DOWNLOADING) && (status != DownloadStatus.DOWNLOADED)
								&& (status != DownloadStatus.PLAYING) && (status != DownloadStatus.PAUSED)) {
							canPlay = true;
						} else {
							canPlay = false;
						}
					}

					if (canPlay) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}

					if (isPlayingCurrentTrack() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}

					if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else {
					if (audioService != null) {
						// Play is left out only while this exact track is playing.
						if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}

						if (isPlayingCurrentTrack() && audioService.isPlaying()) {
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						}

						if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
						}
					} else {
						if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
					}
				}

				if ((seekBar != null) && (seekBar.getProgress() > 0)) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}

				if (audioCacheService.isCached(getCurrentUri())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			// Dialog id 0 is built by DialogFactory; any other id goes to the superclass.
			return DialogFactory.createDialog(this);
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();

		menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// These references are kept so that updateMenuItems and updateGotoMenuItem can toggle the
		// items later without a new inflate.
		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (showShareMenu) {
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareActionProvider.a("share_history.xml");
				String shareText = "";
				String appTitle = getTitle().toString();

				if (playlist != null) {
					AudioItem item = playlist.getItem(currentTrack);

					if (item != null) {
						String title = item.getTitle();
						String artist = item.getArtist();
						String album = item.getAlbum();
						String date = item.getDate();

						boolean hasArtist = (artist != null) && (artist.length() > 0);
						boolean hasAlbum = (album != null) && (album.length() > 0);
						boolean hasDate = (date != null) && (date.length() > 0);

						// Builds a suffix such as "Title (Artist, Album, date)". Each part is
						// added only if it is non-empty, and a date that cannot be parsed is left
						// out; for example, artist plus date gives "Title (Artist, date)".
						if (hasArtist || hasAlbum || hasDate) {
							title += " (";

							if (hasArtist) {
								title += artist;

								if (hasAlbum) {
									title += ", " + album;
								}

								if (hasDate) {
									Date dt = DateParser.parse(date);

									if (dt != null) {
										title += ", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (hasAlbum) {
								title += album;

								if (hasDate) {
									Date dt = DateParser.parse(date);

									if (dt != null) {
										title += ", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (hasDate) {
								Date dt = DateParser.parse(date);

								if (dt != null) {
									title += DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}

							title += ")";
						}

						// The share text is the decorated title followed by the item's URI. With
						// no playlist it is the activity title instead.
						shareText = title + " " + item.getUri();
					}
				} else {
					shareText = appTitle;
				}

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
				shareActionProvider.a(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addCommonItems(menuInflater, menu, true);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AnalyticsHelper.onDestroy(this);

		super.onDestroy();

		// Releases the cover image's drawables once the activity is destroyed.
		if (coverImage != null) {
			coverImage.setImageDrawable(null);
			coverImage.setBackgroundDrawable(null);
			coverImage = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// Adopts the manager's current playlist when there is one, then loads the requested
			// track. A missing TRACK_INDEX keeps the track already shown.
			setIntent(intent);

			Playlist playlist = Podcast10188_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				this.playlist = playlist;
			}

			int startAt = intent.getIntExtra("TRACK_INDEX", -1);

			if (startAt != -1) {
				loadTrack(startAt);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;

		switch (item.getItemId()) {
			case R.id.stop:
				if (isPlaylistTrackActive()) {
					startService(new Intent("com.mivorio.dev449259.app409722.audio.action.STOP", null, getApplicationContext(), AudioService.class));
				}
				break;
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				break;
			case R.id.download:
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentUri(), false, false); // Do not auto play after download
				} else {
					intent = new Intent("com.mivorio.dev449259.app409722.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev449259.app409722.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev449259.app409722.extra.AUTOPLAY", false); // Do not start playing after download
					startService(intent);
				}
				break;
			case R.id.cancel_download:
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentUri());
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					// The playlist's current index is the track being played. A value of -1 means
					// nothing is current, and the user is told so with a toast.
					int index = playlist.getCurrentIndex();

					if (index != -1) {
						loadTrack(index);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.rewind:
				if (isPlaylistTrackActive()) {
					audioService.seekTo(0);
					if ((audioCacheService != null) && (playlist != null)) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							audioCacheService.setProgress(currentItem.getUri(), 0);
						}
					}
					if ((getSeekBar() != null) && isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				break;
			case R.id.delete:
				if (audioCacheService != null) {
					audioCacheService.deleteItem(getCurrentUri());
				} else {
					intent = new Intent("com.mivorio.dev449259.app409722.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev449259.app409722.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				break;
			default:
				return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	protected void onPause() {
		AnalyticsHelper.onPause(this);

		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentTrackItem != null) {
			// Recomputed each time the menu is prepared. Unlike updateGotoMenuItem, it also
			// requires a current index other than -1.
			if ((playlist != null) && (audioService != null)) {
				boolean playlistTrackActive = playlist.containsFile(audioService.getCurrentFile());
				int currentTrackIndex = playlist.getCurrentIndex();
				gotoCurrentTrackItem.setVisible(playlistTrackActive && (currentTrackIndex != -1) && (currentTrackIndex != currentTrack));
			} else {
				gotoCurrentTrackItem.setVisible(false);
			}
		}

		// Uses the same rules as updateMenuItems, with two differences: it is also gated by
		// downloadEnabled, and cancel is shown for QUEUED as well as DOWNLOADING.
		if (downloadEnabled && (audioCacheService != null) && (playlist != null)) {
			String uri = getCurrentUri();

			AudioItem item = playlist.getItem(currentTrack);
			boolean enableButtons = (item != null) && item.isDownloadable() && !audioCacheService.isCached(uri);

			if (downloadItem != null) {
				if (enableButtons && canDownload(uri)) {
					downloadItem.setVisible(true);
				} else {
					downloadItem.setVisible(false);
				}
			}

			if (cancelDownloadItem != null) {
				if (enableButtons && isQueuedOrDownloading(uri)) {
					cancelDownloadItem.setVisible(true);
				} else {
					cancelDownloadItem.setVisible(false);
				}
			}

			if (deleteItem != null) {
				deleteItem.setVisible((item != null) && item.isDownloadable() && audioCacheService.isCached(getCurrentUri()));
			}
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}

			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}

			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		AnalyticsHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Written after the superclass call; onCreate reads it back under the same key.
		savedInstanceState.putInt("Track", currentTrack);
	}

	/**
	 * Order matters here. The playlist is fetched before loadTrack can show anything, and the
	 * binding flags are set before bindService so a repeated start does not bind twice. Each
	 * receiver is registered only if not already held, and refreshSeekBar runs last.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		AnalyticsHelper.onStart(this);

		if (playlist == null) {
			playlist = Podcast10188_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			if (currentTrack != -1) {
				loadTrack(currentTrack);
			} else {
				Intent i = getIntent();

				if (i != null) {
					int startAt = i.getIntExtra("TRACK_INDEX", -1);

					if (startAt != -1) {
						loadTrack(startAt);
					}
				}
			}
		}

		// Read again on every start, so a changed preference takes effect when the user returns.
		playerMode = PodcastPreferences.getPlayMode(this);

		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;

			Intent intent = new Intent("com.mivorio.dev449259.app409722.audio.action.START", null, getApplicationContext(), AudioService.class);
			// Player type 2 is the value that every play intent and state check on this screen
			// uses.
			intent.putExtra("com.mivorio.dev449259.app409722.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;

			Intent intent = new Intent("com.mivorio.dev449259.app409722.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}

		// The null checks keep a receiver from being registered twice; onStop unregisters each one
		// and sets it back to null.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev449259.app409722.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev449259.app409722.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev449259.app409722.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev449259.app409722.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev449259.app409722.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Podcast10188_Episode$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev449259.app409722.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev449259.app409722.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev449259.app409722.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev449259.app409722.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			fileDownloaderReceiver = new Podcast10188_Episode$FileDownloaderReceiver(this);

			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}

		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev449259.app409722.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev449259.app409722.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev449259.app409722.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev449259.app409722.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev449259.app409722.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev449259.app409722.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev449259.app409722.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev449259.app409722.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheReceiver = new Podcast10188_Episode$AudioCacheServiceReceiver(this);

			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}

		refreshSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (audioCacheService != null) {
			// Saves the cache under the same file name that the cache receiver's LOADED branch
			// watches for. When the cache is unbound, a SAVE_CACHE intent asks the service to do
			// it instead.
			audioCacheService.startSaving("Podcast10188_cache.dat");
		} else {
			Intent intent = new Intent("com.mivorio.dev449259.app409722.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev449259.app409722.extra.FILENAME", "Podcast10188_cache.dat");
			startService(intent);
		}

		// Unbinds even while a bind is still pending, so a bind started in onStart is always
		// undone. The service reference then becomes null, and each later use checks for that.
		if (audioServiceBound || audioServiceBinding) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
			audioService = null;
		}

		if (audioCacheBound || audioCacheBinding) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
			audioCacheService = null;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}

		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		// Clearing these view references makes the lazy lookups find the views again after the
		// next start.
		statusText = null;
		seekBar = null;

		AnalyticsHelper.onStop(this);
	}
}
