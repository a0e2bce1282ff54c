/*
 * Sends the three TD advice requests and passes each result to a TDAdviceView: details for one
 * account index, emailing the advice, and downloading it. Every request takes the same path: a URL
 * with the EApp session token and an M_CD mode code, a ServerRequest post, the body read on the
 * OkHttp thread, then parsing, the handleResponse gate and the matching handler on the UI thread.
 * Each handler first stores the response's S_ID as the new session token, which the next request's
 * URL then uses. The details and download handlers decode the DATA array into KV items with Gson.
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
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class implements TDAdvicePresenter interface ;
 * It sends the TD advice requests and passes the results to the TDAdviceView
 */
public class TDAdvicePresenterImpl implements TDAdviceContract.TDAdvicePresenter {
    /**
     * The view receives all three kinds of result; the activity supplies the Application that
     * holds the session token and the UI thread the callbacks run on.
     */
    TDAdviceContract.TDAdviceView view;
    BaseActivity activity ;

    public TDAdvicePresenterImpl(TDAdviceContract.TDAdviceView view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void fetchAdviceDetails(String accIdx) {
        Log.d("ETDAdviceOpnsPresenter","fetchTDAdviceDetails accIdx: "+accIdx);
        String url =  "https://api.portal.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp)(activity.getApplication())).getToken() + "?M_CD=FETCH_ADVICE_DTLS";
        final ServerRequest request = new ServerRequest(activity,"responseHandShake",url,"Initializing ...","ECONNECT_HANDSHAKE" );
        request.onSessionEvent("");
        // accIdx is appended as is, without encoding: for accIdx "3" the body becomes
        // "M_CD=FETCH_ADVICE_DTLS&AC_IDX=3", and a null accIdx becomes the text "null" through
        // string concatenation.
        String params = "M_CD=FETCH_ADVICE_DTLS&AC_IDX=" + accIdx;

        Log.d("ETDAdviceOpnsPresenter","fetchTDAdviceDetails param" + params);
        request.postWithToken(url, request.getRequestParams(params), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(this.getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                // A network failure goes only to handleErrorResponse with the exception message;
                // none of the view's callbacks is called on this path.
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {

                Logger.logError(String.valueOf(response.code()));
                final String responseData = request.readBody(response);
                // A null body ends the callback silently, so showAdviceDetails is not called for
                // this request.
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
                            // handleResponse decides whether the details handler runs at all; a
                            // JSONException thrown by the handler is caught and printed below, so
                            // the view gets no call.
                            if(request.handleResponse(jsonObject)) handleAdviceDetailsResponse(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }

    private void handleAdviceDetailsResponse(JSONObject jsonResponse) throws JSONException {
        Log.d("ETDAdviceOpnsPresenter","responseFetchAdviceDtls: "+jsonResponse.toString());
        // The status value is not kept, but getInt throws JSONException when STS is missing or not
        // numeric, so such a response stops here, before the token is stored or the view is told.
        jsonResponse.getInt("STS");
        String sessionToken = jsonResponse.getString("S_ID");
        ((EApp)activity.getActivity().getApplication()).setToken(sessionToken);

        JSONArray data = jsonResponse.getJSONArray("DATA");
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the KV[] type at runtime so that Gson builds an
        // array. DATA must therefore be a JSON array of KV-shaped objects, and an empty array
        // gives an empty KV[].
        KV[] kvArray = gson.fromJson(data.toString(), (new TypeToken<KV[]>() {}.getType()));
        Log.d("ETDAdviceOpnsPresenter","responseFetchAdviceDtls kvArray: "+ Arrays.toString(kvArray));
        view.showAdviceDetails(kvArray);
    }

    @Override
    public void emailAdvice() {

        // Same path as fetchAdviceDetails, but the result goes to handleEmailAdviceResponse, which
        // reports through showMessage rather than through a data callback.
        String url =  "https://api.portal.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp)(activity.getApplication())).getToken() + "?M_CD=EMAIL_TD_ADVICE";
        final ServerRequest request = new ServerRequest(activity,"responseHandShake","","Initializing ...","ECONNECT_HANDSHAKE" );
        request.onSessionEvent("");
        // Only the mode code is sent; the params built here for the email and download requests
        // carry no account index.
        String params = "M_CD=EMAIL_TD_ADVICE";
        request.postWithToken(url, request.getRequestParams(params), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug("ETDAdviceOpnsPresenter.onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e.getMessage());
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {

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
                            if(request.handleResponse(jsonObject)) handleEmailAdviceResponse(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void downloadAdvice() {
        Log.d("ETDAdviceOpnsPresenter","Inside downloadAdvicePDFService");

        String url = "https://api.portal.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp)(activity.getApplication())).getToken() + "?M_CD=DNLD_TD_ADVICE";
        final ServerRequest request = new ServerRequest(activity,"responseHandShake",url,"Initializing ...","ECONNECT_HANDSHAKE" );
        request.onSessionEvent("");
        String params = "M_CD=DNLD_TD_ADVICE";
        Log.d("ETDAdviceOpnsPresenter","downloadTDAdviceDetails param"+params);
        request.postWithToken(url, request.getRequestParams(params), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(this.getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {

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
                            // A successful download reaches the view only as the decoded list;
                            // this class does no file handling.
                            if(request.handleResponse(jsonObject)) handleDownloadAdviceResponse(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        });
    }

    /**
     * DATA is fetched as an object before STS is checked, so a response whose DATA is missing or
     * is not an object throws, and no message is shown even when STS is "200".
     */
    private void handleEmailAdviceResponse(JSONObject jsonResponse) throws JSONException {
        Logger.logDebug("ETDAdviceOpnsPresenterResponse responseEmailTDAdvice : "+jsonResponse.toString());
        String sessionToken = jsonResponse.getString("S_ID");
        ((EApp)activity.getActivity().getApplication()).setToken(sessionToken);
        JSONObject data = jsonResponse.getJSONObject("DATA");
        Log.d("ETDAdviceOpnsPresenter","responseEmailTDAdvice data: "+ data.toString());

        String statusCode = jsonResponse.getString("STS");
        String message = jsonResponse.getString("MSG");
        // STS is compared as text; any other status shows nothing and leaves the view unchanged.
        if(statusCode.equals("200"))
        {
            // fall back to a default text when the server sends no message
            if(message== null || message.isEmpty() || message.equals("") )
            {
                view.showMessage("Deposit Account advice PDF has been sent to your registered Email ID");
            }else {
                view.showMessage(message);
            }
        }
    }

    private void handleDownloadAdviceResponse(JSONObject jsonResponse) throws JSONException {
        Log.d("ETDAdviceOpnsPresenter","responseDownloadTDAdvicePDF: "+jsonResponse.toString());
        String sessionToken = jsonResponse.getString("S_ID");
        ((EApp)activity.getActivity().getApplication()).setToken(sessionToken);
        // Here DATA must be an array, unlike the email response, where it is an object. Gson turns
        // it into a List<KV> through the TypeToken, so an empty array yields an empty list, which
        // is still passed to showDownloadList.
        JSONArray data = jsonResponse.getJSONArray("DATA");
        Log.d("ETDAdviceOpnsPresenter","responseDownloadTDAdvice data: "+ data.toString());
        Gson gson = new Gson();
        List<KV> kvs = gson.fromJson(data.toString(), (new TypeToken<List<KV>>() {}.getType()));
        view.showDownloadList(kvs);

    }
}
