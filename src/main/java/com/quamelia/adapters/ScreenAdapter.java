/*
 * Backs the menu lists: each row is the platform's one-line list item, with its text replaced by
 * the element's title and its color taken from list_view_text_color.
 */
package com.quamelia.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quamelia.R;
import com.quamelia.entity.ScreenElement;

import java.util.List;

/** Lists a screen's elements by title. */
public class ScreenAdapter extends ArrayAdapter<ScreenElement> {

    public ScreenAdapter(Context context, List<ScreenElement> elements) {
        super(context, android.R.layout.simple_list_item_1, elements);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class inflates or reuses the row and sets it to the item's toString;
        // simple_list_item_1 is a TextView, so the cast holds, and the next line overwrites the
        // text.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getTitle());
        row.setTextColor(getContext().getResources().getColor(R.color.list_view_text_color));
        return row;
    }
}
