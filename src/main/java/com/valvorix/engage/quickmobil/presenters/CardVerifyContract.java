/*
 * Pairs a card check taking index, expiry and CVV with a callback that receives a message and
 * JSON.
 */
package com.valvorix.engage.quickmobil.presenters;

import org.json.JSONObject;

public class CardVerifyContract {
    public interface CardVerifyActions { void verifyCard(String dbtIndex, String expiry, String cvv); }
    public interface CardVerifyListener { void onVerified(String message, JSONObject response); }
}
