/*
 * Forwards a tap on an AdapterView row to an IndexCallback as that row's position.
 */
package com.valvorix.engage.quickmobil.adapters;

import android.view.View;
import android.widget.AdapterView;

import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

public class ItemClickHandler implements AdapterView.OnItemClickListener {
    public static final String TAG = "k";
    private IndexCallback listener;

    public ItemClickHandler(IndexCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is looked up from the tapped view through the parent rather than taken from
        // the position argument.
        listener.onIndex(parent.getPositionForView(view));
    }
}
