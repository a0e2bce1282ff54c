// Stand-in for Google Play services Maps' MarkerOptions (play-services-maps, not served in a form
// that fits). Keeps the shrunk names its callers use: a(String) sets the title, b(String) the
// snippet.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** Sets the title shown in the marker's info window. */
    public MarkerOptions a(String title) {
        this.title = title;
        return this;
    }

    /** Sets the snippet shown under the title. */
    public MarkerOptions b(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
