/*
 * Requests the dashboard account summary and hands it to the view as an AccSumDataForDashboard
 * object. loadSummary posts to the framework endpoint with the session token held by the
 * application object. The OkHttp callback reads the body and moves parsing to the UI thread.
 * handleSummaryResponse runs only when ServerRequest.handleResponse accepts the JSON. It stores
 * the reply's S_ID as the new token and converts DATA with Gson, so the next request from any
 * presenter uses the refreshed token.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.AccSumDataForDashboard;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AccSummaryPresenter implements AccSummaryContract.AccSummaryActions {
    AccSummaryContract.AccSummaryListener view;
    BaseActivity activity;

    public AccSummaryPresenter(AccSummaryContract.AccSummaryListener view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void loadSummary() {
        Log.d("EDshbrdFrgmntPresenter", "Inside getAccSummaryForDashboard: ");
        String param = "M_CD=AC_SUM_DASH";
        // The token is read at call time, so this request carries whatever S_ID the last accepted
        // response stored.
        final String url = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp)activity.getApplication()).getToken()+"?"+param;
        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        Log.d("EDshbrdFrgmntPresenter", "Inside getAccSummaryForDashboard param: " + param);
        request.postWithToken(url, request.getRequestParams(param), new Callback() {


            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(this.getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e.getMessage());
                // Transport failures go to the shared error handler, and the summary listener is
                // not called.
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Logger.logError(response.message());
                final String responseData = request.readBody(response);
                // A null body ends handling here, so nothing is posted to the UI thread and the
                // view gets no result.
                if (responseData == null) {
                    return;
                }
                // Parsing, the token update and the listener call are posted with runOnUiThread,
                // so the view is only touched on the main thread.
                activity.runOnUiThread(new Runnable() {

                    public void run() {
                        JSONObject jsonObj = null;
                        try {
                            jsonObj = new JSONObject(responseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Malformed JSON goes to the same error handler as a network failure
                            // and returns before handleResponse is reached.
                            request.handleErrorResponse(e.getMessage());
                            return;
                        }
                        try {
                            if (request.handleResponse(jsonObj)) {
                                handleSummaryResponse(jsonObj);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void handleSummaryResponse(JSONObject response) throws JSONException {
        Logger.logDebug(this.getClass().getName(), this.getClass().getName() + "Response responseAccSummaryListForDash received");
            // getInt throws when STS is missing or not numeric, which aborts before the token or
            // the view are touched.
            response.getInt("STS");
            final String sessionId = response.getString("S_ID");
            ((EApp) activity.getActivity().getApplication()).setToken(sessionId);
            JSONObject data = response.getJSONObject("DATA");
            Log.d("EDshbrdFrgmntPresenter", "responseAccSummaryListForDash data: " + data);
            Gson gson = new Gson();
            // Gson fills the model's fields by name, and DATA keys with no matching field are
            // ignored.
            AccSumDataForDashboard accSum = gson.fromJson(data.toString(), AccSumDataForDashboard.class);
            Log.d("EDshbrdFrgmntPresenter", "responseAccSummaryListForDash AccSumData summary: " + accSum);
            view.onSummary(accSum);
    }
}
