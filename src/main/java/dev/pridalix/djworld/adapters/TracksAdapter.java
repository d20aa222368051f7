/*
 * Track rows: title on the first line and artist on the second; used by the queue and the details
 * lists.
 */
package dev.pridalix.djworld.adapters;

import android.content.Context;

import dev.pridalix.djworld.models.MyTracks;

import java.util.ArrayList;

public class TracksAdapter extends RowAdapter<MyTracks> {

    public TracksAdapter(Context context, ArrayList<MyTracks> items) {
        super(context, items);
    }

    @Override
    String name(MyTracks item) {
        return item.getTitle();
    }

    @Override
    String detail(MyTracks item) {
        return item.getArtist();
    }
}
