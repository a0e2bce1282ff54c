/*
 * Submits PAN, Aadhaar and email for an account and passes the returned KV array to the view.
 * confirm posts the fields with the session token, and the OkHttp callback parses the reply on the
 * UI thread. When ServerRequest.handleResponse accepts it, the submitted values are copied into
 * the cached login data on the application object. handleConfirmResponse then stores the new S_ID
 * token and either shows MSG in a dialog or calls the view directly.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.LoginDataRes;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KycConfirmPresenter implements KycConfirmContract.KycConfirmActions {
    private static final String TAG = "ab";
    BaseActivity activity;
    KycConfirmContract.KycDetailsListener view;

    public KycConfirmPresenter(KycConfirmContract.KycDetailsListener view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void confirm(String accId, String pan, String aadhaar, String email) {
        final String url = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp)activity.getApplication()).getToken()+"?M_CD=CNF_KYC";
        String param = "M_CD=CNF_KYC&AC_IDX=" + accId + "&PAN_NO=" + pan + "&AADHAR_NO=" + aadhaar + "&EMAIL_ID=" + email;
        // Only the account index is logged, and PAN, Aadhaar and email stay out of the log.
        Log.d("TAG", "confirm param: M_CD=CNF_KYC&AC_IDX=" + accId);
        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(url, request.getRequestParams(param), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Log.i(TAG, response.message());
                final String responseData = request.readBody(response);
                // A null body ends handling, so neither the cached login data nor the view
                // changes.
                if (responseData == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {

                    public void run() {
                        try {
                            final JSONObject jsonObj = new JSONObject(responseData);
                            if (request.handleResponse(jsonObj)) {
                                // The login data is updated before the body's STS is read. The
                                // submitted values are therefore stored even when the handler
                                // throws or the status is not 200.
                                LoginDataRes loginRes = ((EApp) activity.getApplication()).getLoginData();
                                loginRes.setPan(pan);
                                loginRes.setAadhaar(aadhaar);
                                loginRes.setEmail(email);
                                Log.i(TAG, "init: login data updated");
                                handleConfirmResponse(jsonObj);
                            }
                        } catch (JSONException ex) {
                            // Any JSON error, whether from parsing or from the handler, is only
                            // printed, and no dialog or view callback follows.
                            ex.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void handleConfirmResponse(JSONObject jsonObj) throws JSONException {
        Logger.logDebug(this.getClass().getName(), this.getClass().getName() +"Response: "+jsonObj.toString());
        int sts = jsonObj.getInt("STS");
        final String sessionId = jsonObj.getString("S_ID");
        ((EApp) activity.getActivity().getApplication()).setToken(sessionId);
        JSONObject data = jsonObj.getJSONObject("DATA");
        // A missing or non-array KV throws after the token has been replaced but before any dialog
        // is shown.
        final JSONArray kvArray = data.getJSONArray("KV");
        Log.d(TAG, "responseConfirmDetails response : "+jsonObj.toString());
        String msg = jsonObj.getString("MSG");
        Log.d(TAG, "responseConfirmDetails msg : "+msg);

        // With a message, the view is called only after Ok is tapped and only if STS is 200. For
        // example, STS 500 with MSG "Failed" shows the dialog but never calls onDetails. With an
        // empty MSG the view is called at once, whatever the status.
        if (!TextUtils.isEmpty(msg)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Because the dialog is not cancelable, the back key or an outside tap cannot close
            // it, so it closes only through the Ok handler.
            builder.setCancelable(false);
            builder.setMessage(msg);
            builder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (sts == 200){
                                view.onDetails(kvArray);
                            }
                            dialogInterface.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }else{
            view.onDetails(kvArray);
        }
    }
}
