/*
 * Runs two posts to caller-built URLs without a session token: a first-action check and a first
 * transaction. Each call posts through postWithoutToken and reads the body in the OkHttp callback.
 * Then, on the UI thread, it parses the body and hands it to a handler that reads lowercase sts
 * and msg keys. Only a check reply with sts 200 reaches the listener, carrying its data object;
 * other check replies and every transaction reply end in at most a message dialog. No
 * handleResponse gate runs and no token is stored.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.app.AlertDialog;
import android.text.TextUtils;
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

public class FirstActionPresenter implements FirstActionContract.FirstActionRequest{

    FirstActionContract.FirstActionListener listener;
    BaseActivity activity;
    private static final String TAG = "ci";

    public FirstActionPresenter(FirstActionContract.FirstActionListener listener, BaseActivity activity){
        this.listener = listener;
        this.activity = activity;
    }



    @Override
    public void checkFirstAction(String postUrl, String postBody) {

        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        // Neither the URL nor the body is changed here: no token is added and getRequestParams is
        // not applied.
        request.postWithoutToken(postUrl, postBody, new Callback() {

            // Failures are only logged; the user sees nothing and the listener is not called.
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(this.getClass().getName() + "scratchCardHistory.onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Log.d(FirstActionPresenter.TAG, "onResponse checkFirstAction Success response.message() : " + response.message());
                Logger.logError(response.message());
                final String responseData;

                try {
                    // string() reads the body once; a read error returns before anything reaches
                    // the UI thread.
                    responseData = response.body().string();
                    Log.d(FirstActionPresenter.TAG, "onResponse checkFirstAction Success responseData : " + responseData);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // OkHttp delivers this on a worker thread. The body is read here, and dialogs are
                // shown inside the UI runnable.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject responseObj = null;

                        try {


                            // A parse failure skips the handler, as does a missing key inside it;
                            // both end in the catch below with no dialog.
                            responseObj = new JSONObject(responseData);


                            handleCheckFirstActionResponse(responseObj);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });

    }

    /**
     * sts and msg must both exist or a JSONException ends handling; getString also turns a numeric
     * 200 into "200", so either form matches.
     */
    private void handleCheckFirstActionResponse(JSONObject responseObj) throws JSONException {
        Logger.logDebug(TAG, "responseCheckFirstAction response: " + responseObj.toString());
        String sts = responseObj.getString("sts");
        String msg = responseObj.getString("msg");
        Log.d(TAG, "responseOfCheckFirstAction sts : " + sts);
        Log.d(TAG, "responseOfCheckFirstAction msg : " + msg);

        if(sts.equals("200")) {

            // On success, data must be an object; otherwise the runnable catches the exception and
            // the listener gets nothing.
            JSONObject data = responseObj.getJSONObject("data");

            listener.onFirstActionResult(data);


        }else {

            Log.d(TAG, "sts!=200");
            // Any other status, e.g. "401", shows msg in a dialog with no title and no further
            // action.
            new AlertDialog.Builder(activity)
                    .setTitle("")
                    .setMessage(msg)
                    .setPositiveButton("OK", null)
                    .create()
                    .show();
        }
    }

    @Override
    public void firstTransaction(String postUrl, String postBody) {
        Log.d(TAG, "firstTransaction postUrl : " + postUrl);
        Log.d(TAG, "firstTransaction postBody : " + postBody);

        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        // The URL and body are posted as given, as in checkFirstAction, and failures are only
        // logged.
        request.postWithoutToken(postUrl, postBody, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(this.getClass().getName() + "firstTransaction.onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Log.d(FirstActionPresenter.TAG, "onResponse firstTransaction Success response.message() : " + response.message());
                Logger.logError(response.message());
                final String responseData;

                try {
                    responseData = response.body().string();
                    Log.d(FirstActionPresenter.TAG, "onResponse firstTransaction Success responseData : " + responseData);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject responseObj = null;

                        try {


                            responseObj = new JSONObject(responseData);


                            handleFirstTransactionResponse(responseObj);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }

    /**
     * The reply never reaches the listener; sts only decides whether a data object is required.
     */
    private void handleFirstTransactionResponse(JSONObject responseObj) throws JSONException {
        Logger.logDebug(TAG, "responseFirstTransaction response: " + responseObj.toString());
        String sts = responseObj.getString("sts");
        String msg = responseObj.getString("msg");
        Log.d(TAG, "responseFirstTransaction sts : " + sts);
        Log.d(TAG, "responseFirstTransaction msg : " + msg);

        if(sts.equals("200")) {

            // This throws when a 200 reply has no data object, so no dialog appears for it.
            responseObj.getJSONObject("data");

            // The two tests agree, so the dialog appears exactly when msg is non-empty; an empty
            // msg closes silently.
            if(!TextUtils.isEmpty(msg) || !msg.equals("")) {
                new AlertDialog.Builder(activity)
                        .setTitle("")
                        .setMessage(msg)
                        .setPositiveButton("OK", null)
                        .create()
                        .show();
            }

        }else {

            Log.d(TAG, "sts!=200");

            // Non-200 replies follow the same rule: msg is shown only if it is non-empty.
            if(!TextUtils.isEmpty(msg) || !msg.equals("")) {
                new AlertDialog.Builder(activity)
                        .setTitle("")
                        .setMessage(msg)
                        .setPositiveButton("OK", null)
                        .create()
                        .show();
            }
        }
    }
}
