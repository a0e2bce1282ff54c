/*
 * Posts two server calls over the same session, one for form details and one for a list of
 * key-value entries, and hands the results to the view. Each call reads the current session token
 * from the application, places it in the URL as jsessionid, and posts an M_CD body through
 * ServerRequest. A non-null body is parsed on the UI thread and passed to handleResponse, and only
 * if that returns true does the matching handler run. Both handlers store the reply's S_ID back as
 * the token, so whichever reply lands last sets the token that the next request uses.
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

/**
 * Implements the Form15Gh contract. fetchDetails sends the FETCH_15GH_DTLS request and downloadForm
 * sends DNLD_15GH.
 */
public class Form15GhPresenter implements Form15GhContract.Form15GhActions {
    /**
     * Receives onObjectLoaded or onKvListLoaded, always from the UI thread, because both handlers
     * run inside runOnUiThread.
     */
    Form15GhContract.Form15GhView view;
    /**
     * Supplies the application that holds the session token and the UI thread used for parsing and
     * view calls.
     */
    BaseActivity activity;

    public Form15GhPresenter(Form15GhContract.Form15GhView view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
    }
    @Override
    public void fetchDetails() {
        // Read at call time, so a request started before an earlier reply arrives still carries
        // the older token.
        String sId = ((EApp) activity.getApplication()).getToken();
        String url = "https://services.example:443/mbank/framework/rp.htm;jsessionid=" + sId + "?M_CD=FETCH_15GH_DTLS";
        String param = "M_CD=FETCH_15GH_DTLS";

        Log.d("ETDAdviceOpnsPresenter", "fetch15GHDetails param : "+param);


        // Kept final because both callbacks reuse this same instance for error handling, body
        // reading and response checking.
        final ServerRequest request = new ServerRequest(this.activity, "responseHandShake", url, "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(url, request.getRequestParams(param), new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                Logger.logDebug(getClass().getName() + ".onErrorResponse","Error Reponse: "+ call.toString()+" error----   "+e);
                // Only the exception message is passed on; the view gets no callback on a network
                // failure.
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {

                Logger.logError(String.valueOf(response.code()));

                final String responseData = request.readBody(response);
                // A null body ends handling here, with no parse and no view call.
                if (responseData == null) {
                    return;
                }

                // readBody runs on the OkHttp callback thread; parsing, the token update and the
                // view call are moved to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A parse failure is only printed, and a null jsonObject still
                        // reaches handleResponse.
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (request.handleResponse(jsonObject)) {
                                handleFetch15GhResponse(jsonObject);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void handleFetch15GhResponse(JSONObject response) throws JSONException {

        Log.d("ETDAdviceOpnsPresenter", "responseFetch15GHDtls: " + response.toString());
        // The value is discarded, but getInt still throws when STS is missing or not numeric,
        // which stops the handler before the token is replaced or the view is called.
        response.getInt("STS");
        // The new S_ID replaces the application token, which fetchDetails and downloadForm both
        // read on their next call.
        String sId = response.getString("S_ID");
        ((EApp) activity.getActivity().getApplication()).setToken(sId);
        // DATA must be a JSON object here; an array or a missing key throws, and the caller prints
        // the exception.
        JSONObject data = response.getJSONObject("DATA");
        Log.d("ETDAdviceOpnsPresenter", "responseFetch15GHDtls data: " + data);

        view.onObjectLoaded(data);
    }

    @Override
    public void downloadForm() {
        Log.d("ETDAdviceOpnsPresenter","Inside download15GHPdfService");
        Log.d("ETDAdviceOpnsPresenter", "TESTSEQ: 2 ");

        String sId = ((EApp) activity.getApplication()).getToken();
        String url = "https://services.example:443/mbank/framework/rp.htm;jsessionid=" + sId + "?M_CD=DNLD_15GH";
        String param = "M_CD=DNLD_15GH";

        Log.d("ETDAdviceOpnsPresenter","download15GHPdfService param"+param);


        final ServerRequest request = new ServerRequest(this.activity, "responseHandShake", url, "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(url, request.getRequestParams(param), new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse","Error Reponse: "+ call.toString()+" error----   "+e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {

                Logger.logError(String.valueOf(response.code()));

                final String responseData = request.readBody(response);
                if (responseData == null) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (request.handleResponse(jsonObject)) {
                                handleDownload15GhResponse(jsonObject);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }

    /**
     * Unlike the fetch handler, it reads no STS, so only S_ID and an array-valued DATA are
     * required.
     */
    private void handleDownload15GhResponse(JSONObject response) throws JSONException {

        Log.d("ETDAdviceOpnsPresenter", "responseDownload15GHPdf: " + response.toString());
        Log.d("ETDAdviceOpnsPresenter", "TESTSEQ: 3 ");

        String sId = response.getString("S_ID");

        ((EApp) activity.getActivity().getApplication()).setToken(sId);

        JSONArray data = response.getJSONArray("DATA");
        Log.d("ETDAdviceOpnsPresenter", "responseDownload15GHPdf data: " + data.toString());

        Gson gson = new Gson();
        // The TypeToken makes Gson build a KV instance for each array element, so a DATA of two
        // objects gives a list of two KV entries, even though the variable is a raw List.
        List kvArrayList = gson.fromJson(data.toString(), new TypeToken<List<KV>>() {}.getType());

        view.onKvListLoaded(kvArrayList);
    }
}
