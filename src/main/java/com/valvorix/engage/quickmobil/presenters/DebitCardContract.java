/*
 * Declares the view and action interfaces through which a debit card screen and its presenter
 * exchange card lists, deletions and Bharat QR payment results.
 */
package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.QRcodeProcessing.BharatQrParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class DebitCardContract {

    public interface DebitCardView {
        void showDebitCards(JSONArray array);
        void showQrResult(JSONObject data, String message);
    }

    public interface DebitCardActions {
        void fetchDebitCards();
        void deleteDebitCard(String dbtIdx, int size);
        void payBharatQr(String suffix, String payment, BharatQrParser bharatQrParser);
    }
}
