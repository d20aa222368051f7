/*
 * Lists one album's songs, titled from the name_album extra, loaded by the id_album extra, and
 * returns a pick under result code 191.
 */
package dev.pridalix.djworld.activities;

import dev.pridalix.djworld.models.MyTracks;
import dev.pridalix.djworld.utils.MediaStoreHelper;

import java.util.ArrayList;

public class AlbumDetailsActivity extends DetailsActivity {

    public AlbumDetailsActivity() {
        super("name_album", 191);
    }

    @Override
    ArrayList<MyTracks> loadTracks(MediaStoreHelper mediaStoreHelper) {
        return mediaStoreHelper.getSongListOfAlbum(this, getIntent().getLongExtra("id_album", 0));
    }
}
