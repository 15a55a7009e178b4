/*
 * Adapts a list of Item objects to a list view by handing each row's view type and view to the
 * item itself, with one inflater shared by every row. The type count comes from RowType, so each
 * item's getViewType must return a value from 0 up to that count minus one.
 */
package com.op5.op5monitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class CustomAdapter extends ArrayAdapter<Item> {

    public enum RowType {
        LIST_ITEM
    }

    private final LayoutInflater inflater;

    public CustomAdapter(Context context, List<Item> items) {
        super(context, 0, items);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        // With RowType holding only LIST_ITEM, this is 1, so every row can reuse any other row's
        // view.
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(inflater, convertView);
    }
}
