/*
 * Loads the bill list and passes it to a BillsView. loadBills posts M_CD=VIEW_BILLS through a
 * ServerRequest to a URL carrying the application's current token. The body is read on the
 * callback, then parsed on the UI thread and given to handleBillsResponse only if
 * ServerRequest.handleResponse returns true. That handler saves the returned S_ID as the new token
 * and shows either the bills or, for an empty list, an alert through showAlertAndGoBack. Network
 * failures go to handleErrorResponse.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillsPresenterImpl implements BillsContract.BillsPresenter {


    BillsContract.BillsView view;
    BaseActivity activity;

    public BillsPresenterImpl(BillsContract.BillsView view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
    }


    @Override
    public void loadBills() {
        // The token is read when loadBills runs, so this request uses whatever S_ID the last
        // handled response stored.
        final String strUrl = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) activity.getApplication()).getToken() + "?M_CD=" + "VIEW_BILLS";
        final ServerRequest serverRequest = new ServerRequest(activity, "responseHandShake", "", "Initializing ...", "ECONNECT_HANDSHAKE");
        serverRequest.onSessionEvent("");
        serverRequest.postWithToken(strUrl, serverRequest.getRequestParams("M_CD=" + "VIEW_BILLS"), new Callback() {
            @Override
            public void onFailure(Call call, IOException error) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + error);
                serverRequest.handleErrorResponse(error.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Logger.logError(String.valueOf(response.code()));
                // A null result from readBody ends the callback here, so neither the view nor the
                // token is touched.
                final String res = serverRequest.readBody(response);
                if (res == null) {
                    return;
                }
                // Parsing and all view work run inside runOnUiThread, because Android views and
                // dialogs must be used on the main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(res);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (serverRequest.handleResponse(json))
                                handleBillsResponse(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

            }
        });
    }

    private void handleBillsResponse(JSONObject json) {
        Logger.logDebug(getClass().getName(), getClass().getName() + "responseBills Response: " + json.toString());
        // msg starts as null and is filled before the other keys are read. The catch block can
        // then still show the server's message when a later key such as DATA or BILL_LST is
        // missing.
        String msg = null;
        try {
            msg = json.getString("MSG");
            String sessionId = json.getString("S_ID");
            JSONObject data = json.getJSONObject("DATA");
            JSONArray bills = data.getJSONArray("BILL_LST");
            Log.d("TAG", "responseBills data: " + data);
            Log.d("TAG", "responseBills bills: " + bills);
            ((EApp) activity.getActivity().getApplication()).setToken(sessionId);
            // The token has already been replaced by S_ID here, whichever branch runs. An empty
            // BILL_LST ends in an alert, not an empty list on screen.
            if (bills.length() == 0) {
                Log.d("TAG", "responseBills: " + msg);
                CommonUtils.showAlertAndGoBack(activity, "", msg);
            } else {
                view.showBills(bills);
            }
        } catch (JSONException e) {
            CommonUtils.showAlertAndGoBack(activity, "", msg);
            e.printStackTrace();
        }

    }
}
