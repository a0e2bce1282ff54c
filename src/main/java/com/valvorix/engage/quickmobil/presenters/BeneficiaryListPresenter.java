/*
 * Fetches the payee (beneficiary) list for a given M_CD code and delivers it to a
 * PayeeListListener. fetchPayeeList posts through ServerRequest with the EApp session token in the
 * URL and reads the body in the OkHttp callback. It then parses and checks the reply on the UI
 * thread. When handleResponse accepts the reply, handlePayeeListResponse stores its S_ID as the
 * new token, maps DATA with Gson and passes the BNF_LST array and MSG to the listener. The token
 * is read at call time and replaced on each accepted reply, so a later request uses the token from
 * the last one.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.EManagePayeeData;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BeneficiaryListPresenter implements BeneficiaryListContract.PayeeListRequest{

    BeneficiaryListContract.PayeeListListener listener;
    BaseActivity activity;

    public BeneficiaryListPresenter(BeneficiaryListContract.PayeeListListener listener, BaseActivity activity, String postBody){
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void fetchPayeeList(String mCd) {
        // The token is read when the call is made, e.g. token abc and mCd X give
        // rp.htm;jsessionid=abc?M_CD=X.
        final String postUrl = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid="+((EApp) (activity.getApplication())).getToken()+"?M_CD="+mCd;
        String postBody = "M_CD="+mCd;
        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(postUrl,request.getRequestParams(postBody), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {

                Logger.logError(response.message());
                // A null from readBody ends handling here, so the listener is not called.
                final String json = request.readBody(response);
                if (json == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject responseJson = null;
                        try {
                            responseJson = new JSONObject(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Only replies that handleResponse accepts reach the payee handler;
                            // others never call the listener.
                            if (request.handleResponse(responseJson)) {
                                handlePayeeListResponse(responseJson);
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
     * getString and getJSONObject throw if S_ID, MSG or DATA is missing; the UI runnable catches
     * the exception and the listener is not called.
     */
    private void handlePayeeListResponse(JSONObject responseJson) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response: " + responseJson.toString());
        String token = responseJson.getString("S_ID");
        String message = responseJson.getString("MSG");
        JSONObject data = responseJson.getJSONObject("DATA");
        // This read throws if DATA lacks a BNF_LST array, so such replies stop before the token is
        // stored or the listener is called.
        data.getJSONArray("BNF_LST");
        Gson gson = new Gson();
        EManagePayeeData eManagePayeeData = gson.fromJson(data.toString(), EManagePayeeData.class);
        Log.d("TAG", "responsePayeeList: " + eManagePayeeData.toString()+" \n"+eManagePayeeData.getBNF_LST().toString());
        ((EApp) activity.getActivity().getApplication()).setToken(token);
        listener.onPayeeListResult(eManagePayeeData.getBNF_LST(), message);
    }
}
