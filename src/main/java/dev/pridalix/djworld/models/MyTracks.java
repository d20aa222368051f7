/*
 * Mutable holder for one song, filled either from a MediaStore row or from a queue table row.
 */
package dev.pridalix.djworld.models;

public class MyTracks {

    /**
     * The MediaStore audio id; the queue table stores it as id_tracks and uses it to find a track
     * again.
     */
    private long id;
    private String title;
    private String pathSong;
    /**
     * Filled from the MediaStore duration column.
     */
    private long time;
    private String artist;
    private String album;
    /**
     * An album-art content URI string built from the album id.
     */
    private String coverArt;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPathSong() {
        return pathSong;
    }

    public void setPathSong(String pathSong) {
        this.pathSong = pathSong;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getCoverArt() {
        return coverArt;
    }

    public void setCoverArt(String coverArt) {
        this.coverArt = coverArt;
    }
}
