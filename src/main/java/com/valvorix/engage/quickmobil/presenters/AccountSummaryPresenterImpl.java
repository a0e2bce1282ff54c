/*
 * Fetches the account summary for the current session and hands it to the view. loadAccountSummary
 * builds a POST to the AC_SUM service with the stored session token in the URL and sends it
 * through a ServerRequest. The reply is parsed on the UI thread. Only when
 * ServerRequest.handleResponse accepts the JSON does handleAccountSummaryResponse store the
 * returned S_ID back into EApp and map DATA into an AccSumData for view.showAccountSummary.
 * Because each reply replaces the token, a later request reads the newer one.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.AccSumData;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSummaryPresenterImpl implements AccountSummaryContract.AccountSummaryPresenter{

    AccountSummaryContract.AccountSummaryView view;
    BaseActivity activity;
    /**
     * Both references are held for the presenter's life; the activity supplies the application
     * that holds the token, the UI thread and the context for ServerRequest.
     */
    public AccountSummaryPresenterImpl(AccountSummaryContract.AccountSummaryView view, BaseActivity activity){
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void loadAccountSummary() {
        String sessionId = ((EApp) activity.getApplication()).getToken();
        String strUrl = "https://portal.example:443/mbank/framework/rp.htm;jsessionid=" + sessionId + "?M_CD=AC_SUM";
        // A fresh ServerRequest is made for each call, and the callback captures it as final, so
        // the same instance reports errors, reads the body and checks the reply.
        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        //make a token request
        String requestParams = "M_CD=AC_SUM";
        requestParams = request.getRequestParams(requestParams);
        request.postWithToken(strUrl, requestParams, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e.getMessage());
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Logger.logError(String.valueOf(response.code()));
                // A null body ends the callback here, so neither the UI thread nor the view is
                // touched.
                final String res = request.readBody(response);
                if (res == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject responseJson = null;
                        try {
                            // If the body is not JSON, responseJson is passed on
                            // as null.
                            responseJson = new JSONObject(res);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // A JSONException thrown by the handler is caught below and only
                            // printed, so a reply missing STS, S_ID or DATA leaves the view
                            // unchanged.
                            boolean isValidResponse = request.handleResponse(responseJson);
                            if (isValidResponse) {
                                AccountSummaryPresenterImpl.this.handleAccountSummaryResponse(responseJson );
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }

    private void handleAccountSummaryResponse(JSONObject responseJson) throws JSONException{
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response responseAccSummaryList received");
        int sts = responseJson.getInt("STS");
        String tempSessionId = responseJson.getString("S_ID");
        ((EApp) activity.getActivity().getApplication()).setToken(tempSessionId);
        JSONObject data = responseJson.getJSONObject("DATA");
        Log.d("TAG", "responseAccSummaryList data" + " : " + data);
        Gson gson = new Gson();
        AccSumData summary = gson.fromJson(data.toString(), AccSumData.class);
        Log.d("TAG", "responseAccSummaryList AccSumData summary" + " : " + summary);
        view.showAccountSummary(summary);
    }


}
