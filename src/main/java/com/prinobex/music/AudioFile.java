/*
 * Holds one MediaStore audio track's fields and derives its content uri from id and its album art
 * uri from albumId. Equality and hashing both go through getUri, so they depend on id alone.
 * formatDuration turns milliseconds into minutes and seconds for display.
 */
package com.prinobex.music;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Locale;

/** A track of the MediaStore; two files are equal when their uris are
 */
public class AudioFile {

	private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

	private final long id;
	private final String artist;
	private final String album;
	private final long albumId;
	private final int track;
	private final String title;
	// Milliseconds
	private final long duration;

	public AudioFile(long id, String artist, String album, long albumId, int track, String title, long duration) {
		this.id = id;
		this.artist = artist;
		this.album = album;
		this.albumId = albumId;
		this.track = track;
		this.title = title;
		this.duration = duration;
	}

	public Uri getUri() {
		// Only id goes into the uri, so equals and hashCode ignore every other field.
		return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
	}

	/** The album art of the album the track is on */
	public Uri getImageUri() {
		// The uri is formed from albumId whether or not the album has art.
		return ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getTitle() {
		return title;
	}

	public long getDuration() {
		return duration;
	}

	/** Milliseconds as mm:ss */
	public static String formatDuration(int ms) {
		// Integer division drops the rest: 125999 ms gives 125 s and "02:05". Minutes are not
		// capped, so an hour gives "60:00".
		int seconds = ms / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	@Override
	public String toString() {
		return artist + " - " + title;
	}

	@Override
	public boolean equals(Object o) {
		// Two files with the same id but different titles are equal; hashCode uses the same uri,
		// so the two stay consistent.
		return o instanceof AudioFile && ((AudioFile) o).getUri().equals(getUri());
	}

	@Override
	public int hashCode() {
		return getUri().hashCode();
	}
}
