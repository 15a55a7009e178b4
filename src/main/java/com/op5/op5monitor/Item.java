package com.op5.op5monitor;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Contract for list rows: a view-type id and a view that may reuse convertView.
 */
public interface Item {
    public int getViewType();
    public View getView(LayoutInflater inflater, View convertView);
}
