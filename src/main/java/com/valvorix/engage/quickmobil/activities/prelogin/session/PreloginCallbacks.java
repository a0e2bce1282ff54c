package com.valvorix.engage.quickmobil.activities.prelogin.session;

import org.json.JSONObject;

/**
 * Holds the callback interfaces that pass prelogin responses and first-action checks between
 * components.
 */
public class PreloginCallbacks {

    /**
     * Callback interface for when data responses are received
     */
    public interface DataCallback {
        void onDataReceived(JSONObject responseObject);
    }

    /**
     * Callback interface for first action checking
     */
    public interface ActionCallback {
        void checkFirstAction(String postUrl, String postBody);
    }
}
