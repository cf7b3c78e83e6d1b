/*
 * Opens an HTTP connection for a download, checks its content type against a list, and streams the
 * body to a file while broadcasting progress through the owning task's downloader. The transfer
 * polls the task's volatile cancelled flag between chunks.
 */
package com.mivorio.dev449259.app409722;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * The HTTP side of FileDownloader.
 */
final class DownloadHttp {

	static HttpURLConnection openConnection(String fromUri, String acceptHdr, Proxy proxy,
		int connectTimeout, int readTimeout) throws IOException
	{
		URL url = new URL(fromUri);
		// With a null proxy the connection uses the default route.
		HttpURLConnection conn = (HttpURLConnection) (proxy != null ? url.openConnection(proxy) : url.openConnection());
		if (acceptHdr != null) conn.setRequestProperty("Accept", acceptHdr);
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		return conn;
	}

	/**
	 * True when the type is in mimeTypes after its parameters are cut and it is lowercased, so
	 * mimeTypes must hold lowercase entries; "Text/HTML; charset=UTF-8" is looked up as
	 * "text/html". A response with no Content-Type counts as acceptable.
	 */
	static boolean hasUnacceptableContentType(HttpURLConnection conn, Collection<String> mimeTypes) {
		String type = conn.getContentType();
		if (type == null) return false;
		return mimeTypes.contains(type.split(";")[0].trim().toLowerCase(Locale.US));
	}

	/**
	 * Writes the body to toFile with a PROGRESS broadcast per chunk. A cancelled or failed transfer
	 * leaves no partial file behind.
	 */
	static void saveToFile(HttpURLConnection conn, File toFile, DownloadTask task) throws IOException {
		boolean done = false;
		try {
			// getContentLength is -1 when the server gives no length, so total can be -1 in the
			// broadcasts.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			try {
				OutputStream out = new FileOutputStream(toFile);
				try {
					byte[] buf = new byte[16384];
					long bytes = 0;
					int n;
					// Checking cancelled before each read means a cancel takes effect within one
					// 16 KB chunk.
					while (!task.cancelled && (n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						bytes += n;
						task.downloader.broadcastProgress(task.fromUri, bytes, total);
					}
					// A cancel set after the last chunk still leaves done false, so that file is
					// deleted too.
					done = !task.cancelled;
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
			if (!done) toFile.delete();
		}
	}
}
