/*
 * Loads the data behind a cheque-issue history screen: the list of status types, the user's
 * accounts, and the history records that match a set of filters. Each public method posts an M_CD
 * operation code to the same endpoint through ServerRequest. The session token is read from the
 * application object and put in the URL. Replies come back on the network callback thread and are
 * handed to the activity's UI thread. When request.handleResponse returns true, a private handler
 * stores the reply's S_ID as the new application token and passes the array from DATA to the view.
 * Each request therefore uses the S_ID from the last reply that reached a handler.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.util.Log;

import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.fragments.ChequeIssueHistoryContract;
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

public class ChequeIssueHistoryPresenter implements ChequeIssueHistoryContract.Presenter {

    String sessionId;
    /**
     * Receives every parsed list. It is only called from runnables posted to the activity's UI
     * thread.
     */
    ChequeIssueHistoryContract.View2 view;
    /**
     * Provides the application object that holds the session token, and the UI thread used for all
     * view and handler calls.
     */
    BaseActivity activity;

    public ChequeIssueHistoryPresenter(String sessionId, ChequeIssueHistoryContract.View2 view, BaseActivity activity) {
        this.sessionId = sessionId;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void loadStatuses() {
        // The token is read when this method is called and placed in the URL as the jsessionid
        // path parameter.
        String url = "https://quickmobil.valvorix-bank.com:443/mbank/framework/rp.htm;jsessionid="+
                ((EApp)activity.getApplication()).getToken()+"?M_CD=PP_STATUS_TYPES";
        String params = "M_CD=PP_STATUS_TYPES";
        Log.d("EChqIssueHstryPresenter", "Param"+params);
        ServerRequest request = new ServerRequest(activity, "responseHandShake", url , "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(url, request.getRequestParams(params), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug("EChqIssueHstryPresenter" + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                Log.d("EChqIssueHstryPresenter", "onResponse: "+response.body().toString());
                try {
                    // The body is read and parsed here, on the network callback thread, before
                    // switching threads. Malformed JSON is caught below and sent to
                    // handleErrorResponse; it never reaches the UI runnable.
                    final String result = response.body().string();
                    JSONObject resultJSON = new JSONObject(result);
                    // The view is only touched on the UI thread, which is why handleResponse and
                    // the handler run inside this runnable.
                    activity.runOnUiThread((new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The statuses reach the view only when handleResponse returns
                                // true. Otherwise this call produces no view callback.
                                if (request.handleResponse(resultJSON)) {
                                    onStatusListResponse(resultJSON);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }));

                } catch(JSONException ex ) {
                    Logger.logDebug("EChqIssueHstryPresenter" , "JSONException: " + ex.getMessage());
                    Logger.logException(ex);
                    request.handleErrorResponse(ex.getMessage());
                }
            }
        });
    }

    /**
     * Reads S_ID, DATA and DATA.STATUS_LST in that order. If any key is missing, the method throws
     * before the token is updated or the view is called, and the caller only prints the exception.
     */
    private void onStatusListResponse(JSONObject response) throws JSONException {
        Log.d( "EChqIssueHstryPresenter","responseFetchStatusList Response: " + response.toString());

        String sessionId = response.getString("S_ID");
        JSONObject data = response.getJSONObject("DATA");
        JSONArray statusLst = data.getJSONArray("STATUS_LST");


        ((EApp)activity.getActivity().getApplication()).setToken(sessionId);
        // The token has already been replaced at this point, so a request started from
        // onStatusesLoaded uses the new S_ID.
        view.onStatusesLoaded(statusLst);


    }

    @Override
    public void loadAccounts() {
        String url = "https://quickmobil.valvorix-bank.com:443/mbank/framework/rp.htm;jsessionid="+
                ((EApp)activity.getApplication()).getToken()+"?M_CD=ACLST";
        String params = "M_CD=ACLST";

        ServerRequest request = new ServerRequest(activity, "responseHandShake", "" , "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(url, request.getRequestParams(params), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug("EChqIssueHstryPresenter" + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {

                Logger.logError(String.valueOf(response.code()));
                // When readBody returns null, the callback ends without posting anything, so the
                // view gets nothing for this attempt.
                final String fetchedString = request.readBody(response);
                if (fetchedString == null) {
                    return;
                }
                activity.runOnUiThread((new Runnable() {
                    @Override
                    public void run() {
                        String resultString = fetchedString;
                        JSONObject result = null;
                        try {
                            // Parsing here happens on the UI thread. A parse failure is only
                            // printed, with no alert, unlike in fetchHistory.
                            result = new JSONObject(resultString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            if (request.handleResponse(result)) {
                                onAccountListResponse(result);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }));
            }
        });
    }

    private void onAccountListResponse(JSONObject response) throws JSONException {
        Logger.logDebug("EChqIssueHstryPresenter" , "responseAccList Response: " + response.toString());
        // S_ID is stored before DATA is read. A reply that has S_ID but no AC_LST still renews the
        // token, while the view gets no accounts.
        String sessionId = response.getString("S_ID");
        ((EApp)activity.getActivity().getApplication()).setToken(sessionId);
        JSONObject data = response.getJSONObject("DATA");
        JSONArray acLst = data.getJSONArray("AC_LST");

        view.onAccountsLoaded(acLst);


    }

    @Override
    public void fetchHistory(String acIndex, String statusIndex, String fromAmt, String toAmt, String fromChqNo, String toChqNo, String fromDate, String toDate) {
        String url = "https://quickmobil.valvorix-bank.com:443/mbank/framework/rp.htm;jsessionid="+
                ((EApp)activity.getApplication()).getToken()+"?M_CD=CHEQUE_ISSUE_HISTORY";
        // Each argument is appended as given, with no encoding, and all eight keys are always
        // sent. For example, acIndex "2" with an empty fromAmt gives
        // "...&AC_IDX=2&STATUS_IDX=...&FROM_AMT=&TO_AMT=...".
        String params = "M_CD=CHEQUE_ISSUE_HISTORY&AC_IDX="+acIndex+"&STATUS_IDX="+statusIndex+"&FROM_AMT="+fromAmt+"&TO_AMT="+toAmt+"&FROM_CHK_NO="+fromChqNo+"&TO_CHK_NO="+toChqNo+"&FROM_DT="+fromDate+"&TO_DT="+toDate;
        ServerRequest request = new ServerRequest(activity, "responseHandShake", "" , "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        Log.d("EChqIssueHstryPresenter", "callChequeIssueHistoryService param: "+params);
        request.postWithToken(url, request.getRequestParams(params), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug("EChqIssueHstryPresenter" + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {

                Logger.logError(String.valueOf(response.code()));
                final String fetchedString = request.readBody(response);
                if (fetchedString == null) {
                    return;
                }
                activity.runOnUiThread((new Runnable() {
                    @Override
                    public void run() {
                        String resultString = fetchedString;
                        JSONObject result = null;
                        try {
                            result = new JSONObject(resultString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Only this history request shows a generic alert when its reply is
                            // not valid JSON. The account request in this class just prints the
                            // error.
                            CommonUtils.showAlert(activity, "", "something went wrong");
                        }

                        try {
                            if (request.handleResponse(result)) {
                                onChequeIssueHistoryResponse(result);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }));
            }
        });
    }

    private void onChequeIssueHistoryResponse(JSONObject response) throws JSONException {
        Logger.logDebug("EChqIssueHstryPresenter" , "responseOfChequeIssueHistoryServiceResponse: " + response.toString());
        String sessionId = response.getString("S_ID");
        JSONObject data = response.getJSONObject("DATA");
        JSONArray issueLst = data.getJSONArray("ISSUE_LST");
        // ISSUE_LST and COUNT are both read before the token is set, so a missing field leaves the
        // token unchanged and the view is not called.
        String count = data.getString("COUNT");
        ((EApp)activity.getActivity().getApplication()).setToken(sessionId);
        // COUNT is passed on as the raw string from DATA; it is not parsed into a number here.
        view.onHistoryLoaded(issueLst, count);
    }
}
