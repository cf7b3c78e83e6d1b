/*
 * Reflects low-level file-download broadcasts for the current track on the episode screen.
 * PROGRESS writes a "downloaded of total" text and drives the download progress bar, or writes
 * only the downloaded amount when the total is unknown. CANCELLED and ERROR set the status and
 * hide the bar. Each branch acts only when the FROM_URI extra equals the current track URI, and
 * each ends by refreshing the menu items.
 */
package com.mivorio.dev449259.app409722;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast10188_Episode$FileDownloaderReceiver extends BroadcastReceiver {
		final Podcast10188_Episode episode;

		public Podcast10188_Episode$FileDownloaderReceiver(final Podcast10188_Episode episode) {
			super();
			this.episode = episode;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev449259.app409722.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev449259.app409722.extra.FROM_URI");

				if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(episode.getCurrentUri())) {
					long progressBytes = intent.getLongExtra("com.mivorio.dev449259.app409722.extra.PROGRESS_BYTES", 0);
					long totalBytes = intent.getLongExtra("com.mivorio.dev449259.app409722.extra.TOTAL_BYTES", 0);

					// A total of 0, which is also the default when the extra is absent, means the
					// size is unknown. In that case only the downloaded amount is written and the
					// bar is left as it was.
					if (totalBytes > 0) {
						episode.setStatusText(TimeFormat.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));

						// ProgressBar takes int values, so both byte counts go through toKibibytes
						// before setMax and setProgress.
						int currentProgress = TimeFormat.toKibibytes(progressBytes);
						int totalProgress = TimeFormat.toKibibytes(totalBytes);

						if (episode.downloadProgress == null) {
							episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
						}

						if (episode.downloadProgress != null) {
							episode.downloadProgress.setMax(totalProgress);
							episode.downloadProgress.setProgress(currentProgress);
							// The bar stays visible while the converted progress is below the
							// converted total. Once both byte counts convert to the same int, it
							// is hidden.
							episode.downloadProgress.setVisibility((currentProgress < totalProgress) ? View.VISIBLE : View.GONE);
						}
					} else {
						episode.setStatusText(TimeFormat.formatProgressAmount(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
					}

					episode.updateMenuItems();
				}
			} else if ("com.mivorio.dev449259.app409722.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev449259.app409722.extra.FROM_URI");

				if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(episode.getCurrentUri())) {
					episode.updateStatus(DownloadStatus.CANCELLED);
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateMenuItems();
				}
			} else if ("com.mivorio.dev449259.app409722.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev449259.app409722.extra.FROM_URI");

				if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(episode.getCurrentUri())) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev449259.app409722.extra.ERROR_MESSAGE");

					if ((errorMessage != null) && (errorMessage.length() > 0)) {
						// A non-empty error message replaces the generic ERROR label.
						episode.setStatusText(context.getString(R.string.error_message, errorMessage));
					} else {
						episode.updateStatus(DownloadStatus.ERROR);
					}

					// The bar is hidden on error just as on cancel, looked up lazily in case no
					// progress broadcast has arrived yet.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateMenuItems();
				}
			}
		}
	}
