/*
 * Requests the payee list with BNF_TYPE=WIB/OB using the application's current token and passes
 * the parsed array to the view. The OkHttp callback reads the body on its worker thread, then
 * parses it on the UI thread. handleResponse on the same ServerRequest decides whether
 * handlePayeeListResponse runs. That handler maps DATA onto EManagePayeeData with Gson. It stores
 * S_ID as the new token only after DATA and its BNF_LST array have been read.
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

import org.json.JSONException;
import org.json.JSONObject;

public class PayeeListPresenter implements PayeeListContract.Presenter {
    PayeeListContract.View2 view;
    BaseActivity activity;

    public PayeeListPresenter(PayeeListContract.View2 view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void loadPayeeList() {
        // Example: with token abc the URL ends in ;jsessionid=abc?M_CD=BNF_LST, and the form is
        // always M_CD=BNF_LST&BNF_TYPE=WIB/OB.
        String strUrl = "https://ebanking.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) activity.getApplication()).getToken() + "?M_CD=BNF_LST";

        //Create request parameters
        String param ="M_CD=BNF_LST"
                + "&" + "BNF_TYPE=WIB/OB";

        //Create post request
        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(strUrl, request.getRequestParams(param), new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                // Only the exception message, which may be null, is passed on to the request's
                // error handling.
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) {
                Logger.logError(response.message());
                final String responseData = request.readBody(response);
                // When readBody yields nothing, no UI-thread work is scheduled and the view keeps
                // its current list.
                if (responseData == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        JSONObject json = null;
                        try {
                            // json stays null when the body is not JSON, and is
                            // still handed to handleResponse.
                            json = new JSONObject(responseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // When handleResponse returns false, the payee handler is skipped and
                            // the token stays unchanged.
                            if (request.handleResponse(json)) {
                                handlePayeeListResponse(json);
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
     * Unlike the other handlers in these presenters, this one replaces the token last, so a
     * response missing DATA or BNF_LST leaves the old token in place.
     */
    private void handlePayeeListResponse(JSONObject json) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response responsePayeeList: " + json.toString());

        // S_ID is read first, so a response without it throws before any parsing or view call.
        String sessionId = json.getString("S_ID");

        JSONObject data = json.getJSONObject("DATA");
        // fails with JSONException when the payee list is missing
        data.getJSONArray("BNF_LST");
        Log.d("TAG", "responsePayeeList bnfList data: " + data);

        Log.d("TAG", "responsePayeeList data: " + data);

        Gson gson = new Gson();
        // Gson maps DATA onto EManagePayeeData; its getBNF_LST() array is what the view receives.
        EManagePayeeData payeeData = gson.fromJson(data.toString(), EManagePayeeData.class);

        Log.d("TAG", "responsePayeeList pp.toString(): " + payeeData.toString());
        Log.d("TAG", "responsePayeeList pp.getBNF_LST(): " + payeeData.getBNF_LST());

        Log.d("TAG", "responsePayeeList...: " + payeeData.toString() + " \n" + payeeData.getBNF_LST().toString());

        ((EApp) activity.getActivity().getApplication()).setToken(sessionId);

        // The token is updated before this call, so any request the view starts from here carries
        // the new session id.
        view.showPayeeList(payeeData.getBNF_LST());
    }
}
