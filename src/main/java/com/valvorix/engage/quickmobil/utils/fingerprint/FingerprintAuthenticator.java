package com.valvorix.engage.quickmobil.utils.fingerprint;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.v4.app.ActivityCompat;

/**
 * Authenticates using the device's fingerprint scanner. All user interactions
 * are implemented by the caller of this class.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthenticator {
    private Context context;
    public FingerprintAuthenticator(Context context)
    {
        this.context = context;
    }

    /**
     * Starts an asynchronous fingerprint scan. Does nothing unless
     * permission android.permission.USE_FINGERPRINT is granted.
     *
     * @param fingerprintManager the fingerprint manager object
     * @param cryptoObject a key initialized for use with the scan
     * @param cancellationSignal used to cancel the scan
     * @param callback receives the scan result
     */
    public void authenticate(FingerprintManager fingerprintManager,
                             FingerprintManager.CryptoObject cryptoObject,
                             CancellationSignal cancellationSignal,
                             FingerprintManager.AuthenticationCallback callback)
    {
        // Without permission this returns silently, and the callback never fires. Callers must not
        // wait for a result in that case.
        if(ActivityCompat.checkSelfPermission(context,
                                              Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)
            return;
        // Flags are 0. Passing a null handler delivers the callback results on the main thread.
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0,
                                        callback, null);
    }
}
