/*
 * Posts a code and a date range to the server, with the current session token, and on a reply that
 * ServerRequest accepts stores the reply's new session id and gives the parsed DATA list to the
 * view. downloadCertificate builds the URL and the form body and sends them through ServerRequest.
 * The body is read on OkHttp's thread, and the JSON is handled on the UI thread.
 * handleCertificateResponse then replaces the application token with S_ID and calls
 * onCertificatesLoaded, so the next request uses the newer session.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CertDownloadPresenter implements CertDownloadContract.Presenter {

    /**
     * The view receives the list, and the activity supplies the application that holds the session
     * token and the UI thread the reply is handled on.
     */
    CertDownloadContract.View2 view;
    BaseActivity activity;
    String mcd;

    public CertDownloadPresenter(String mcd, CertDownloadContract.View2 view, BaseActivity activity) {
        this.mcd = mcd;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void downloadCertificate(String fromDate, String toDate, String mcd) {
        Log.d("EIntCertDnldPresenter", "Inside callDownloadInerestCertificateService");
        Log.d("EIntCertDnldPresenter", "callDownloadInerestCertificateService fromDate: " + fromDate);
        Log.d("EIntCertDnldPresenter", "callDownloadInerestCertificateService toDate: " + toDate);
        Log.d("EIntCertDnldPresenter", "callDownloadInerestCertificateService MCD: " + mcd);

        // The session token goes into the URL path and the code into the query. Code and dates are
        // also sent in the form body, in whatever format the caller passes.
        String strUrl = "https://mobile.bank.example:443/mbank/framework/rp.htm" + ";jsessionid=" + ((EApp) activity.getApplication()).getToken() + "?M_CD=" + mcd;
        // For code C, from date F and to date T this gives "M_CD=C&FROM_DT=F&TO_DT=T", built by
        // plain concatenation with no encoding.
        String param = "M_CD=" + mcd + "&FROM_DT=" + fromDate + "&TO_DT=" + toDate;
        Log.d("EIntCertDnldPresenter", "downloadTDAdviceDetails param" + param);

        // The request is final so that both callbacks can use it to report errors and to check the
        // reply.
        final ServerRequest request = new ServerRequest(activity, "responseHandShake", strUrl, "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(strUrl, request.getRequestParams(param), new Callback() {
            @Override
            public void onFailure(Call call, IOException error) {
                Logger.logDebug(this.getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString()
                        + " error----   " + error);
                // A network failure goes only to the request's error handling, so
                // onCertificatesLoaded is not called for this attempt.
                request.handleErrorResponse(error.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Logger.logDebug(String.valueOf(response.code()));
                // The body is read on the worker thread OkHttp calls back on, and the view is
                // updated on the UI thread.
                final String responseData = request.readBody(response);
                // When readBody gives null the reply is dropped here, before the token or the view
                // is touched.
                if (responseData == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        JSONObject json = null;
                        // If the text is not JSON, json stays null and is still
                        // passed to request.handleResponse.
                        try {
                            json = new JSONObject(responseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            if (request.handleResponse(json)) {
                                handleCertificateResponse(json);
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
     * Needs the keys STS, S_ID and DATA. A missing key throws JSONException, which the caller in
     * run only prints. Because the token is set before DATA is read, a reply with S_ID but no DATA
     * still updates the session and leaves the view uncalled.
     */
    private void handleCertificateResponse(JSONObject json) throws JSONException {
        JSONArray jsonArray;

        Log.d("EIntCertDnldPresenter", "responseDownloadCertificate: " + json.toString());
        int status = json.getInt("STS");
        final String sessionId = json.getString("S_ID");
        EApp app = (EApp) activity.getActivity().getApplication();
        app.setToken(sessionId);

        jsonArray = json.getJSONArray("DATA");
        Log.d("EIntCertDnldPresenter", "responseDownloadCertificate data: " + jsonArray.toString());

        Gson gson = new Gson();

        // Gson reads the array text into a List of KV through the TypeToken. An empty DATA array
        // gives an empty list, which is still passed to the view.
        List<KV> certificates = gson.fromJson(jsonArray.toString(),
                new TypeToken<List<KV>>() {
                }.getType());
        view.onCertificatesLoaded(certificates);
    }

}
