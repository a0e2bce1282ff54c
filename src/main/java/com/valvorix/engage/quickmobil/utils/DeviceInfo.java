/*
 * Collects device and app details and formats them for requests: a composite device id built from
 * the Google Services Framework id and the Android ID, the app version name and code, the SDK
 * level and a manufacturer-plus-model name. getUserAgent and getDeviceInfoParams assemble these
 * into a slash-separated user agent and a query-style parameter string. The GSF id and the model
 * name are cached in static fields after the first successful read. The notification id lives in a
 * static field set from outside, with a stored preference as fallback.
 */
package com.valvorix.engage.quickmobil.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class DeviceInfo {

    private static final String TAG = "d";
    private static DeviceInfo instance;
    /**
     * Caches the GSF id alone, not the combined id; it stays null after a failed read, so the next
     * getGsfId call queries again.
     */
    private static String deviceId;
    private static String deviceModel;
    private static String notificationId;

    public static String getNotificationId() {
        return notificationId;
    }

    public static void setNotificationId(String notificationId) {
        DeviceInfo.notificationId = notificationId;
    }

    private DeviceInfo() {
    }

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    /**
     * Joins the cached GSF id and the Android ID with "||". A null part is appended as the text
     * "null", so a failed GSF read gives "null||" followed by the Android ID.
     */
    public String getDeviceId(Context context) {
        StringBuilder mobileDeviceId = new StringBuilder();
        mobileDeviceId.append(getGsfId(context));
        mobileDeviceId.append("||");
        mobileDeviceId.append(getAndroidId(context));

        Log.d(TAG, "getDeviceId: " + mobileDeviceId.toString());

        return mobileDeviceId.toString();
    }

    private String readGsfId(Context context) {
        Uri uri = Uri.parse("content://com.google.android.gsf.gservices");
        String id = "android_id";
        String gsfId = null;
        String[] params = {id};

        Cursor c = context.getContentResolver().query(uri, null, null, params, null);

        if (c == null)
            return null;

        try {
            // Needs a first row with at least two columns; the value is read from column index 1
            // as a decimal number, and the finally block closes the cursor on this early return
            // too.
            if (!c.moveToFirst() || c.getColumnCount() < 2)
                return null;
            // Converts the decimal text to hex, so "255" becomes "ff"; a non-numeric or null value
            // throws NumberFormatException and yields null.
            gsfId = Long.toHexString(Long.parseLong(c.getString(1)));
        } catch (NumberFormatException e) {
            gsfId = null;
        } finally {
            c.close();
        }
        return gsfId;
    }

    /**
     * Retrieves the Android ID for this device.
     *
     * @param context Application context.
     * @return Android ID, or null if it is not present.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Google Services Framework ID, cached after the first read.
     */
    public String getGsfId(Context context) {
        if (deviceId == null) {
            deviceId = readGsfId(context);
        }
        return deviceId;
    }

    /**
     * ANDROID SDK VERSION
     *
     * @return SDK Version
     */
    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Get App Version Name
     *
     * @return App version Name
     */
    public static String getAppVersionName(Context context) {
        String version = "N/A";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Get App Version Code
     *
     * @return App Version Code
     */
    public static int getAppVersionCode(Context context) {
        int version = -1;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Device Model
     *
     * @return Device Model
     */
    public static String getDeviceModel() {
        if (deviceModel == null) {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // Prefixes the manufacturer unless it reports "unknown", so manufacturer "maker" and
            // model "m1" give "maker m1"; the result is cached for later calls.
            if (!manufacturer.equals("unknown")) {
                model = manufacturer + " " + model;
                deviceModel = model;
            } else {
                deviceModel = model;
            }
        }
        return deviceModel;
    }

    public static String getUserAgent(Context context) {
        // <package name>/<version name>/<version code>/<os name>/<os version><device model>

        StringBuilder userAgent = new StringBuilder();
        // The SDK level and the model follow each other with nothing between them: package "p",
        // version "1.0", code 5, SDK 33 and model "maker m1" give "p/1.0/5/Android/33maker m1".
        userAgent.append(context.getPackageName() + "/");

        userAgent.append(DeviceInfo.getAppVersionName(context) + "/");
        userAgent.append(DeviceInfo.getAppVersionCode(context) + "/");
        userAgent.append(getOsName() + "/");
        userAgent.append(DeviceInfo.getSdkVersion());
        userAgent.append(DeviceInfo.getDeviceModel());

        Log.d(TAG, "getUserAgent: " + userAgent.toString());
        return userAgent.toString();
    }

    public static String getDeviceInfoParams(Context context) {
        String deviceId = DeviceInfo.getInstance().getDeviceId(context);
        String notificationId = DeviceInfo.getNotificationId();
        // When no notification id was set in memory, the one stored under the "notificationId"
        // preference is used; if that is null too, the text "null" goes into D_NOT_ID.
        if (notificationId == null) {
            notificationId = CommonUtils.getPreference(context, "notificationId");
        }

        Log.d(TAG, "notificationID  "+ notificationId);

        return "D_ID=" + deviceId + "&D_NOT_ID=" + notificationId + "&D_OS=" + getOsName() + "&D_OS_VER=" + DeviceInfo.getSdkVersion() + "&D_MDL=" + DeviceInfo.getDeviceModel() + "&APP_VER=" + DeviceInfo.getAppVersionCode(context);
    }

    public static String getOsName() {
        return "Android";
    }
}
