/*
 * Thin wrappers over android.util.Log. They use the caller's tag or fall back to a shared one, and
 * a separate method prints exception stack traces.
 */
package com.valvorix.engage.quickmobil.utils;

import android.util.Log;

public class Logger {

    /**
     * Tag used by the overloads that take no tag.
     */
    private static final String logTag = "e";

    public static void logError(String logTag, String error){
        Log.e(logTag, error);
    }

    public static void logError(String error){
        Log.e(logTag, error);
    }

    public static void logDebug(String logTag , String debugMsg){
        Log.d(logTag, debugMsg);
    }

    public static void logDebug(String debugMsg){
        Log.d(logTag, debugMsg);
    }

    public static void logException(Exception exception){
        exception.printStackTrace();
    }


}
