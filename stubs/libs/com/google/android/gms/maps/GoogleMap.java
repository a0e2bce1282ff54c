// Stand-in for Google Play services Maps' GoogleMap (play-services-maps, not served in a form that
// fits). It draws no map: it keeps the markers, the camera (target and zoom), the info window
// adapter and the info window click listener it is given. Keeps the shrunk names its callers use:
// a() is the UI settings, a(CameraUpdate) moves and b(CameraUpdate) animates the camera,
// a(InfoWindowAdapter) and a(b) set the info window adapter and click listener.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    /** Builds the views of a marker's info window: a(marker) the whole window, b(marker) its contents. */
    public interface InfoWindowAdapter {
        View a(Marker marker);

        View b(Marker marker);
    }

    /** Called when a marker's info window is tapped. */
    public interface b {
        void a(Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget;
    private float cameraZoom;
    private InfoWindowAdapter infoWindowAdapter;
    private b infoWindowClickListener;

    GoogleMap() {
    }

    /** The map's UI settings. */
    public UiSettings a() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + markers.size(), options);
        markers.add(marker);
        return marker;
    }

    /** Moves the camera. */
    public void a(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (update.zoom != null) {
            cameraZoom = update.zoom;
        }
    }

    /** Animates the camera; with no map drawn, it ends where a move would. */
    public void b(CameraUpdate update) {
        a(update);
    }

    /** Sets the adapter that builds info windows. */
    public void a(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Sets the listener for taps on an info window. */
    public void a(b listener) {
        infoWindowClickListener = listener;
    }
}
