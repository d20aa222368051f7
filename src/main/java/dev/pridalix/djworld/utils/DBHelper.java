/*
 * Wraps one SQLiteDatabase, dj_world.db, which holds the tracks table. doCreateDB must run before
 * any other method, since they all use the open database. Returned cursors are the caller's to
 * close, and inserts do no duplicate check of their own.
 */
package dev.pridalix.djworld.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The play queue. queryTracksAll returns the columns in the order MediaPlayerService reads them:
 * row id, track id, title, path, time, artist, cover art.
 */
public class DBHelper {

    private SQLiteDatabase db;

    /** Opens the database; a helper shared by the launcher and the service keeps the one it has. */
    public void doCreateDB(Context context) {
        if (db == null) {
            db = context.openOrCreateDatabase("dj_world.db", Context.MODE_PRIVATE, null);
        }
    }

    public void doCreateTableTracks() {
        // IF NOT EXISTS lets both the launcher and the library call this on every start.
        db.execSQL("CREATE TABLE IF NOT EXISTS tracks (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_tracks INTEGER, "
                + "title TEXT, path TEXT, time INTEGER, artist TEXT, cover_art TEXT, album TEXT)");
    }

    public Cursor queryTracksAll() {
        // Ordering by the autoincrement _id gives insertion order, which is how queue positions
        // are numbered.
        return db.rawQuery("SELECT _id, id_tracks, title, path, time, artist, cover_art, album FROM tracks ORDER BY _id", null);
    }

    public Cursor queryTracksId(String id) {
        // The id is bound as a parameter, so callers pass the MediaStore id as text.
        return db.rawQuery("SELECT _id FROM tracks WHERE id_tracks = ?", new String[]{id});
    }

    public void doInsertTracks(long id, String title, String path, long time, String artist, String album, String coverArt) {
        ContentValues values = new ContentValues();
        values.put("id_tracks", id);
        values.put("title", title);
        values.put("path", path);
        values.put("time", time);
        values.put("artist", artist);
        values.put("album", album);
        values.put("cover_art", coverArt);
        db.insert("tracks", null, values);
    }
}
