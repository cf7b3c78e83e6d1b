/*
 * Checks the playlist service's load, save and expand handling by calling onHandleIntent on a
 * built service and collecting the broadcasts it sends back. Each test starts from
 * TestHost.startPodcastHost and an empty current playlist. The playlist file lives in the app's
 * private files under FILE. Results are read from the action and STATUS extra of the first
 * broadcast.
 */
package com.mivorio.dev449259.app409722;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	private static final String FILE = "Podcast10188_playlist.json";
	private static final String PATH = "Podcast10188/podcast_playlist_409722_449259_10188";
	/**
	 * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000, used as the maximum age.
	 */
	private static final long DAY = 86400000L;
	private Application app;

	@Before
	public void setUp() {
		TestHost.startPodcastHost();
		app = RuntimeEnvironment.getApplication();
		// The current playlist is static, so it is reset here. Otherwise one test's loaded
		// playlist could leak into the next.
		Podcast10188_PlaylistManager.setCurrentPlaylist(null);
	}

	/** Delivers the intent as the host does for an IntentService; returns the broadcasts it sent. */
	private List<Intent> handle(Intent intent) {
		// Clearing first means the returned list holds only broadcasts caused by this intent.
		shadowOf(app).clearBroadcastIntents();
		// onHandleIntent runs on the test thread, so every broadcast is recorded by the time it
		// returns.
		Robolectric.buildService(Podcast10188_PlaylistManager.class, intent).create().get().onHandleIntent(intent);
		return new ArrayList<Intent>(shadowOf(app).getBroadcastIntents());
	}

	private static String status(Intent broadcast) {
		return broadcast.getStringExtra(Podcast10188_PlaylistManager.STATUS);
	}

	private Intent load(long maxAge) {
		Intent intent = new Intent(Podcast10188_PlaylistManager.LOAD, null, app, Podcast10188_PlaylistManager.class);
		intent.putExtra(Podcast10188_PlaylistManager.FILENAME, FILE);
		intent.putExtra(Podcast10188_PlaylistManager.MAX_AGE_MILLISECS, maxAge);
		return intent;
	}

	@Test
	public void aStalePlaylistIsNotLoadedEvenAfterItWasSavedAgain() throws Exception {
		Playlist old = new PlaylistExpander(PATH, null).addTracks(new String[] { "http://podcast.example/episodes/episode1.wav" },
		                new String[] { "One" }, new String[] { "" }, new String[] { "remote" }).build();
		// 25 hours old is one hour past DAY, so load(DAY) must report STALE.
		old.timestamp = System.currentTimeMillis() - 25 * 3600000L;
		new PlaylistCache(old).write(app, FILE);
		assertEquals("STALE", status(handle(load(DAY)).get(0)));

		// a playlist loaded with the age check off and saved again keeps its age
		assertEquals(Podcast10188_PlaylistManager.PLAYLIST_LOADED, handle(load(0)).get(0).getAction());
		Intent save = new Intent(Podcast10188_PlaylistManager.SAVE, null, app, Podcast10188_PlaylistManager.class);
		// The save writes the playlist just loaded into the current slot. Its old timestamp is
		// kept, so the next load is still 25 hours old.
		assertEquals(Podcast10188_PlaylistManager.PLAYLIST_SAVED, handle(save.putExtra(Podcast10188_PlaylistManager.FILENAME, FILE)).get(0).getAction());
		List<Intent> sent = handle(load(DAY));
		assertEquals(Podcast10188_PlaylistManager.PLAYLIST_NOT_LOADED, sent.get(0).getAction());
		assertEquals("STALE", status(sent.get(0)));
	}

	@Test
	public void aMissingOrBrokenFileIsNotLoaded() throws Exception {
		// Nothing was written yet in this test, so the file is absent and the status is NOT_FOUND.
		List<Intent> sent = handle(load(DAY));
		assertEquals(Podcast10188_PlaylistManager.PLAYLIST_NOT_LOADED, sent.get(0).getAction());
		assertEquals("NOT_FOUND", status(sent.get(0)));

		FileOutputStream out = app.openFileOutput(FILE, 0);
		// Truncated JSON fails to parse. The load reports ERROR_LOADING and leaves the current
		// playlist null.
		out.write("{\"items\":".getBytes("UTF-8"));
		out.close();
		assertEquals("ERROR_LOADING", status(handle(load(DAY)).get(0)));
		assertNull(Podcast10188_PlaylistManager.getCurrentPlaylist());
	}

	@Test
	public void expandingWithoutAPlaylistReportsAnErrorAndSavesNothing() {
		// setUp cleared the current playlist, so there is nothing to expand. Exactly one error
		// broadcast is expected, and SAVE_AFTER_EXPANDING must not create the file.
		List<Intent> sent = handle(new Intent(Podcast10188_PlaylistManager.EXPAND, null, app, Podcast10188_PlaylistManager.class)
		                .putExtra(Podcast10188_PlaylistManager.FILENAME, FILE).putExtra(Podcast10188_PlaylistManager.SAVE_AFTER_EXPANDING, true));
		assertEquals(1, sent.size());
		assertEquals("ERROR_EXPANDING", status(sent.get(0)));
		assertFalse(app.getFileStreamPath(FILE).exists());
	}
}
