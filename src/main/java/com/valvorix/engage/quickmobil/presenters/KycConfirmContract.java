/*
 * Pairs the KYC confirm action, which takes account index, PAN, Aadhaar and email, with its
 * KV-array listener.
 */
package com.valvorix.engage.quickmobil.presenters;

import org.json.JSONArray;

public class KycConfirmContract {
    public interface KycConfirmActions { void confirm(String accId, String pan, String aadhaar, String email); }
    public interface KycDetailsListener { void onDetails(JSONArray kvArray); }
}
