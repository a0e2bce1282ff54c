/*
 * Loads a TXN_LST array for a TransactionView, using a request code and start index supplied by
 * the caller. The code is placed both in the URL query and in the body. The reply is read and
 * parsed on OkHttp's thread and then handed to the UI thread, where handleResponse decides whether
 * handleTransactionList runs. That handler stores S_ID through setToken and passes DATA.TXN_LST to
 * showTransactions. Network failures and unparseable bodies go to handleErrorResponse.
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

public class TransactionRequest implements TransactionContract.TransactionPresenter {
    private static final String TAG = "t";
    BaseActivity activity;
    TransactionContract.TransactionView view;

    /**
     * Takes the activity first and the view second, the reverse of the other presenters'
     * constructors.
     */
    public TransactionRequest(BaseActivity activity, TransactionContract.TransactionView view)
    {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void loadTransactions(String mCd, int srtIndex)
    {
        String strUrl = "https://mobile.service.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) this.activity.getApplication()).getToken() + "?M_CD=" + mCd;
        // With mCd "ABC" and srtIndex 20, the body is M_CD=ABC&SRT_IDX=20 and the URL query ends
        // in ?M_CD=ABC. No device info is added.
        String serverReqParms = "M_CD=" + mCd +  "&SRT_IDX=" + srtIndex;
        // The request URL carries the session id, so only the request code is logged.
        Log.d(TAG, "getTransactionList M_CD: " + mCd);
        Log.d(TAG, "getTransactionList Param: " + serverReqParms);

        final ServerRequest serverRequest = new ServerRequest(this.activity, "responseHandShake", strUrl, "Initializing ...", "ECONNECT_HANDSHAKE");
        serverRequest.onSessionEvent("");
        serverRequest.postWithToken(strUrl, serverRequest.getRequestParams(serverReqParms), new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() +" error----   " + exception);
                serverRequest.handleErrorResponse(exception.getMessage());
            }
            // Only JSONException is caught below, so an IOException from string() skips
            // handleErrorResponse, while a parse failure is reported through it.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(getClass().getName(), "onResponse getTransactionList: " + response.body().toString());
                try {
                    String myResponse = response.body().string();
                    final JSONObject json = new JSONObject(myResponse);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (serverRequest.handleResponse(json)) {
                                    handleTransactionList(json);
                                }

                            } catch (JSONException e) {
                                // A JSONException from handleTransactionList is only printed, and
                                // showTransactions is not called.
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (JSONException je) {
                    Logger.logDebug(getClass().getSimpleName(), "JSONException: " + je.getMessage());
                    Logger.logException(je);
                    serverRequest.handleErrorResponse(je.getMessage());
                }
            }
        });
    }

    /**
     * S_ID, DATA and TXN_LST are all read before setToken. Any missing key therefore throws, is
     * printed by the runnable, and leaves both the token and the view unchanged.
     */
    private void handleTransactionList(JSONObject responseTransactionList) throws JSONException {

        Logger.logDebug(getClass().getName(), getClass().getName() + " Response responseTransactionList: " + responseTransactionList.toString());
        String sessionId = responseTransactionList.getString("S_ID");
        JSONObject dataObj = responseTransactionList.getJSONObject("DATA");

        JSONArray transactionListArray = dataObj.getJSONArray("TXN_LST");
        Log.d(TAG, "responseTransactionList transactionListArray: " + transactionListArray);
        Log.d(TAG, "responseTransactionList transactionListArray.length(): " + transactionListArray.length());


        EApp app = (EApp) activity.getActivity().getApplication();
        app.setToken(sessionId);


        // The array passes through unchanged, so an empty TXN_LST reaches the view as an empty
        // array.
        view.showTransactions(transactionListArray);
    }
}
