/*
 * Submits and resends the one-time code after login, each as a token-bearing post built from
 * device info and an M_CD action code. Replies are read and parsed on the OkHttp callback thread,
 * then checked by request.handleResponse and handled on the UI thread. Both handlers store the
 * returned S_ID as the new session token, and a submit also maps DATA into a DATA model for the
 * view. The isConfirmation flag carries state from submitOtp over to its reply handler.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.DATA;
import com.valvorix.engage.quickmobil.utils.DeviceInfo;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PostLoginOtpPresenterImpl implements PostLoginOtpContract.OtpPresenter{

    PostLoginOtpContract.OtpView view;
    BaseActivity activity;
    String navigateTo;
    /**
     * Set from mcd on every submitOtp call and read when that call's reply arrives. With two
     * submits in flight, the reply handler sees the flag of the later call.
     */
    boolean isConfirmation = false;

    public PostLoginOtpPresenterImpl(PostLoginOtpContract.OtpView view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    /**
     * mcd must be non-null, since equals is called on it. The caller's url is appended right after
     * the token, so it carries whatever follows jsessionid, such as a query. Only the code is
     * URL-encoded; device parameters and mcd go into the body as given, and the log masks the
     * code. For example, mcd "TD_AC_CNF" sets isConfirmation to true, and any other code sets it
     * to false.
     */
    @Override
    public void submitOtp(final String otpString, final String url, String mcd, final String navigateTo) {
        Log.d("TAG", "submit otp: ****");
        Log.d("TAG", "submit url: " + url);
        Log.d("TAG", "submit mcd: " + mcd);
        Log.d("TAG", "submit navigateTo: " + navigateTo);

        if (mcd.equals("TD_AC_CNF") || mcd.equals("RD_AC_CNF")) {
            isConfirmation = true;
        } else {
            isConfirmation = false;
        }
        this.navigateTo = navigateTo;

        String deviceParams = DeviceInfo.getDeviceInfoParams(activity);


        String finalURL = "https://mobile.example:443/mbank/framework/rp.htm;jsessionid=" +
                ((EApp) activity.getApplication()).getToken() +
                url;
        final String params = deviceParams + "&M_CD=" + mcd + "&OTP=" + encode(otpString);
        Log.d("TAG", "submit param: " + deviceParams + "&M_CD=" + mcd + "&OTP=****");

        final ServerRequest request = new ServerRequest(activity, "responseHandShake",finalURL, "Initializing ...",
                "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(finalURL, request.getRequestParams(params), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(this.getClass().getName() + ".onErrorResponse",
                        "Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                Log.d(getClass().getName(), "onResponse: " + response.body().toString());
                try {
                    // Parsing runs on the callback thread. A JSON error is logged here and passed
                    // to the request's error handling.
                    String responseData = response.body().string();
                    Log.d(getClass().getName(), "onResponse received");
                    final JSONObject jsonObject = new JSONObject(responseData);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A JSONException from handleResponse or onSubmitOtpResponse is
                                // also routed to handleErrorResponse, here on the UI thread.
                                // resendOtp only prints such an exception.
                                if (request.handleResponse(jsonObject)) {
                                    Log.d(getClass().getName(), "Response received");
                                    onSubmitOtpResponse(jsonObject);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                request.handleErrorResponse(e.getMessage());
                            }
                        }
                    });
                } catch (JSONException ex) {
                    Logger.logDebug(this.getClass().getSimpleName(), "JSONException: " + ex.getMessage());
                    Logger.logException(ex);
                    request.handleErrorResponse(ex.getMessage());
                }


            }
        });

    }

    /**
     * Asks the server for a new code. On an accepted reply, only the session token is updated and
     * the view is not called. Errors while parsing the body go to handleErrorResponse, while
     * errors during handling are only printed.
     */
    @Override
    public void resendOtp() {

        String deviceParams = DeviceInfo.getDeviceInfoParams(activity);

        // Here M_CD follows the token as the query, and it is also repeated in the body.
        String url = "https://mobile.example:443/mbank/framework/rp.htm;jsessionid=" +
                ((EApp) activity.getApplication()).getToken() +
                "?M_CD=RSND_OTP";

        final String params = deviceParams + "&M_CD=RSND_OTP";

        Log.d("TAG", "resendOTP: " + params);
        final ServerRequest request = new ServerRequest(activity, "responseHandShake", url, "Initializing ...",
                "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(url, request.getRequestParams(params), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(this.getClass().getName() + ".onErrorResponse",
                        "Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                Log.d(getClass().getName(), "onResponse: " + response.body().toString());
                try {
                    String responseData = response.body().string();
                    Log.d(getClass().getName(), "onResponse received");
                    final JSONObject jsonObject = new JSONObject(responseData);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (request.handleResponse(jsonObject)) {
                                    onResendOtpResponse(jsonObject);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException ex) {
                    Logger.logDebug(this.getClass().getSimpleName(), "JSONException: " + ex.getMessage());
                    Logger.logException(ex);
                    request.handleErrorResponse(ex.getMessage());
                }


            }
        });

    }

    /**
     * URL-encodes the value as UTF-8, a charset every Java platform must support, so the
     * IllegalStateException branch does not occur in practice. Spaces become '+', so "12 34" is
     * sent as 12+34. URLEncoder rejects a null value.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Requires S_ID; without it, a JSONException is thrown and the token stays as it was.
     */
    private void onResendOtpResponse(JSONObject response) throws JSONException {
        Logger.logDebug(this.getClass().getName(),
                this.getClass().getName() + " Response received");

        String sId = response.getString("S_ID");
        EApp application = (EApp) activity.getActivity().getApplication();
        application.setToken(sId);

    }

    /**
     * Reads S_ID, MSG, STS and DATA, then KVTITLE inside DATA, and any missing key throws
     * JSONException to the caller. The token is stored before KVTITLE is read, so a reply that
     * lacks KVTITLE still updates the token but never reaches the view.
     */
    private void onSubmitOtpResponse(JSONObject response) throws JSONException {
        Logger.logDebug(this.getClass().getName(),
                this.getClass().getName() + "responseOfOTP Response received");

        String sId = response.getString("S_ID");
        String responseMessage = response.getString("MSG");

        int sts = response.getInt("STS");

        JSONObject dataJson = response.getJSONObject("DATA");

        DATA data = new Gson().fromJson(dataJson.toString(), DATA.class);

        EApp application = (EApp) activity.getActivity().getApplication();
        application.setToken(sId);

        String kvTitle = dataJson.getString("KVTITLE");

        // The message reaches the view only for a confirmation code with a non-empty MSG. For
        // example, mcd "RD_AC_CNF" with MSG "Done" passes "Done", but any other mcd passes null
        // even when MSG is set. In both branches, the account list is empty and navigation is
        // fixed to "transfer".
        if (isConfirmation && !TextUtils.isEmpty(responseMessage)) {
            Log.d("TAG", "responseOfOTP if responseMessage: " + responseMessage);
            view.onOtpVerified("", data, kvTitle, "transfer", responseMessage);
        } else {
            Log.d("TAG", "responseOfOTP else responseMessage Empty: ");
            view.onOtpVerified("", data, kvTitle, "transfer", null);
        }

    }

}
