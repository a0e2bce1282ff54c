/*
 * Requests the TD_ACLST account list from the server and hands the AC_LST array to an
 * AccountListListener. fetchAccountList builds a URL that carries the session token held by EApp
 * and posts it through a ServerRequest. OkHttp calls back off the main thread, where the body is
 * read; parsing, the handleResponse gate and handleAccountsResponse then run on the UI thread.
 * handleAccountsResponse stores the returned S_ID as the new token, so each successful response
 * replaces the token that the next request puts in its URL.
 */
package com.valvorix.engage.quickmobil.presenters;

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

public class TDAccountsPresenterImpl implements AccountListContract.AccountListRequest {

    AccountListContract.AccountListListener view;
    BaseActivity activity ;

    public TDAccountsPresenterImpl(AccountListContract.AccountListListener view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
    }


    @Override
    public void fetchAccountList() {
        // The token is read at the moment of the call, so the URL holds whatever S_ID the last
        // handled response stored; the TD_ACLST mode code goes both in the query string and in the
        // body params.
        String url =  "https://api.portal.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp)(activity.getApplication())).getToken() + "?M_CD=TD_ACLST";
        final ServerRequest request = new ServerRequest(activity,"responseHandShake","","Initializing ...","ECONNECT_HANDSHAKE" );
        request.onSessionEvent("");
        String params = "M_CD=TD_ACLST";
        request.postWithToken(url, request.getRequestParams(params), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug("ETDAccountsPresenter.onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e.getMessage());
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {

                Logger.logError(response.message());
                // OkHttp calls back off the main thread, where the body is read. Parsing and the
                // listener call run inside runOnUiThread, so the view is touched only on the UI
                // thread.
                // OkHttp lets a response body be read only once, and string() consumes it.
                final String responseData = request.readBody(response);
                // When readBody gives null the callback ends here, with no parsing and no listener
                // call, so the view gets no result for this request.
                if (responseData == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // If parsing failed, jsonObject is still null when it is
                            // passed to handleResponse. The list is handled only when
                            // handleResponse returns true.
                            if(request.handleResponse(jsonObject)) handleAccountsResponse(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Any missing key throws JSONException, which the caller's run() catches and prints. S_ID is
     * read first, so a response without it neither updates the token nor reaches the view. DATA
     * must be an object that holds the AC_LST array.
     */
    private void handleAccountsResponse(JSONObject jsonResponse) throws JSONException {
        Logger.logDebug("ETDAccountsPresenterResponse responseFetchTDAccounts received");
        String sessionToken = jsonResponse.getString("S_ID");
        ((EApp)activity.getActivity().getApplication()).setToken(sessionToken);
        JSONObject data = jsonResponse.getJSONObject("DATA");
        JSONArray acLstData =  data.getJSONArray("AC_LST");
        view.onAccountListResult(acLstData);
    }
}
