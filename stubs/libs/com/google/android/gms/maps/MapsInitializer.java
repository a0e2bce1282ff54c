// Stand-in for Google Play services Maps' MapsInitializer (play-services-maps, not served in a
// form that fits). With no map renderer there is nothing to set up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
