/*
 * Wraps the RootBeer library in two ways. One method gives a yes-or-no verdict on whether the
 * device is rooted. The other turns each RootBeer check that comes out true into a readable label,
 * and it is also used for verbose logging.
 */
package com.valvorix.engage.quickmobil.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.scottyab.rootbeer.RootBeer;

import java.util.ArrayList;
import java.util.List;

public class RootUtils {

    private static final String logTag = "f";

    /**
     * Reports the device as rooted when either RootBeer check isRooted() or
     * isRootedWithoutBusyBoxCheck() is true. The verbose log
     * calls getRootIssues, which runs every check again on a fresh RootBeer.
     */
    public static boolean isDeviceRooted(Context context) {

        RootBeer rootBeer = new RootBeer(context);

        Log.d(logTag, "isDeviceRooted: "+rootBeer.isRooted());
        Log.v(logTag, "isDeviceRooted: " + TextUtils.join(", ", getRootIssues(context)));

        // isRooted is evaluated again here instead of reusing the logged value, and when it is
        // true the second check is skipped.
        return rootBeer.isRooted() || rootBeer.isRootedWithoutBusyBoxCheck();
    }

    /**
     * Returns one label for each check that reports true, in the order below; an empty list means
     * no check reported true. It uses its own RootBeer, separate from the one in isDeviceRooted.
     */
    public static List<String> getRootIssues(Context context) {

        List<String> issues = new ArrayList<String>();

        RootBeer rootBeer = new RootBeer(context);

        if(rootBeer.checkForBusyBoxBinary()) issues.add("BusyBox binary");
        if(rootBeer.isRootedWithoutBusyBoxCheck()) issues.add("BusyBox without root");
        if(rootBeer.canLoadNativeLibrary()) issues.add("Allows to side load native library");
        if(rootBeer.checkForDangerousProps()) issues.add("Dangerous properties");
        if(rootBeer.checkForNativeLibraryReadAccess()) issues.add("Allows to read native library");
        if(rootBeer.checkForRootNative()) issues.add("Boot loader unlock");
        if(rootBeer.checkForRWPaths()) issues.add("Allows to read and write restricted path(s)");
        if(rootBeer.checkForSuBinary()) issues.add("Super user modification detected");
        if(rootBeer.checkSuExists()) issues.add("Super user accessible");
        if(rootBeer.detectPotentiallyDangerousApps()) issues.add("Potentially dangerous apps");
        if(rootBeer.detectRootCloakingApps()) issues.add("Allows to hide root status(es)");
        if(rootBeer.detectRootManagementApps()) issues.add("Root checker detected");
        if(rootBeer.detectTestKeys()) issues.add("Unsigned firmware found");

        return issues;

    }

}
