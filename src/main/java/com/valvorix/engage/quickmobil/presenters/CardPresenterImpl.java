/*
 * Sends the card screen's three server calls (logout, card history and reward redemption) and
 * turns each reply into a view callback or an alert. Every call builds a new ServerRequest, calls
 * onSessionEvent on it and then posts. The OkHttp callback reads the body off the UI thread and
 * posts the JSON handling back to the activity, where the matching private handler runs. Logout
 * uses postWithToken and request.handleResponse and reads an integer STS. History and redemption
 * post the caller's URL and body without the token and read the lowercase keys sts, msg and data
 * directly.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CardPresenterImpl implements CardContract.CardPresenter {

    /**
     * Both fields are set once by the constructor. The activity supplies the application that
     * holds the session token, and it is the context for every dialog and every UI-thread post.
     */
    CardContract.CardView view;
    BaseActivity activity;
    private static final String TAG = "bq";
    /**
     * Static accessor for TAG, used for logging inside the anonymous callbacks below.
     */
    static String getTag() {
        return TAG;
    }

    public CardPresenterImpl(CardContract.CardView view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    /**
     * Ends the server session. The current token from EApp follows jsessionid in the URL, and
     * M_CD=LGT is sent both in the query and, through getRequestParams, in the body. A reply is
     * handled by onLogoutResponse on the UI thread.
     */
    @Override
    public void logout() {


        String url = "https://mobile.example:443/mbank/framework/logout.htm;jsessionid=" +
                ((EApp) activity.getApplication()).getToken() +
                "?M_CD=LGT";

        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "Initializing ...",
                "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(url, request.getRequestParams("M_CD=LGT"), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(this.getClass().getName() + ".onErrorResponse",
                        "Error Reponse: " + call.toString() + " error----   " + e);
                // Network failures are reported through the request.
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {

                Logger.logError(response.message());
                // When readBody returns null, handling stops here, so nothing reaches the view and
                // no dialog appears.
                final String responseData = request.readBody(response);
                if (responseData == null) {
                    return;
                }
                // View callbacks and AlertDialog must run on the UI thread, so parsing and handling
                // of the body are posted to the activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // If parsing failed above, jsonObject is still null here and is
                        // passed on to handleResponse as it is.
                        try {
                            JSONObject response = jsonObject;

                            // onLogoutResponse runs only when handleResponse accepts the JSON. A
                            // JSONException from either call, such as one for a missing STS key,
                            // is only printed.
                            if (request.handleResponse(response)) {
                                onLogoutResponse(response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });


            }
        });


    }


    /**
     * Reads STS as an integer, and a missing or non-numeric STS throws before either branch. With
     * 200, the application is marked logged out before the view is told, so the view already sees
     * the new state. Any other value shows a non-cancelable "technical-error" dialog whose ok
     * button only dismisses it, and the login flag is left as it was.
     */
    private void onLogoutResponse(JSONObject response) throws JSONException {

        Logger.logDebug(this.getClass().getName(),
                this.getClass().getName() + "Response: " + response.toString());
        int sts = response.getInt("STS");
        final EApp application = (EApp) activity.getActivity().getApplication();
        if (sts == 200) {
            application.setLoggedIn(false);
            view.onLogoutSuccess();
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle("")
                    .setMessage("technical-error")
                    .setCancelable(false)
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }

    }

    /**
     * Posts the caller's URL and body as they are, without the session token. Unlike logout, the
     * reply skips request.handleResponse and goes straight to onScratchCardHistoryResponse once it
     * is parsed on the UI thread. A body that is not JSON is only printed, and the view is not
     * called.
     */
    @Override
    public void getCardHistory(String postUrl, String postBody) {

        Log.d(TAG, "getScratchCardHistory postUrl : " + postUrl);
        Log.d(TAG, "getScratchCardHistory postBody : " + postBody);

        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "Initializing ...",
                "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithoutToken(postUrl, postBody, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are logged and reported through the request.
                Logger.logDebug(this.getClass().getName() + "scratchCardHistory.onErrorResponse",
                        "Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());

            }

            @Override
            public void onResponse(Call call, final Response response) {

                Log.d(getTag(), "onResponse scratchCardHistory Success" + " response.message() : " + response.message());
                Logger.logError(response.message());
                final String responseData = request.readBody(response);
                if (responseData == null) {
                    return;
                }
                Log.d(getTag(), "onResponse scratchCardHistory Success" + " responseData : " + responseData);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject response = new JSONObject(responseData);
                            onScratchCardHistoryResponse(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });


            }
        });

    }

    /**
     * Expects the string keys sts and msg at the top level. Both are read before the branch, so a
     * reply without msg throws JSONException even when sts is "200", and the view is not called.
     * On "200", data must be a JSON object and is passed to showCardHistory as it is. Otherwise
     * msg is shown in an alert whose OK button only closes it; for example, {"sts":"404","msg":"No
     * history"} shows "No history".
     */
    private void onScratchCardHistoryResponse(JSONObject response) throws JSONException {

        Logger.logDebug(TAG, "responseGetScratchCardHistory response: " + response.toString());

        String sts = response.getString("sts");
        String msg = response.getString("msg");

        if (sts.equals("200")) {

            Log.d(TAG, "sts==200");

            JSONObject dataJsonObj = response.getJSONObject("data");

            view.showCardHistory(dataJsonObj);

        } else {

            Log.d(TAG, "sts!=200");

            AlertDialog alertDialog =  new AlertDialog.Builder(activity)
                    .setTitle("")
                    .setMessage(msg)

                    .setPositiveButton("OK", null)
                    .create();
            alertDialog.show();

        }

    }

    /**
     * Follows the same flow as getCardHistory: the URL and body are posted unchanged without the
     * token, and a parsed reply goes to onRedeemRewardResponse without passing through
     * handleResponse.
     */
    @Override
    public void getRedeemReward(String postUrl, String postBody) {

        Log.d(TAG, "getRedeemReward postUrl : " + postUrl);
        Log.d(TAG, "getRedeemReward postBody : " + postBody);

        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "Initializing ...",
                "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithoutToken(postUrl, postBody, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(this.getClass().getName() + "getRedeemReward.onErrorResponse",
                        "Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());

            }

            @Override
            public void onResponse(Call call, final Response response) {

                Log.d(getTag(), "onResponse getRedeemReward Success" + " response.message() : " + response.message());
                Logger.logError(response.message());
                final String responseData = request.readBody(response);
                if (responseData == null) {
                    return;
                }
                Log.d(getTag(), "onResponse getRedeemReward Success" + " responseData : " + responseData);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject response = new JSONObject(responseData);
                            onRedeemRewardResponse(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });


            }
        });

    }

    /**
     * Uses the same keys and branching as onScratchCardHistoryResponse. An sts of "200" passes the
     * data object to showRedeemReward, and anything else shows msg in a dialog. For example, a
     * reply such as {"sts":"500","msg":"Try later"} ends in an alert that reads "Try later".
     */
    private void onRedeemRewardResponse(JSONObject response) throws JSONException {

        Logger.logDebug(TAG, "responseGetRedeemReward response: " + response.toString());

        String sts = response.getString("sts");
        String msg = response.getString("msg");

        if (sts.equals("200")) {

            Log.d(TAG, "sts==200");

            JSONObject data = response.getJSONObject("data");

            view.showRedeemReward(data);

        } else {

            Log.d(TAG, "sts!=200");

            AlertDialog alertDialog =  new AlertDialog.Builder(activity)
                    .setTitle("")
                    .setMessage(msg)

                    .setPositiveButton("OK", null)
                    .create();
            alertDialog.show();

        }

    }

}
