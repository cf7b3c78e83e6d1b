/*
 * Drives the podcast list screen end to end. The feed is expanded and saved at start, rows show
 * titles and download status, the buttons and context menu control the bound audio service, and
 * Details opens dialogs with item tags or stream stats. setUp mounts external storage, registers
 * the three episode URLs with the shadow media player, and takes the screen and its two bound
 * services from StartExample. Service intents are not run automatically. The helpers call
 * StartExample.runStartedServices after a click or menu choice, and time-based UI is advanced by
 * idling the main looper.
 */
package com.mivorio.dev449259.app409722;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.actionbarsherlock.view.MenuItem;
import com.android.internal.view.menu.ContextMenuBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PodcastListTest {
	/**
	 * The feed lists the newest episode first, so EP3 is row 0.
	 */
	static final String EP3 = "http://podcast.example/episodes/episode3.wav";
	Podcast10188 screen;
	AudioService audio;
	AudioCacheService cache;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (int i = 1; i <= 3; i++) {
			// MediaInfo takes a 60000 ms duration and a zero preparation delay, so these streams
			// prepare at once.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://podcast.example/episodes/episode" + i + ".wav"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		screen = StartExample.startScreen();
		// The bound services come back in a fixed order: the audio player at index 0, the download
		// cache at index 1.
		audio = (AudioService) StartExample.bound[0];
		cache = (AudioCacheService) StartExample.bound[1];
	}

	private List<String> column(int id) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = screen.getListAdapter();
		// A missing adapter gives an empty list rather than failing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Passing a null convertView inflates a fresh row for each position, so no row's text
			// is reused.
			texts.add(((TextView) adapter.getView(i, null, screen.getListView()).findViewById(id)).getText().toString());
		}
		return texts;
	}

	private ContextMenuBuilder contextMenu(int position) {
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		// The row is identified only by the menu info. Position and id are both set to the row
		// index, and no view is passed.
		screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
		return menu;
	}

	private List<String> menuTitles(int position) {
		ContextMenuBuilder menu = contextMenu(position);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
		return titles;
	}

	private void select(int position, String title) {
		ContextMenuBuilder menu = contextMenu(position);
		for (int i = 0; i < menu.size(); i++) {
			// If no title matches, nothing is selected. Every matching item would be selected.
			if (title.equals(menu.getItem(i).getTitle().toString())) screen.onContextItemSelected(menu.getItem(i));
		}
	}

	private List<String> choose(int position, String title) throws Exception {
		select(position, title);
		// Runs the services the choice started and returns their actions, so tests can check which
		// operations were requested.
		return StartExample.runStartedServices();
	}

	private void click(int id) throws Exception {
		screen.findViewById(id).performClick();
		StartExample.runStartedServices();
	}

	private String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void startExpandsTheFeedSavesItAndNextStartLoadsIt() throws Exception {
		// Three episodes newest first, then the live stream as the fourth row.
		assertEquals(Arrays.asList("Episode 3: Tuning", "Episode 2: Pitch", "Episode 1: Welcome", "Example Podcast Live"), column(R.id.title_text));
		assertTrue(screen.getFileStreamPath("Podcast10188_playlist.json").exists());
		Playlist feed = screen.playlist;
		assertEquals("Example Podcast", feed.getTitle());
		assertEquals("Example Host", feed.getAuthor());
		assertEquals("http://podcast.example/cover.png", feed.getImageUrl());
		AudioItem first = feed.getItem(0);
		assertEquals(EP3, first.getUri());
		assertEquals("Wed, 03 Jan 2024 08:00:00 +0000", first.getDate());
		assertEquals("Example Podcast", first.getAlbum());
		assertEquals("Example Host", first.getArtist());
		assertEquals(1, first.getDuration());
		assertTrue(first.isDownloadable() && !first.getType().isLiveStream());
		AudioItem live = feed.getItem(3);
		assertTrue(live.getType().isLiveStream() && live.isRemoteOnly() && !live.isDownloadable());

		// The first screen is fully destroyed before a second is built. The second must find the
		// saved file and LOAD it instead of expanding the feed again.
		StartExample.controller.pause().stop().destroy();
		Podcast10188 next = Robolectric.buildActivity(Podcast10188.class).setup().get();
		List<String> actions = StartExample.runStartedServices();
		assertTrue(actions.toString(), actions.contains(Podcast10188_PlaylistManager.LOAD));
		assertFalse(actions.toString(), actions.contains(Podcast10188_PlaylistManager.EXPAND));
		assertEquals(4, next.getListAdapter().getCount());
		// A different object with matching content shows the list was rebuilt from the file.
		assertTrue(next.playlist != feed && next.playlist.matches(feed));
		assertEquals(TrackType.STREAM, next.playlist.getItem(3).getType());
	}

	@Test
	public void refreshExpandsTheFeedAgain() throws Exception {
		// Playing row 2 first lets the test check that a refresh keeps the playing row.
		choose(2, "Stream");
		// Deleting the file means its later existence proves the refresh saved again.
		screen.getFileStreamPath("Podcast10188_playlist.json").delete();
		screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.refresh)));
		// The refresh item carries an action view while work is pending. It is checked before and
		// after the services run.
		MenuItem refresh = ReflectionHelpers.getField(screen, "refreshMenuItem");
		assertNotNull(refresh.getActionView());
		List<String> actions = StartExample.runStartedServices();
		assertNull(refresh.getActionView());
		assertTrue(actions.toString(), actions.contains(Podcast10188_PlaylistManager.EXPAND));
		assertEquals(4, screen.getListAdapter().getCount());
		assertTrue(screen.getFileStreamPath("Podcast10188_playlist.json").exists());
		assertEquals("the playing row stays current", "Playing", column(R.id.status_text).get(2));
		click(R.id.next);
		// Next moves from 2 to 3, which shows the player's index survived the reload.
		assertEquals(3, audio.getCurrentIndex());
	}

	@Test
	public void tapOpensTheEpisodeScreen() {
		shadowOf(screen.getListView()).performItemClick(1);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Podcast10188_Episode.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("TRACK_INDEX", -1));
		assertEquals(screen.playlist, Podcast10188_PlaylistManager.getCurrentPlaylist());
	}

	@Test
	public void transportButtonsDriveThePlayer() throws Exception {
		click(R.id.play);
		assertTrue(audio.isPlaying());
		assertEquals(0, audio.getCurrentIndex());
		// Two seconds of looper time advance playback, so the bar reads at least 1000 and the
		// clock shows 0:01.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue("the bar follows playback", ((SeekBar) screen.findViewById(R.id.seekbar)).getProgress() >= 1000);
		TextView time = (TextView) screen.findViewById(R.id.time_current);
		assertEquals("0:01", time.getText().toString());
		click(R.id.next);
		assertEquals(1, audio.getCurrentIndex());
		click(R.id.pause);
		assertTrue(audio.isPaused());
		assertEquals("Paused", column(R.id.status_text).get(1));
		int visibility = time.getVisibility();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// After another 500 ms the paused time label must have flipped visibility.
		assertTrue("the time blinks while paused", visibility != time.getVisibility());
		click(R.id.stop);
		assertFalse(audio.isActive());
	}

	@Test
	public void repeatBoxCyclesAndOptionsSetTheMode() throws Exception {
		// Each click moves to the next mode. Three clicks go current, all, off and end where they
		// began.
		String[] toasts = { "Repeating the current episode", "Repeating all episodes", "Repeat is off" };
		for (String toast : toasts) {
			click(R.id.indicator_repeat_box);
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
		}
		screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.repeat_mode_all)));
		assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
		// The mode is stored under this preference file and key.
		assertEquals("ALL_TRACKS", screen.getSharedPreferences("com.mivorio.dev449259.app409722.SoundBoardActivity", 0).getString("REPEAT_MODE", null));
		screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.refresh)));
		StartExample.runStartedServices();
		assertEquals("kept after reloading", RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
	}

	@Test
	public void contextMenuDownloadsSharesAndDeletes() throws Exception {
		// Row 0 is not downloaded yet, so download and stream choices are offered.
		assertEquals(Arrays.asList("Download and play", "Download", "Stream", "Share", "Details"), menuTitles(0));
		choose(0, "Download");
		assertTrue(cache.isCached(EP3));
		assertEquals("Downloaded", column(R.id.status_text).get(0));
		assertEquals(Arrays.asList("Play", "Delete downloaded file", "Share", "Details"), menuTitles(0));
		// The cached file is registered with a 1000 ms preparation delay. Pause chosen right after
		// Play therefore lands while preparing, and the player must still be paused two seconds
		// later.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache.getFilePath(EP3)), new ShadowMediaPlayer.MediaInfo(60000, 1000));
		choose(0, "Play");
		choose(0, "Pause");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue("paused while preparing", audio.isPaused());

		choose(0, "Share");
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to Episode 3: Tuning (Example Podcast"));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(EP3));

		choose(0, "Delete downloaded file");
		assertFalse(cache.isCached(EP3));
		assertEquals("Downloaded file deleted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contextMenuOfThePlayingRowPausesAndStops() throws Exception {
		select(1, "Stream");
		// peekNextStartedService looks at the play intent without consuming it, before
		// runStartedServices runs it. A first play carries no seek position.
		assertFalse("never played: no seek", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().hasExtra("com.mivorio.dev449259.app409722.extra.SEEK_TO"));
		StartExample.runStartedServices();
		assertTrue(audio.isPlaying());
		assertTrue(menuTitles(1).toString(), menuTitles(1).containsAll(Arrays.asList("Pause", "Stop")));
		// Two seconds of playback before pausing give the position of at least 2000 ms checked on
		// resume.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		choose(1, "Pause");
		assertTrue(audio.isPaused());
		// Switching to row 2 and back to row 1 tests that row 1's paused position is kept.
		choose(2, "Stream");
		choose(1, "Stream");
		assertTrue("resumes where paused: " + audio.getPosition(), audio.isPlaying() && audio.getPosition() >= 2000);
		choose(1, "Stop");
		assertFalse(audio.isActive());
	}

	/**
	 * FrameworkDialogs sends managed dialogs through the framework, so the details dialog is saved
	 * and restored by recreate.
	 */
	@Test
	@Config(shadows = FrameworkDialogs.class)
	public void detailsOfARemoteItemShowItsTagsAndSurviveRecreation() throws Exception {
		// Only the artist tag is set. The album row is therefore expected hidden.
		ShadowMediaMetadataRetriever.addMetadata(EP3, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone Maker");
		choose(0, "Details");
		assertEquals("Episode 3: Tuning", dialogText(R.id.title_text));
		assertEquals("Tone Maker", dialogText(R.id.artist_text));
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.album_text).getVisibility());

		// Recreation goes through state save and restore. The rebuilt screen must reopen the
		// details view with the same tags.
		Podcast10188 recreated = StartExample.controller.recreate().get();
		assertTrue(recreated.showingTrackInfo);
		View info = ReflectionHelpers.getField(recreated, "trackInfoView");
		assertTrue(info.isShown());
		assertEquals("Tone Maker", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
	}

	@Test
	public void detailsOfALiveStreamShowItsServerStats() throws Exception {
		// Row 3 is the live stream, whose details come from the server stats, not file tags.
		choose(3, "Details");
		assertTrue(dialogText(R.id.title_text).endsWith("Example Podcast Live"));
		assertTrue(dialogText(R.id.shoutcast_text).startsWith("Stream is online"));
		assertTrue(dialogText(R.id.shoutcast_text).contains("Bitrate: 64 kbps"));
	}

	@Test
	public void detailsOfAMissingAssetComeFromTheItemAndWithoutItemAToast() throws Exception {
		screen.trackInfoItem = new AudioItem("clip.mp3", TrackType.ASSET, "Clip", "A short clip.", null, null, null, 0);
		// Showing the "getting info" dialog starts the lookup. Idling lets it finish and open the
		// info dialog built from the item's own fields.
		screen.showDialog(Podcast10188.DIALOG_GETTING_TRACK_INFO);
		TestHost.idle();
		assertEquals("Clip", dialogText(R.id.title_text));
		assertEquals("A short clip.", dialogText(R.id.description_text));
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.artist_text).getVisibility());

		// The first info dialog is removed so the second attempt, with no item, can only end in
		// the toast.
		screen.removeDialog(Podcast10188.DIALOG_TRACK_INFO);
		screen.trackInfoItem = null;
		screen.showDialog(Podcast10188.DIALOG_GETTING_TRACK_INFO);
		TestHost.idle();
		assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowsShowCacheStatusAndCacheLoadReconcilesWithStorage() throws Exception {
		assertEquals("Not downloaded", column(R.id.status_text).get(0));
		assertNotNull(screen.cacheLoadTask);
		// EP3 is marked cached in memory although no file was downloaded. The LOADED broadcast
		// then makes the screen reconcile memory with storage.
		cache.setCached(EP3, true);
		cache.setStatus(EP3, DownloadStatus.DOWNLOADED);
		Intent loaded = new Intent("com.mivorio.dev449259.app409722.AudioCache.broadcast.LOADED");
		loaded.putExtra("com.mivorio.dev449259.app409722.extra.FILENAME", "Podcast10188_cache.dat");
		screen.sendBroadcast(loaded);
		TestHost.idle();
		assertFalse(cache.isCached(EP3));
		assertTrue("a vanished download can be fetched again", menuTitles(0).containsAll(Arrays.asList("Download", "Stream")));
	}

	@Test
	public void setRingtoneServiceSetsTheSoundOrReportsAnError() throws Exception {
		Intent intent = new Intent(screen, SetRingtoneService.class);
		// Row 0's item is sent as the sound to install.
		intent.putExtra("com.mivorio.dev449259.app409722.SetRingtoneService.AUDIO_ITEM", screen.playlist.getItem(0));
		intent.putExtra("com.mivorio.dev449259.app409722.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION);
		SetRingtoneService service = Robolectric.buildService(SetRingtoneService.class, intent).create().get();
		service.onHandleIntent(intent);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.mivorio.dev449259.app409722.SetRingtoneService.RINGTONE_SET", sent.get(sent.size() - 1).getAction());
		String sound = Settings.System.getString(screen.getContentResolver(), Settings.System.NOTIFICATION_SOUND);
		// The stored setting must point to content that can be opened and read in full, with this
		// byte length.
		assertEquals(8044, screen.getContentResolver().openInputStream(Uri.parse(sound)).readAllBytes().length);

		// An asset that does not exist makes the same service report ERROR as its last broadcast.
		intent.putExtra("com.mivorio.dev449259.app409722.SetRingtoneService.AUDIO_ITEM", new AudioItem("none.mp3", TrackType.ASSET, "None", "", null, null, null, 0));
		service.onHandleIntent(intent);
		sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.mivorio.dev449259.app409722.SetRingtoneService.ERROR", sent.get(sent.size() - 1).getAction());
	}
}
