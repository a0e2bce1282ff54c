// Stand-in for Google Play services Maps' UiSettings (play-services-maps, not served in a form that
// fits). Keeps the shrunk name its callers use: a(boolean) turns the zoom controls on or off.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled;

    /** Turns the zoom controls on or off. */
    public void a(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
