/*
 * Artist rows showing only the artist name; the detail line stays blank through RowAdapter's
 * default.
 */
package dev.pridalix.djworld.adapters;

import android.content.Context;

import dev.pridalix.djworld.models.MyArtist;

import java.util.ArrayList;

public class ArtistsAdapter extends RowAdapter<MyArtist> {

    public ArtistsAdapter(Context context, ArrayList<MyArtist> items) {
        super(context, items);
    }

    @Override
    String name(MyArtist item) {
        return item.getArtist();
    }
}
