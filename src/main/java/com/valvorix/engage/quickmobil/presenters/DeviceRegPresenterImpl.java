/*
 * Asks the server to de-register one device by its index, with the current session token in the
 * URL. The reply body is read in the callback, then parsed and checked on the UI thread. When the
 * reply is accepted, the new session id replaces the app token and the server message is shown in
 * a dialog whose Ok button notifies the view. Beyond the view and activity set in the constructor,
 * the class keeps no state between calls.
 */
package com.valvorix.engage.quickmobil.presenters;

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

public class DeviceRegPresenterImpl implements DeviceRegContract.DeviceRegPresenter {
    DeviceRegContract.DeviceRegView view;
    BaseActivity activity;

    public DeviceRegPresenterImpl(DeviceRegContract.DeviceRegView view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void deregister(String deviceIndex) {
        // The same code is sent both in the URL query and in the body.
        String mcd ="DE_REG2";
        // The current session token is read here and placed in the URL, so it must already be set
        // when deregister is called.
        final String url = "https://app.bank.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) activity.getApplication()).getToken()+"?M_CD=" + mcd;
        String params = "M_CD=" + mcd;
        // Example: deviceIndex "7" gives "M_CD=DE_REG2&D_IDX=7" before getRequestParams wraps it.
        params += "&D_IDX="+deviceIndex;

        // A new request object is built for each call and captured by the callback, which uses it
        // for reading, checking and error reporting.
        final ServerRequest request = new ServerRequest(activity,"responseHandShake","", "Initializing ...","ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(url, request.getRequestParams(params), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                // On a transport failure the exception message goes to the request's error handler
                // and the view is not called.
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Logger.logError(response.message());
                // The result is kept final so the Runnable below can capture it.
                final String responseString = request.readBody(response);
                // A null from readBody ends handling here, so no dialog or view callback follows.
                if (responseString == null) {
                    return;
                }
                // Parsing and handling happen on the UI thread because handleDeregisterResponse
                // builds and shows an AlertDialog.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            // The de-registration handler runs only when handleResponse accepts the
                            // parsed object.
                            if (request.handleResponse(jsonObject)) {
                                handleDeregisterResponse(jsonObject);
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
     * S_ID, MSG and DATA are all read before setToken. A missing key, or a DATA that is not a JSON
     * object, throws to the caller, which prints it; the token then stays unchanged and no dialog
     * shows.
     */
    private void handleDeregisterResponse(JSONObject jsonObject) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response: " + jsonObject.toString());
        String sessionId = jsonObject.getString("S_ID");
        final String message = jsonObject.getString("MSG");
        final JSONObject data = jsonObject.getJSONObject("DATA");
        ((EApp)activity.getActivity().getApplication()).setToken(sessionId);
        // The dialog cannot be cancelled, so onDeregisterRequested fires only after the user taps Ok.
        new AlertDialog.Builder(activity)
                .setTitle("")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        view.onDeregisterRequested();
                    }
                })
               .create().show();
    }
}
