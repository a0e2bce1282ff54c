/*
 * Pairs a reward-history post to a caller-supplied URL and body with a listener that receives the
 * reply's data object and may throw JSONException.
 */
package com.valvorix.engage.quickmobil.presenters;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardHistoryContract {

    public interface RewardHistoryListener {
        void onHistoryLoaded(JSONObject data)throws JSONException;
    }

    public interface RewardHistoryRequest {
        void postRewardHistoryRequest(String postUrl, String postBody);
    }
}
