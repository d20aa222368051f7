/*
 * Lists one artist's songs, titled from the name_artist extra, loaded by the id_artist extra, and
 * returns a pick under result code 201.
 */
package dev.pridalix.djworld.activities;

import dev.pridalix.djworld.models.MyTracks;
import dev.pridalix.djworld.utils.MediaStoreHelper;

import java.util.ArrayList;

public class ArtistDetailsActivity extends DetailsActivity {

    public ArtistDetailsActivity() {
        super("name_artist", 201);
    }

    @Override
    ArrayList<MyTracks> loadTracks(MediaStoreHelper mediaStoreHelper) {
        return mediaStoreHelper.getSongListOfArtist(this, getIntent().getLongExtra("id_artist", 0));
    }
}
