package com.mivorio.dev449259.app409722;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The tracks of one podcast or screen with a cursor on the current one, its playback state and modes.
 * PlaylistExpander builds playlists and PlaylistCache saves and restores them. The id is the path
 * given to the builder, whose folder part names the audio folder and the owning screen.
 */
public class Playlist {
	private static final Random random = new Random();
	private static int instances;

	final String id;
	String title;
	String description;
	String imageUrl;
	String author;
	String link;
	String ownerClassName;
	/** When the tracks were built; kept by PlaylistCache, so that a re-saved playlist keeps its age. */
	long timestamp = System.currentTimeMillis();
	final List<AudioItem> items;

	private int currentIndex;
	private PlaybackState state = PlaybackState.Stopped;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlaybackMode playbackMode = PlaybackMode.SEQUENTIAL;

	Playlist(String id, String title, List<AudioItem> items) {
		this.id = id;
		this.title = title;
		this.items = new ArrayList<AudioItem>(items);
		this.currentIndex = this.items.isEmpty() ? -1 : 0;
		instances++;
	}

	/**
	 * True when an entry of the track-type array is a feed, which must be fetched and expanded.
	 */
	static boolean isExpandable(Context context, int typesRes, int filesRes) {
		Resources r = context.getResources();
		String[] types = r.getStringArray(typesRes);
		String[] files = r.getStringArray(filesRes);
		for (int i = 0; i < types.length; i++) {
			if (TrackType.parse(types[i], i < files.length ? files[i] : null).isFeed()) return true;
		}
		return false;
	}

	static void checkInstances() {
		Log.d("Playlist", instances + " playlists made");
	}

	String getId() { return id; }
	String getTitle() { return title; }
	String getDescription() { return description; }
	String getImageUrl() { return imageUrl; }
	String getAuthor() { return author; }
	String getLink() { return link; }
	String getOwnerClassName() { return ownerClassName; }

	/** The folder part of the id, e.g. "Podcast10188" for "Podcast10188/podcast_playlist". */
	String getAudioFolder() {
		int slash = id != null ? id.lastIndexOf('/') : -1;
		return slash > 0 ? id.substring(0, slash) : "";
	}

	String getOwnerName() {
		return getAudioFolder();
	}

	int getItemCount() {
		return items.size();
	}

	boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	String getItemUri(int index) {
		return isValidIndex(index) ? items.get(index).getUri() : null;
	}

	int getCurrentIndex() {
		return currentIndex;
	}

	void setCurrentIndex(int index) {
		if (index == -1 || isValidIndex(index)) currentIndex = index;
	}

	boolean isCurrentIndex(int index) {
		return index != -1 && index == currentIndex;
	}

	AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	int indexOfItem(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isSameItem(item)) return i;
		}
		return -1;
	}

	int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getUri().equals(uri)) return i;
		}
		return -1;
	}

	boolean containsFile(String uri) {
		return indexOfUri(uri) != -1;
	}

	/** The same playlist, perhaps another instance of it. */
	boolean isSamePlaylist(Playlist other) {
		return other != null && id != null && id.equals(other.id);
	}

	/** The same playlist with the same tracks in the same order. */
	boolean matches(Playlist other) {
		if (!isSamePlaylist(other) || other.items.size() != items.size()) return false;
		for (int i = 0; i < items.size(); i++) {
			if (!items.get(i).isSameItem(other.items.get(i))) return false;
		}
		return true;
	}

	PlaybackState getState() { return state; }
	void setState(PlaybackState state) { this.state = state; }
	RepeatMode getRepeatMode() { return repeatMode; }
	void setRepeatMode(RepeatMode repeatMode) { this.repeatMode = repeatMode; }
	PlaybackMode getPlaybackMode() { return playbackMode; }
	void setPlaybackMode(PlaybackMode playbackMode) { this.playbackMode = playbackMode; }

	/**
	 * Moves to the track after the current one; shuffle picks another track at random. Past the end it
	 * wraps only when repeating all, else it stays and returns false.
	 */
	boolean moveNext(TrackChangeReason reason) {
		int count = items.size();
		if (count == 0) return false;
		int next;
		if (playbackMode == PlaybackMode.SHUFFLE && count > 1) {
			next = currentIndex == -1 ? random.nextInt(count) : random.nextInt(count - 1);
			if (currentIndex != -1 && next >= currentIndex) next++;
		} else {
			next = currentIndex + 1;
		}
		if (next >= count) {
			if (repeatMode != RepeatMode.ALL_TRACKS) return false;
			next = 0;
		}
		currentIndex = next;
		return true;
	}

	/** Moves to the track before the current one, wrapping to the last only when repeating all. */
	boolean movePrevious() {
		int count = items.size();
		if (count == 0) return false;
		int previous = currentIndex - 1;
		if (previous < 0) {
			if (repeatMode != RepeatMode.ALL_TRACKS) return false;
			previous = count - 1;
		}
		currentIndex = previous;
		return true;
	}
}
