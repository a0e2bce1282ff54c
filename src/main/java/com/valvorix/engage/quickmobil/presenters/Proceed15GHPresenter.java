/*
 * Sends the fixed code 15GH_OTP in both the URL query and the form body, with the session token in
 * the URL path. When ServerRequest accepts the reply, the token is updated from S_ID and the title
 * and KV array go to the listener. The body is read on OkHttp's thread, and parsing and the
 * listener call happen on the UI thread inside the runOnUiThread block.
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * When the 15G/H form is submitted, requests "15GH_OTP" from the server. The returned title and KV
 * pairs go to the listener.
 */
public class Proceed15GHPresenter implements KvCallbacks.DoneListener {

  /**
   * The listener is only called from handleOtpResponse, so a failure, a null body or a rejected
   * reply leaves it uncalled.
   */
  KvCallbacks.KvResultListener view;
  BaseActivity activity;

  public Proceed15GHPresenter(KvCallbacks.KvResultListener view, BaseActivity activity) {
    this.view = view;
    this.activity = activity;
  }

  @Override
  public void requestForm15GhOtp() {
    String strUrl = "https://mobile.bank.example:443/mbank/framework/rp.htm"+ ";jsessionid="+((EApp)activity.getApplication()).getToken()+"?M_CD="
          + "15GH_OTP";


    String param = "M_CD=" + "15GH_OTP";
    Log.d("ET15GHDtlsPresenter", "proceedWith15GHForm param: " + param);

    final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "Initializing ...", "ECONNECT_HANDSHAKE");
    request.onSessionEvent("");
    request.postWithToken(strUrl, request.getRequestParams(param), new Callback() {
      @Override
      public void onFailure(Call call, IOException error) {
        Log.d("ET15GHDtlsPresenter", "proceedWithManage15GH onFailure: " + error);
        Logger.logDebug(this.getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + error);
        // A network failure is handed to the request's error handling only.
        request.handleErrorResponse(error.getMessage());
      }

      @Override
      public void onResponse(Call call, final Response response) {
        Logger.logDebug(String.valueOf(response.code()));
        final String responseData = request.readBody(response);
        // A null body from readBody ends the reply before any UI work.
        if (responseData == null) {
          return;
        }
        activity.runOnUiThread(new Runnable() {
          public void run() {
            JSONObject json = null;
            // A failed parse leaves json null, and json is still passed to request.handleResponse.
            try {
              json = new JSONObject(responseData);
            } catch (JSONException e) {
              e.printStackTrace();
            }

            try {
              if (request.handleResponse(json)) {
                handleOtpResponse(json);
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
   * Needs STS, S_ID, DATA as an object and KVTITLE inside it. The token is set before DATA is
   * read, so a reply missing DATA still updates the session and then throws a JSONException that
   * run only prints.
   */
  private void handleOtpResponse(JSONObject json) throws JSONException {
    Logger.logDebug(this.getClass().getName(), this.getClass().getName() + "Response responseProceedWithManage15GH : " + json.toString());
    int status = json.getInt("STS");
    final String sessionId = json.getString("S_ID");
    EApp app = (EApp) activity.getActivity().getApplication();
    app.setToken(sessionId);
    JSONObject data = json.getJSONObject("DATA");
    Log.d("ET15GHDtlsPresenter", "responseProceedWithManage15GH data...: " + data);
    String kvTitle = data.getString("KVTITLE");

    Gson gson = new Gson();
    // Gson maps the same DATA object into the DATA class to get the KV array, while the title was
    // already read directly from the JSON.
    DATA kvData = gson.fromJson(data.toString(), DATA.class);

    KV[] kv = kvData.getKV();
    view.onKvResult(kvTitle, kv);
  }
}
