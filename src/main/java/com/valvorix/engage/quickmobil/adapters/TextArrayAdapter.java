/*
 * Shows a String array in an AdapterView, one row per item, using the given layout.
 */
package com.valvorix.engage.quickmobil.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;

public class TextArrayAdapter extends ArrayAdapter<String> {
    private Context context;
    private String[] items;
    int layoutResId;

    public TextArrayAdapter(Context context, int layoutResId, String[] items) {
        super(context, layoutResId, items);
        this.context = context;
        this.layoutResId = layoutResId;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Each call inflates a fresh row without a parent and fills its txt_v view from items, so
        // the layout must contain a TextView with that id. convertView is not reused.
        View row = mInflater.inflate(layoutResId, null, false);
        TextView textView = (TextView) row.findViewById(R.id.txt_v);
        textView.setText(items[position]);
        return row;
    }
}
