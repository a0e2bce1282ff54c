/*
 * Sends a logout request for the current session token and reports the outcome to the view.
 * logout() puts the application's token into the URL and posts through ServerRequest. On an OkHttp
 * response it parses the body to JSON on the callback thread, then switches to the UI thread.
 * There ServerRequest.handleResponse decides whether handleLogoutResponse runs, which calls
 * onLogoutSuccess only when STS is 200 and otherwise shows a blocking error dialog. Transport and
 * parse failures go to ServerRequest.handleErrorResponse, and the view is not called for them.
 */
package com.valvorix.engage.quickmobil.activities.postlogin.presenter;

import android.app.AlertDialog;
import android.content.DialogInterface;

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

public class LogoutPresenterImpl implements LogoutContract.LogoutPresenter {
    LogoutContract.LogoutView logout;
    BaseActivity activity;

    public LogoutPresenterImpl(LogoutContract.LogoutView logout,
                               BaseActivity activity) {
        this.logout = logout;
        this.activity = activity;
    }

    @Override
    public void logout() {
        // The cast requires the activity's Application to be EApp.
        final String sessionTokenId = ((EApp) activity.getApplication()).getToken();

        // The token is sent as a jsessionid path parameter, and M_CD=LGT goes in both the query
        // string and the post body.
        String logoutUrl = "https://mobile.bank.example:443/mbank/framework/logout.htm;jsessionid="
                + sessionTokenId + "?M_CD=LGT";

        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "Initializing ...", "ECONNECT_HANDSHAKE");

        final String postBodyContent = "M_CD=" + "LGT";

        request.onSessionEvent("");
        request.postWithToken(logoutUrl, request.getRequestParams(postBodyContent), new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);

                // The network failure is handed to ServerRequest with only the exception message,
                // on the OkHttp callback thread rather than the UI thread.
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                Logger.logError(response.message());
                // OkHttp runs this callback off the main thread, so the body is read and parsed
                // here, and dialogs and the view callback are moved onto the UI thread.
                final JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response.body().string());
                } catch (IOException | JSONException e) {
                    // If the body can't be read or isn't a JSON object, processing stops here and
                    // neither onLogoutSuccess nor the dialog is reached.
                    request.handleErrorResponse(e.getMessage());
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // handleLogoutResponse runs only when ServerRequest's own checks on
                            // the response return true.
                            if (request.handleResponse(jsonObject))
                                handleLogoutResponse(jsonObject);
                        } catch (JSONException e) {
                            // A missing or non-integer STS ends up here and is only printed, so
                            // the user sees no dialog and the view gets no callback.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void handleLogoutResponse(JSONObject jsonObject) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response: " + jsonObject.toString());
        // getInt throws JSONException when STS is absent or can't be read as an int; that
        // exception is caught in the UI-thread runnable.
        int statuscode = jsonObject.getInt("STS");
        if (statuscode == 200) {
            logout.onLogoutSuccess();
        } else {
            // Any other status shows a non-cancelable dialog whose button only dismisses it, so
            // the user stays on the current screen.
            new AlertDialog.Builder(activity)
                    .setTitle("")
                    .setMessage("technical-error")
                    .setCancelable(false)
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }
}
