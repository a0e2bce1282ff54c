// Stand-in for Google Play services Maps' Marker (play-services-maps, not served in a form that
// fits). Keeps the shrunk names its callers use: a() is the id, a(String) sets the snippet, b() is
// the title, c() the snippet, d() shows the info window. Nothing is drawn.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String id;
    private final LatLng position;
    private final String title;
    private String snippet;
    private boolean infoWindowShown;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
    }

    /** The marker's id, unique on its map. */
    public String a() {
        return id;
    }

    /** Sets the snippet. */
    public void a(String snippet) {
        this.snippet = snippet;
    }

    /** The title. */
    public String b() {
        return title;
    }

    /** The snippet. */
    public String c() {
        return snippet;
    }

    /** Shows the info window; with no map drawn, it is only marked as shown. */
    public void d() {
        infoWindowShown = true;
    }
}
