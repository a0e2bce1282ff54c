/*
 * Sends one POST without a session token and acts on the JSON reply. The body is read on the
 * network callback thread, then parsed and handled on the UI thread of the activity given at
 * construction. A reply whose "sts" is "200" hands its "data" object to the DataCallback. Any
 * other status shows the server's "msg" in a dialog whose OK button calls
 * Navigate.startScreenClearTask with ELogin. A read failure goes through onFailure, while a JSON
 * error is only printed.
 */
package com.valvorix.engage.quickmobil.activities.prelogin.session;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.activities.prelogin.ELogin;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstActionChecker implements PreloginCallbacks.ActionCallback  {

    private static final String logTag = "j";
    /**
     * Receives only the "data" object of a reply with status "200"; it is set once, in the
     * constructor.
     */
    private final PreloginCallbacks.DataCallback callback;
    BaseActivity activity;

    public FirstActionChecker(PreloginCallbacks.DataCallback callback,BaseActivity activity) {
        this.callback = callback;
        this.activity=activity;
    }

    @Override
    public void checkFirstAction(String postUrl, String postBody) {

        // The URL argument is empty here because the target goes to postWithoutToken as
        // postUrl.
        final ServerRequest request=new ServerRequest(activity,"responseHandShake","",
                "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithoutToken(postUrl, postBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure a log entry is written and the request's error dialog is shown
                // while the screen is still open; its login button stays.
                Logger.logDebug(getClass().getName()+"checkFirstAction.onErrorResponse","Error Reponse: "+ call.toString()+" error----   "+ e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.d(logTag, "onResponse checkFirstAction Success response.message() : " + response.message());
                Logger.logError(response.message());
                final String responseData;
                try {
                    // The body is read here, off the UI thread. An OkHttp body can be consumed
                    // only once, so its text is kept in responseData for the UI-thread step.
                    responseData = response.body().string();
                    Log.d(logTag, "onResponse checkFirstAction Success responseData : " + responseData);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A read error goes through onFailure so it gets the same logging and error
                    // dialog. The return keeps the Runnable from being posted without
                    // responseData.
                    onFailure(call, e);
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(responseData);
                            handleFirstActionResponse(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void handleFirstActionResponse(JSONObject jsonObject) throws JSONException {

        Logger.logDebug(logTag, "responseCheckFirstAction response: " + jsonObject.toString());
        // Both keys are read with getString, which throws when a key is absent, so "msg" must be
        // present even in a successful reply.
        String sts = jsonObject.getString("sts");
        String msg = jsonObject.getString("msg");
        Log.d(logTag, "responseOfCheckFirstAction sts : " + sts);
        Log.d(logTag, "responseOfCheckFirstAction msg : " + msg);
        if (sts.equals("200")) {
            JSONObject data = jsonObject.getJSONObject("data");
            callback.onDataReceived(data);

        } else {
            Log.d(logTag, "sts!=200");
            // Any other status shows msg in a dialog that cannot be cancelled, so OK is the only
            // way to close it.
            new AlertDialog.Builder(activity)
                    .setTitle("")
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Navigate.startScreenClearTask(activity, ELogin.class, "RegistrationSuccess");

                        }
                    })
                    .create()
                    .show();
        }
    }
}
