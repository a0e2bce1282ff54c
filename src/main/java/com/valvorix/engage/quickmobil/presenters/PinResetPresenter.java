/*
 * Sends a new PIN and its confirmation and shows the view the returned message on success. proceed
 * posts both values with the session token, and the OkHttp callback parses the reply on the UI
 * thread. handlePinResetResponse runs only when ServerRequest.handleResponse accepts it. It stores
 * S_ID as the new token, then calls onMessage only for STS 200 with a non-empty MSG.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.util.Log;

import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PinResetPresenter implements PinResetContract.PinResetActions {
    BaseActivity activity;
    PinResetContract.PinResetListener view;
    String cardNumber;

    public PinResetPresenter(String cardNumber, PinResetContract.PinResetListener view, BaseActivity activity) {
        this.cardNumber = cardNumber;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void proceed(String pin, String confirmPin) {
        Log.d("ECardPINResetPresenter", "proceed");
        final String url = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp)activity.getApplication()).getToken()+"?M_CD=PIN_RESET";
        String param = "M_CD=PIN_RESET&NEW_PIN="+pin+"&NEW_PIN_CONF="+confirmPin;
        // Unlike the other presenters here, this one also passes the URL as the third
        // ServerRequest argument.
        final ServerRequest request = new ServerRequest(activity, "responseHandShake", url, "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        // Only the M_CD value is logged, and the PIN values are kept out of the log.
        Log.d("ECardPINResetPresenter", "proceed param: M_CD=PIN_RESET");
        request.postWithToken(url, request.getRequestParams(param), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(this.getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                // Network failures go to the shared error handler, and onMessage is not called.
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Logger.logError(response.message());
                final String responseData = request.readBody(response);
                // A null body stops handling here, so no alert or message is shown.
                if (responseData == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {

                    public void run() {
                        JSONObject jsonObj = null;
                        try {
                            jsonObj = new JSONObject(responseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure shows a generic alert.
                            CommonUtils.showAlert(activity, "", "something went wrong");
                        }
                        try {
                            if (request.handleResponse(jsonObj)) {
                                handlePinResetResponse(jsonObj);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void handlePinResetResponse(JSONObject jsonObj)  throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + " Response: " + jsonObj.toString());
            // S_ID is read first, so the token is replaced even when the status later turns out
            // not to be 200.
            final String sessionId = jsonObj.getString("S_ID");
            ((EApp) activity.getActivity().getApplication()).setToken(sessionId);
            // STS is read as text, and org.json converts a numeric 200 to "200", so both a number
            // and a string pass the check below.
            String status = jsonObj.getString("STS");
            final String msg = jsonObj.getString("MSG");
            // For example, STS 200 with MSG "PIN changed" calls onMessage. STS 200 with an empty
            // MSG, or STS 400 with any MSG, produces no callback.
            if (status.equals("200") && (msg != null &&
                    !msg.isEmpty())) {

                view.onMessage(msg);
            }
    }
}
