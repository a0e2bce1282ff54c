/*
 * Submits an OTP and a caller-chosen code to the banking server, together with device-info
 * parameters and the session token, or asks the server to resend the OTP. Both requests post
 * through ServerRequest with an OkHttp Callback. Each reply is parsed in the callback, then
 * checked and handled on the UI thread. A successful submit replaces the app's session token and
 * shows the server message in a dialog that cannot be cancelled; its Ok button hands the stored
 * pendingOtp value back to the view. A successful resend only replaces the token.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.LoginDataRes;
import com.valvorix.engage.quickmobil.utils.DeviceInfo;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoPresenterImpl implements AccountInfoContract.AccountInfoPresenter {
    AccountInfoContract.AccountInfoView view;
    BaseActivity activity;
    // Passed back to the view once the user confirms the result dialog
    String pendingOtp = "";
    public AccountInfoPresenterImpl(AccountInfoContract.AccountInfoView view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void submitOtp(String otp, String urlsuffix, String mcd, String otp_status) {
        Log.d("TAG", "getAccInfo");
        // Stores otp_status, not otp, for the dialog's Ok handler to read; a second submit before
        // the first dialog is confirmed overwrites it.
        pendingOtp = otp_status;
        String params  = DeviceInfo.getDeviceInfoParams(activity);

        // The application token goes right after ;jsessionid= and urlsuffix is appended unchanged,
        // so the caller must supply any leading ? and query itself; the token must already be set
        // when this runs.
        String url = "https://app.bank.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) activity.getApplication()).getToken()+urlsuffix;
        String requestParams = params ;
        // Example: device params P, mcd "X1" and otp "4821" give the body "P&M_CD=X1&OTP=4821".
        // The values are appended as given, so they must not contain & or =.
        requestParams +="&M_CD="+mcd+"&OTP="+otp;
        final ServerRequest request = new ServerRequest(activity,"responseHandShake",url, "Initializing ...","ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(url, request.getRequestParams(requestParams), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                // On a transport failure the exception message goes to the request's error handler
                // and the view is not called.
                request.handleErrorResponse(e.getMessage());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(getClass().getName(), "onResponse: "+ response.body().toString());
                try {
                    // string() consumes the body, so it is read once here and the same text is
                    // both logged and parsed.
                    String responseString = response.body().string();

                    Log.d(getClass().getName(), "onResponse: "+ responseString);
                    // JSON is parsed on the callback thread. If parsing fails, the error is logged
                    // there and passed to the request's error handler.
                    JSONObject jsonObject = new JSONObject(responseString);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // handleAccountInfoResponse runs only when handleResponse returns
                                // true. A JSONException from either call, such as a missing S_ID,
                                // MSG or STS key, is only printed here, so no dialog appears.
                                if (request.handleResponse(jsonObject)) {
                                    {
                                        Log.d(getClass().getName(), "Response: " + jsonObject.toString());
                                        handleAccountInfoResponse(jsonObject);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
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
    @Override
  public void resendOtp() {
    String params  = DeviceInfo.getDeviceInfoParams(activity);

    // The resend code travels both in the URL query and in the body, which also carries the
    // device-info parameters.
    String url = "https://app.bank.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) activity.getApplication()).getToken()+"?M_CD=RSND_OTP";
    String requestParams = params ;
    requestParams +="&M_CD=RSND_OTP";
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
          String responseString = response.body().string();

          Log.d(getClass().getName(), "onResponse: "+ responseString);
          JSONObject jsonObject = new JSONObject(responseString);
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              try {
                if (request.handleResponse(jsonObject)) {
                  {
                    handleResendResponse(jsonObject);
                  }
                }
              } catch (JSONException e) {
                e.printStackTrace();
              }

            }
          });

        } catch (JSONException ex) {

          Logger.logDebug(getClass().getSimpleName(),"JSONException: " + ex.getMessage());
          // Here a parse failure is only logged; handleErrorResponse is not called, as it is for a
          // transport failure.
          Logger.logException(ex);
        }

      }
    });
  }

  /**
   * Only refreshes the session token from S_ID. The view gets no callback, and a missing S_ID
   * throws before the token changes.
   */
  private void handleResendResponse(JSONObject jsonObject) throws JSONException {
    Logger.logDebug(getClass().getName(), getClass().getName() + " Response: " + jsonObject.toString());
    final String sessionId = jsonObject.getString("S_ID");
    ((EApp)activity.getActivity().getApplication()).setToken(sessionId);
  }

  /**
   * S_ID, MSG and STS are all read first, so a missing key throws before the token is replaced or
   * any dialog is built.
   */
  private void handleAccountInfoResponse(JSONObject jsonObject) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + " Response: " + jsonObject.toString());
        final String sessionId = jsonObject.getString("S_ID");
        final String message = jsonObject.getString("MSG");
        final int status = jsonObject.getInt("STS");
        ((EApp)activity.getActivity().getApplication()).setToken(sessionId);
        // The static LoginDataRes flag is set to "Y" only when the message contains this exact
        // fixed sentence; contains is case-sensitive, so any change in wording skips it.
        if(message.contains("Your First Card Linked Successfully With BharatQR & You Are Enabled for BharatQR.")){
            LoginDataRes.BHARAT_QR = "Y";
        }
        // Because the dialog cannot be cancelled, the view continues only through Ok, which passes
        // pendingOtp as it stands at the moment of the tap.
        new AlertDialog.Builder(activity)
                .setTitle("")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        view.onOtpConfirmed(pendingOtp);
                    }
                })
                .create().show();
    }
}
