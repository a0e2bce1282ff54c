/*
 * Sends a card usage status change for one debit card index and shows the server's titled KV list.
 * proceedWithCardUsage builds the URL with the application's current token and posts the form
 * through a fresh ServerRequest. The OkHttp callback reads the body on its worker thread, then
 * parses it on the UI thread. handleCardUsageResponse runs only if request.handleResponse accepts
 * the JSON. It replaces the token with S_ID and passes DATA's KVTITLE and KV array to the view.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.DATA;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CardUsagePresenter implements CardUsageContract.Presenter {
    CardUsageContract.View2 view;
    BaseActivity activity;
    /**
     * Used only by handleCardUsageResponse; the callback logs use the literal tag "TAG".
     */
    private final String logTag = "EMngDbtCrdUsgPresenter";

    public CardUsagePresenter(CardUsageContract.View2 view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void proceedWithCardUsage(String dbtIdx, String crdChSts) {
        // The token is read at call time; with token abc the URL ends in
        // ;jsessionid=abc?M_CD=CRD_MNG_USG_OTP.
        String strUrl = "https://ebanking.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) activity.getApplication()).getToken() + "?M_CD=CRD_MNG_USG_OTP";

        //Create request parameters
        String param ="M_CD=CRD_MNG_USG_OTP"
                + "&" + "DBT_IDX=" + dbtIdx
                + "&" + "CRD_CH_STS=" + crdChSts;
        // Example: dbtIdx 7 and crdChSts Y give M_CD=CRD_MNG_USG_OTP&DBT_IDX=7&CRD_CH_STS=Y.
        Log.d(logTag, "proceedWithCardUsage param: " + param);

        //Create post request
        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(strUrl, request.getRequestParams(param), new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.d("TAG", "proceedWithCardUsage onFailure: " + e);
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                // The message handed on may be null, since IOException.getMessage() is not
                // guaranteed.
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) {
                Log.d("TAG", "proceedWithCardUsage response: " + response);
                Logger.logError(String.valueOf(response.code()));
                // onResponse runs on an OkHttp worker thread. The body is read here; parsing and
                // view calls are moved onto the UI thread.
                final String responseData = request.readBody(response);
                // A missing body ends the callback with no UI-thread work and no view call.
                if (responseData == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d("TAG", "proceedWithCardUsage responseData: " + responseData);
                        JSONObject json = null;
                        try {
                            // json stays null when the body is not JSON, and is
                            // still handed to handleResponse.
                            json = new JSONObject(responseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // When handleResponse returns false the usage handler is skipped and
                            // the view is not called.
                            if (request.handleResponse(json)) {
                                handleCardUsageResponse(json);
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
     * A missing DATA or KVTITLE throws only after the token has been replaced with S_ID, leaving
     * the view without an update.
     */
    private void handleCardUsageResponse(JSONObject json) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response responseProceedWithCardUsage : " + json.toString());

        // STS must exist and be numeric, otherwise getInt throws before the token changes.
        int sts = json.getInt("STS");
        String sessionId = json.getString("S_ID");
        ((EApp) activity.getActivity().getApplication()).setToken(sessionId);

        JSONObject data = json.getJSONObject("DATA");
        Log.d(logTag, "responseProceedWithCardUsage data...: " + data);

        String kvTitle = data.getString("KVTITLE");
        Gson gson = new Gson();
        // The KV array comes from Gson mapping DATA onto the DATA model; the title is read from
        // the JSONObject directly.
        DATA kvData = gson.fromJson(data.toString(), DATA.class);
        KV[] kv = kvData.getKV();

        view.showCardUsageKvs(kvTitle, kv);
    }
}
