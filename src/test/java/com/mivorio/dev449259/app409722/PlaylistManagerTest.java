package com.mivorio.dev449259.app409722;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
	private static final long DAY = 86400000L;
	private Application app;

	@Before
	public void setUp() {
		TestHost.startPodcastHost();
		app = RuntimeEnvironment.getApplication();
		Podcast10188_PlaylistManager.setCurrentPlaylist(null);
	}

	/** Delivers the intent as the host does for an IntentService; returns the broadcasts it sent. */
	private List<Intent> handle(Intent intent) {
		shadowOf(app).clearBroadcastIntents();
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

	/** As Podcast10188.expandPlaylist sends it. */
	private Playlist expandAndSave() {
		Podcast10188_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app).setPath(PATH).setSortMode(SortMode.MANUAL)
		                .setDetailActivity("com.mivorio.dev449259.app409722.Podcast10188_Episode").build());
		Intent intent = new Intent(Podcast10188_PlaylistManager.EXPAND, null, app, Podcast10188_PlaylistManager.class);
		intent.putExtra(Podcast10188_PlaylistManager.FILES_RES_ID, R.array.Podcast10188_track_files);
		intent.putExtra(Podcast10188_PlaylistManager.TITLES_RES_ID, R.array.Podcast10188_track_titles);
		intent.putExtra(Podcast10188_PlaylistManager.DESCRIPTIONS_RES_ID, R.array.Podcast10188_track_descriptions);
		intent.putExtra(Podcast10188_PlaylistManager.TRACK_TYPES_RES_ID, R.array.Podcast10188_track_types);
		intent.putExtra(Podcast10188_PlaylistManager.FILENAME, FILE);
		intent.putExtra(Podcast10188_PlaylistManager.SAVE_AFTER_EXPANDING, true);
		List<Intent> sent = handle(intent);
		assertEquals(2, sent.size());
		assertEquals(Podcast10188_PlaylistManager.PLAYLIST_EXPANDED, sent.get(0).getAction());
		assertEquals(PATH, sent.get(0).getStringExtra(Podcast10188_PlaylistManager.PLAYLIST_ID));
		assertEquals(Podcast10188_PlaylistManager.PLAYLIST_SAVED, sent.get(1).getAction());
		return Podcast10188_PlaylistManager.getCurrentPlaylist();
	}

	@Test
	public void expandsTheFeedSavesItAndLoadsItFresh() {
		assertTrue(Playlist.isExpandable(app, R.array.Podcast10188_track_types, R.array.Podcast10188_track_files));
		Playlist expanded = expandAndSave();

		assertEquals("Example Podcast", expanded.getTitle());
		assertEquals("Example Host", expanded.getAuthor());
		assertEquals("http://podcast.example/cover.png", expanded.getImageUrl());
		assertEquals(4, expanded.getItemCount());
		AudioItem first = expanded.getItem(0);
		assertEquals("http://podcast.example/episodes/episode3.wav", first.getUri());
		assertEquals("Episode 3: Tuning", first.getTitle());
		assertEquals("Wed, 03 Jan 2024 08:00:00 +0000", first.getDate());
		assertEquals("Example Podcast", first.getAlbum());
		assertEquals("Example Host", first.getArtist());
		assertEquals(1, first.getDuration());
		assertTrue(first.isDownloadable() && !first.getType().isLiveStream());
		assertEquals(1, expanded.getItem(2).getDuration());
		AudioItem live = expanded.getItem(3);
		assertTrue(live.getType().isLiveStream() && live.isRemoteOnly() && !live.isDownloadable());
		assertEquals("Podcast10188", expanded.getOwnerName());

		Podcast10188_PlaylistManager.setCurrentPlaylist(null);
		List<Intent> sent = handle(load(DAY));
		assertEquals(Podcast10188_PlaylistManager.PLAYLIST_LOADED, sent.get(0).getAction());
		Playlist loaded = Podcast10188_PlaylistManager.getCurrentPlaylist();
		assertTrue(loaded != expanded && loaded.matches(expanded));
		assertEquals("Episode 3: Tuning", loaded.getItem(0).getTitle());
		assertEquals(TrackType.STREAM, loaded.getItem(3).getType());
		assertFalse(Podcast10188_PlaylistManager.isLoading(new android.content.ContextWrapper(app)));
	}

	@Test
	public void aStalePlaylistIsNotLoadedEvenAfterItWasSavedAgain() throws Exception {
		Playlist old = new PlaylistExpander(PATH, null).addTracks(new String[] { "http://podcast.example/episodes/episode1.wav" },
		                new String[] { "One" }, new String[] { "" }, new String[] { "remote" }).build();
		old.timestamp = System.currentTimeMillis() - 25 * 3600000L;
		new PlaylistCache(old).write(app, FILE);
		assertEquals("STALE", status(handle(load(DAY)).get(0)));

		// a playlist loaded with the age check off and saved again keeps its age
		assertEquals(Podcast10188_PlaylistManager.PLAYLIST_LOADED, handle(load(0)).get(0).getAction());
		Intent save = new Intent(Podcast10188_PlaylistManager.SAVE, null, app, Podcast10188_PlaylistManager.class);
		assertEquals(Podcast10188_PlaylistManager.PLAYLIST_SAVED, handle(save.putExtra(Podcast10188_PlaylistManager.FILENAME, FILE)).get(0).getAction());
		List<Intent> sent = handle(load(DAY));
		assertEquals(Podcast10188_PlaylistManager.PLAYLIST_NOT_LOADED, sent.get(0).getAction());
		assertEquals("STALE", status(sent.get(0)));
	}

	@Test
	public void aMissingOrBrokenFileIsNotLoaded() throws Exception {
		List<Intent> sent = handle(load(DAY));
		assertEquals(Podcast10188_PlaylistManager.PLAYLIST_NOT_LOADED, sent.get(0).getAction());
		assertEquals("NOT_FOUND", status(sent.get(0)));

		FileOutputStream out = app.openFileOutput(FILE, 0);
		out.write("{\"items\":".getBytes("UTF-8"));
		out.close();
		assertEquals("ERROR_LOADING", status(handle(load(DAY)).get(0)));
		assertNull(Podcast10188_PlaylistManager.getCurrentPlaylist());
	}

	@Test
	public void aFeedThatCannotBeFetchedFailsTheExpansion() {
		PlaylistExpander expander = new PlaylistExpander(PATH, null).addTracks(new String[] { "http://podcast.example/gone.xml" },
		                new String[] { "Gone" }, new String[] { "" }, new String[] { "feed" });
		assertNull(expander.build());
		assertFalse(expander.isRunning() || expander.isCancelled() || expander.isPending());

		// with no playlist to expand, the manager reports ERROR_EXPANDING and saves nothing
		List<Intent> sent = handle(new Intent(Podcast10188_PlaylistManager.EXPAND, null, app, Podcast10188_PlaylistManager.class)
		                .putExtra(Podcast10188_PlaylistManager.FILENAME, FILE).putExtra(Podcast10188_PlaylistManager.SAVE_AFTER_EXPANDING, true));
		assertEquals(1, sent.size());
		assertEquals("ERROR_EXPANDING", status(sent.get(0)));
		assertFalse(app.getFileStreamPath(FILE).exists());
	}

	@Test
	public void movesFollowTheRepeatMode() {
		Playlist p = new PlaylistExpander(PATH, null).addTracks(new String[] { "a.wav", "b.wav" }, new String[0], new String[0],
		                new String[] { "asset", "asset" }).build();
		assertFalse(p.movePrevious());
		assertTrue(p.moveNext(TrackChangeReason.MANUAL));
		assertFalse(p.moveNext(TrackChangeReason.MANUAL));
		assertEquals(1, p.getCurrentIndex());
		p.setRepeatMode(RepeatMode.ALL_TRACKS);
		assertTrue(p.moveNext(TrackChangeReason.MANUAL));
		assertEquals(0, p.getCurrentIndex());
		assertTrue(p.movePrevious());
		assertEquals(1, p.getCurrentIndex());
		p.setPlaybackMode(PlaybackMode.SHUFFLE);
		assertTrue(p.moveNext(TrackChangeReason.MANUAL));
		assertEquals(0, p.getCurrentIndex());
		assertEquals("Podcast10188", p.getAudioFolder());
	}
}
