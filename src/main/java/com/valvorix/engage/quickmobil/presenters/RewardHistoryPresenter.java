/*
 * Posts a reward-history request to a caller-supplied URL and body without adding a session token,
 * and passes the reply's data to a RewardHistoryListener. The body is read in the OkHttp callback
 * through readBody; parsing and handleRewardHistoryResponse then run on the UI thread. Status 200
 * delivers the data object, and any other status shows msg in a dialog.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.app.AlertDialog;
import android.util.Log;

import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardHistoryPresenter implements RewardHistoryContract.RewardHistoryRequest{

    BaseActivity activity;
    RewardHistoryContract.RewardHistoryListener listener;
    private final String logTag = RewardHistoryPresenter.class.getSimpleName();

    public RewardHistoryPresenter(BaseActivity activity, RewardHistoryContract.RewardHistoryListener listener){

        this.activity = activity;
        this.listener = listener;

    }

    @Override
    public void postRewardHistoryRequest(String postUrl, String postBody) {
        Log.d(logTag, "fetchRewardPointsHistory postUrl : " + postUrl);
        Log.d(logTag, "fetchRewardPointsHistory postBody : " + postBody);

        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithoutToken(postUrl, postBody, new Callback() {

            // Failures are only logged; neither the listener nor the user is told.
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(this.getClass().getName() + "scratchCardHistory.onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Log.d(RewardHistoryPresenter.this.logTag, "onResponse fetchRewardPointsHistory Success response.message() : " + response.message());
                Logger.logError(response.message());
                // A null from readBody stops handling before anything is posted to the UI thread.
                final String responseBody = request.readBody(response);
                if (responseBody == null) {
                    return;
                }
                Log.d(RewardHistoryPresenter.this.logTag, "onResponse fetchRewardPointsHistory Success responseData : " + responseBody);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject responseObj = null;

                        try {


                            // JSON errors here, errors in the handler and errors thrown by
                            // onHistoryLoaded all land in the catch below and are only printed.
                            responseObj = new JSONObject(responseBody);


                            handleRewardHistoryResponse(responseObj);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });

    }

    /**
     * sts and msg must exist; getString turns a numeric status into text, so 200 and "200" both
     * match the check.
     */
    private void handleRewardHistoryResponse(JSONObject responseObj) throws JSONException {

        Logger.logDebug(this.logTag, "responseFetchRewardHistory response: " + responseObj.toString());
        String sts = responseObj.getString("sts");
        String msg = responseObj.getString("msg");
        Log.d(this.logTag, "responseFetchRewardHistory sts : " + sts);
        Log.d(this.logTag, "responseFetchRewardHistory msg : " + msg);

        if(sts.equals("200")) {

            // A 200 reply without a data object throws, so the listener is not called.
            JSONObject data = responseObj.getJSONObject("data");

            listener.onHistoryLoaded(data);

        }else {

            Log.d(this.logTag, "sts!=200");
            // Any non-200 status, e.g. "500", shows msg with no title; unlike the
            // first-transaction handler, there is no empty-message check.
            new AlertDialog.Builder(activity)
                    .setTitle("")
                    .setMessage(msg)
                    .setPositiveButton("OK", null)
                    .create()
                    .show();

        }


    }
}
