/*
 * Runs the loan-to-account transfer flow against the mobile banking server for a LoanAccountView:
 * fetching loan accounts, fetching ordinary accounts and requesting a transfer OTP. All three
 * public calls follow one pattern. Each builds a URL with the current session token, posts
 * M_CD-based params through ServerRequest, reads the body on the OkHttp callback thread, then
 * parses and validates it on the UI thread. Each handle method stores the reply's S_ID as the new
 * session token before passing its part of DATA to the view. The transfer reply's DATA is bound
 * with Gson to an array of KV pairs.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.DATA;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.roomdatabase.database.EAppDatabase;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoanAccountTransferPresenter implements LoanAccountContract.LoanAccountPresenter {

    LoanAccountContract.LoanAccountView view;
    BaseActivity activity;
    EAppDatabase database;
    private final String logTag = "ELoanActsTrnsfrPrsntr";

    public LoanAccountTransferPresenter(LoanAccountContract.LoanAccountView view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
        database = EAppDatabase.getInstance(activity);
    }

    @Override
    public void loadLoanAccounts() {

        // M_CD=FETCH_LOAN_ACC is sent in the URL query and again as the posted body, which carries
        // no other params.
        String url = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) activity.getApplication()).getToken() + "?M_CD=FETCH_LOAN_ACC";
        Log.d(logTag, "getLoanAccList param: " + "M_CD=FETCH_LOAN_ACC");
        String mTagJsonObjReq = "ECONNECT_HANDSHAKE";
        String requestTag = "responseHandShake";
        String loadingText = "Initializing ...";
        final ServerRequest request = new ServerRequest(activity, requestTag, "", loadingText, mTagJsonObjReq);
        request.onSessionEvent("");
        request.postWithToken(url, request.getRequestParams("M_CD=FETCH_LOAN_ACC"), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(logTag, "getLoanAccList onFailure: " + e);
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Response: " + call.toString() + " error----   " + e);
                // ServerRequest receives only the exception message; this presenter makes no view
                // call on failure.
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Log.d(logTag, "getLoanAccList response: " + response.code());
                Logger.logError(response.message());
                // A response body can be read only once, and this is its only read.
                final String myResponse = request.readBody(response);
                // A null body ends the callback without any view update.
                if (myResponse == null) {
                    return;
                }
                // The rest runs on the main thread, since it ends in view calls.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonResponse = null;
                        try {
                            Log.d(logTag, "getLoanAccList responseData received");
                            jsonResponse = new JSONObject(myResponse);


                        } catch (JSONException je) {
                            // A parse failure is only printed; jsonResponse then stays null and is
                            // still passed to handleResponse, which decides whether handling goes
                            // on.
                            je.printStackTrace();
                        }
                        try {
                            if (request.handleResponse(jsonResponse))
                                handleLoanAccounts(jsonResponse);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void handleLoanAccounts(JSONObject jsonResponse) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response responseLoanAccList received");

        int status = jsonResponse.getInt("STS");
        // STS must be an int and S_ID must be present, or JSONException drops the reply; S_ID then
        // becomes the stored session token, which getToken returns when the next URL is built.
        String sessionId = jsonResponse.getString("S_ID");

        ((EApp) activity.getActivity().getApplication()).setToken(sessionId);

        JSONObject data = jsonResponse.getJSONObject("DATA");
        // Loans are read from DATA.LOAN; a missing DATA or LOAN throws JSONException, which run
        // prints, and showLoanAccounts is not called.
        JSONArray loanArray = data.getJSONArray("LOAN");
        view.showLoanAccounts(loanArray);


    }

    @Override
    public void loadAccounts() {


        // Same flow as loadLoanAccounts, but with command ACLST. The accounts arrive under DATA.AC_LST.
        String url = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) activity.getApplication()).getToken() + "?M_CD=ACLST";
        Log.d("TAG", "getAccList param: " + "M_CD=ACLST");
        String mTagJsonObjReq = "ECONNECT_HANDSHAKE";
        String requestTag = "responseHandShake";
        String loadingText = "Initializing ...";
        final ServerRequest request = new ServerRequest(activity, requestTag, "", loadingText, mTagJsonObjReq);
        request.onSessionEvent("");
        request.postWithToken(url, request.getRequestParams("M_CD=ACLST"), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("TAG", "getAccList onFailure: " + e);
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Log.d("TAG", "getAccList response: " + response.code());
                Logger.logError(response.message());
                final String myResponse = request.readBody(response);
                if (myResponse == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonResponse = null;
                        try {
                            Log.d("TAG", "getAccList responseData received");
                            jsonResponse = new JSONObject(myResponse);

                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                        try {
                            // Only a reply that handleResponse accepts reaches handleAccounts;
                            // otherwise this presenter does nothing more.
                            if (request.handleResponse(jsonResponse))
                                handleAccounts(jsonResponse);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void handleAccounts(JSONObject jsonResponse) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response responseAccList received");
        int status = jsonResponse.getInt("STS");
        // As with loans, S_ID replaces the session token before the account list is shown.
        String sessionId = jsonResponse.getString("S_ID");

        ((EApp) activity.getActivity().getApplication()).setToken(sessionId);

        JSONObject data = jsonResponse.getJSONObject("DATA");
        JSONArray accArray = data.getJSONArray("AC_LST");
        view.showAccounts(accArray);
    }


    @Override
    public void requestTransferOtp(String loanAccIndex, String accIndex, String transactionAmount) {
        Log.d(logTag, "callLoanAccountTransferService loanAccIndex: " + loanAccIndex);
        Log.d(logTag, "callLoanAccountTransferService accIndex: " + accIndex);
        Log.d(logTag, "callLoanAccountTransferService transferAmount: " + transactionAmount);
        String url = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) activity.getApplication()).getToken() + "?M_CD=LOAN_TRANSFER_OTP";

        // Values are concatenated unchanged; for loanAccIndex "0", accIndex "2" and amount "500"
        // the body is "M_CD=LOAN_TRANSFER_OTP&LOAN_AC_IDX=0&AC_IDX=2&TXN_AMT=500".
        String param = "M_CD=LOAN_TRANSFER_OTP&LOAN_AC_IDX=" + loanAccIndex
                + "&AC_IDX=" + accIndex
                + "&TXN_AMT=" + transactionAmount;
        Log.d(logTag, "callLoanAccountTransferService param: " + param);
        String mTagJsonObjReq = "ECONNECT_HANDSHAKE";
        String requestTag = "responseHandShake";
        String loadingText = "Initializing ...";
        final ServerRequest request = new ServerRequest(activity, requestTag, "", loadingText, mTagJsonObjReq);
        request.onSessionEvent("");
        request.postWithToken(url, request.getRequestParams(param), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(logTag, "callLoanAccountTransferService onFailure: " + e);
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Response: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Log.d(logTag, "proceed response: " + response.code());
                Logger.logError(response.message());
                final String myResponse = request.readBody(response);
                if (myResponse == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonResponse = null;
                        try {
                            jsonResponse = new JSONObject(myResponse);
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                        try {
                            if (request.handleResponse(jsonResponse))
                                handleLoanTransfer(jsonResponse);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void handleLoanTransfer(JSONObject jsonResponse) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response responseCallLoanAccountTransferService received");
        int status = jsonResponse.getInt("STS");
        // STS must be an int and S_ID must be present, or the reply is dropped with a printed
        // JSONException.
        String sessionId = jsonResponse.getString("S_ID");

        ((EApp) activity.getActivity().getApplication()).setToken(sessionId);

        JSONObject data = jsonResponse.getJSONObject("DATA");
        Log.d(logTag, "responseCallLoanAccountTransferService data...: " + data);
        Gson gson = new Gson();

        // DATA is serialized back to a string and bound by Gson onto the DATA model, whose getKV
        // result goes to the view; a Gson JsonSyntaxException is unchecked, so the JSONException
        // handler in run does not catch it.
        KV[] kvs = gson.fromJson(data.toString(), DATA.class).getKV();
        view.showKvs(kvs);
    }
}
