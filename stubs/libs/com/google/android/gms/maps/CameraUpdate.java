// Stand-in for Google Play services Maps' CameraUpdate (play-services-maps, not served in a form
// that fits): a camera move to a target, or to a zoom level, as CameraUpdateFactory builds it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
