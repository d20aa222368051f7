/*
 * Genre rows showing only the genre name; the detail line stays blank through RowAdapter's
 * default.
 */
package dev.pridalix.djworld.adapters;

import android.content.Context;

import dev.pridalix.djworld.models.MyGenres;

import java.util.ArrayList;

public class GenresAdapter extends RowAdapter<MyGenres> {

    public GenresAdapter(Context context, ArrayList<MyGenres> items) {
        super(context, items);
    }

    @Override
    String name(MyGenres item) {
        return item.getName();
    }
}
