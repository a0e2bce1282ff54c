/*
 * Declares two callback interfaces for card-limit screens. One receives loaded results as a
 * CardLimitData, a JSONArray or a JSONObject. The other asks for accounts, cards and card limits
 * by index.
 */
package com.valvorix.engage.quickmobil.fragments;

import com.valvorix.engage.quickmobil.models.CardLimitData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds interfaces only, with no state or behaviour of its own.
 */
public class CardLimitCallbacks {

    public interface CardLimitCallback {
        void onCardLimitLoaded(CardLimitData value);
        void onArrayLoaded(JSONArray value);
        void onObjectLoaded(JSONObject value);

    }

    public interface CardActions {
        void loadAccounts();
        void loadCards(String acIndex);
        void loadCardLimits(String debitIndex);
    }
}
