/*
 * Supplies marker info-window views for GoogleMap. Method a inflates a custom layout and fills its
 * title and subtitle from two marker accessors, and method b returns null.
 */
package com.valvorix.engage.quickmobil.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.valvorix.engage.quickmobil.R;

import java.util.HashMap;
import java.util.Map;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {


    private Map<String, String> infoMap = new HashMap<>();

    Context context;
    LayoutInflater inflater;


    /**
     * infoMap replaces the empty map the field starts with.
     */
    public MapInfoWindowAdapter(Context context, Map<String, String> infoMap){
        this.context = context;
        this.infoMap = infoMap;
    }

    /**
     * Inflates a fresh view with no parent on every call, so nothing is reused from one marker to
     * the next.
     */
    @Override
    public View a(Marker marker){

        final View infoWindow;


        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infoWindow = inflater.inflate(R.layout.echo_info_window, null);

        TextView title = infoWindow.findViewById(R.id.info_window_title);
        TextView subtitle = infoWindow.findViewById(R.id.info_window_subtitle);

        title.setText(marker.b());
        subtitle.setText(marker.c());

        return infoWindow;
    }

    @Override
    public View b(Marker marker) {
        return null;
    }
}
