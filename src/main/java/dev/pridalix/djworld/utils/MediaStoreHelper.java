/*
 * Reads songs, albums, artists and genres from MediaStore into model lists. Every public method
 * chooses a content URI, columns, a filter and an SQL sort clause and passes them to query. query
 * walks the cursor and builds one model per row with the given function. Song lists include only
 * rows flagged as music, and every song's cover art is the album-art URI base followed by its
 * album id.
 */
package dev.pridalix.djworld.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.Artists;
import android.provider.MediaStore.Audio.Genres;
import android.provider.MediaStore.Audio.Media;

import dev.pridalix.djworld.models.MyAlbum;
import dev.pridalix.djworld.models.MyArtist;
import dev.pridalix.djworld.models.MyGenres;
import dev.pridalix.djworld.models.MyTracks;

import java.util.ArrayList;
import java.util.function.Function;

public class MediaStoreHelper {

    /**
     * Selection shared by every song query; the album and artist variants append an id condition
     * to it.
     */
    private static final String MUSIC = Media.IS_MUSIC + " != 0";
    /**
     * Album-art URIs are this base plus an album id, so album id 42 gives the base followed by 42.
     */
    private static final String ALBUM_ART = "content://media/external/audio/albumart/";

    public ArrayList<MyTracks> getSongList(Context context) {
        return getSongs(context, Media.TITLE);
    }

    public ArrayList<MyTracks> getSongListSortByZA(Context context) {
        // Sort strings are ORDER BY clauses, and a trailing DESC reverses the column's order, so
        // titles run from Z to A here.
        return getSongs(context, Media.TITLE + " DESC");
    }

    public ArrayList<MyTracks> getSongListSortByYear(Context context) {
        return getSongs(context, Media.YEAR);
    }

    public ArrayList<MyTracks> getSongListSortByDuration(Context context) {
        return getSongs(context, Media.DURATION);
    }

    public ArrayList<MyTracks> getSongListSortByArtist(Context context) {
        return getSongs(context, Media.ARTIST);
    }

    public ArrayList<MyTracks> getSongListSortByAlbum(Context context) {
        return getSongs(context, Media.ALBUM);
    }

    public ArrayList<MyTracks> getSongListSortByDate(Context context) {
        // Newest additions come first.
        return getSongs(context, Media.DATE_ADDED + " DESC");
    }

    public ArrayList<MyTracks> getSongListSortByFile(Context context) {
        return getSongs(context, Media.DISPLAY_NAME);
    }

    public ArrayList<MyTracks> getSongListOfAlbum(Context context, long albumId) {
        // The id is bound to the ? in the selection, and the results are sorted by title.
        return getSongs(context, Media.EXTERNAL_CONTENT_URI, Media._ID, MUSIC + " AND " + Media.ALBUM_ID + " = ?", String.valueOf(albumId));
    }

    public ArrayList<MyTracks> getSongListOfArtist(Context context, long artistId) {
        return getSongs(context, Media.EXTERNAL_CONTENT_URI, Media._ID, MUSIC + " AND " + Media.ARTIST_ID + " = ?", String.valueOf(artistId));
    }

    public ArrayList<MyTracks> getSongListOfGenre(Context context, long genreId) {
        // Genre members come from the genre's own URI, where the song id is in AUDIO_ID rather
        // than _ID. No selection argument is needed because the URI already names the genre.
        return getSongs(context, Genres.Members.getContentUri("external", genreId), Genres.Members.AUDIO_ID, MUSIC, null);
    }

    public ArrayList<MyAlbum> getAlbumsList(Context context) {
        return getAlbums(context, Albums.ALBUM);
    }

    public ArrayList<MyAlbum> getAlbumsListSortByZA(Context context) {
        return getAlbums(context, Albums.ALBUM + " DESC");
    }

    public ArrayList<MyAlbum> getAlbumsListSortByYear(Context context) {
        return getAlbums(context, Albums.FIRST_YEAR);
    }

