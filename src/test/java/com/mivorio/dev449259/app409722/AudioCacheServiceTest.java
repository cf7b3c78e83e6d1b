/*
 * Drives AudioCacheService under Robolectric by asking for downloads, deletions and cache-file
 * switches. Each IntentService the service starts is run by hand. A receiver records the
 * broadcasts in order, and the tests check that sequence along with the files and cache state left
 * behind. The receiver is registered in setUp before any request, and the worker and main loopers
 * are drained before each assert.
 */
package com.mivorio.dev449259.app409722;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	static final String P = "com.mivorio.dev449259.app409722.";

	Application app;
	AudioCacheService service;
	final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		TestHost.startPodcastHost();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		service = Robolectric.buildService(AudioCacheService.class).create().get();
		IntentFilter filter = new IntentFilter();
		for (String a : new String[] {"STATUS_CHANGE", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "LOADED", "ERROR"})
			filter.addAction(P + "AudioCache.broadcast." + a);
		// An intent matches a filter only when each of its categories is in it, so broadcasts that
		// carry the default category need this line.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each broadcast is recorded as its STATUS extra when present, else as the last
				// dotted segment of the action, so the DELETED action reads as DELETED.
				String action = intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
				String status = intent.getStringExtra(P + "extra.STATUS");
				events.add(status != null ? status : action);
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	/** Host part: hands the next started IntentService its intent and waits until it has handled it. */
	void runStarted(Class<? extends Service> cls) {
		// Robolectric only queues started services, so the test takes the next one, checks that it
		// names the expected class and runs it itself.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		idle(Robolectric.buildService(cls, intent).create().startCommand(0, 1).get());
	}

	static void idle(Service intentService) {
		// The IntentService handles its intent on its worker looper, which is read by reflection.
		// Draining that looper first and then the main one delivers the broadcasts the work sent.
		shadowOf((Looper) ReflectionHelpers.getField(intentService, "mServiceLooper")).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void downloadIsCachedThenServedFromCacheThenDeleted() throws Exception {
		String uri = "http://podcast.example/episodes/episode1.wav";
		assertTrue(service.download(uri, false, false));
		runStarted(FileDownloader.class);
		// Status extras and bare actions are recorded under the same word, so DOWNLOADED may
		// appear once as a status and once as the action.
		assertEquals("[QUEUED, DOWNLOADING, DOWNLOADED, DOWNLOADED]", events.toString());
		File file = new File(service.getFilePath(uri));
		assertEquals(new File(service.getCachePath(), "episode1.wav"), file);
		// The cached file must be as long as the stub episode on disk, so a partial write fails
		// here.
		assertEquals(new File("stubs/podcast-host/episodes/episode1.wav").length(), file.length());
		assertTrue(service.isCached(uri));

		events.clear();
		assertTrue(service.download(uri, false, false));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[READY, ALREADY_IN_CACHE]", events.toString());
		// A second request for a cached URI answers with broadcasts and starts no downloader.
		assertNull(shadowOf(app).getNextStartedService());

		events.clear();
		assertTrue(service.deleteItem(uri));
		// Deletion completes off the main thread. The loop sleeps and drains the main looper up to
		// 500 times 10 ms, five seconds, until DELETED is recorded.
		for (int i = 0; i < 500 && !events.contains("DELETED"); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("[DELETED]", events.toString());
		assertFalse(file.exists());
		assertFalse(service.isCached(uri));
	}

	@Test
	public void htmlAnswerIsRefused() {
		String uri = "http://podcast.example/7.html";
		service.download(uri, false, false);
		runStarted(FileDownloader.class);
		assertEquals(DownloadStatus.ERROR, service.getStatus(uri));
		assertTrue(events.contains("ERROR"));
		assertFalse(new File(service.getFilePath(uri)).exists());
		assertFalse(service.isCached(uri));
	}

	@Test
	public void mapIsSavedOnDestroyAndLoadedByNewService() {
		String uri = "http://podcast.example/episodes/episode2.wav";
		// Switching the cache file starts an AudioCacheLoader, and onDestroy starts an
		// AudioCacheSaver. Both are run by hand, so the map reaches Test_cache.dat before a new
		// service loads it.
		service.switchCacheFile("Test_cache.dat");
		runStarted(AudioCacheLoader.class);
		service.setStatus(uri, 1234, DownloadStatus.DOWNLOADED);
		service.setCached(uri, true);
		service.onDestroy();
		runStarted(AudioCacheSaver.class);

		AudioCacheService restarted = Robolectric.buildService(AudioCacheService.class).create().get();
		restarted.switchCacheFile("Test_cache.dat");
		runStarted(AudioCacheLoader.class);
		// The restarted service gets back both the stored progress of 1234 and the cached flag
		// from the file.
		assertEquals(1234, restarted.getProgress(uri));
		assertTrue(restarted.isCached(uri));
		events.clear();
		restarted.setStatus(uri, DownloadStatus.PLAYING);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[PLAYING]", events.toString());
	}
}
