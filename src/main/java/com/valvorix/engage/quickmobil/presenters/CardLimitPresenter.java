/*
 * Posts new ATM, POS/e-commerce and contactless limits for one debit card index to the server,
 * then shows the returned title and KV list. submitCardLimits builds the URL from the
 * application's current token and sends the form through a new ServerRequest. The OkHttp callback
 * reads the body on the worker thread and moves parsing to the UI thread. handleCardLimitResponse
 * runs only when request.handleResponse accepts the parsed JSON. It stores S_ID as the new token
 * and passes DATA's KVTITLE and KV array to the view. Calls share state only through the
 * application token.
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

public class CardLimitPresenter implements CardLimitContract.CardLimitActions {
    CardLimitContract.CardLimitView view;
    BaseActivity activity;
    /**
     * Used by the android Log calls in both the request and the handler; Logger calls use class
     * names instead.
     */
    private final String logTag = "EMngDbtCrdLmtPresenter";

    public CardLimitPresenter(CardLimitContract.CardLimitView view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void submitCardLimits(String dbtIdx, String newAtmLmt, String newPosLmt, String newContactlessLmt) {
        // The token is read when this method is called, so the URL carries whatever session id the
        // last handled response stored; with token abc the URL ends in
        // ;jsessionid=abc?M_CD=CRD_MNG_LMT_OTP.
        String strUrl = "https://ebanking.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) activity.getApplication()).getToken() + "?M_CD=CRD_MNG_LMT_OTP";

        //Create request parameters
        String param ="M_CD=CRD_MNG_LMT_OTP"
                + "&" + "DBT_IDX=" + dbtIdx
                + "&" + "NEW_ATM_LMT=" + newAtmLmt
                + "&" + "NEW_POSECOM_LMT=" + newPosLmt
                + "&" + "NEW_CONTXN_LMT=" + newContactlessLmt;
        // Example: dbtIdx 3 with limits 500, 1000 and 200 gives
        // M_CD=CRD_MNG_LMT_OTP&DBT_IDX=3&NEW_ATM_LMT=500&NEW_POSECOM_LMT=1000&NEW_CONTXN_LMT=200.
        Log.d(logTag, "proceedWithManageCardLimit param: " + param);

        //Create post request
        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(strUrl, request.getRequestParams(param), new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.d(logTag, "proceedWithManageCardLimit onFailure: " + e);
                // getClass() here is the anonymous callback's class, so the logged name is not
                // CardLimitPresenter itself.
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                // Only the exception message is passed on, and IOException.getMessage() may be
                // null.
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) {
                Log.d(logTag, "proceedWithManageCardLimit response: " + response);
                Logger.logError(String.valueOf(response.code()));
                // OkHttp calls onResponse on a worker thread. The body is read here; parsing and the
                // view update are moved to the UI thread because the view may only be touched there.
                final String responseData = request.readBody(response);
                // When readBody gives no text, nothing is scheduled on the UI thread and the view
                // is never called.
                if (responseData == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d(logTag, "proceedWithManageCardLimit responseData: " + responseData);
                        JSONObject json = null;
                        try {
                            // If the body cannot be parsed, json stays null and is still
                            // passed to handleResponse.
                            json = new JSONObject(responseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // handleResponse on the same ServerRequest gates the success path;
                            // when it returns false the card-limit handler is skipped.
                            if (request.handleResponse(json)) {
                                handleCardLimitResponse(json);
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
     * Keys are read in order, so a response missing DATA or KVTITLE has already replaced the token
     * with S_ID when the JSONException is thrown, while the view is left unchanged.
     */
    private void handleCardLimitResponse(JSONObject json) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response responseProceedWithManageCardLimit : " + json.toString());

        // STS must be present and numeric, or getInt throws before the token is touched.
        int sts = json.getInt("STS");
        String sessionId = json.getString("S_ID");
        ((EApp) activity.getActivity().getApplication()).setToken(sessionId);

        JSONObject data = json.getJSONObject("DATA");
        Log.d(logTag, "responseProceedWithManageCardLimit data...: " + data);

        String kvTitle = data.getString("KVTITLE");
        Gson gson = new Gson();
        // Gson maps the same DATA object onto the DATA model to get the KV array, while the title
        // comes straight from the JSONObject.
        DATA kvData = gson.fromJson(data.toString(), DATA.class);
        KV[] kv = kvData.getKV();

        view.showLimitDetails(kvTitle, kv);
    }
}
