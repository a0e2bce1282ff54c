/*
 * Runs three requests for a DebitBlockView and passes each reply's array to the view unchanged.
 * Each method builds its URL from the current application token, calls onSessionEvent("") and then
 * postWithToken. It reads the body through serverRequest.readBody on OkHttp's callback thread,
 * then parses and dispatches it on the UI thread. A handler runs only when handleResponse returns
 * true. Each of the three handlers reads a numeric STS and an S_ID, stores S_ID through setToken,
 * and then takes one array out of the DATA object. Network failures go to handleErrorResponse,
 * while JSON errors inside the runnable are only printed.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.util.Log;

import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for ACLST, DBTLST and DBT_BLK_OTP. Unlike AccountRequest, it sends no device info.
 */
public class DebitBlockRequest implements DebitBlockContract.DebitBlockPresenter {
    DebitBlockContract.DebitBlockView view;
    BaseActivity activity;

    public DebitBlockRequest(DebitBlockContract.DebitBlockView view, BaseActivity activity)
    {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void loadAccounts() {
        // The body carries only M_CD=ACLST, and the same code appears in the URL query.
        String strUrl = "https://mobile.service.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) this.activity.getApplication()).getToken() + "?M_CD=ACLST";
        String params = "M_CD=ACLST";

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
                // The status code is logged at error level for every reply, successful or not.
                Logger.logError(String.valueOf(response.code()));
                final String responseData = serverRequest.readBody(response);
                // When readBody yields null, the callback stops here, so neither handleResponse
                // nor the view sees this reply.
                if (responseData == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If parsing fails, json stays null and is still handed to handleResponse.
                        JSONObject json = null;
                        try {
                            json = new JSONObject(responseData);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            if(serverRequest.handleResponse(json))
                            {
                                handleAccountList(json);
                            }
                        } catch (JSONException e) {
                            // A JSONException from the handler is only printed, and the view is
                            // not updated.
                            e.printStackTrace();
                        }                    }
                });
            }
        });
    }
    /**
     * Unlike AccountRequest, no AC_NO strings are extracted, and the view receives the AC_LST
     * array itself. getInt makes STS required and numeric: without it the method throws before
     * setToken. A missing DATA or AC_LST throws only after the token has already been replaced.
     */
    private void handleAccountList(JSONObject responseAccountList) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response: " + responseAccountList.toString());
        int status = responseAccountList.getInt("STS");
        String sessionId = responseAccountList.getString("S_ID");
        EApp app = ((EApp)activity.getActivity().getApplication());
        app.setToken(sessionId);
        JSONObject dataObj = responseAccountList.getJSONObject("DATA");
        JSONArray accountsInfo = dataObj.getJSONArray("AC_LST");
        view.showAccounts(accountsInfo);
    }

    @Override
    public void loadDebits(String accountIndex) {
        String strUrl = "https://mobile.service.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) this.activity.getApplication()).getToken() + "?M_CD=DBTLST";
        // For accountIndex "1", the body is M_CD=DBTLST&AC_IDX=1&DTL=Y, the same keys
        // AccountRequest sends but in a different order.
        String params = "M_CD=DBTLST&AC_IDX=" + accountIndex + "&DTL=Y";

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
                final String responseData = serverRequest.readBody(response);
                if (responseData == null) {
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
                            if(serverRequest.handleResponse(json))
                            {
                                handleDebitList(json);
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
     * Uses the same order of steps as handleAccountList: STS and S_ID first, then the token is
     * stored, then DATA.DBT_LST goes whole to showDebits.
     */
    private void handleDebitList(JSONObject responseDebitList) throws JSONException {

        Logger.logDebug(getClass().getName(), getClass().getName() + "Response: " + responseDebitList.toString());
        int status = responseDebitList.getInt("STS");
        String sessionId = responseDebitList.getString("S_ID");
        EApp app = ((EApp)activity.getActivity().getApplication());
        app.setToken(sessionId);
        JSONObject dataObj = responseDebitList.getJSONObject("DATA");
        JSONArray debitListArray = dataObj.getJSONArray("DBT_LST");
            view.showDebits(debitListArray);
    }

    @Override
    public void proceed(String type, String accountIndex, String debitIndex) {
        String strUrl = "https://mobile.service.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) this.activity.getApplication()).getToken() + "?M_CD=DBT_BLK_OTP";
        // type goes out as TYP, accountIndex as AC_IDX and debitIndex as DBT_IDX. For example,
        // "0" and "2" give "&AC_IDX=0&DBT_IDX=2" before TYP.
        String params = "M_CD=DBT_BLK_OTP&AC_IDX=" + accountIndex + "&DBT_IDX=" + debitIndex + "&TYP=" + type;
        Log.d("TAG", "proceed: " + type);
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
                final String responseData = serverRequest.readBody(response);
                if (responseData == null) {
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
                            if(serverRequest.handleResponse(json))
                            {
                                handleBlockResult(json);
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
     * DATA must hold a KV array, which reaches showKeyValues unchanged, but only after the token
     * has already been replaced by S_ID.
     */
    private void handleBlockResult(JSONObject responseDebitBlock) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response: " + responseDebitBlock.toString());
        int status = responseDebitBlock.getInt("STS");
        String sessionId = responseDebitBlock.getString("S_ID");
        EApp app = ((EApp)activity.getActivity().getApplication());
        app.setToken(sessionId);
        JSONObject dataObj = responseDebitBlock.getJSONObject("DATA");
        JSONArray kv = dataObj.getJSONArray("KV");
            view.showKeyValues(kv);
    }
}
