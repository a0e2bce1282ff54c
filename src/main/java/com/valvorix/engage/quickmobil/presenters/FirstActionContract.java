/*
 * Pairs two caller-addressed posts, a first-action check and a first transaction, with a listener
 * that receives a JSON data object.
 */
package com.valvorix.engage.quickmobil.presenters;

import org.json.JSONObject;

public class FirstActionContract {

    public interface FirstActionListener {

        void onFirstActionResult(JSONObject data);

    }

    public interface FirstActionRequest {

        void checkFirstAction(String postUrl, String postBody);

        void firstTransaction(String postUrl, String postBody);

    }
}
