/*
 * Computes an 11-character Base64 hash of the package name and each signing certificate of the
 * running app, the form of app hash that SMS Retriever messages carry. getAppSignatures reads the
 * signatures from PackageManager and passes each one to buildAppHash; errors are only logged,
 * never thrown.
 */
package com.valvorix.engage.quickmobil.utils.smsreading;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

public class AppSignatureHelper {
    public static final String TAG = "a";

    public static ArrayList<String> getAppSignatures(Context context) {
        ArrayList<String> appCodes = new ArrayList<>();
        try {
// Get all package signatures for the current package
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            // GET_SIGNATURES fills packageInfo.signatures; a NameNotFoundException skips the loop,
            // and the method then returns an empty list.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            for(Signature signature: signatures){
// For each signature create a compatible hash
                String hash = buildAppHash(packageName, signature.toCharsString());
                // A null hash, returned when SHA-256 is unavailable, is left out, so the list can
                // be shorter than the signature array.
                if (hash != null) { appCodes.add(String.format("%s", hash));
                }
                Log.d(TAG, "getAppSignatures appCodes: " + appCodes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Unable to find package to obtain hash. : " + e.toString());
        }
        Log.d(TAG, "getAppSignatures appCodes: " + appCodes);

        return appCodes;
    }
    private static String buildAppHash(String packageName, String signature) {
        // The single space between package name and certificate characters is part of the hashed
        // input; changing it changes every hash.
        String appInfo = packageName + " " + signature;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                messageDigest.update(appInfo.getBytes(StandardCharsets.UTF_8));
            }
            byte[] hashSignature = messageDigest.digest();
            // truncate to the first 9 bytes
            hashSignature = Arrays.copyOfRange(hashSignature, 0, 9);
            // encode into Base64
            String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);
            // Nine bytes are 72 bits, which Base64 encodes as exactly 12 characters with no
            // padding; keeping the first 11 gives the fixed 11-character hash.
            base64Hash = base64Hash.substring(0, 11);
            Log.d(TAG, String.format("\nPackage : %s\nHash : %s", packageName, base64Hash));
            return base64Hash;
        } catch (NoSuchAlgorithmException e) {
            Log.d(TAG, "hash:NoSuchAlgorithm : " + e.toString());
        }
        return null;
    }
}
