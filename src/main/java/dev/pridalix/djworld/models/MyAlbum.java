/*
 * Holds one MediaStore album: its id, name, artist and an album-art URI string built from that id,
 * all fixed at construction.
 */
package dev.pridalix.djworld.models;

public class MyAlbum {

    private long id;
    private String albumName;
    private String artist;
    private String albumImg;

    public MyAlbum(long id, String albumName, String artist, String albumImg) {
        this.id = id;
        this.albumName = albumName;
        this.artist = artist;
        this.albumImg = albumImg;
    }

    public long getId() {
        return id;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbumImg() {
        return albumImg;
    }
}
