/*
 * Drives adding a payee: it looks up account details, fetches branch data by IFSC, and submits the
 * payee to receive an OTP, posting each request under the EApp session token. Each reply body is
 * read and parsed on the OkHttp thread and then posted to the UI thread, where
 * ServerRequest.handleResponse gates a private handler. Every handler saves the returned S_ID as
 * the new token. Both lookups end in handleBranchListResponse, which calls view.showBranches, and
 * the submit ends in view.showOtp.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.DATA;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PayeePresenterImpl implements PayeeContract.PayeePresenter {

    BaseActivity activity;
    PayeeContract.PayeeView view;

    /**
     * The view receives the results, and the activity provides the token holder and the UI thread.
     */
    public PayeePresenterImpl(PayeeContract.PayeeView view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void fetchAccountDetails(String accountNumber) {

        String strUrl = "https://app-server.example:443/mbank/framework/rp.htm;jsessionid="
                + ((EApp) activity.getApplication()).getToken() + "?M_CD=BNF_WIB_AC_DTLS";
        String param = "M_CD=BNF_WIB_AC_DTLS&AC_NO="+encodeParam(accountNumber);
        Log.d("TAG","Param" + param);

        final ServerRequest serverRequest = new ServerRequest(activity, "responseHandShake", strUrl,
                "Initializing ...", "ECONNECT_HANDSHAKE");
        serverRequest.onSessionEvent("");

        serverRequest.postWithToken(strUrl, serverRequest.getRequestParams(param), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                serverRequest.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // Logging body().toString() prints the body object, not its text. The text is read
                // once on the next line because an OkHttp body can be consumed only once.
                Log.d(getClass().getName(), "onResponse: " + response.body().toString());
                try {
                    String responseData = response.body().string();
                    // Parsing happens before the UI hop, so a malformed body goes to
                    // handleErrorResponse and nothing is posted to the view.
                    final JSONObject object = new JSONObject(responseData);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (serverRequest.handleResponse(object))
                                handleBranchListResponse(object);

                            } catch (JSONException e) {
                                // A missing key in an accepted reply is only printed, and the view
                                // is never called.
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    Logger.logDebug(getClass().getSimpleName(), "JSONException: " + e.getMessage());

                    Logger.logException(e);
                    serverRequest.handleErrorResponse(e.getMessage());
                }
            }
        });
    }

    @Override
    public void proceed(String payeeName, String nickname, String payeeType, String accountNumber, String ifsc) {

        String strUrl = "https://app-server.example:443/mbank/framework/rp.htm;jsessionid="
                + ((EApp) activity.getApplication()).getToken() + "?M_CD=BNF_AD_OTP";
        String param = "M_CD=BNF_AD_OTP&BNF_NAME="+encodeParam(payeeName)+"&BNF_NICKNAME="+encodeParam(nickname)+"&BNF_TYPE="+encodeParam(payeeType)+"&BNF_AC_NO="+encodeParam(accountNumber);

        if(!payeeType.equals("WIB")){
            param +="&IFSC=" + encodeParam(ifsc);
        }
        Log.d("TAG","param proceed: "+ param);

        final ServerRequest serverRequest = new ServerRequest(activity, "responseHandShake", strUrl,
                "Initializing ...", "ECONNECT_HANDSHAKE");
        serverRequest.onSessionEvent("");

        serverRequest.postWithToken(strUrl, serverRequest.getRequestParams(param), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                serverRequest.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                Log.d(getClass().getName(), "onResponse: " + response.body().toString());
                try {
                    String responseData = response.body().string();
                    final JSONObject object = new JSONObject(responseData);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (serverRequest.handleResponse(object))
                                    handleAddPayeeResponse(object);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    Logger.logDebug(getClass().getSimpleName(), "JSONException: " + e.getMessage());
                    Logger.logException(e);
                    serverRequest.handleErrorResponse(e.getMessage());
                }
            }
        });

    }

    /**
     * URL-encodes in UTF-8 so that names and account numbers containing '&', '=' or spaces stay
     * within one form value. A null value becomes the text "null" in the caller's concatenation.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Needs STS and S_ID. It only refreshes the token and then opens the OTP step, without reading
     * DATA.
     */
    private void handleAddPayeeResponse(JSONObject json) throws JSONException {

        Log.d("TAG","responseAddPayee: "+ json.toString());
        int sts = json.getInt("STS");
        String sessionId = json.getString("S_ID");

        EApp app = ((EApp) activity.getActivity().getApplication());
        app.setToken(sessionId);

        view.showOtp();

    }

    @Override
    public void fetchBranchByIfsc(String ifscCode) {
        String strUrl = "https://app-server.example:443/mbank/framework/rp.htm;jsessionid="
                + ((EApp) activity.getApplication()).getToken() + "?M_CD=FTCH_IFSC";
        String param = "M_CD=FTCH_IFSC&IFSC="+encodeParam(ifscCode);
        Log.d("TAG","Param" + param);

        final ServerRequest serverRequest = new ServerRequest(activity, "responseHandShake", strUrl,
                "Initializing ...", "ECONNECT_HANDSHAKE");
        serverRequest.onSessionEvent("");

        serverRequest.postWithToken(strUrl, serverRequest.getRequestParams(param), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                serverRequest.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                Log.d(getClass().getName(), "onResponse: " + response.body().toString());
                try {
                    String responseData = response.body().string();
                    final JSONObject object = new JSONObject(responseData);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (serverRequest.handleResponse(object))
                                    handleBranchListResponse(object);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    Logger.logDebug(getClass().getSimpleName(), "JSONException: " + e.getMessage());
                    Logger.logException(e);
                    serverRequest.handleErrorResponse(e.getMessage());
                }
            }
        });
    }

    /**
     * Needs STS, S_ID and a DATA object. Gson maps DATA onto the DATA model and its KV array goes
     * to the view unchanged.
     */
    private void handleBranchListResponse(JSONObject json) throws JSONException {
        KV[] kv = null;
        Log.d("TAG","responseBranchList: "+ json.toString());
        int sts = json.getInt("STS");
        String sessionId = json.getString("S_ID");

        // The session id is stored before DATA is decoded, so it survives a failure in the
        // decoding.
        EApp app = ((EApp) activity.getActivity().getApplication());
        app.setToken(sessionId);
        JSONObject data = json.getJSONObject("DATA");
        Gson gson = new Gson();
        DATA kvData = gson.fromJson(data.toString(), DATA.class);

         kv = kvData.getKV();
        view.showBranches(kv);

        }
    }
