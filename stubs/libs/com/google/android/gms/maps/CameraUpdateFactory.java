// Stand-in for Google Play services Maps' CameraUpdateFactory (play-services-maps, not served in a
// form that fits). Keeps the shrunk name its callers use: a(float) is a zoom to that level.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, null);
    }

    /** Zooms to the given level. */
    public static CameraUpdate a(float zoom) {
        return new CameraUpdate(null, zoom);
    }
}
