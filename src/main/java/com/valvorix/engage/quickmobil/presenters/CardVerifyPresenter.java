/*
 * Sends a debit index, expiry and CVV for card verification and reports the server message and
 * DATA object to the listener. verifyCard posts with the session token from the application
 * object, and the OkHttp callback moves parsing to the UI thread. handleVerifyResponse runs only
 * when ServerRequest.handleResponse accepts the reply. It stores S_ID as the new token and calls
 * onVerified only for status 200.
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

public class CardVerifyPresenter implements CardVerifyContract.CardVerifyActions {
    BaseActivity activity;
    CardVerifyContract.CardVerifyListener view;
    String cardNumber;

    public CardVerifyPresenter(String cardNumber, CardVerifyContract.CardVerifyListener view, BaseActivity activity) {
        this.cardNumber = cardNumber;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void verifyCard(String dbtIndex, String expiry, String cvv) {
        final String url = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp)activity.getApplication()).getToken()+"?M_CD=CRD_VERIFY";

        String param = "M_CD=CRD_VERIFY&DBT_IDX=" + dbtIndex + "&CRD_EXP_DT=" + expiry + "&CRD_CVV=" + cvv;

        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        // Only the debit index is logged, and expiry and CVV stay out of the log line.
        Log.d("ECardVerifnPresenter", "callCardVerificationService param: M_CD=CRD_VERIFY&DBT_IDX=" + dbtIndex);
        request.postWithToken(url, request.getRequestParams(param), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(this.getClass().getName()+".onErrorResponse","Error Reponse: "+call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Logger.logError(response.message());
                final String responseData = request.readBody(response);
                // A null body stops handling, so no alert is shown and the listener is not called.
                if (responseData == null) {
                    return;
                }

                // Parsing and the listener call move to the UI thread because they may show an
                // alert or update the view.
                activity.runOnUiThread(new Runnable() {

                    public void run() {
                        JSONObject jsonObj = null;
                        try {
                            jsonObj = new JSONObject(responseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure shows a generic alert, rather than going to the
                            // error handler used for network failures.
                            CommonUtils.showAlert(activity, "", "something went wrong");
                        }
                        try {
                            if (request.handleResponse(jsonObj)) {
                                handleVerifyResponse(jsonObj);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void handleVerifyResponse(JSONObject jsonObj) throws JSONException {
        Logger.logDebug(this.getClass().getName(), this.getClass().getName() + "Response: " + jsonObj.toString());
            // A missing STS or S_ID throws before the token changes. A missing MSG or DATA throws
            // after the token has already been replaced, and in every such case onVerified is
            // skipped.
            int status = jsonObj.getInt("STS");
            final String sessionId = jsonObj.getString("S_ID");
            ((EApp) activity.getActivity().getApplication()).setToken(sessionId);
            final String msgFromResponse = jsonObj.getString("MSG");
            JSONObject data = jsonObj.getJSONObject("DATA");
            // Any other status, for example 401, leaves the listener uncalled, so the screen
            // receives no callback at all.
            if (status == 200) {
                view.onVerified(msgFromResponse, data);
            }
    }
}
