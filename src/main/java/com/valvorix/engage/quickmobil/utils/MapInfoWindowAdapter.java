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

/**
 * Fills the two text views of echo_info_window from the marker's b() and c() values.
 */
public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {


    private Map<String, String> infoMap = new HashMap<>();

    Context context;
    LayoutInflater inflater;


    public MapInfoWindowAdapter(Context contextA, Map<String, String> infoMapA){
        this.context = contextA;
        this.infoMap = infoMapA;
    }

    /**
     * Inflates a new view on every call, so nothing is reused between markers.
     */
    @Override
    public View a(Marker marker){

        final View dialog;


        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog = inflater.inflate(R.layout.echo_info_window, null);

        TextView title = (TextView) dialog.findViewById(R.id.info_window_title);
        TextView subtitle = (TextView) dialog.findViewById(R.id.info_window_subtitle);

        title.setText(marker.b());
        subtitle.setText(marker.c());

        return dialog;
    }

    @Override
    public View b(Marker marker) {
        return null;
    }
}
