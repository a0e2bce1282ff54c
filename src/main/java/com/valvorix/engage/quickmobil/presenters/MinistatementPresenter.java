/*
 * Loads an account's mini statement and passes it to the view, either as the default list or
 * filtered by type, date range and sort order. Both load methods post a MIN_STMT request with the
 * stored session token through a fresh ServerRequest and read the body. They continue on the UI
 * thread only when ServerRequest.handleResponse accepts the parsed JSON. Each handler stores the
 * reply's S_ID as the new session token and maps DATA with Gson into a MinistatementList. The
 * filtered path also keeps the ServerRequest so it can hide the loader after a delay that grows
 * with the statement size, and it shows the reply's MSG in a dialog.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.app.AlertDialog;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.MinistatementList;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MinistatementPresenter implements MiniStatementContract.MiniStatementPresenter{

    MiniStatementContract.MiniStatementView view;
    BaseActivity activity;
    /**
     * The activity gives access to the application token, the UI thread, and the context for
     * ServerRequest and the dialog.
     */
    public MinistatementPresenter(MiniStatementContract.MiniStatementView view, BaseActivity activity){
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void loadMiniStatement(String acIndex) {
        // The token read here is the one the previous reply stored through setToken.
        String sessionId = ((EApp) activity.getApplication()).getToken();
        String strUrl = "https://portal.example:443/mbank/framework/rp.htm;jsessionid=" + sessionId + "?M_CD=MIN_STMT";
        // The default request fixes TYPE to MIN_STMT; only the account index varies.
        String param = "M_CD=MIN_STMT&TYPE=MIN_STMT&AC_IDX=" + acIndex;
        // the session id is left out of the log
        Log.d("TAG", "getMinistatement strUrl : " + strUrl.replace(";jsessionid=" + sessionId, ""));
        Log.d("TAG", "getMinistatement param" + " : " + param);
        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        //make a token request
        request.postWithToken(strUrl, request.getRequestParams(param), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                // On a network failure only the message goes to handleErrorResponse, and the view
                // is not called.
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Logger.logError(String.valueOf(response.code()));
                // OkHttp calls onResponse off the main thread, so the body is read here and
                // updating the view is moved onto the UI thread.
                // An OkHttp body can be read as a string only once.
                final String res = request.readBody(response);
                if (res == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject responseJson = null;
                        try {
                            // If the body is not JSON, responseJson stays null
                            // and is passed on to handleResponse as null.
                            responseJson = new JSONObject(res);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Only a reply accepted by handleResponse reaches
                            // handleMinistatementResponse; a JSONException from it is caught below
                            // and the view is left as it was.
                            boolean isValidResponse = request.handleResponse(responseJson);
                            if (isValidResponse) {
                                MinistatementPresenter.this.handleMinistatementResponse(responseJson);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void handleMinistatementResponse(JSONObject responseJson) throws JSONException{

        Logger.logDebug(getClass().getName(), getClass().getName() + "Response received");
        Log.d("TAG", "responseMinistatement response received");
        int sts = responseJson.getInt("STS");
        String tempSessionId = responseJson.getString("S_ID");
        ((EApp) activity.getActivity().getApplication()).setToken(tempSessionId);
        JSONObject data = responseJson.getJSONObject("DATA");
        // Only the number of keys in DATA is logged, not its contents.
        Log.d("TAG", "responseMinistatement response data keys" + " : " + data.length());
        Gson gson = new Gson();
        MinistatementList ministatement = gson.fromJson(data.toString(), MinistatementList.class);
        view.showMiniStatement(ministatement);
    }

    @Override
    public void loadFilteredMiniStatement(String accountIndex,String fromDate, String toDate, String tranType, String sortOrder) {
        String sessionId = ((EApp) activity.getApplication()).getToken();
        String strUrl = "https://portal.example:443/mbank/framework/rp.htm;jsessionid=" + sessionId + "?M_CD=MIN_STMT";
        // Every filter value is appended as given after M_CD, in the order TYPE, AC_IDX, FRM_DT,
        // TO_DT, SORT; the URL still names MIN_STMT whatever TYPE is.
        String param = "M_CD=MIN_STMT&TYPE=" + tranType + "&AC_IDX=" + accountIndex + "&FRM_DT=" + fromDate + "&TO_DT=" + toDate + "&SORT=" + sortOrder;
        Log.d("TAG", "getSelectedStatement param" + " : " + param);
        // The second constructor argument differs from the default load. The same request is later
        // passed on so handleSelectedStatementResponse can call hideLoader on it.
        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "showLoaderForAccounts", "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        //make a token request
        request.postWithToken(strUrl, request.getRequestParams(param), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Logger.logError(String.valueOf(response.code()));
                final String res = request.readBody(response);
                if (res == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject responseJson = null;
                        try {
                            responseJson = new JSONObject(res);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            boolean isValidResponse = request.handleResponse(responseJson);
                            if (isValidResponse) {
                                MinistatementPresenter.this.handleSelectedStatementResponse(responseJson,request);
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
     * Runs on the UI thread, and the no-argument Handler below relies on this to post hideLoader
     * back to the same thread.
     */
    private void handleSelectedStatementResponse(JSONObject responseJson, final ServerRequest request) throws JSONException{
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response received");
        int sts = responseJson.getInt("STS");
        String tempSessionId = responseJson.getString("S_ID");
        ((EApp) activity.getActivity().getApplication()).setToken(tempSessionId);
        // MSG must be present; otherwise getString throws before DATA is read, and the statement
        // is not shown.
        String message = responseJson.getString("MSG");
        JSONObject data = responseJson.getJSONObject("DATA");
        Gson gson = new Gson();
        MinistatementList selectedStatement = gson.fromJson(data.toString(), MinistatementList.class);
        long delay;
        Log.d("TAG", "responseSelectedStatement statement.toString().length()" + " : " + selectedStatement.toString().length());
        // The loader delay depends on the length of the statement's toString: up to 5000
        // characters waits 1 second, up to 20000 waits 2, and anything longer waits 5; for
        // example, a length of 12000 gives 2000 ms.
        if (selectedStatement.toString().length() <= 5000) {
            delay = TimeUnit.SECONDS.toMillis(1);
        } else if (selectedStatement.toString().length() > 5000 && selectedStatement.toString().length() <= 20000) {
            delay = TimeUnit.SECONDS.toMillis(2);
        } else {
            delay = TimeUnit.SECONDS.toMillis(5);
        }
        // The items go to the view before the delayed hideLoader is scheduled, so the loader stays
        // up for the chosen delay after the list is set.
        view.showMiniStatementItems(selectedStatement);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                request.hideLoader();
            }
        }, delay);
        // getString never returns null, so the dialog appears whenever MSG is non-empty and the
        // activity is not finishing.
        if ((!TextUtils.isEmpty(message) || !message.equals("")) && !activity.isFinishing()) {
            // OK has no listener, so tapping it only dismisses the dialog.
            new AlertDialog.Builder(activity)
                    .setTitle("")
                    .setMessage(message)
                    .setPositiveButton("OK", null)
                    .create()
                    .show();
        }
    }


}
