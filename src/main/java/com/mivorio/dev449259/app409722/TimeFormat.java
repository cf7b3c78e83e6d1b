package com.mivorio.dev449259.app409722;

import android.content.Context;
import android.text.format.Formatter;

/**
 * Texts for times and byte counts shown by the screens.
 */
final class TimeFormat {
	/**
	 * Seconds as "m:ss", or "h:mm:ss" from one hour on.
	 */
	static String formatSeconds(int seconds) {
		int h = seconds / 3600, m = (seconds / 60) % 60, s = seconds % 60;
		return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%d:%02d", m, s);
	}

	static String formatMillis(int millis) {
		return formatSeconds(millis / 1000);
	}

	/**
	 * A byte count in whole KiB, so that it fits a ProgressBar's int range.
	 */
	static int toKibibytes(long bytes) {
		return (int) (bytes / 1024);
	}

	static String formatProgress(Context context, long bytes, long total, String format) {
		return String.format(format, Formatter.formatShortFileSize(context, bytes), Formatter.formatShortFileSize(context, total));
	}

	static String formatProgressAmount(Context context, long bytes, String format) {
		return String.format(format, Formatter.formatShortFileSize(context, bytes));
	}
}
