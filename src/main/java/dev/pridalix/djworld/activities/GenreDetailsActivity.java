/*
 * Lists one genre's songs, titled from the name_genre extra, loaded by the id_genre extra, and
 * returns a pick under result code 211.
 */
package dev.pridalix.djworld.activities;

import dev.pridalix.djworld.models.MyTracks;
import dev.pridalix.djworld.utils.MediaStoreHelper;

import java.util.ArrayList;

public class GenreDetailsActivity extends DetailsActivity {

    public GenreDetailsActivity() {
        super("name_genre", 211);
    }

    @Override
    ArrayList<MyTracks> loadTracks(MediaStoreHelper mediaStoreHelper) {
        return mediaStoreHelper.getSongListOfGenre(this, getIntent().getLongExtra("id_genre", 0));
    }
}
