/*
 * Sends three requests to the server: ACLST, DBTLST for one account, and BQR_AD_DBT for an account
 * and debit pair. It routes each reply to the AccountView. Each method builds its URL from the
 * application's current token, calls onSessionEvent("") and then postWithToken. A reply reaches a
 * handler only after it parses and serverRequest.handleResponse returns true. Each handler passes
 * the reply's S_ID to setToken, and every request reads getToken when it is built, so later
 * requests depend on what earlier replies stored. Network failures and unparseable bodies both go
 * to handleErrorResponse, while a JSONException thrown inside a handler is only printed.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.utils.DeviceInfo;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountRequest implements AccountContract.AccountPresenter {
    /**
     * Serves as the Context for device info, requests and the dialog, and also supplies the
     * application object that holds the token.
     */
    BaseActivity activity;
    AccountContract.AccountView view;

    public AccountRequest(AccountContract.AccountView view, BaseActivity activity)
    {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void loadAccounts() {

        // Device parameters come first, so the body is the device info followed by &M_CD=ACLST,
        // and the same code also appears in the URL query.
        String parms = DeviceInfo.getDeviceInfoParams(this.activity);

        // The token is read now, when the request is built, so a token stored by a reply that
        // arrives later only affects requests built after it.
        String strUrl = "https://mobile.service.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) this.activity.getApplication()).getToken()
                + "?M_CD=ACLST";
        String serverReqParms = parms + "&M_CD=ACLST";

        final ServerRequest serverRequest = new ServerRequest(this.activity, "responseHandShake", strUrl, "Initializing ...", "ECONNECT_HANDSHAKE");
        serverRequest.onSessionEvent("");
        serverRequest.postWithToken(strUrl, serverRequest.getRequestParams(serverReqParms), new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + exception);
                serverRequest.handleErrorResponse(exception.getMessage());
            }

            // Only JSONException is caught below, so an IOException from string() leaves this
            // callback without calling handleErrorResponse.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This logs the body object's toString, not its text. OkHttp lets string() consume
                // the body only once, and that happens below.
                Log.d(getClass().getName(), "onResponse: " + response.body().toString());
                try {
                    // The body is read and parsed on OkHttp's worker thread, and only the parsed
                    // object crosses to the UI thread. A parse failure is logged and reported
                    // through handleErrorResponse.
                    String myResponse = response.body().string();
                    final JSONObject json = new JSONObject(myResponse);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // When handleResponse returns false, nothing from this reply
                                // reaches the view.
                                if (serverRequest.handleResponse(json)) {
                                    handleAccountList(json);
                                }
                            } catch (JSONException e) {
                                // Reached when handleAccountList meets a missing S_ID, DATA,
                                // AC_LST or AC_NO. The view then gets nothing, and the token keeps
                                // its old value.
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
     * Collects AC_NO values in array order and hands both them and the raw AC_LST array to
     * showAccounts, so entry i of one matches element i of the other. For example, AC_LST
     * [{"AC_NO":1001},{"AC_NO":"2002"}] gives {"1001","2002"}, because get returns the number or
     * the string and toString renders either. An empty AC_LST gives a zero-length array.
     */
    private void handleAccountList(JSONObject responseAccountList) throws JSONException {

        Logger.logDebug(getClass().getName(), getClass().getName() + " Response received");
        String sessionId = responseAccountList.getString("S_ID");
        JSONObject dataObj = responseAccountList.getJSONObject("DATA");

        JSONArray accountListArray = dataObj.getJSONArray("AC_LST");
        String[] accountNo = new String[accountListArray.length()];
        for (int i = 0; accountListArray.length() > i; i++) {
            {
                JSONObject dataValues = accountListArray.getJSONObject(i);
                // get throws JSONException when AC_NO is absent, which drops the whole list rather
                // than one entry.
                Object accNo = dataValues.get("AC_NO");
                accountNo[i] = accNo.toString();
            }
        }
        EApp app = ((EApp) activity.getActivity().getApplication());
        // The token is stored only after every entry has parsed, so any missing key above leaves
        // the previous token in place.
        app.setToken(sessionId);
        view.showAccounts(accountNo, accountListArray);
    }

    @Override
    public void loadDebits(String accountIndex) {
        String parms = DeviceInfo.getDeviceInfoParams(this.activity);

        String strUrl = "https://mobile.service.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) this.activity.getApplication()).getToken()
                + "?M_CD=DBTLST";
        // For accountIndex "3", the body is the device info followed by
        // &M_CD=DBTLST&DTL=Y&AC_IDX=3, with the index appended as given.
        String serverReqParms = parms + "&M_CD=DBTLST&DTL=Y&AC_IDX=" + accountIndex;


        final ServerRequest serverRequest = new ServerRequest(this.activity, "responseHandShake", strUrl, "Initializing ...", "ECONNECT_HANDSHAKE");
        serverRequest.onSessionEvent("");
        serverRequest.postWithToken(strUrl, serverRequest.getRequestParams(serverReqParms), new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() +" error----   " + exception);
                serverRequest.handleErrorResponse(exception.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(getClass().getName(), "onResponse: " + response.body().toString());
                try {
                    String myResponse = response.body().string();
                    final JSONObject json = new JSONObject(myResponse);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (serverRequest.handleResponse(json)) {
                                    handleDebitList(json);
                                }

                            } catch (JSONException e) {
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
     * Follows the same steps as handleAccountList, but for DATA.DBT_LST and its DBT_NO values.
     * S_ID is read first, but setToken runs only after every entry has parsed, and the string
     * array lines up by index with the array passed alongside it.
     */
    private void handleDebitList(JSONObject responseDebitList) throws JSONException {

        Logger.logDebug(getClass().getName(), getClass().getName() + " Response received");
        String sessionId = responseDebitList.getString("S_ID");

        JSONObject dataObj = responseDebitList.getJSONObject("DATA");
        JSONArray debitListArray = dataObj.getJSONArray("DBT_LST");

        String[] debitListNum = new String[debitListArray.length()];
        for (int i = 0; debitListArray.length() > i; i++) {
            {
                JSONObject dataValues = debitListArray.getJSONObject(i);
                Object debitNo = dataValues.get("DBT_NO");
                debitListNum[i] = debitNo.toString();
            }
        }
        EApp app = (EApp) activity.getActivity().getApplication();
        app.setToken(sessionId);
        view.showDebits(debitListNum, debitListArray);
    }

    @Override
    public void proceed(String accountIndex, String debitIndex) {
        String strUrl = "https://mobile.service.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) this.activity.getApplication()).getToken()
                + "?M_CD=BQR_AD_DBT";
        // accountIndex is sent as AC_IDX and debitIndex as DBT_IDX, with no device info.
        String serverReqParms = "M_CD=BQR_AD_DBT&DBT_IDX=" + debitIndex
                + "&AC_IDX=" + accountIndex;

        final ServerRequest serverRequest = new ServerRequest(this.activity, "responseHandShake", strUrl, "Initializing ...", "ECONNECT_HANDSHAKE");
        serverRequest.onSessionEvent("");
        serverRequest.postWithToken(strUrl, serverRequest.getRequestParams(serverReqParms), new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + exception);
                serverRequest.handleErrorResponse(exception.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(getClass().getName(), "onResponse: " + response.body().toString());
                try {
                    String myResponse = response.body().string();
                    final JSONObject json = new JSONObject(myResponse);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (serverRequest.handleResponse(json)) {
                                    showMessageDialog(json);
                                }

                            } catch (JSONException e) {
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
     * S_ID and MSG are both read before setToken, so a reply without MSG throws, stores no token
     * and shows no dialog. The dialog is not cancelable, so back presses and outside taps do not
     * dismiss it, and view.onMessageConfirmed is reached through the OK button.
     */
    private void showMessageDialog(JSONObject responseDebitResponse) throws JSONException {

        Logger.logDebug(getClass().getName(), getClass().getName() + " Response received");
        String sessionId = responseDebitResponse.getString("S_ID");
        String message = responseDebitResponse.getString("MSG");
        EApp app = ((EApp) activity.getActivity().getApplication());
        app.setToken(sessionId);
        new AlertDialog.Builder(activity).setTitle("").setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {view.onMessageConfirmed();}
        }).create().show();
    }
}
