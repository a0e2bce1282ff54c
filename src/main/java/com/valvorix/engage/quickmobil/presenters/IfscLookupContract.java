/*
 * Pairs a stepwise IFSC lookup, given the level already chosen plus bank, state, city and branch
 * indexes, with a listener that receives a list, a name string and KV models.
 */
package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.KV;

import org.json.JSONArray;

public class IfscLookupContract {

    public interface IfscListener {
        void onIfscLookupResult(JSONArray jsonArray, String jsonName, KV [] kvs);
    }

    public interface IfscRequest {
        void lookupIfsc(String level, String bnkIdx, String staIdx, String cityIdx, String branchIdx, String ifscStr);
    }
}
