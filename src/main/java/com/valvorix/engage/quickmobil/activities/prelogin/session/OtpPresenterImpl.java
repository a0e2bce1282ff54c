/*
 * Handles the OTP step of registration. submitOtp and resendOtp each post a request whose URL puts
 * the current session token in as a jsessionid path parameter before the M_CD query. Each reply is
 * parsed on the network thread, checked with handleResponse on the UI thread, and on success the
 * application's token is replaced with the returned S_ID. Only a verified submission notifies the
 * view; a resend just refreshes the token, so the next submission uses the newer session.
 */
package com.valvorix.engage.quickmobil.activities.prelogin.session;

import android.util.Log;

import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.utils.DeviceInfo;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpPresenterImpl implements OtpContract.OtpPresenter {
    private final OtpContract.OtpView view;
    BaseActivity activity;

    /**
     * The view gets onOtpVerified; the activity supplies device info, the application object that
     * holds the token, and the UI thread.
     */
    public OtpPresenterImpl(OtpContract.OtpView view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    /**
     * Sends the code the user entered; the reply is handled by handleOtpResponse.
     */
    @Override
    public void submitOtp(String otp) {
        String deviceInfoParam = DeviceInfo.getDeviceInfoParams(activity);
        String sessionId = ((EApp) activity.getApplication()).getToken();
        // The token goes between ";jsessionid=" and the query, so a token "abc" gives
        // "reg_otp.htm;jsessionid=abc?M_CD=REG_OTP".
        String strUrl = "https://server.example:443/mbank/framework/rg/reg_otp.htm;jsessionid=" + sessionId + "?M_CD=REG_OTP";
        // The body repeats M_CD and adds the code as OTP after the device info.
        final String params = deviceInfoParam + "&M_CD=REG_OTP&OTP=" + otp;
        Log.d("TAG", "submit strUrl: " + strUrl);

        final ServerRequest request = new ServerRequest(activity, "responseHandShake", strUrl, "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(strUrl, request.getRequestParams(params), new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                Log.d(getClass().getName(), "onResponse: " + response.body().toString());
                try {
                    // The body is read once, here on the network thread; the parsed object is
                    // final so the UI Runnable can use it.
                    String body = response.body().string();
                    final JSONObject object = new JSONObject(body);
                    // The reply is checked and the view is notified on the UI thread, because
                    // OkHttp calls onResponse on a background thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (request.handleResponse(object)) {
                                    handleOtpResponse(object);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    Logger.logDebug(getClass().getSimpleName(), "JSONException: " + e.getMessage());
                    Logger.logException(e);
                    request.handleErrorResponse(e.getMessage());
                }
            }
        });
    }

    /**
     * Asks for a new code using the same endpoint with M_CD=RSND_OTP; the body carries no code,
     * only device info and the request code.
     */
    @Override
    public void resendOtp() {
        String deviceInfoParam = DeviceInfo.getDeviceInfoParams(activity);
        String sessionId = ((EApp) activity.getApplication()).getToken();
        String strUrl = "https://server.example:443/mbank/framework/rg/reg_otp.htm;jsessionid=" + sessionId + "?M_CD=RSND_OTP";
        final String params = deviceInfoParam + "&M_CD=RSND_OTP";
        Log.v("TAG", "submit: " + params);

        final ServerRequest request = new ServerRequest(activity, "responseHandShake", strUrl, "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(strUrl, request.getRequestParams(params), new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                Log.d(getClass().getName(), "onResponse: " + response.body().toString());
                try {
                    String body = response.body().string();
                    final JSONObject object = new JSONObject(body);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (request.handleResponse(object)) {
                                    handleResendResponse(object);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    Logger.logDebug(getClass().getSimpleName(), "JSONException: " + e.getMessage());
                    Logger.logException(e);
                    request.handleErrorResponse(e.getMessage());
                }
            }
        });
    }

    /**
     * Resend Response
     */
    private void handleResendResponse(JSONObject responseOfOTP) throws JSONException {
        // Only stores the new S_ID token; the view gets no callback, so the screen stays where it
        // is after a resend.
        Logger.logDebug(getClass().getName(), getClass().getName() + " Response: " + responseOfOTP.toString());
        String serverSessionID = responseOfOTP.getString("S_ID");

        EApp application = (EApp) activity.getActivity().getApplication();
        application.setToken(serverSessionID);
    }

    /**
     * OTP Verification Response
     */
    private void handleOtpResponse(JSONObject response) throws JSONException {
        // The token is replaced before onOtpVerified is called, so any request started from that
        // callback uses the new session; a reply without S_ID throws before the view is told.
        Logger.logDebug(getClass().getName(), getClass().getName() + " Response responseOfOTP: " + response.toString());
        String serverSessionID = response.getString("S_ID");

        EApp application = (EApp) activity.getActivity().getApplication();
        application.setToken(serverSessionID);
        view.onOtpVerified();
    }
}
