/*
 * Covers two flows, loading the account list and submitting a cheque request, which share one
 * path. Each builds a URL carrying the EApp session token, wraps the body with getRequestParams
 * and posts it. The body is read in the OkHttp callback, and the reply is then parsed and gated
 * through handleResponse on the UI thread. Each accepted reply's S_ID replaces the stored token,
 * so later calls use it. requestType is fixed at construction and only decides which parameters
 * submitRequest sends.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts cheque-book requests for one request type and hands parsed results to the ChequebookView on
 * the UI thread.
 */
public class ChequebookRequester implements ChequebookContract.ChequebookActions{

    String requestType;
    ChequebookContract.ChequebookView listener;
    BaseActivity activity;

    public ChequebookRequester(String requestType, ChequebookContract.ChequebookView listener, BaseActivity activity){
        this.requestType = requestType;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void loadAccounts() {
        // The account list uses the fixed code ACLST in both the URL query and the body.
        final String postUrl = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid="+((EApp) (activity.getApplication())).getToken()+"?M_CD=ACLST";
        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        String postBody = request.getRequestParams("M_CD=ACLST");
        request.postWithToken(postUrl, postBody, new Callback(){
            // Network failures go to handleErrorResponse and never reach the view.
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Logger.logError(response.message());
                // A null body ends handling here, and onAccountsLoaded is not called.
                final String json = request.readBody(response);
                if (json == null) {
                    return;
                }
                // Parsing and the view callback run on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        JSONObject dataObj = null;
                        try {
                            dataObj = new JSONObject(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Only replies that handleResponse accepts reach the account handler.
                            if (request.handleResponse(dataObj)) {
                                handleAccountListResponse(dataObj);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void submitRequest(String mCd, String channelId, String acIdx, String fromChkno, String chequeType, String toChkno) {
        // mCd is placed both in the URL query and, below, in the body.
        final String postUrl = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid="+((EApp) (activity.getApplication())).getToken()+"?M_CD="+mCd;
        // The post body parameters depend on the kind of cheque request
        String postBody = null;
        // requestType must not be null. Any type other than the two named ones sends a single
        // cheque number, e.g. acIdx "3", fromChkno "100" gives "M_CD=<mCd>&AC_IDX=3&CHK_NO=100".
        // Values are joined as given, so none may contain & or =. toChkno and chequeType are sent only
        // for "Stop Chequebook".
        if(requestType.equals("Request Chequebook"))
            postBody = "M_CD="+mCd+"&AC_IDX="+acIdx;
        else if(requestType.equals("Stop Chequebook"))
            postBody = "M_CD="+mCd+"&AC_IDX="+acIdx+"&BGN_CHK_NO="+fromChkno+"&END_CHK_NO="+toChkno+"&STOP_CHK_TYPE="+chequeType;
        else
            postBody = "M_CD="+mCd+"&AC_IDX="+acIdx+"&CHK_NO="+fromChkno;

        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        // Wrapping happens after the body is chosen, so every request type goes through the same
        // getRequestParams step.
        postBody = request.getRequestParams(postBody);
        request.postWithToken(postUrl, postBody, new Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Logger.logError(response.message());
                final String json = request.readBody(response);
                if (json == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject dataObj = null;
                        try {
                            dataObj = new JSONObject(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not JSON also shows a generic alert to the user here.
                            CommonUtils.showAlert(activity, "", "something went wrong");
                        }
                        try {
                            if (request.handleResponse(dataObj)) {
                                handleChequebookResponse(dataObj);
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
     * STS must be a number, and S_ID, DATA, KV, KVTITLE and MSG must all exist. Otherwise the
     * runnable catches the JSONException and no dialog or result appears. The token is saved right
     * after S_ID is read, so it is kept even if a later key is missing.
     */
    private void handleChequebookResponse(JSONObject dataObj) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response: " + dataObj.toString());
        final int status = dataObj.getInt("STS");
        String token = dataObj.getString("S_ID");
        ((EApp) activity.getActivity().getApplication()).setToken(token);

        // KV and KVTITLE are read here, before the dialog, so the OK handler can still use them
        // after this method returns.
        JSONObject data = dataObj.getJSONObject("DATA");
        final JSONArray kvArray = data.getJSONArray("KV");
        final String kvTitle = data.getString("KVTITLE");

        final String message = dataObj.getString("MSG");
        Log.d("TAG", "responseOfRequestCheque Response :"+ dataObj.toString());
        Log.d("TAG", "responseOfRequestCheque Msg :"+ message);
        // With a non-empty MSG, the result waits for the OK button and is delivered only when STS
        // is 200; for example, STS 500 with a MSG shows the message alone. With an empty MSG, the
        // result is delivered at once whatever STS is.
        if(!TextUtils.isEmpty(message)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The dialog is not cancelable, so it closes only through OK, the one place the result
            // can be delivered in this branch.
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(status==200)
                        listener.onRequestResult(kvArray, kvTitle);
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }else{
            listener.onRequestResult(kvArray, kvTitle);
        }

    }

    /**
     * getInt throws when STS is missing or not numeric, which stops handling before the token is
     * stored. Otherwise S_ID replaces the token and the AC_LST array goes to onAccountsLoaded
     * unchanged.
     */
    private void handleAccountListResponse(JSONObject dataObj) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName()+"Response: " + dataObj.toString());
        dataObj.getInt("STS");
        String token = dataObj.getString("S_ID");
        ((EApp) activity.getActivity().getApplication()).setToken(token);

        JSONObject data = dataObj.getJSONObject("DATA");
        JSONArray jsonArray = data.getJSONArray("AC_LST");
        listener.onAccountsLoaded(jsonArray);
    }
}
