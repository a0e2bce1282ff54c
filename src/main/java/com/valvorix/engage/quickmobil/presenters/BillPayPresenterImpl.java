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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter of BillPayFragment. loadAccounts fetches the debit accounts, proceed pays a bill or sets up
 * auto pay on a stored biller, and submitForm adds a biller with auto pay.
 */
public class BillPayPresenterImpl implements KvContract.KvPresenter {

    KvContract.KvView view;
    BaseActivity activity;

    public BillPayPresenterImpl(KvContract.KvView view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    /**
     * Posts ACLST and hands DATA.AC_LST (AC_NO, AC_IDX per account) to showAccounts.
     */
    @Override
    public void loadAccounts() {
        String strUrl = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) activity.getApplication()).getToken() + "?M_CD=ACLST";
        Log.d("TAG", "BillPay loadKvs M_CD: ACLST");
        post(strUrl, "M_CD=ACLST", false);
    }

    /**
     * Arguments as BillPayFragment passes them: account AC_IDX, the biller row's IDX and BILR_ID,
     * the action code (AUTO_PAY or CNF_PAY_BILLS), the body prefix ending in "IDX=", then the auto
     * pay limit, end date (dd/MM/yyyy) and frequency code, and the bill amount. The last four are
     * null when the mode does not use them and are then left out of the request.
     */
    @Override
    public void proceed(String acIdx, String idx, String billerId, String actionCode, String paramPrefix,
                        String autopayLimit, String endDate, String frequencyCode, String billAmount) {
        String strUrl = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) activity.getApplication()).getToken() + "?M_CD=" + actionCode;
        String param = paramPrefix + encodeParam(idx) + "&AC_IDX=" + encodeParam(acIdx) + "&BILR_ID=" + encodeParam(billerId);
        param += autoPayParams(autopayLimit, endDate, frequencyCode);
        if (billAmount != null) {
            param += "&AMT=" + encodeParam(billAmount);
        }
        Log.d("TAG", "BillPay proceed param: " + param);
        post(strUrl, param, true);
    }

    /**
     * Adds a biller with auto pay (ADD_BILR with BILR_AUTO_PAY). Arguments as BillPayFragment passes
     * them: page name, number of field values, BILR_ID, nickname, auto pay flag ("Y"), account
     * AC_IDX, auto pay limit, end date, frequency code, then the field values FLD_1 to FLD_n.
     */
    @Override
    public void submitForm(String pageName, int fieldCount, String billerId, String nickName, String autoPay,
                           String acIdx, String autopayLimit, String endDate, String frequencyCode, String... values) {
        String strUrl = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) activity.getApplication()).getToken() + "?M_CD=ADD_BILR";
        Log.d("TAG", "BillPay submitForm pageName: " + pageName);
        String param = "M_CD=ADD_BILR&BILR_NICKNAME=" + encodeParam(nickName) + "&BILR_ID=" + encodeParam(billerId) + "&BILR_AUTO_PAY=" + encodeParam(autoPay) + "&AC_IDX=" + encodeParam(acIdx);
        param += autoPayParams(autopayLimit, endDate, frequencyCode);
        for (int i = 0; i < fieldCount; i++) {
            param += "&FLD_" + (i + 1) + "=" + encodeParam(values[i]);
        }
        Log.d("TAG", "BillPay submitForm param: " + param);
        post(strUrl, param, true);
    }

    private static String autoPayParams(String autopayLimit, String endDate, String frequencyCode) {
        String param = "";
        if (autopayLimit != null) {
            param += "&MAX_LMT=" + encodeParam(autopayLimit);
        }
        if (endDate != null) {
            param += "&END_DT=" + encodeParam(endDate);
        }
        if (frequencyCode != null) {
            param += "&FRQ=" + encodeParam(frequencyCode);
        }
        return param;
    }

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
     * kvReply tells the confirm replies (KVTITLE and KV for the OTP screen) from the account list.
     */
    private void post(String strUrl, String param, final boolean kvReply) {
        final ServerRequest serverRequest = new ServerRequest(activity, "responseHandShake", "",
                "Initializing ...", "ECONNECT_HANDSHAKE");
        serverRequest.onSessionEvent("");
        serverRequest.postWithToken(strUrl, serverRequest.getRequestParams(param),
                new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                        serverRequest.handleErrorResponse(e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, final Response response) {
                        Logger.logDebug(String.valueOf(response.code()));
                        final String body;
                        try {
                            body = response.body().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Logger.logError(getClass().getSimpleName(), e.getMessage());
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject json = new JSONObject(body);
                                    if (serverRequest.handleResponse(json)) {
                                        if (kvReply) {
                                            handleKvResponse(json);
                                        } else {
                                            handleAccountListResponse(json);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Logger.logError(getClass().getSimpleName(), e.getMessage());
                                }
                            }
                        });
                    }
                });
    }

    private void handleAccountListResponse(JSONObject json) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response responseAccList : " + json.toString());
        ((EApp) activity.getApplication()).setToken(json.getString("S_ID"));
        view.showAccounts(json.getJSONObject("DATA").getJSONArray("AC_LST"));
    }

    /**
     * Like AddBillerPresenter's reply handler, a reply without CSRF-TOKEN throws JSONException and
     * the view is not called.
     */
    private void handleKvResponse(JSONObject json) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response responseBillPay : " + json.toString());
        json.getString("CSRF-TOKEN");
        ((EApp) activity.getApplication()).setToken(json.getString("S_ID"));
        JSONObject data = json.getJSONObject("DATA");
        KV[] kv = new Gson().fromJson(data.toString(), DATA.class).getKV();
        view.showKvs(data.optString("KVTITLE"), kv);
    }
}
