package com.op5.op5monitor;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * List row carrying a display name and a number. It reports the adapter's LIST_ITEM row type and
 * shows the name in a js_menu_item layout that is either freshly inflated or recycled.
 */
public class JsMenuItem implements Item {

    private final String name;
    private final int nr;

    public JsMenuItem(String name, int nr) {
        this.name = name;
        this.nr = nr;
    }

    @Override
    public int getViewType() {
        return CustomAdapter.RowType.LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.js_menu_item, null);
        } else {
            // A recycled view is used as-is, so it must already contain list_content1 for the
            // lookup below to succeed.
            view = convertView;
        }

        TextView text1 = view.findViewById(R.id.list_content1);
        text1.setText(name);

        return view;
    }

    public String getName() {
        return name;
    }
    
    public int getNr() {
        return nr;
    }
}
