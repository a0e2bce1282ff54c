/*
 * Submits a new MPIN and its confirmation to the registration endpoint and, on success, replaces
 * the app's session token. proceed builds a form body from device info plus the two PINs. It posts
 * that body to a URL that carries the current token as jsessionid and parses the reply on the
 * network callback thread. Valid JSON is handed to the UI thread, where
 * ServerRequest.handleResponse decides whether handleLoginResponse runs; that method stores S_ID
 * in EApp and then calls SessionCallback.onSessionReady.
 */
package com.valvorix.engage.quickmobil.activities.prelogin.session;

import android.util.Log;

import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.utils.DeviceInfo;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MpinRegistrationPresenter implements RegistrationContracts.MpinSubmitListener {

    RegistrationContracts.SessionCallback callback;
    BaseActivity activity;

    public MpinRegistrationPresenter(RegistrationContracts.SessionCallback callback, BaseActivity activity) {
        this.callback = callback;
        this.activity = activity;
    }


    @Override
    public void proceed(String mpin, String cnfMpin) {
        Log.d("TAG", "getAccInfo");
        String deviceInfo = DeviceInfo.getDeviceInfoParams(activity);
        final String url = "https://mobile.bank.example:443/mbank/framework/rg/reg_cm.htm;jsessionid=" + ((EApp) activity.getApplication()).getToken()
                + "?M_CD=REG_CM";
        // Example: with mpin and cnfMpin both "1234", the device info is followed by
        // "&M_CD=REG_CM&N_MPIN_PWD=1234&N_PIN_CONF_PWD=1234". The PINs are appended exactly as
        // given.
        String params = deviceInfo + "&" + "M_CD=REG_CM"
                   + "&N_MPIN_PWD=" + mpin
                    + "&N_PIN_CONF_PWD=" + cnfMpin;
        final ServerRequest request = new ServerRequest(activity, "responseHandShake", url, "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(url, request.getRequestParams(params), new Callback() {
            @Override
            public void onFailure(Call call, IOException ioException) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + ioException);
                request.handleErrorResponse(ioException.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This logs the body object rather than its text.
                Log.d(getClass().getName(), "onResponse: "+response.body().toString());
                try {
                    // The content is read here, once, because an OkHttp response body cannot be
                    // read a second time.
                    String res = response.body().string();
                    final JSONObject object = new JSONObject(res);
                    // Parsing stays on the callback thread, while the response checks and the
                    // session callback run on the main thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (request.handleResponse(object)) {
                                    handleLoginResponse(object);
                                }
                            } catch (JSONException je) {
                                je.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException je) {
                    Logger.logDebug(getClass().getSimpleName(), "JSONException: " + je.getMessage());
                    Logger.logException(je);
                    // A reply that is not valid JSON goes through the same error path as a network
                    // failure.
                    request.handleErrorResponse(je.getMessage());
                }
            }
        });
    }

    // Stores the new session id and notifies the caller.
    private void handleLoginResponse(JSONObject resObj) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + " Response received");
        // A missing S_ID throws here, so the stored token stays unchanged and onSessionReady is
        // not called.
        String token = resObj.getString("S_ID");
        ((EApp) activity.getActivity().getApplication()).setToken(token);
        callback.onSessionReady();
    }
}
