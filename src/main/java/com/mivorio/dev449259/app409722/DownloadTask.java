package com.mivorio.dev449259.app409722;

/**
 * One running transfer of FileDownloader; setting cancelled stops it.
 */
final class DownloadTask {
	final FileDownloader downloader;
	final String fromUri;
	volatile boolean cancelled;

	DownloadTask(FileDownloader downloader, String fromUri) {
		this.downloader = downloader;
		this.fromUri = fromUri;
	}
}
