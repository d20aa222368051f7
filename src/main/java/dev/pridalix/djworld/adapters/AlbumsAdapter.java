/*
 * Album rows: the album name on the first line and its artist on the second, through RowAdapter.
 */
package dev.pridalix.djworld.adapters;

import android.content.Context;

import dev.pridalix.djworld.models.MyAlbum;

import java.util.ArrayList;

public class AlbumsAdapter extends RowAdapter<MyAlbum> {

    public AlbumsAdapter(Context context, ArrayList<MyAlbum> items) {
        super(context, items);
    }

    @Override
    String name(MyAlbum item) {
        return item.getAlbumName();
    }

    @Override
    String detail(MyAlbum item) {
        return item.getArtist();
    }
}
