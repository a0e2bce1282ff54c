/*
 * Callback delivering a received JSONArray paired with an int index.
 */
package com.valvorix.engage.quickmobil.utils.listeners;

import org.json.JSONArray;

public interface JsonArrayCallback {
    void onJsonReceived(int index, JSONArray json);
}
