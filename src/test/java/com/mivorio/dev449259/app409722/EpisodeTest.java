/*
 * Opens the episode screen the way the app does, by tapping the first row of the list screen that
 * StartExample starts. It then drives that screen through its buttons, options menu and seek bar
 * against the bound AudioService and AudioCacheService. Each action that starts services is
 * followed by StartExample.runStartedServices before the asserts. One test serves an episode in
 * two parts from a local socket, so download progress and cancellation can be seen midway. Another
 * checks that the play mode from the preferences screen is read only when the episode screen
 * starts again.
 */
package com.mivorio.dev449259.app409722;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Semaphore;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The episode screen opened from the list, and the preferences screen. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeTest {
	private static final String URI = "http://podcast.example/episodes/episode3.wav";
	private AudioService audio;
	private AudioCacheService cache;
	private ActivityController<Podcast10188_Episode> controller;
	private Podcast10188_Episode episode;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A 1000 ms duration is what the screen shows as the total time 0:01.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URI), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** The list screen as the app starts it; a tap on its first row opens the episode screen. */
	private void openFromList() throws Exception {
		Podcast10188 list = StartExample.startScreen();
		// StartExample.bound holds the audio service first and the cache service second.
		audio = (AudioService) StartExample.bound[0];
		cache = (AudioCacheService) StartExample.bound[1];
		list.getListView().performItemClick(null, 0, 0);
		// The episode screen is built from the intent the list sent, so it gets the tapped row's
		// extras.
		controller = Robolectric.buildActivity(Podcast10188_Episode.class, shadowOf(list).getNextStartedActivity()).setup();
		episode = controller.get();
		StartExample.runStartedServices();
	}

	private String text(int id) {
		return ((TextView) episode.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return episode.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void select(int id) {
		MenuBuilder menu = new MenuBuilder(episode);
		episode.onCreateOptionsMenu(menu);
		episode.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(id).isVisible());
		episode.onOptionsItemSelected(menu.findItem(id));
	}

	/** The tapped episode's title, place, date, description and duration; a track change follows. */
	@Test
	public void showsTheEpisodeTappedInTheList() throws Exception {
		openFromList();
		// The first list row is episode 3, shown as track 1 of 4.
		assertEquals("Episode 3: Tuning", text(R.id.title_text));
		assertEquals("1 of 4", text(R.id.track_text));
		assertTrue(shown(R.id.date_text) && text(R.id.date_text).length() > 0);
		assertFalse(text(R.id.description_text).isEmpty());
		assertEquals("0:01", text(R.id.time_total));
		assertTrue(shown(R.id.play) && !shown(R.id.pause));

		// Episode 2 gets its media info before the skip, which moves to track 2 of 4.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://podcast.example/episodes/episode2.wav"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		episode.findViewById(R.id.play).performClick();
		StartExample.runStartedServices();
		// The skip request uses the service's own skip action with a start id of 99, and the track
		// text follows the change.
		audio.onStartCommand(new Intent(audio.getSkipAction(), null, audio, AudioService.class), 0, 99);
		StartExample.runStartedServices();
		assertEquals("2 of 4", text(R.id.track_text));
	}

	/** Opened with no track index, the screen shows none and its menus offer no download entries. */
	@Test
	public void withoutATrackIndexTheMenusOfferNoDownload() throws Exception {
		openFromList();
		// Built with no intent, this screen has no track index.
		Podcast10188_Episode bare = Robolectric.buildActivity(Podcast10188_Episode.class).setup().get();
		StartExample.runStartedServices();
		MenuBuilder menu = new MenuBuilder(bare);
		bare.onCreateOptionsMenu(menu);
		bare.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.download).isVisible() || menu.findItem(R.id.delete).isVisible());
	}

	/** In stream mode the play button streams the episode; pause pauses it. */
	@Test
	public void playsInStreamModeAndPauses() throws Exception {
		openFromList();
		episode.findViewById(R.id.play).performClick();
		StartExample.runStartedServices();
		assertTrue(audio.isPlaying() && audio.isStreaming());
		assertEquals(0, audio.getCurrentIndex());
		assertTrue(shown(R.id.pause) && !shown(R.id.play));

		episode.findViewById(R.id.pause).performClick();
		StartExample.runStartedServices();
		assertTrue(audio.isPaused());
		assertEquals("Paused", text(R.id.status_text));
		// Streaming and then pausing does not put the episode in the cache.
		assertFalse(cache.isCached(URI));
		episode.findViewById(R.id.play).performClick();
		StartExample.runStartedServices();
		assertEquals("Streaming", text(R.id.status_text));
	}

	/** In download-first mode the play button downloads the episode, then plays the file. */
	@Test
	public void downloadFirstModeDownloadsThenPlays() throws Exception {
		// The play mode is written before the screen opens, since the screen reads it on start.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
		openFromList();
		episode.findViewById(R.id.play).performClick();
		// Registered before the started services run, so the player can prepare the downloaded
		// file at the path the cache gives.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache.getFilePath(URI)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		StartExample.runStartedServices();
		assertTrue(cache.isCached(URI));
		assertTrue(audio.isPlaying() && URI.equals(audio.getCurrentFile()));
		assertTrue(shown(R.id.pause));
		assertEquals("Playing", text(R.id.status_text));
		select(R.id.stop);
		StartExample.runStartedServices();
		assertFalse(audio.isActive());
		assertEquals("", text(R.id.status_text));
	}

	/** Dragging the seek bar keeps the position in the cache, and the next start shows it. */
	@Test
	public void seekPositionIsKeptInTheCache() throws Exception {
		openFromList();
		SeekBar bar = (SeekBar) episode.findViewById(R.id.seekbar);
		bar.setProgress(500);
		// A user change to 500 is stored as the episode's progress in the cache.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
		assertEquals(500, cache.getProgress(URI));

		controller.pause().stop();
		// The bar is zeroed while the screen is stopped, so the 500 seen after the start must come
		// from the cache.
		bar.setProgress(0);
		controller.start();
		StartExample.runStartedServices();
		assertEquals(500, ((SeekBar) episode.findViewById(R.id.seekbar)).getProgress());
	}

	/** A podcast host for one request: it sends the episode's first 4 KiB, then the rest, each when released. */
	private static int slowHost(final Semaphore release) throws Exception {
		// Port 0 takes any free port, and a backlog of 1 suits the single request on loopback.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream()) {
				byte[] body = Files.readAllBytes(Paths.get("stubs/podcast-host/episodes/episode3.wav"));
				// One read of up to 4096 bytes takes the request before the host waits for its
				// first release.
				socket.getInputStream().read(new byte[4096]);
				release.acquire();
				out.write(("HTTP/1.1 200 OK\r\nContent-Type: audio/wav\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
				// The first part is 4096 bytes, so after the flush the download shows 4 KiB until
				// the second release.
				out.write(body, 0, 4096);
				out.flush();
				release.acquire();
				out.write(body, 4096, body.length - 4096);
				server.close();
			} catch (Exception e) {
				// the transfer was cut
			}
		}).start();
		return server.getLocalPort();
	}

	/** Lets the transfer thread's broadcasts in until the status line matches, for up to ten seconds. */
	private void awaitStatus(String regex) throws InterruptedException {
		// When the time runs out it returns without failing, and the caller's assert decides.
		for (int i = 0; i < 1000 && !text(R.id.status_text).matches(regex); i++) {
			Thread.sleep(10);
			TestHost.idle();
		}
	}

	/** A download shows "x of y" and its bar; cancelling it stops the transfer and is shown. */
	@Test
	public void downloadShowsProgressAndCanBeCancelled() throws Exception {
		openFromList();
		select(R.id.download);
		final Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		final FileDownloader downloader = Robolectric.buildService(FileDownloader.class, download).create().get();
		Looper worker = ReflectionHelpers.getField(downloader, "mServiceLooper");
		// The worker looper is paused so its queue does not handle the intent. The test calls
		// onHandleIntent on its own thread instead, so it can watch the screen midway.
		shadowOf(worker).pause();
		Semaphore release = new Semaphore(0);
		String port = System.getProperty("http.proxyPort");
		// http.proxyPort points at the slow host's port while the transfer connects and is
		// restored once progress shows.
		System.setProperty("http.proxyPort", String.valueOf(slowHost(release)));
		Thread transfer = new Thread(() -> downloader.onHandleIntent(download));
		transfer.start();
		awaitStatus("Downloading");
		release.release();
		awaitStatus("Downloading: \\S+ kB of \\S+ kB");
		System.setProperty("http.proxyPort", port);
		assertTrue(text(R.id.status_text).matches("Downloading: \\S+ kB of \\S+ kB"));
		ProgressBar progress = (ProgressBar) episode.findViewById(R.id.download_progress);
		// 4096 bytes give a progress of 4 in whole KiB, and a max of 7 means the episode is
		// between 7168 and 8191 bytes long.
		assertTrue(progress.getVisibility() == View.VISIBLE && progress.getProgress() == 4 && progress.getMax() == 7);

		select(R.id.cancel_download);
		Intent cancel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The cancel intent is delivered on the main thread while the host still holds back the
		// rest. The second release then lets the host go on, so the transfer thread can end and be
		// joined.
		downloader.onStartCommand(cancel, 0, 2);
		release.release();
		transfer.join();
		// Draining the paused worker looper and then the main looper delivers what the cancelled
		// download sent.
		shadowOf(worker).idle();
		TestHost.idle();
		assertEquals("Download cancelled", text(R.id.status_text));
		assertEquals(View.GONE, progress.getVisibility());
		assertFalse(cache.isCached(URI));
		assertFalse(Files.exists(Paths.get(cache.getFilePath(URI))));
	}

	/** Deleting the downloaded file shows it in the status line and a toast, and frees the cache. */
	@Test
	public void deletesTheDownloadedFile() throws Exception {
		openFromList();
		select(R.id.download);
		StartExample.runStartedServices();
		assertEquals("Downloaded", text(R.id.status_text));

		select(R.id.delete);
		StartExample.runStartedServices();
		assertEquals("Deleted", text(R.id.status_text));
		assertEquals("Downloaded file deleted", ShadowToast.getTextOfLatestToast());
		assertFalse(cache.isCached(URI));
	}

	/** The preferences screen shows the chosen mode, and the episode screen reads it on its next start. */
	@Test
	public void playModePreferenceIsReadOnTheNextStart() throws Exception {
		openFromList();
		PodcastPreferences prefs = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
		ListPreference mode = (ListPreference) prefs.findPreference("DEFAULT_PLAY_MODE");
		assertEquals("Stream", mode.getSummary().toString());
		mode.setValue("DOWNLOAD");
		assertEquals("Download first, then play", mode.getSummary().toString());
		// Changing the preference leaves the open screen in STREAM until it starts again.
		assertEquals(PlayMode.STREAM, episode.playerMode);

		// Pause, stop and start is enough for the screen to read DOWNLOAD from the preference.
		controller.pause().stop().start();
		assertEquals(PlayMode.DOWNLOAD, episode.playerMode);
	}
}
