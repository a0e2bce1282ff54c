/*
 * Runs a transfer flow. It loads the account and frequency lists for a beneficiary index, fetches
 * an account balance, submits the transfer, and passes each result to an ETransferView. Every
 * request builds a URL with the application's current token and posts form parameters through a
 * ServerRequest. It parses the body on the callback thread and, on the UI thread, runs its handler
 * only when handleResponse returns true. Each handler stores the response's S_ID as the new token,
 * so calls made in sequence each use the token from the one before.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.DATA;
import com.valvorix.engage.quickmobil.models.KV;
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

public class TransferPresenterImpl implements ETransferContract.ETransferPresenter {

    /**
     * Both are set once in the constructor. The activity supplies the application token, the main
     * thread and the host for alerts and dialogs.
     */
    ETransferContract.ETransferView view;
    BaseActivity activity;

    public TransferPresenterImpl(ETransferContract.ETransferView view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
    }


    @Override
    public void loadAccountsAndFrequencies(final String bnfIndex, final String mCD) {

        // With bnfIndex 3 and mCD X the posted form is M_CD=X&BNF_IDX=3, while the URL carries
        // only M_CD=X and the token current at call time.
        final String strUrl = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) activity.getApplication()).getToken() + "?M_CD=" + mCD;
        final String strParams = "M_CD=" + mCD + "&BNF_IDX=" + bnfIndex;
        Log.d("TAG", "Param" + strParams);
        final ServerRequest serverRequest = new ServerRequest(activity, "responseHandShake", strUrl, "Initializing ...", "ECONNECT_HANDSHAKE");
        serverRequest.onSessionEvent("");
        serverRequest.postWithToken(strUrl, serverRequest.getRequestParams(strParams), new Callback() {
            @Override
            public void onFailure(Call call, IOException error) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + error);
                serverRequest.handleErrorResponse(error.getMessage());

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Logs the body object without reading it, so string() below still receives the
                // content.
                Log.d(getClass().getName(), "onResponse: " + response.body().toString());
                JSONObject json = null;
                try {

                    JSONObject finalJson;
                    String res = response.body().string();
                    json = new JSONObject(res);
                    // json is assigned twice and so cannot be captured by the Runnable; finalJson,
                    // assigned once, can.
                    finalJson = json;
                    // UI work must run on the main thread. The handler runs only if handleResponse
                    // returns true, and a JSONException from a missing key is printed and leaves
                    // the screen unchanged.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (serverRequest.handleResponse(finalJson))
                                    handleAccountsResponse(finalJson);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } catch (JSONException e) {
                    // A body that is not a JSON object lands here and is reported like a network
                    // failure, without touching the view.
                    Logger.logDebug(this.getClass().getSimpleName(), "JSONException: " + e.getMessage());
                    Logger.logException(e);
                    serverRequest.handleErrorResponse(e.getMessage());
                }

            }
        });
    }

    /**
     * S_ID, MSG, DATA, AC_LST and FRQ_LST must all be present. FRQ_LST is read even when AC_LST
     * turns out empty, so its absence throws before the token update, the alert or the view call.
     * The token is replaced before the branch, so both outcomes keep the new session value.
     */
    private void handleAccountsResponse(JSONObject resp) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + " Response received");
        String sessionId = resp.getString("S_ID");
        String msg = resp.getString("MSG");
        JSONObject data = resp.getJSONObject("DATA");
        JSONArray acLst = data.getJSONArray("AC_LST");
        JSONArray freqLst = data.getJSONArray("FRQ_LST");

        ((EApp) activity.getActivity().getApplication()).setToken(sessionId);

        // An empty account list shows MSG through showAlertAndGoBack instead of calling the view.
        if (acLst.length() == 0)
            CommonUtils.showAlertAndGoBack(activity, "", msg);
        else {
            view.showAccountsAndFrequencies(acLst, freqLst);
        }
    }

    /**
     * Builds the form from mCd and nine screen values in a fixed key order: BNF_IDX, AC_IDX,
     * TXN_AMT, TXN_RMKS, OB_TXN_TYPE, SCH_STS, SCH_DT, SCH_FRQ_IDX and SCH_NO_PMTS. The result
     * goes to handleProceedResponse.
     */
    @Override
    public void proceed(String mCd, String txtBeneIndex, String txtAccIndex, String txtAmount, String txtRemarks, String txtType, String txtStatus, String txtDate, String txtSchFrq, String txtSchNop) {
        Log.d("TAG", "onClick txtType: " + txtType);
        Log.d("TAG", "onClick mcd...: " + mCd);
        Log.d("TAG", "onClick bnfIndex...: " + txtBeneIndex);
        Log.d("TAG", "onClick acIndex...: " + txtAccIndex);
        Log.d("TAG", "onClick txAmt...: " + txtAmount);
        Log.d("TAG", "onClick txRmk...: " + txtRemarks);
        Log.d("TAG", "onClick schStatus...: " + txtStatus);
        Log.d("TAG", "onClick schDate...: " + txtDate);
        Log.d("TAG", "onClick schFreqIndex...: " + txtSchFrq);
        Log.d("TAG", "onClick schNo...: " + txtSchNop);
        final String strUrl = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) activity.getApplication()).getToken() + "?M_CD=" + mCd;
        // With mCd X, bene 1, account 2 and amount 100 the form begins
        // M_CD=X&BNF_IDX=1&AC_IDX=2&TXN_AMT=100&. A null argument appears as the text null,
        // because Java string concatenation converts it that way.
        final String strParams = "M_CD=" + mCd + "&BNF_IDX=" + txtBeneIndex + "&AC_IDX=" + txtAccIndex + "&TXN_AMT=" + txtAmount + "&TXN_RMKS=" + txtRemarks + "&OB_TXN_TYPE=" + txtType + "&SCH_STS=" + txtStatus + "&SCH_DT=" + txtDate + "&SCH_FRQ_IDX=" + txtSchFrq + "&SCH_NO_PMTS=" + txtSchNop;
        // The regex in the URL log below stops at the first question mark, so
        // ...rp.htm;jsessionid=abc?M_CD=X is logged as ...rp.htm?M_CD=X.
        Log.d("TAG", "proceed Param" + strParams);
        // the session id is left out of the logged url
        Log.d("TAG", "proceed strUrl" + strUrl.replaceFirst(";jsessionid=[^?]*", ""));
        final ServerRequest serverRequest = new ServerRequest(activity, "responseHandShake", strUrl, "Initializing ...", "ECONNECT_HANDSHAKE");
        serverRequest.onSessionEvent("");
        serverRequest.postWithToken(strUrl, serverRequest.getRequestParams(strParams), new Callback() {
            @Override
            public void onFailure(Call call, IOException error) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + error);
                serverRequest.handleErrorResponse(error.getMessage());

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Logs the body object, not its text, so the single read by string() further down
                // is not used up here.
                Log.d(getClass().getName(), "proceed onResponse: " + response.body().toString());
                Log.d("TAG", "proceed onResponse: " + response.code());
                JSONObject json = null;
                try {

                    JSONObject finalJson;
                    String res = response.body().string();
                    json = new JSONObject(res);
                    Log.d("TAG", "proceed json received");
                    finalJson = json;
                    // Dialogs are built inside this Runnable because they must be created on the
                    // main thread, and the handler only runs when handleResponse returns true.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (serverRequest.handleResponse(finalJson))
                                    handleProceedResponse(finalJson);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } catch (JSONException e) {
                    // A malformed body is reported through handleErrorResponse; no dialog is shown
                    // and the view is not called.
                    Logger.logDebug(this.getClass().getSimpleName(), "JSONException: " + e.getMessage());
                    Logger.logException(e);
                    serverRequest.handleErrorResponse(e.getMessage());
                }


            }
        });
    }

    /**
     * STS, MSG, S_ID and DATA are all read before the token update, so a missing one throws and
     * nothing changes. STS 200 shows MSG with a single Ok button, and STS 403 asks yes or no. Any
     * other STS value shows no dialog and does not call the view, although the token has still
     * been replaced.
     */
    private void handleProceedResponse(JSONObject resp) throws JSONException {
        Log.d("TAG", "responseproceedList received");

        int responseStatus = resp.getInt("STS");
        final String msg = resp.getString("MSG");
        String sessionId = resp.getString("S_ID");
        JSONObject data = resp.getJSONObject("DATA");
        ((EApp) activity.getActivity().getApplication()).setToken(sessionId);

        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Gson maps DATA onto the DATA model and only its KV array is kept. Every button that
        // proceeds hands this same array to showTransferResult.
        final KV[] kvs = gson.fromJson(data.toString(), DATA.class).getKV();
        Log.d("TAG", "responseproceedList responseStatus: " + responseStatus);
        if (responseStatus == 200) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            // Not cancelable, so back or an outside tap cannot close it; the view is reached only
            // through the Ok button.
            alertDialog.setCancelable(false);
            alertDialog.setMessage(msg);
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    view.showTransferResult(kvs);
                    dialog.dismiss();
                }
            });
            alertDialog.create().show();
        } else if (responseStatus == 403) {
            // Also not cancelable: yes shows the result from kvs, and No only dismisses, without
            // calling the view or sending any request.
            AlertDialog confirmDialog = new AlertDialog.Builder(activity)
                    .setTitle("")
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            view.showTransferResult(kvs);
                            dialog.dismiss();
                        }
                    })

                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    })
                    .create();
            confirmDialog.show();


        }

    }

    @Override
    public void fetchBalance(String acIndex) {
        // The code FETCH_BAL is fixed here; acIndex 2 gives the form M_CD=FETCH_BAL&AC_IDX=2.
        final String strUrl = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) activity.getApplication()).getToken() + "?M_CD=FETCH_BAL";
        final String strParams = "M_CD=FETCH_BAL&AC_IDX=" + acIndex;
        Log.d("TAG", "Param" + strParams);
        final ServerRequest serverRequest = new ServerRequest(activity, "responseHandShake", strUrl, "Initializing ...", "ECONNECT_HANDSHAKE");
        serverRequest.onSessionEvent("");
        serverRequest.postWithToken(strUrl, serverRequest.getRequestParams(strParams), new Callback() {
            @Override
            public void onFailure(Call call, IOException error) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + error);
                serverRequest.handleErrorResponse(error.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Logs the body object without consuming it, leaving string() below to read the
                // content once.
                Log.d(getClass().getName(), "onResponse: " + response.body().toString());
                JSONObject json = null;
                try {
                    JSONObject finalJson;
                    String res = response.body().string();
                    json = new JSONObject(res);
                    finalJson = json;
                    // On the main thread, handleBalanceResponse runs only if handleResponse
                    // returns true. A JSONException from a missing key is printed there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (serverRequest.handleResponse(finalJson))
                                    handleBalanceResponse(finalJson);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    // Parse failures go through handleErrorResponse like network errors, and the
                    // balance view is not updated.
                    Logger.logDebug(this.getClass().getSimpleName(), "JSONException: " + e.getMessage());
                    Logger.logException(e);
                    serverRequest.handleErrorResponse(e.getMessage());
                }

            }
        });
    }

    /**
     * S_ID, MSG and DATA must be present or JSONException is thrown before the token update. The
     * whole DATA object goes to showAvailableBalance as is, with no keys read from it here.
     */
    private void handleBalanceResponse(JSONObject rp) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + "responseFetchBalanceService Response received");
        String sessionId = rp.getString("S_ID");
        rp.getString("MSG");
        JSONObject data = rp.getJSONObject("DATA");
        ((EApp) activity.getActivity().getApplication()).setToken(sessionId);
        Log.d("ETransferDtlsPresenter", "responseFetchBalanceService: ");
        view.showAvailableBalance(data);
    }
}
