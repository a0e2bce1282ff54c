// Stand-in for Google Play services Maps' GoogleMap (play-services-maps, not served in a form that
// fits). It draws no map tiles: it keeps the camera (target and zoom), and shows its markers (a tap
// on one opens its info window) and the one open info window, built by the info window adapter
// when there is one; a tap on the info window goes to the info window click listener. Keeps the
// shrunk names its callers use: a() is the UI settings, a(CameraUpdate) moves and b(CameraUpdate)
// animates the camera, a(InfoWindowAdapter) and a(b) set the info window adapter and click listener.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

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
    private ViewGroup view;

    GoogleMap() {
    }

    /** The view the map shows in (its fragment's). */
    void showIn(ViewGroup view) {
        this.view = view;
        draw();
    }

    /** A marker's info window opened (closing the one open before) or its snippet changed. */
    private void changed(Marker marker) {
        if (marker.isInfoWindowShown()) {
            for (Marker other : markers) {
                if (other != marker) {
                    other.hideInfoWindow();
                }
            }
        }
        draw();
    }

    private void draw() {
        if (view == null) {
            return;
        }
        view.removeAllViews();
        LinearLayout column = new LinearLayout(view.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        for (final Marker marker : markers) {
            TextView pin = new TextView(view.getContext());
            pin.setText(marker.b());
            pin.setOnClickListener(v -> marker.d());
            column.addView(pin);
            if (marker.isInfoWindowShown()) {
                View window = infoWindowAdapter == null ? null : infoWindowAdapter.a(marker);
                if (window == null && infoWindowAdapter != null) {
                    window = infoWindowAdapter.b(marker);
                }
                if (window == null) {
                    TextView text = new TextView(view.getContext());
                    text.setText(marker.b() + "\n" + marker.c());
                    window = text;
                }
                FrameLayout frame = new FrameLayout(view.getContext());
                frame.addView(window);
                frame.setOnClickListener(v -> {
                    if (infoWindowClickListener != null) {
                        infoWindowClickListener.a(marker);
                    }
                });
                column.addView(frame);
            }
        }
        view.addView(column);
    }

    /** The map's UI settings. */
    public UiSettings a() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + markers.size(), options, this::changed);
        markers.add(marker);
        draw();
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
        draw();
    }

    /** Sets the listener for taps on an info window. */
    public void a(b listener) {
        infoWindowClickListener = listener;
    }
}
