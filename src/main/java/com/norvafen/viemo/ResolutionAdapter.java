/*
 * Lists VideoItems in a one-line row layout and sets each row's text to the item's URL, in place
 * of the text the base adapter would give.
 */
package com.norvafen.viemo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the resolution picker: one per video, showing its URL
 */
public class ResolutionAdapter extends ArrayAdapter<VideoItem> {

    public ResolutionAdapter(Context context, List<VideoItem> videoItems) {
        super(context, android.R.layout.simple_list_item_1, videoItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses simple_list_item_1, whose root view is a TextView,
        // so this cast holds.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getUrl());
        return row;
    }
}
