/*
 * A song record whose public fields Gson fills from JSON or writes to JSON, each field bound to
 * the key named in its SerializedName annotation.
 */
package dev.pridalix.djworld.models;

import com.google.gson.annotations.SerializedName;

public class MySong {

    @SerializedName("album")
    public String album;

    @SerializedName("album_id")
    public long album_id;

    @SerializedName("artist")
    public String artist;

    @SerializedName("artist_id")
    public long artist_id;

    @SerializedName("coverArt")
    public String coverArt;

    /**
     * The duration is kept as text, while time is a number; they map to separate JSON keys, and
     * nothing here relates one to the other.
     */
    @SerializedName("duration")
    public String duration;

    @SerializedName("id")
    public long id;

    @SerializedName("name")
    public String name;

    @SerializedName("pathSong")
    public String pathSong;

    @SerializedName("time")
    public long time;

}
