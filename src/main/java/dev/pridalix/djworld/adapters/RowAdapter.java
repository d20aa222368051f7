/*
 * Subclasses supply name and, optionally, detail, and getView puts them into the two text lines of
 * the platform's two-line list row.
 */
package dev.pridalix.djworld.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row with a name and, where the item has one, a detail; shared by the library's adapters.
 */
abstract class RowAdapter<T> extends ArrayAdapter<T> {

    RowAdapter(Context context, ArrayList<T> items) {
        super(context, android.R.layout.simple_list_item_2, items);
    }

    abstract String name(T item);

    /**
     * Default for items with no second line; a null text leaves that line blank.
     */
    String detail(T item) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only a new row is inflated. Both texts are set
        // every time, so no old text remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        T item = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(name(item));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(detail(item));
        return convertView;
    }
}
