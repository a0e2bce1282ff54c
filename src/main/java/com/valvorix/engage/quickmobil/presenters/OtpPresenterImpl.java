/*
 * Sends an entered OTP to the server for verification under the current session token and passes
 * the verified DATA to the view. The reply is read and parsed in the callback, then checked on the
 * UI thread. When the reply is accepted, the new session id replaces the app token and DATA is
 * mapped by Gson onto the DATA model. Failures at the transport, parsing and handling steps all
 * reach the request's error handler.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.DATA;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpPresenterImpl implements OtpContract.OtpPresenter {
    OtpContract.OtpView view;
    BaseActivity activity;

    public OtpPresenterImpl(OtpContract.OtpView view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void submitOtp(String otp) {
        Log.d("EGPOTPPresenter", "submit otp");
        // OTP_VERIFY is sent both as the URL query and in the body. This body holds no device-info
        // parameters.
        String M_CD = "OTP_VERIFY";
        String url = "https://app.bank.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) activity.getApplication()).getToken()+"?M_CD=" + M_CD;
        String requestParams = "M_CD=" + M_CD;

        // Example: otp "4821" gives the body "M_CD=OTP_VERIFY&OTP=4821" before getRequestParams;
        // the OTP is appended without encoding.
        requestParams +="&OTP=" + otp;
        // Only the code is logged here, not the body that holds the OTP.
        Log.d("EGPOTPPresenter", "submit param: M_CD=" + M_CD);
        final ServerRequest request = new ServerRequest(activity,"responseHandShake",url, "Initializing ...","ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(url, request.getRequestParams(requestParams), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(getClass().getName(), "onResponse: "+ response.body().toString());
                try {
                    // string() consumes the body, so it is read once and the same text is both
                    // logged and parsed.
                    String responseString = response.body().string();

                    Log.d(getClass().getName(), "onResponse: "+ responseString);
                    // A parse failure is logged and passed to the request's error handling.
                    JSONObject jsonObject = new JSONObject(responseString);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (request.handleResponse(jsonObject)) {
                                    {
                                        Log.d(getClass().getName(), "Response: " + jsonObject.toString());
                                        handleOtpResponse(jsonObject);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Here, unlike the account info flow, a failure in handleResponse
                                // or handleOtpResponse is also passed to the error handler.
                                request.handleErrorResponse(e.getMessage());
                            }

                        }
                    });

                } catch (JSONException ex) {

                    Logger.logDebug(getClass().getSimpleName(),"JSONException: " + ex.getMessage());
                    Logger.logException(ex);
                    request.handleErrorResponse(ex.getMessage());
                }

            }
        });
    }

    /**
     * All four keys are read before setToken, so a missing S_ID, MSG, STS or DATA throws before
     * the token changes and the view is not called.
     */
    private void handleOtpResponse(JSONObject jsonObject) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + "responseOfOTP Response: " + jsonObject.toString());

        final String sessionId = jsonObject.getString("S_ID");
        final String message = jsonObject.getString("MSG");
        final int status = jsonObject.getInt("STS");
        final JSONObject data = jsonObject.getJSONObject("DATA");

        // Gson matches the DATA object's keys to the model's fields by name; by default, keys with
        // no matching field are ignored.
        DATA dataObj= new Gson().fromJson(data.toString(), DATA.class);
        ((EApp)activity.getActivity().getApplication()).setToken(sessionId);

        Log.d("EGPOTPPresenter","responseOfOTP data : "+dataObj);
        view.showVerifiedData(dataObj);
    }
}
