/*
 * Part of the phone stand-in: Google Play services count as installed, as on the phones the app
 * is made for. The SMS they would hand over is delivered by Device.sms().
 */
package device;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailabilityLight.class)
public class PlayServices {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return 0;
    }
}
