/*
 * Fetches a transaction list, or one transaction's detail, and passes the result to a HistoryView.
 * Both fetch methods follow the same steps. Each builds a URL with the application's current token
 * and posts the M_CD form through a ServerRequest. It then reads and parses the body on the
 * callback, and on the UI thread lets handleResponse decide whether the matching handler runs.
 * Each handler replaces the stored token with the response's S_ID, so the next request built from
 * the token uses the new value. Network and parse failures both go to handleErrorResponse.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.util.Log;

import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.DATA;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryPresenterImpl implements HistoryContract.HistoryPresenter {

    BaseActivity activity;
    HistoryContract.HistoryView view;

    public HistoryPresenterImpl(BaseActivity activity, HistoryContract.HistoryView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void fetchTransactionList(String mCd) {
        // With mCd X the URL ends in ?M_CD=X, and the same code is sent again in the posted form.
        // The token is read at call time.
        final String strUrl = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) activity.getApplication()).getToken() + "?M_CD=" + mCd;
        final String strParams = "M_CD=" + mCd;
        Log.d("TAG", "Param" + strParams);
        final ServerRequest serverRequest = new ServerRequest(activity, "responseHandShake", strUrl, "Initializing ...", "ECONNECT_HANDSHAKE");
        serverRequest.onSessionEvent("");
        serverRequest.postWithToken(strUrl, serverRequest.getRequestParams(strParams), new Callback() {
            @Override
            public void onFailure(Call call, IOException error) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + error);
                serverRequest.handleErrorResponse(error.getMessage());

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // This logs the body object rather than reading it, so the string() call below
                // still gets the full content.
                Log.d(getClass().getName(), "onResponse: " + response.body().toString());
                JSONObject json = null;
                try {

                    JSONObject finalJson;
                    // string() consumes the body, which OkHttp allows only once. Text that is not
                    // a JSON object throws JSONException on the next line and goes to the catch
                    // below before anything reaches the UI thread.
                    String res = response.body().string();
                    json = new JSONObject(res);
                    // json is assigned twice, so it is not effectively final and the Runnable
                    // cannot capture it; finalJson is assigned once for that purpose.
                    finalJson = json;
                    // The handler runs on the main thread only when handleResponse returns true. A
                    // JSONException thrown inside it, for a missing key, is printed, and the
                    // screen is left unchanged.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (serverRequest.handleResponse(finalJson))
                                    handleTransactionList(finalJson);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } catch (JSONException e) {
                    // A parse failure is reported through handleErrorResponse just like a network
                    // failure, and the view is never called.
                    Logger.logDebug(this.getClass().getSimpleName(), "JSONException: " + e.getMessage());
                    Logger.logException(e);
                    serverRequest.handleErrorResponse(e.getMessage());
                }

            }
        });
    }

    @Override
    public void fetchTransactionDetail(String mCd, String ref) {
        final String strUrl = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) activity.getApplication()).getToken() + "?M_CD=" + mCd;
        // With mCd X and ref 7 the posted form is M_CD=X&RRN=7, while the URL carries only M_CD=X.
        final String strParams = "M_CD=" + mCd + "&RRN=" + ref;
        Log.d("TAG", "Param" + strParams);
        final ServerRequest serverRequest = new ServerRequest(activity, "responseHandShake", strUrl, "Initializing ...", "ECONNECT_HANDSHAKE");
        serverRequest.onSessionEvent("");
        serverRequest.postWithToken(strUrl, serverRequest.getRequestParams(strParams), new Callback() {
            @Override
            public void onFailure(Call call, IOException error) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + error);
                serverRequest.handleErrorResponse(error.getMessage());

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                Log.d(getClass().getName(), "onResponse: " + response.body().toString());
                JSONObject json = null;
                try {

                    JSONObject finalJson;
                    String res = response.body().string();
                    json = new JSONObject(res);
                    // Copied into a variable assigned once, so the Runnable below can capture it.
                    finalJson = json;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (serverRequest.handleResponse(finalJson))
                                    handleTransactionDetail(finalJson);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } catch (JSONException e) {
                    Logger.logDebug(this.getClass().getSimpleName(), "JSONException: " + e.getMessage());
                    Logger.logException(e);
                    serverRequest.handleErrorResponse(e.getMessage());
                }

            }
        });
    }

    /**
     * S_ID, MSG, STS and DATA must all be present, because getString, getInt and getJSONObject
     * throw JSONException on a missing key, and they are read before the token is updated. DATA is
     * mapped whole onto the DATA model with Gson. KVTITLE is then read from the raw JSON object,
     * not the model, so it must also be present. The view receives an empty first argument and the
     * fixed text transfer history.
     */
    private void handleTransactionDetail(JSONObject rp) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + " Response: " + rp.toString());
        String sessionId = rp.getString("S_ID");
        rp.getString("MSG");
        rp.getInt("STS");
        JSONObject data = rp.getJSONObject("DATA");
        com.google.gson.Gson gson = new com.google.gson.Gson();
        final DATA parsedData = gson.fromJson(data.toString(), DATA.class);
        ((EApp) activity.getActivity().getApplication()).setToken(sessionId);
        String kvTitle = data.getString("KVTITLE");
        view.showTransactionDetail("", parsedData, kvTitle, "transfer history");

    }

    /**
     * S_ID, DATA and DATA.TXN_LST must be present, or JSONException is thrown before the token is
     * replaced. An empty TXN_LST is not treated specially and reaches the view as an empty array.
     */
    private void handleTransactionList(JSONObject rp) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + " Response: " + rp.toString());
        String sessionId = rp.getString("S_ID");
        JSONObject data = rp.getJSONObject("DATA");
        JSONArray txLst = data.getJSONArray("TXN_LST");
        ((EApp) activity.getActivity().getApplication()).setToken(sessionId);
        view.showTransactionList(txLst);
    }
}
