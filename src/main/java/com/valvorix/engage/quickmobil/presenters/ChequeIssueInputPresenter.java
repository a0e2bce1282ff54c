/*
 * Backs a cheque-issue entry screen. It loads the user's accounts, fetches MICR details for a
 * chosen account, and submits a new cheque issue. Each public method posts an M_CD code to one
 * endpoint with the application token in the URL and reads the body through request.readBody. It
 * then parses the JSON on the UI thread and shows a generic alert if parsing fails. When
 * handleResponse returns true, a private handler copies S_ID into the application token before it
 * calls the view. The MICR and submit handlers call the view only when STS equals 200; the account
 * handler calls it without checking STS.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.util.Log;

import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.fragments.ChequeIssueInputContract;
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

public class ChequeIssueInputPresenter implements ChequeIssueInputContract.Presenter {

    String sessionId;
    /**
     * Receives accounts, MICR details and submission results. It is only called on the UI thread.
     */
    ChequeIssueInputContract.View2 view;
    /**
     * Provides the application token, the UI thread and the context used for alerts.
     */
    BaseActivity activity;

    public ChequeIssueInputPresenter(String sessionId, ChequeIssueInputContract.View2 view, BaseActivity activity) {
        this.sessionId = sessionId;
        this.view = view;
        this.activity = activity;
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
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {

                Logger.logError(String.valueOf(response.code()));
                // A null body ends the callback with no UI work, so the view and alerts are not
                // involved for this attempt.
                final String resultString = request.readBody(response);
                if (resultString == null) {
                    return;
                }
                activity.runOnUiThread((new Runnable() {
                    @Override
                    public void run() {
                        JSONObject result = null;
                        try {
                            // Parsing happens inside the UI runnable, so the alert below can be
                            // shown directly from here.
                            result = new JSONObject(resultString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtils.showAlert(activity, "", "something went wrong");
                        }

                        try {
                            if (request.handleResponse(result)) {
                                onAccountListResponse(result);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Of the three requests, only loadAccounts also alerts when its
                            // handler throws, for example when AC_LST is missing. fetchDetails and
                            // submitChequeIssue only print in that case.
                            CommonUtils.showAlert(activity, "", "something went wrong");
                        }

                    }
                }));
            }
        });
    }

    @Override
    public void fetchDetails(String acIndex) {
        String url = "https://quickmobil.valvorix-bank.com:443/mbank/framework/rp.htm;jsessionid="+
                ((EApp)activity.getApplication()).getToken()+"?M_CD=FTCH_MICR";
        // The account index is appended unencoded; acIndex "3" gives "M_CD=FTCH_MICR&AC_IDX=3".
        String params = "M_CD=FTCH_MICR&AC_IDX="+acIndex;
        ServerRequest request = new ServerRequest(activity, "responseHandShake", "" , "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        Log.d("EChqIssueInputPresenter", "fetchMICRNumber param: "+params);
        request.postWithToken(url, request.getRequestParams(params), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {

                Logger.logError(String.valueOf(response.code()));
                final String resultString = request.readBody(response);
                if (resultString == null) {
                    return;
                }
                activity.runOnUiThread((new Runnable() {
                    @Override
                    public void run() {
                        JSONObject result = null;
                        try {
                            result = new JSONObject(resultString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtils.showAlert(activity, "", "something went wrong");
                        }

                        try {
                            if (request.handleResponse(result)) {
                                onMicrNumberResponse(result);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }));
            }
        });
    }

    @Override
    public void submitChequeIssue(String acIndex, String chequeNo, String issueDate, String amount, String payeeName, String micrDetail) {
        String url = "https://quickmobil.valvorix-bank.com:443/mbank/framework/rp.htm;jsessionid="+
                ((EApp)activity.getApplication()).getToken()+"?M_CD=CHEQUE_ISSUE_INPUT";
        // Only payeeName is passed through CommonUtils.encodeParam. The index, cheque number,
        // date, amount and MICR value are appended exactly as given.
        String params = "M_CD=CHEQUE_ISSUE_INPUT&AC_IDX="+acIndex+"&CHK_NO="+chequeNo+"&CHK_ISSUE_DT="+issueDate+"&CHK_AMT="+amount+"&PAYEE_NM="+CommonUtils.encodeParam(payeeName)+"&MICR_NO="+micrDetail;
        ServerRequest request = new ServerRequest(activity, "responseHandShake", "" , "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        Log.d("EChqIssueInputPresenter", "callChequeIssueInputService param: "+params);
        request.postWithToken(url, request.getRequestParams(params), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {

                Logger.logError(String.valueOf(response.code()));
                final String resultString = request.readBody(response);
                if (resultString == null) {
                    return;
                }
                activity.runOnUiThread((new Runnable() {
                    @Override
                    public void run() {
                        JSONObject result = null;
                        try {
                            result = new JSONObject(resultString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtils.showAlert(activity, "", "something went wrong");
                        }

                        try {
                            if (request.handleResponse(result)) {
                                onChequeIssueInputResponse(result);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }));
            }
        });
    }

    /**
     * Reads STS and S_ID, stores S_ID as the token, then reads DATA.KV and DATA.KVTITLE. A missing
     * key throws before the view is called, even if the token was already updated.
     */
    private void onChequeIssueInputResponse(JSONObject response) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response: " + response.toString());
        int sts = response.getInt("STS");
        String sessionID = response.getString("S_ID");

        ((EApp) activity.getActivity().getApplication()).setToken(sessionID);
        JSONObject data = response.getJSONObject("DATA");
        JSONArray kV = data.getJSONArray("KV");

        String title = data.getString("KVTITLE");
        // The token is renewed whatever STS is, but results are shown only for STS 200. Any other
        // status produces no view callback.
        if (sts == 200) {

            view.showResults(kV, title);
        }
    }

    /**
     * Accounts go to the view without any STS check, as soon as S_ID, DATA and AC_LST are all
     * present.
     */
    private void onAccountListResponse(JSONObject response) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response: " + response.toString());
        int sts = response.getInt("STS");
        String sessionID = response.getString("S_ID");
        ((EApp) activity.getActivity().getApplication()).setToken(sessionID);
        JSONObject data = response.getJSONObject("DATA");
        JSONArray accountsArray = data.getJSONArray("AC_LST");
        view.showAccounts(accountsArray);

    }

    private void onMicrNumberResponse(JSONObject response) throws JSONException {
        Logger.logDebug(getClass().getName() , getClass().getName() + "Response responseOfFetchMICRNumber: " + response.toString());
        int sts = response.getInt("STS");
        String sessionID = response.getString("S_ID");
        ((EApp)activity.getActivity().getApplication()).setToken(sessionID);
        JSONObject data =  response.getJSONObject("DATA");
        // MICR_NO must be present or this throws before the view is called. The view then receives
        // the whole DATA object, not just this value.
        String micrNo =  data.getString("MICR_NO");
        // Details are shown only for STS 200. Other statuses still update the token but leave the
        // view unchanged.
        if (sts == 200) {
            view.showDetails(data);
        }
    }

}
