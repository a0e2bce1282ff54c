/*
 * Receives refresh callbacks from FirebaseInstanceIdService and reads the string from
 * FirebaseInstanceId.a().d(). When that string is not null, it passes it to the DeviceInfo
 * singleton and saves it as the "notificationId" preference.
 */
package com.valvorix.engage.quickmobil.notification;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.DeviceInfo;

public class FCMTokenReceiverService extends FirebaseInstanceIdService {

    private static final String TAG = FCMTokenReceiverService.class.getSimpleName();

    // Called by the library when the instance id token changes
    @Override
    public void a() {
        String token = FirebaseInstanceId.a().d();
        Log.d(TAG, "Refreshed token received");

        // A null value skips both writes, so nothing stored earlier is replaced here.
        if (token != null){
            DeviceInfo.getInstance().setNotificationId(token);
            CommonUtils.savePreference(this, "notificationId", token);
        }
    }
}
