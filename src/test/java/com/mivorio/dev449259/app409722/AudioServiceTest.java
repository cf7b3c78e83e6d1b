/*
 * Drives AudioService directly through onStartCommand with PLAY, PAUSE, STOP and SKIP intents over
 * a three-track remote playlist. A receiver turns the service's broadcasts into short strings, and
 * the tests check those along with the player's data source, positions and notifications. The
 * receiver is registered and the cache service bound before the audio service, which then gets the
 * playlist. TestHost.idle follows each request before the asserts. A last test does the same for
 * SoundboardService.
 */
package com.mivorio.dev449259.app409722;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	private static final String EXTRA = "com.mivorio.dev449259.app409722.extra.";
	private static final String[] URLS = {
		"http://podcast.example/episodes/episode1.wav", "http://podcast.example/episodes/episode2.wav", "http://podcast.example/episodes/episode3.wav"
	};
	private final Context app = RuntimeEnvironment.getApplication();
	private final List<String> events = new ArrayList<String>();
	private Playlist playlist;
	private AudioService service;
	private AudioCacheService cache;

	@Before
	public void setUp() {
		for (String url : URLS) media(url);
		playlist = new PlaylistExpander("Podcast10188/test", "Test")
			.addTracks(URLS, new String[] { "One", "Two", "Three" }, new String[3], new String[] { "remote", "remote", "remote" }).build();
		IntentFilter filter = new IntentFilter();
		for (String a : new String[] { "STATE_CHANGED", "TRACK_CHANGED", "POSITION_CHANGED", "ERROR" }) filter.addAction("com.mivorio.dev449259.app409722.broadcast." + a);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String a = intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
				// A state change becomes its STATE name, a track change "track N", a position
				// change "file@ms", and any other action its bare name. A missing int extra shows
				// as -1.
				events.add(a.equals("STATE_CHANGED") ? intent.getStringExtra(EXTRA + "STATE")
					: a.equals("TRACK_CHANGED") ? "track " + intent.getIntExtra(EXTRA + "TRACK_INDEX", -1)
					: a.equals("POSITION_CHANGED") ? intent.getStringExtra(EXTRA + "FILE") + "@" + intent.getIntExtra(EXTRA + "SEEK_POSITION", -1)
					: a);
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
		cache = TestHost.bindService(AudioCacheService.class);
		service = TestHost.bindService(AudioService.class);
		service.setPlaylist(playlist);
	}

	private static void media(String source) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	private void send(String action, int index, int seekTo) {
		Intent intent = new Intent(action, null, app, AudioService.class);
		// A negative index or seek leaves its extra out, so -1 means the request carries none.
		if (index >= 0) intent.putExtra(EXTRA + "TRACK_INDEX", index);
		if (seekTo >= 0) intent.putExtra(EXTRA + "SEEK_TO", seekTo);
		service.onStartCommand(intent, 0, 1);
		TestHost.idle();
	}

	@Test
	public void playPauseResumeStop() {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		send(AudioService.PLAY, 1, -1);
		// Preparing comes before the track change and Playing after it, and one notification is
		// shown while playing.
		assertEquals(Arrays.asList("Preparing", "track 1", "Playing"), events);
		assertTrue(service.isPlaying());
		assertEquals(DataSource.toDataSource(URLS[1]), shadowOf(service.player).getDataSource());
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());

		shadowOf(service.player).setCurrentPosition(7000);
		events.clear();
		send(AudioService.PAUSE, -1, -1);
		// Pausing at 7000 ms broadcasts the state and then the position of the current file.
		assertEquals(Arrays.asList("Paused", URLS[1] + "@7000"), events);
		assertEquals(PlaybackState.Paused, playlist.getState());

		events.clear();
		send(AudioService.PLAY, 1, 3000);
		// Resuming the same index with a seek of 3000 reports only Playing, with no track change.
		assertEquals(Arrays.asList("Playing"), events);
		assertEquals(3000, service.getPosition());

		events.clear();
		send(AudioService.STOP, -1, -1);
		// Stopping reports the position reset to 0 before Stopped, after which the position reads
		// -1 and the notification is gone.
		assertEquals(Arrays.asList(URLS[1] + "@0", "Stopped"), events);
		assertEquals(-1, service.getPosition());
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
	}

	@Test
	public void playStartsAtTheSavedPosition() {
		// The SEEK_TO extra sets where the track starts instead of 0.
		send(AudioService.PLAY, 0, 25000);
		assertEquals(25000, service.getPosition());
		service.seekTo(40000);
		TestHost.idle();
		assertEquals(40000, service.getPosition());
	}

	@Test
	public void completionFollowsTheRepeatMode() {
		send(AudioService.PLAY, 1, -1);
		// With the default mode a completion moves from index 1 to 2. ONE_TRACK then replays 2,
		// ALL_TRACKS wraps from 2 to 0, and OFF on the last track stops with isCompleted true.
		shadowOf(service.player).invokeCompletionListener();
		TestHost.idle();
		assertEquals(2, service.getCurrentIndex());
		assertTrue(service.isPlaying());

		service.setRepeatMode(RepeatMode.ONE_TRACK);
		shadowOf(service.player).invokeCompletionListener();
		TestHost.idle();
		assertEquals(2, service.getCurrentIndex());
		assertTrue(service.isPlaying());

		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		shadowOf(service.player).invokeCompletionListener();
		TestHost.idle();
		assertEquals(0, service.getCurrentIndex());

		service.setRepeatMode(RepeatMode.OFF);
		send(AudioService.PLAY, 2, -1);
		shadowOf(service.player).invokeCompletionListener();
		TestHost.idle();
		assertEquals(PlaybackState.Stopped, service.getPlaybackState());
		assertTrue(service.isCompleted());
	}

	@Test
	public void cachedItemPlaysFromItsFile() {
		cache.setPath(URLS[0], "/cache/episode1.wav");
		cache.setCached(URLS[0], true);
		// The cached path gets its own media info so the player can prepare it as a file.
		media("/cache/episode1.wav");
		TestHost.idle();

		send(AudioService.PLAY, 0, -1);
		assertEquals(DataSource.toDataSource("/cache/episode1.wav"), shadowOf(service.player).getDataSource());
		assertTrue(service.isPlayingFile());
		// SKIP moves to index 1, which is not cached, so the player goes back to streaming its
		// URL.
		send(AudioService.SKIP, -1, -1);
		assertEquals(DataSource.toDataSource(URLS[1]), shadowOf(service.player).getDataSource());
		assertTrue(service.isStreaming());
	}

	@Test
	public void unplayableSourceStopsWithAnError() {
		// Setting this data source throws IOException, so the service reports Stopped, then ERROR,
		// then the track change, and ends inactive.
		ShadowMediaPlayer.addException(DataSource.toDataSource(URLS[2]), new IOException("gone"));
		send(AudioService.PLAY, 2, -1);
		assertEquals(Arrays.asList("Stopped", "ERROR", "track 2"), events);
		assertFalse(service.isActive());
	}

	@Test
	public void soundboardPlayRestartsAPlayingClip() {
		SoundboardService board = Robolectric.buildService(SoundboardService.class).create().get();
		board.setPlaylist(playlist);
		board.onStartCommand(new Intent(SoundboardService.PLAY).putExtra(EXTRA + "TRACK_INDEX", 0), 0, 1);
		TestHost.idle();
		AudioPlayer clip = board.player;
		assertTrue(clip.isPlaying());
		shadowOf(clip).setCurrentPosition(12000);

		// A second PLAY of the clip already playing at 12000 ms keeps the same player and restarts
		// it at 0.
		board.onStartCommand(new Intent(SoundboardService.PLAY).putExtra(EXTRA + "TRACK_INDEX", 0), 0, 2);
		TestHost.idle();
		assertSame(clip, board.player);
		assertEquals(0, board.getPosition());
		assertTrue(board.isPlaying());
	}
}
