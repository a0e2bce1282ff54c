/*
 * Fetches the recharge plans for a mobile number from the banking server and hands them to the
 * listener as a list of JioPlansData. fetchJioPlans builds the URL from the application's session
 * token and posts a form body through ServerRequest. OkHttp calls back on a background thread,
 * where the body is read and parsed, and the result is then handled on the UI thread. When
 * ServerRequest accepts the response, handleJioPlansResponse stores the returned session id as the
 * new token, turns the DATA array into plans with Gson and calls onPlansLoaded. Each request
 * therefore uses the token stored from the last handled response.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.JioPlansData;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains the service call for getting the list of jio plans and passes it
 * to the listener
 */

public class JioPlansPresenterImpl implements JioPlansContract.JioPlansPresenter {

    JioPlansContract.JioPlansListener view;
    BaseActivity activity;

    /**
     * The activity supplies the application whose token is read and written, and it is the target
     * of runOnUiThread.
     */
    public JioPlansPresenterImpl(final JioPlansContract.JioPlansListener view,
                                 final BaseActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void fetchJioPlans(final String mcd, final String mobileNumber) {
        Log.d("TAG", "getJioRechargePlans...mcdCode: " + mcd);
        Log.d("TAG", "getJioRechargePlans...mobileNumber: " + mobileNumber);
        // The session token goes into the jsessionid path parameter and the caller's mcd into the
        // M_CD query. The body below always sends M_CD=JIO_PLAN, with the mobile number appended
        // as given.
        String strUrl = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid="
                + ((EApp) activity.getApplication()).getToken() + "?M_CD=" + mcd;
        String param = "M_CD=JIO_PLAN&MOB_NO=" + mobileNumber;

        Log.d("TAG", "getJioRechargePlans M_CD: " + mcd);
        Log.d("TAG", "getJioRechargePlans param: " + param);
        final ServerRequest request = new ServerRequest(activity, "responseHandShake",
                "", "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(strUrl, request.getRequestParams(param), new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException iOException) {
                Log.d("TAG", "getJioRechargePlans onFailure: " + iOException);
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: "
                        + call.toString() + " error----   " + iOException);
                // Only the exception message reaches ServerRequest, and the listener is not called
                // on failure.
                request.handleErrorResponse(iOException.getMessage());

            }

            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) {
                Log.d("TAG", "getJioRechargePlans response code: " + response.code());
                Logger.logError(String.valueOf(response.code()));
                // When readBody returns null, the callback stops here and nothing is posted to the
                // UI thread.
                final String responseData = request.readBody(response);
                if (responseData == null) {
                    return;
                }
                JSONObject parsedJsonObj = null;
                try {
                    // On a parse failure, responseJsonObj stays null and is still
                    // passed to handleResponse.
                    parsedJsonObj = new JSONObject(responseData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // parsedJsonObj is assigned inside the try block, so it is not effectively final.
                // This final copy is what the anonymous Runnable may capture.
                final JSONObject responseJsonObj = parsedJsonObj;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            boolean responseStatus = request.handleResponse(responseJsonObj);
                            // The plans are parsed only when handleResponse accepts the response.
                            if (responseStatus) {
                                Log.d("TAG", "getJioRechargePlans inside if responseData received");
                                handleJioPlansResponse(responseJsonObj);
                            }
                        } catch (JSONException e) {
                            // A JSONException here comes from handleJioPlansResponse, for example
                            // when the STS, S_ID or DATA key is missing. It is printed, and the
                            // listener is not called.
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }

    /**
     * Runs on the UI thread. The token is replaced before DATA is read, so the new session id is
     * stored even when DATA is absent and getJSONArray throws.
     */
    private void handleJioPlansResponse(JSONObject responseJsonObj) throws JSONException {
        Log.d("TAG", "responseJioRechargePlansList... ");
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response responseJioRechargePlansList received");
        Log.d("TAG", "responseJioRechargePlansList response received");
        // STS is read only for logging, because handleResponse has already decided whether the
        // response is accepted.
        int responseStatus = responseJsonObj.getInt("STS");
        String sessionId = responseJsonObj.getString("S_ID");
        ((EApp) (activity.getActivity()).getApplication()).setToken(sessionId);
        JSONArray data = responseJsonObj.getJSONArray("DATA");
        Log.d("TAG", "responseJioRechargePlansList responseStatus: " + responseStatus);
        Log.d("TAG", "responseJioRechargePlansList sessionId received");
        Log.d("TAG", "responseJioRechargePlansList data: " + data);
        Log.d("TAG", "responseJioRechargePlansList data.length(): " + data.length());
        // The array is turned back into JSON text so that Gson can map it onto the model class.
        String jsonStr = data.toString();
        // strip replacement characters left by broken encodings before parsing
        String plan = jsonStr.replaceAll("\ufffd", "");
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the List<JioPlansData> type argument that erasure
        // would otherwise drop, so Gson builds JioPlansData elements.
        Type listType = new TypeToken<List<JioPlansData>>() {
        }.getType();
        // An empty DATA array gives an empty list, which is still passed to the listener.
        List<JioPlansData> jioPlansLists = gson.fromJson(plan, listType);
        Log.d("TAG", "populateSampleData jioPlansLists.size() : " + jioPlansLists.size());
        Log.d("TAG", "responseJioRechargePlansList jioPlansLists.size(): " + jioPlansLists.size());
        Log.d("TAG", "responseJioRechargePlansList jioPlansLists: " + jioPlansLists.toString());
        view.onPlansLoaded(jioPlansLists);
    }

}
