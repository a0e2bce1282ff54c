/*
 * Fetches the devices registered to the session and passes the raw DATA array to the view. The
 * request starts from the constructor. The body is read and parsed in the callback, where a read
 * or parse error goes to the request's error handler and stops the flow. The parsed object is then
 * checked and handled on the UI thread. When it is accepted, the S_ID value becomes the app token
 * before the view gets the list.
 */
package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the DE_REG1 request as soon as it is constructed and passes the returned DATA array to
 * the view.
 */
public class RegisteredDevicesPresenterImpl implements RegisteredDevicesContract.RegisteredDevicesPresenter {
    RegisteredDevicesContract.RegisteredDevicesView view;
    BaseActivity activity;

    public RegisteredDevicesPresenterImpl(RegisteredDevicesContract.RegisteredDevicesView view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
        // The fields are assigned first because the request callbacks use them. Every new instance
        // loads the list again.
        loadRegisteredDevices();
    }

    /**
     * Because this method is public, the list can also be reloaded on an existing instance; each
     * call builds a fresh ServerRequest.
     */
    public void loadRegisteredDevices() {
        String M_CD = "DE_REG1";
        final String url = "https://app.bank.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) activity.getApplication()).getToken()+"?M_CD=" + M_CD;
        // The body carries only the code, with no device-info parameters; the same code is also in
        // the URL query.
        String requestParams = "M_CD=" + M_CD;

        final ServerRequest request = new ServerRequest(activity,"responseHandShake","", "Initializing ...","ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(url, request.getRequestParams(requestParams), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Logger.logError(response.message());
                final JSONObject jsonObject;
                try {
                    // string() reads and consumes the body in one step, so it can be read only
                    // once.
                    jsonObject = new JSONObject(response.body().string());
                } catch (IOException e) {
                    e.printStackTrace();
                    request.handleErrorResponse(e.getMessage());
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    request.handleErrorResponse(e.getMessage());
                    return;
                }
                // Handling moves to the UI thread because the view is called from
                // handleRegisteredDevicesResponse.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // A JSONException from either call is only printed here; the request's
                            // error handler is not called at this step.
                            if (request.handleResponse(jsonObject)) {
                                handleRegisteredDevicesResponse(jsonObject);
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
     * S_ID and the DATA array are read before setToken, so a missing key, or a DATA that is not an
     * array, throws before the token changes. The array goes to the view unconverted.
     */
    private void handleRegisteredDevicesResponse(JSONObject jsonObject) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response: " + jsonObject.toString());
        String sessionId = jsonObject.getString("S_ID");
        final JSONArray data = jsonObject.getJSONArray("DATA");
        ((EApp)activity.getActivity().getApplication()).setToken(sessionId);
        view.showRegisteredDevices(data);
    }
}
