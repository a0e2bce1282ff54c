// Stand-in for Google Play services Maps' LatLng (com.google.android.gms:play-services-maps, not
// served in a form that fits): a latitude/longitude pair in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