    public ArrayList<MyAlbum> getAlbumsListSortByArtist(Context context) {
        return getAlbums(context, Albums.ARTIST);
    }

    public ArrayList<MyAlbum> getAlbumsListSortByNumberSong(Context context) {
        // Albums with the most songs come first.
        return getAlbums(context, Albums.NUMBER_OF_SONGS + " DESC");
    }

    public ArrayList<MyArtist> getArtistList(Context context) {
        return getArtists(context, Artists.ARTIST);
    }

    public ArrayList<MyArtist> getArtistListSortByZA(Context context) {
        return getArtists(context, Artists.ARTIST + " DESC");
    }

    public ArrayList<MyArtist> getArtistListSortByNumberAlbum(Context context) {
        return getArtists(context, Artists.NUMBER_OF_ALBUMS + " DESC");
    }

    public ArrayList<MyArtist> getArtistListSortByNumberSong(Context context) {
        return getArtists(context, Artists.NUMBER_OF_TRACKS + " DESC");
    }

    public ArrayList<MyGenres> getGenresList(Context context) {
        // Genres are sorted by name; column 0 is the id and column 1 the name.
        return query(context, Genres.EXTERNAL_CONTENT_URI, new String[]{Genres._ID, Genres.NAME}, null, null, Genres.NAME,
                c -> new MyGenres(c.getLong(0), c.getString(1)));
    }

    private ArrayList<MyTracks> getSongs(Context context, String order) {
        return query(context, Media.EXTERNAL_CONTENT_URI, songColumns(Media._ID), MUSIC, null, order, this::toTrack);
    }

    /** The songs of one album, artist or genre, by title. */
    private ArrayList<MyTracks> getSongs(Context context, Uri uri, String idColumn, String selection, String arg) {
        return query(context, uri, songColumns(idColumn), selection, arg, Media.TITLE, this::toTrack);
    }

    private String[] songColumns(String idColumn) {
        // toTrack reads these columns by index, so this order must match it: id, title, path,
        // duration, artist, album, album id.
        return new String[]{idColumn, Media.TITLE, Media.DATA, Media.DURATION, Media.ARTIST, Media.ALBUM, Media.ALBUM_ID};
    }

    private MyTracks toTrack(Cursor c) {
        MyTracks tracks = new MyTracks();
        tracks.setId(c.getLong(0));
        tracks.setTitle(c.getString(1));
        tracks.setPathSong(c.getString(2));
        tracks.setTime(c.getLong(3));
        tracks.setArtist(c.getString(4));
        tracks.setAlbum(c.getString(5));
        // Stores a URI string, not the art itself, and builds it even when the album has no art.
        tracks.setCoverArt(ALBUM_ART + c.getLong(6));
        return tracks;
    }

    private ArrayList<MyAlbum> getAlbums(Context context, String order) {
        // An album's art URI uses the album's own _id.
        return query(context, Albums.EXTERNAL_CONTENT_URI, new String[]{Albums._ID, Albums.ALBUM, Albums.ARTIST}, null, null, order,
                c -> new MyAlbum(c.getLong(0), c.getString(1), c.getString(2), ALBUM_ART + c.getLong(0)));
    }

    private ArrayList<MyArtist> getArtists(Context context, String order) {
        return query(context, Artists.EXTERNAL_CONTENT_URI, new String[]{Artists._ID, Artists.ARTIST}, null, null, order,
                c -> new MyArtist(c.getLong(0), c.getString(1)));
    }

    private <T> ArrayList<T> query(Context context, Uri uri, String[] projection, String selection, String arg, String order,
                                   Function<Cursor, T> row) {
        ArrayList<T> list = new ArrayList<>();
        // A null arg sends no selection arguments, for selections that have no ?.
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, arg == null ? null : new String[]{arg}, order);
        // A null cursor yields an empty list rather than an error.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The row function reads the cursor at its current row, so it must not move the
                // cursor.
                list.add(row.apply(cursor));
            }
            cursor.close();
        }
        return list;
    }
}
