package com.mivorio.dev449259.app409722;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its URI (a URL, an asset name inside the playlist's audio folder, or a file
 * path), its kind, and the texts a feed or the resource arrays give it. Duration is in seconds.
 */
public class AudioItem implements Parcelable {
	private static final AudioItem EMPTY = new AudioItem("", TrackType.ASSET, "", "", null, null, null, 0);

	private final String uri;
	private final TrackType type;
	private final String title;
	private final String description;
	private final String date;
	private final String album;
	private final String artist;
	private final int duration;

	AudioItem(String uri, TrackType type, String title, String description, String date, String album, String artist, int duration) {
		this.uri = uri != null ? uri : "";
		this.type = type;
		this.title = title;
		this.description = description;
		this.date = date;
		this.album = album;
		this.artist = artist;
		this.duration = duration;
	}

	static AudioItem empty() {
		return EMPTY;
	}

	String getUri() { return uri; }
	TrackType getType() { return type; }
	String getTitle() { return title; }
	String getDescription() { return description; }
	String getDate() { return date; }
	String getAlbum() { return album; }
	String getArtist() { return artist; }
	int getDuration() { return duration; }

	boolean hasMedia() {
		return uri.length() > 0;
	}

	boolean isRemote() {
		return type == TrackType.REMOTE || type == TrackType.STREAM;
	}

	boolean isAsset() {
		return type == TrackType.ASSET;
	}

	boolean isLocalFile() {
		return type == TrackType.FILE;
	}

	/** A remote file that the cache may download. */
	boolean isDownloadable() {
		return type == TrackType.REMOTE;
	}

	/** A live stream is never downloaded. */
	boolean isStreamOnly() {
		return type.isLiveStream();
	}

	/** Played straight from the network, never from the cache. */
	boolean isRemoteOnly() {
		return isRemote() && !isDownloadable();
	}

	/** Local media is played where it lies; there is nothing to download. */
	boolean isLocked() {
		return type.isLocal();
	}

	/** The same track: items are known by their URI. */
	boolean isSameItem(AudioItem other) {
		return other != null && uri.equals(other.uri);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(type.name());
		out.writeString(title);
		out.writeString(description);
		out.writeString(date);
		out.writeString(album);
		out.writeString(artist);
		out.writeInt(duration);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in.readString(), TrackType.valueOf(in.readString()), in.readString(), in.readString(),
			                in.readString(), in.readString(), in.readString(), in.readInt());
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
