/*
 * Serves a settable list of song rows for the external audio URI, letting tests control which
 * music the player finds on the phone. install replaces the static list and registers the provider
 * under the media authority. query then builds each row in the order of the requested projection,
 * matching each column by its position in COLUMNS.
 */
package com.jieli.audio.media_player;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The phone's audio table for tests: the songs given to install, in the columns a query asks for. */
public class FakeMediaStore extends ContentProvider {
    /** The values of a song row, in this order. */
    public static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.DURATION};
    /** Songs A, B, C with ids 1..3, one second each. */
    public static final Object[][] ABC = {{1L, "A", "x", "x", 1L, 1, 1000L}, {2L, "B", "x", "x", 1L, 2, 1000L},
            {3L, "C", "x", "x", 1L, 3, 1000L}};
    /**
     * Static, so install and the provider instance Robolectric creates share it; install clears it
     * first, so rows never pile up across calls.
     */
    private static final List<Object[]> songs = new ArrayList<>();

    public static void install(Object[]... rows) {
        songs.clear();
        songs.addAll(Arrays.asList(rows));
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
        // A null projection returns every column in COLUMNS order.
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        // Any other URI, such as the internal audio table, yields an empty cursor with the
        // requested columns.
        for (Object[] song : uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) ? songs : new ArrayList<Object[]>()) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // Columns missing from COLUMNS come back null; a projection {TITLE, DATA} gives
                // {"B", null} for song B.
                int column = Arrays.asList(COLUMNS).indexOf(columns[i]);
                row[i] = column >= 0 ? song[column] : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
