// Stand-in for Google Play services Maps' OnMapReadyCallback (play-services-maps, not served in a
// form that fits).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
