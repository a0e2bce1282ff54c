/*
 * Sends CHG_PIN with the old, confirm and new values and reports the outcome to a PinChangeView.
 * The URL carries the current application token. The body is read on OkHttp's thread and parsed on
 * the UI thread. A reply that handleResponse accepts goes to handlePinChangeResponse, which stores
 * S_ID and shows MSG. A rejected reply calls onPinChangeFailed.
 */
package com.valvorix.engage.quickmobil.presenters;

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

public class PinChangeRequest implements PinChangeContract.PinChangePresenter {
    PinChangeContract.PinChangeView view;
    BaseActivity activity;
    public PinChangeRequest(PinChangeContract.PinChangeView view, BaseActivity activity)
    {
        this.view = view;
        this.activity = activity;
    }
    @Override
    public void proceed(String oldPin, String confirmPin, String newPin) {

        String strUrl = "https://mobile.service.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) this.activity.getApplication()).getToken() + "?M_CD=CHG_PIN";
        // Values go out in interface order: old, confirm, new. For example, proceed("1234",
        // "5678", "5678") sends M_CD=CHG_PIN&OLD_MPIN=1234&CONF_MPIN=5678&NEW_MPIN=5678.
        String params = "M_CD=CHG_PIN&OLD_MPIN="+oldPin+"&CONF_MPIN="+confirmPin+"&NEW_MPIN="+newPin;

        final ServerRequest serverRequest = new ServerRequest(this.activity, "responseHandShake", "", "Initializing ...", "ECONNECT_HANDSHAKE");
        serverRequest.onSessionEvent("");
        serverRequest.postWithToken(strUrl, serverRequest.getRequestParams(params), new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() +" error----   " + exception);
                serverRequest.handleErrorResponse(exception.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                Logger.logError(String.valueOf(response.code()));
                // Reading happens here; parsing happens in the UI-thread runnable. If parsing
                // fails, json stays null and still reaches handleResponse.
                final String responseData = serverRequest.readBody(response);
                if (responseData == null) {
                    // A null body returns before anything reaches the UI thread, so neither
                    // showMessage nor onPinChangeFailed is called.
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = null;

                        try {
                            json = new JSONObject(responseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Unlike the other presenters here, a reply that handleResponse
                            // rejects is reported to the view, through onPinChangeFailed.
                            if(serverRequest.handleResponse(json))
                            {
                                handlePinChangeResponse(json);
                            }
                            else
                                view.onPinChangeFailed();
                        } catch (JSONException e) {
                            // A JSONException from handlePinChangeResponse is only printed, so the
                            // view gets neither showMessage nor onPinChangeFailed.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * S_ID and MSG are both read before setToken, so a reply missing either one leaves the token
     * unchanged and shows no message.
     */
    private void handlePinChangeResponse(JSONObject responsePinChange) throws JSONException {

        Logger.logDebug(getClass().getName(), getClass().getName() + " Response: " + responsePinChange.toString());
        String sessionId = responsePinChange.getString("S_ID");
        String message = responsePinChange.getString("MSG");
        EApp app = ((EApp)activity.getActivity().getApplication());
        app.setToken(sessionId);
        view.showMessage(message);
    }
}
