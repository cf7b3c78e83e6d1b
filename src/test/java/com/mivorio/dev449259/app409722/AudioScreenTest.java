/*
 * Exercises the Audio50875 list screen with a bound AudioService and AudioCacheService under
 * Robolectric. The tests cover rows and taps, playback progress, the blinking title while paused,
 * the track-info dialogs and the live-stream stats, plus two custom views. The services are placed
 * in StartExample.bound before the activity is built and set up. Media info is registered for the
 * three episode URLs first, and AsyncTasks run inline.
 */
package com.mivorio.dev449259.app409722;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioScreenTest {
	static final String EP1 = "http://podcast.example/episodes/episode1.wav";
	ActivityController<Audio50875> controller;
	Audio50875 screen;
	AudioService audio;

	@Before
	public void setUp() throws Exception {
		TestHost.startPodcastHost();
		// Each AsyncTask's background step runs inline on the caller, so the tag and stats loaders
		// finish within the call that starts them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		for (int i = 1; i <= 3; i++) {
			// Each episode reports 60000 ms with no preparation delay, which becomes the seek bar
			// maximum checked later.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://podcast.example/episodes/episode" + i + ".wav"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		audio = TestHost.bindService(AudioService.class);
		StartExample.bound = new Service[] { audio, TestHost.bindService(AudioCacheService.class) };
		controller = Robolectric.buildActivity(Audio50875.class).setup();
		screen = controller.get();
		TestHost.idle();
	}

	private void tap(int position) throws Exception {
		shadowOf(screen.getListView()).performItemClick(position);
		StartExample.runStartedServices();
	}

	/** Chooses the context menu's one entry, the details, on the row. */
	private void details(int position) {
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		// The menu info carries the row as both position and id, and its target view is null.
		screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
		screen.onContextItemSelected(menu.getItem(0));
		TestHost.idle();
	}

	private String dialogText(int id) {
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void listsItsTracksAndATapPlaysWithProgress() throws Exception {
		assertEquals(4, screen.getListAdapter().getCount());
		assertEquals("Episode 1", text(screen.getListAdapter().getView(0, null, screen.getListView()), R.id.title_text));
		tap(0);
		assertTrue(audio.isPlaying());
		assertEquals(EP1, audio.getCurrentFile());
		assertEquals("Episode 1", text(screen.getWindow().getDecorView(), R.id.track_title));

		// After three simulated seconds the bar must show at least 2000 ms of the 60000 ms track.
		// The current-time text must match its exact value, formatted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		ProgressBar bar = (ProgressBar) screen.findViewById(R.id.seekbar);
		assertEquals(60000, bar.getMax());
		assertTrue(bar.getProgress() >= 2000);
		assertEquals(TimeFormat.formatMillis(bar.getProgress()), text(screen.getWindow().getDecorView(), R.id.time_current));
		// The drawn row follows the started track; the screen has no transport buttons.
		assertEquals("Playing", text(screen.getListView().getChildAt(0), R.id.status_text));
		for (int id : new int[] { R.id.prev, R.id.play, R.id.pause, R.id.stop, R.id.next, R.id.indicator_repeat_box, R.id.indicator_shuffle_box }) assertNull(screen.findViewById(id));
	}

	@Test
	public void statusBlinksWhilePausedUntilATrackPlays() throws Exception {
		tap(1);
		audio.processPauseRequest(true);
		// The screen is stopped and started again after the pause, and it still shows index 1 as
		// current.
		controller.stop().start();
		TestHost.idle();
		assertEquals(1, screen.playlist.getCurrentIndex());
		View status = screen.findViewById(R.id.track_title);
		// The title blinks with a 500 ms half period: it is hidden after the first 500 ms and
		// shown again after the next.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.INVISIBLE, status.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, status.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		tap(1);
		assertTrue(audio.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Once playback resumes, the title stays visible two seconds later.
		assertEquals(View.VISIBLE, status.getVisibility());
	}

	@Test
	public void trackInfoComesFromTheTagsOrFromTheItemAlone() {
		// Tags registered for the episode URL are what the retriever returns, so the dialog shows
		// album and year from them.
		ShadowMediaMetadataRetriever.addMetadata(EP1, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
		ShadowMediaMetadataRetriever.addMetadata(EP1, MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");
		details(0);
		assertEquals("Episode 1", dialogText(R.id.title_text));
		assertEquals("Tones", dialogText(R.id.album_text));
		assertEquals("2024", dialogText(R.id.year_text));

		// The host prepares a managed dialog only when it creates it.
		screen.removeDialog(Audio50875.DIALOG_TRACK_INFO);
		// An asset item read with no tags still fills the dialog from the item, and the year row
		// is hidden since no year is known.
		screen.trackInfoItem = new AudioItem("clip.mp3", TrackType.ASSET, "Clip", "A short clip.", null, null, null, 0);
		screen.showDialog(Audio50875.DIALOG_GETTING_TRACK_INFO);
		TestHost.idle();
		assertEquals("Clip", dialogText(R.id.title_text));
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.year_text).getVisibility());

		// Row 9 is past the four rows, so asking for its details ends in the failure toast.
		details(9);
		assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());

		// The app ships no assets: a framework asset that opens stands in, and its tags are read.
		screen.removeDialog(Audio50875.DIALOG_TRACK_INFO);
		screen.playlist = new Playlist("geoid_map/assets", null, new ArrayList<AudioItem>());
		screen.trackInfoItem = new AudioItem("expiration-distance-params.pb", TrackType.ASSET, "Clip", "A short clip.", null, null, null, 0);
		// Every opened file descriptor is reported as the data source "asset", so the album
		// registered under that name is what gets read.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ALBUM, "Clips");
		screen.showDialog(Audio50875.DIALOG_GETTING_TRACK_INFO);
		TestHost.idle();
		assertEquals("Clips", dialogText(R.id.album_text));
	}

	@Test
	public void liveStreamInfoShowsTheServerStats() {
		details(3);
		assertTrue(dialogText(R.id.title_text).startsWith("Example Podcast Live"));
		assertTrue(dialogText(R.id.shoutcast_text).startsWith("Stream is online"));
	}

	@Test
	public void slidingPanelReadsItsDurationAndFade() throws Exception {
		// A duration attribute of 120 is read as is, while a panel built with no attributes falls
		// back to 300.
		SlidingPanel panel = new SlidingPanel(screen, Robolectric.buildAttributeSet().addAttribute(R.attr.duration, "120").build());
		assertEquals(120, field(panel, "animationDuration"));
		assertEquals(300, field(new SlidingPanel(screen, null), "animationDuration"));
		assertNotNull((Animation) field(panel, "animation"));
	}

	@Test
	public void scrollingTextViewKeepsItsMarqueeWithoutFocus() {
		ScrollingTextView view = new ScrollingTextView(screen);
		// Losing window focus must leave the view focused so its marquee keeps scrolling.
		view.onWindowFocusChanged(false);
		assertTrue(view.isFocused());
	}

	private static Object field(Object owner, String name) throws Exception {
		// Reads a private field by reflection, looking only at the owner's own class and not its
		// superclasses.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
