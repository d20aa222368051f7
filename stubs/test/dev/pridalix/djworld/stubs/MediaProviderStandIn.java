/*
 * Stand-in for Android's media database (MediaStore's provider, authority "media"), which belongs
 * to the device and is missing under Robolectric; for the start and the tests. Songs are inserted
 * into SQLite; albums, artists and genre members are derived from them. Queries honour the
 * projection, selection, arguments and sort order they are given.
 */
package dev.pridalix.djworld.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class MediaProviderStandIn extends ContentProvider {

    private static final String[] TABLES = {"audio", "albums", "artists", "genres", "members"};
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URIS.addURI("media", "external/audio/media", 0);
        URIS.addURI("media", "external/audio/albums", 1);
        URIS.addURI("media", "external/audio/artists", 2);
        URIS.addURI("media", "external/audio/genres", 3);
        URIS.addURI("media", "external/audio/genres/#/members", 4);
    }

    private SQLiteDatabase db;

    /** Registers the stand-in and inserts the songs of a CSV file whose header names the columns. */
    public static void registerWithSongs(String csv) throws IOException {
        Robolectric.setupContentProvider(MediaProviderStandIn.class, "media");
        List<String> lines = Files.readAllLines(Paths.get(csv));
        String[] columns = lines.get(0).split(",");
        for (String line : lines.subList(1, lines.size())) {
            String[] cells = line.split(",");
            ContentValues values = new ContentValues();
            for (int i = 0; i < columns.length; i++) {
                values.put(columns[i], cells[i]);
            }
            insertPlayable(values);
        }
    }

    /** Inserts one song and makes its path playable for Robolectric's MediaPlayer. */
    public static void insertPlayable(ContentValues song) {
        Context context = RuntimeEnvironment.getApplication();
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAsString("_data")),
                new ShadowMediaPlayer.MediaInfo(song.getAsInteger("duration"), 0));
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, _data TEXT, _display_name TEXT,"
                + " duration INTEGER, artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, genre TEXT,"
                + " genre_id INTEGER, year INTEGER, date_added INTEGER, is_music INTEGER DEFAULT 1)");
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist, MIN(year) AS minyear,"
                + " COUNT(*) AS numsongs FROM audio GROUP BY album_id");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, COUNT(DISTINCT album_id) AS number_of_albums,"
                + " COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id");
        db.execSQL("CREATE VIEW genres AS SELECT genre_id AS _id, genre AS name FROM audio WHERE genre IS NOT NULL GROUP BY genre_id");
        db.execSQL("CREATE VIEW members AS SELECT *, _id AS audio_id FROM audio");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int table = URIS.match(uri);
        if (table == 4) {
            selection = "genre_id = ?" + (selection == null ? "" : " AND (" + selection + ")");
            String[] args = {uri.getPathSegments().get(3)};
            selectionArgs = selectionArgs == null ? args : DatabaseUtils.appendSelectionArgs(args, selectionArgs);
        }
        return db.query(TABLES[table], projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues song = new ContentValues(values);
        String data = song.getAsString("_data");
        song.put("_display_name", data.substring(data.lastIndexOf('/') + 1));
        for (String column : new String[]{"album", "artist", "genre"}) {
            if (song.getAsString(column) != null) {
                song.put(column + "_id", idOf(column, song.getAsString(column)));
            }
        }
        return ContentUris.withAppendedId(uri, db.insert("audio", null, song));
    }

    /** The id that earlier songs with this album, artist or genre have, else a new one. */
    private long idOf(String column, String value) {
        return DatabaseUtils.longForQuery(db, "SELECT IFNULL((SELECT " + column + "_id FROM audio WHERE " + column
                + " = ?), (SELECT IFNULL(MAX(" + column + "_id), 0) + 1 FROM audio))", new String[]{value});
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub; Android's media provider answers with a MIME type for its
        // media URIs.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports zero rows in this stub, while Android's media provider
        // removes the matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports zero rows in this stub, while Android's media provider
        // updates the matching rows.
        return 0;
    }
}
