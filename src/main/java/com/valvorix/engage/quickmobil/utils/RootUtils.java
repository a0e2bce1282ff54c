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
     * Reports the device as rooted when either RootBeer check a() or b() is true. The verbose log
     * calls getRootIssues, which runs every check again on a fresh RootBeer.
     */
    public static boolean isDeviceRooted(Context context) {

        RootBeer rootBeer = new RootBeer(context);

        Log.d(logTag, "isDeviceRooted: "+rootBeer.a());
        Log.v(logTag, "isDeviceRooted: " + TextUtils.join(", ", getRootIssues(context)));

        return rootBeer.a() || rootBeer.b();
    }

    /**
     * Returns one readable label per check that fired, always in this order. An empty list means
     * no check fired.
     */
    public static List<String> getRootIssues(Context context) {

        List<String> issues = new ArrayList<String>();

        RootBeer rootBeer = new RootBeer(context);

        if(rootBeer.i()) issues.add("BusyBox binary");
        if(rootBeer.b()) issues.add("BusyBox without root");
        if(rootBeer.n()) issues.add("Allows to side load native library");
        if(rootBeer.j()) issues.add("Dangerous properties");
        if(rootBeer.m()) issues.add("Allows to read native library");
        if(rootBeer.o()) issues.add("Boot loader unlock");
        if(rootBeer.k()) issues.add("Allows to read and write restricted path(s)");
        if(rootBeer.g()) issues.add("Super user modification detected");
        if(rootBeer.l()) issues.add("Super user accessible");
        if(rootBeer.e()) issues.add("Potentially dangerous apps");
        if(rootBeer.f()) issues.add("Allows to hide root status(es)");
        if(rootBeer.d()) issues.add("Root checker detected");
        if(rootBeer.c()) issues.add("Unsigned firmware found");

        return issues;

    }

}
