// Stand-in for Google Play services Maps' Marker (play-services-maps, not served in a form that
// fits). Keeps the shrunk names its callers use: a() is the id, a(String) sets the snippet, b() is
// the title, c() the snippet, d() shows the info window. Its map is told of each change and draws
// it again.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final String id;
    private final LatLng position;
    private final String title;
    private String snippet;
    private boolean infoWindowShown;
    private final Consumer<Marker> changed;

    public Marker(String id, MarkerOptions options, Consumer<Marker> changed) {
        this.id = id;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.changed = changed;
    }

    /** The marker's id, unique on its map. */
    public String a() {
        return id;
    }

    /** Sets the snippet. */
    public void a(String snippet) {
        this.snippet = snippet;
        changed.accept(this);
    }

    /** The title. */
    public String b() {
        return title;
    }

    /** The snippet. */
    public String c() {
        return snippet;
    }

    /** Shows the info window (the map shows one at a time). */
    public void d() {
        infoWindowShown = true;
        changed.accept(this);
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** Closes the info window. */
    public void hideInfoWindow() {
        infoWindowShown = false;
    }
}
