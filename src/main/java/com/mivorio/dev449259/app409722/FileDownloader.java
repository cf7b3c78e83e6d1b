/*
 * Runs as a background service that downloads one URL per queued intent to a file and reports each
 * stage by broadcast. onStartCommand runs on the main thread and handles cancel requests at once.
 * It then passes every intent to the queue. onHandleIntent takes queued requests one at a time on
 * a worker thread, calls download, and then sends a DOWNLOADED or CANCELLED broadcast. The
 * fromUri, cancelled and downloadTask fields are shared between those two threads, so a cancel can
 * reach a download that is already running.
 */
package com.mivorio.dev449259.app409722;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
    /**
     * Written by the worker in onHandleIntent and read on the main thread by onStartCommand to
     * match cancel requests; volatile makes the write visible across threads.
     */
    private volatile String fromUri;
    /**
     * Set by onStartCommand or onDestroy; onHandleIntent checks it after download returns to
     * choose CANCELLED over DOWNLOADED.
     */
    private volatile boolean cancelled;

    DownloadTask downloadTask;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the target file on success or when an existing file is kept, and null on missing
     * arguments or an IOException (after an ERROR broadcast); the IllegalArgumentException below
     * escapes to the caller.
     */
    private File download(String fromUri, String toPath, String acceptHdr,
                          Collection<String> unacceptMimeTypes, boolean overwrite) {
        if (fromUri == null || toPath == null)
            return null;

        // if target path is a dir, add the filename from the URL
        File toFile = new File(toPath);
        if (toFile.isDirectory()) {
            String name = URLUtil.guessFileName(fromUri, null, null);
            if (name == null)
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            toFile = new File(toFile, name);
        }

        // if toFile exists and we are not overwriting, just return it
        if (!overwrite && toFile.exists())
            return toFile;

        // aquire a lock to avoid the wifi radio powering down
        WifiManager mgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock wifiLock = mgr.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
        try {
            if (wifiLock != null) {
                // Without reference counting, the single release in the finally block undoes the
                // acquire.
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    // acquiring may be unsupported - just log it and move on
                    e.printStackTrace();
                }
            }

            String absPathToFile = toFile.getAbsolutePath();
            Intent i = new Intent();
            // Sent before the connection opens, so receivers learn the resolved absolute path
            // early.
            i.setAction("com.mivorio.dev449259.app409722.FileDownloader.broadcast.DOWNLOADING");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.putExtra("com.mivorio.dev449259.app409722.extra.FROM_URI", fromUri);
            i.putExtra("com.mivorio.dev449259.app409722.extra.TO_PATH", absPathToFile);
            sendBroadcast(i);

            // Created before connecting so that a cancel arriving during the connection already
            // has a task to flag.
            downloadTask = new DownloadTask(this, fromUri);
            HttpURLConnection conn = DownloadHttp.openConnection(fromUri, acceptHdr, null, 30000, 60000);
            if (conn != null) {
                if (unacceptMimeTypes != null && DownloadHttp.hasUnacceptableContentType(conn, unacceptMimeTypes))
                    throw new FileNotFoundException("Unacceptable content-type.");
                DownloadHttp.saveToFile(conn, toFile, downloadTask);
            }
            return toFile;
        } catch (IOException ex) {
            ex.printStackTrace();
            broadcastError(fromUri, ex.getMessage());
        } finally {
            // Runs on success, on IOException and on unchecked exceptions inside the try, so the
            // lock is not left held.
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }

        return null;
    }

    private void broadcastCancelled(String fromUri) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev449259.app409722.FileDownloader.broadcast.CANCELLED");
        i.putExtra("com.mivorio.dev449259.app409722.extra.FROM_URI", fromUri);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(i);
    }

    private void broadcastError(String fromUri, String errMsg) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev449259.app409722.FileDownloader.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev449259.app409722.extra.FROM_URI", fromUri);
        i.putExtra("com.mivorio.dev449259.app409722.extra.ERROR_MESSAGE", errMsg);
        sendBroadcast(i);
    }

    /**
     * Package-private and final; sends byte counts as long extras.
     */
    final void broadcastProgress(String fromUri, long bytes, long total) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev449259.app409722.FileDownloader.broadcast.PROGRESS");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev449259.app409722.extra.FROM_URI", fromUri);
        i.putExtra("com.mivorio.dev449259.app409722.extra.PROGRESS_BYTES", bytes);
        i.putExtra("com.mivorio.dev449259.app409722.extra.TOTAL_BYTES", total);
        sendBroadcast(i);
    }

    @Override
    public void onDestroy() {
        // Flags both the service and the current task so a running download can see that the
        // service is stopping.
        cancelled = true;
        if (downloadTask != null)
            downloadTask.cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A queued cancel request was handled in onStartCommand; it is no download.
        if ("com.mivorio.dev449259.app409722.FileDownloader.action.CANCEL".equals(intent.getAction())) return;
        fromUri = intent.getStringExtra("com.mivorio.dev449259.app409722.extra.FROM_URI");
        String toPath = intent.getStringExtra("com.mivorio.dev449259.app409722.extra.TO_PATH");
        String acceptHdr = intent.getStringExtra("com.mivorio.dev449259.app409722.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev449259.app409722.extra.UNACCEPTABLE_MIME_TYPES");
        // Overwriting is the default when the extra is absent.
        boolean overwrite = intent.getBooleanExtra("com.mivorio.dev449259.app409722.extra.OVERWRITE", true);
        // Checked here so the caller gets an ERROR broadcast; download would otherwise return null
        // silently.
        if (fromUri == null || toPath == null) {
            broadcastError(fromUri, getString(R.string.error_invalid_parameters));
            return;
        }

        File toFile = download(fromUri, toPath, acceptHdr, unacceptMimeTypes, overwrite);
        // Checked before the result, so an interrupted download reports CANCELLED even if a file
        // came back.
        if (cancelled) {
            broadcastCancelled(fromUri);
            return;
        }

        if (toFile != null) {
            boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev449259.app409722.extra.AUTOPLAY", false);

            String absPathToFile = toFile.getAbsolutePath();
            Intent i = new Intent();
            i.setAction("com.mivorio.dev449259.app409722.FileDownloader.broadcast.DOWNLOADED");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.putExtra("com.mivorio.dev449259.app409722.extra.FROM_URI", fromUri);
            i.putExtra("com.mivorio.dev449259.app409722.extra.TO_PATH", absPathToFile);
            i.putExtra("com.mivorio.dev449259.app409722.extra.AUTOPLAY", autoPlay);
            sendBroadcast(i);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread while the worker may be busy, so a cancel takes effect without
        // waiting behind queued downloads.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.mivorio.dev449259.app409722.FileDownloader.action.CANCEL")) {
                    String fromUri = intent.getStringExtra("com.mivorio.dev449259.app409722.extra.FROM_URI");
                    if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(this.fromUri))) {
                        cancelled = true;
                        if (downloadTask != null)
                            downloadTask.cancelled = true;
                        // Reports the active download's URI, not the one in the request.
                        broadcastCancelled(this.fromUri);
                        stopSelf();
                    }
                }
            }
        }
        // Cancel intents are queued too, which is why onHandleIntent returns early for that
        // action.
        return super.onStartCommand(intent, flags, startId);
    }
}
