/*
 * Loads the BQR_DBTLST array for a DebitCardListView. loadDebitCards builds its URL from the
 * current application token, calls onSessionEvent("") and posts with postWithToken. The reply is
 * read on OkHttp's thread, then parsed and checked by serverRequest.handleResponse on the UI
 * thread. Only a reply that check accepts reaches handleDebitList, which stores S_ID through
 * setToken and passes the array to showDebitCards.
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

public class DebitListLoader implements DebitCardListContract.DebitCardListPresenter {
    private static final String TAG = "p";
    DebitCardListContract.DebitCardListView  view;
    BaseActivity activity;

    public DebitListLoader( DebitCardListContract.DebitCardListView view, BaseActivity activity)
    {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void loadDebitCards() {

        String strUrl = "https://mobile.service.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) this.activity.getApplication()).getToken()
                + "?M_CD=BQR_DBTLST";
        String params = "M_CD=BQR_DBTLST";

        final ServerRequest serverRequest = new ServerRequest(this.activity, "responseHandShake", "", "Initializing ...", "ECONNECT_HANDSHAKE");
        serverRequest.onSessionEvent("");
        serverRequest.postWithToken(strUrl, serverRequest.getRequestParams(params), new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + exception);
                // Network failures are reported through handleErrorResponse and never reach the
                // view directly.
                serverRequest.handleErrorResponse(exception.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                Logger.logError(String.valueOf(response.code()));
                // OkHttp calls back on a worker thread. The body is read here, and parsing and
                // updating the view happen inside the UI-thread runnable, which captures the
                // body text, so it must stay effectively final.
                final String responseData = serverRequest.readBody(response);
                if (responseData == null) {
                    // A null body ends the callback with no work on the UI thread.
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If parsing fails, json stays null and is still handed to
                        // handleResponse.
                        JSONObject json = null;

                        try {
                            json = new JSONObject(responseData);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (serverRequest.handleResponse(json)) {
                                handleDebitList(json);
                            }
                        } catch (JSONException e) {
                            // A JSONException from handleDebitList is only printed, and
                            // showDebitCards is not called.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
    /**
     * Here DATA is the array itself, whereas the other handlers in these presenters read an array
     * from inside a DATA object. A reply whose DATA is an object makes getJSONArray throw after
     * the token has already been stored.
     */
    private void handleDebitList(JSONObject responseDebitList) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response: " + responseDebitList.toString());
        String sessionId = responseDebitList.getString("S_ID");
        EApp app = ((EApp) activity.getActivity().getApplication());
        app.setToken(sessionId);
        JSONArray debitCards = responseDebitList.getJSONArray("DATA");
        view.showDebitCards(debitCards);
    }
}
