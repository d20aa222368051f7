/*
 * Holds one MediaStore artist's id and name, fixed at construction.
 */
package dev.pridalix.djworld.models;

public class MyArtist {

    private long id;
    private String artist;

    public MyArtist(long id, String artist) {
        this.id = id;
        this.artist = artist;
    }

    public long getId() {
        return id;
    }

    public String getArtist() {
        return artist;
    }
}
