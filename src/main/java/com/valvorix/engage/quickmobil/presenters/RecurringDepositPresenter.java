/*
 * Submits step 2 of a recurring deposit request to the banking server and tells the form view how
 * to continue. submitRdParams replaces each null field of the RDReqParams with an empty string and
 * keeps the nominee-minor flag in a field. It then posts all fields as a URL-encoded form body,
 * with the session token in the URL. OkHttp calls back on a background thread, where the body is
 * read; parsing and handling then happen on the UI thread. When ServerRequest accepts the
 * response, handleStep2Response stores the returned session id as the token and, for status 200,
 * uses the kept flag to choose between showing the key-value options and showing the form.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.DATA;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.models.RDReqParams;
import com.valvorix.engage.quickmobil.roomdatabase.database.EAppDatabase;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to fire the service call happen in Step 2
 */
public class RecurringDepositPresenter implements RdFormContract.RdFormPresenter {

    /**
     * Holds IS_NM_MNR from the latest submitRdParams call, and handleStep2Response reads it when
     * the response arrives. A second submit made before the first response arrives therefore
     * decides the branch that first response takes. After a submit it is never null, because a
     * null flag is replaced by an empty string.
     */
    String nomineeMinor;
    private final String tag = RecurringDepositPresenter.class.getSimpleName();
    /**
     * The form view that receives showKvOptions or showRdForm.
     */
    RdFormContract.RdFormView view;
    BaseActivity activity;
    EAppDatabase database;

    public RecurringDepositPresenter(final RdFormContract.RdFormView view,
                                     final BaseActivity activity) {
        this.view = view;
        this.activity = activity;
        database = EAppDatabase.getInstance(activity);
    }

    @Override
    public void submitRdParams(final RDReqParams rdReqParams) {
        Log.d(tag, "Recurring Deposit proceed step 2 rdReqParams: " + rdReqParams.toString());
        // The M_CD query selects the RD_AC service. The token read here is the one stored by the
        // last handled response.
        String url = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid="
                + ((EApp) activity.getApplication()).getToken() + "?M_CD=RD_AC";

        // Each of the following blocks turns a null field into an empty string and writes a
        // non-null value back unchanged. As a result, every getter read while building the body,
        // and the nominee-minor flag, return a non-null string.
        if (rdReqParams.getDUR() == null) {
            rdReqParams.setDUR("");
        } else {
            rdReqParams.setDUR(rdReqParams.getDUR());
        }
        if (rdReqParams.getDBT_AC_IDX() == null) {
            rdReqParams.setDBT_AC_IDX("");
        } else {
            rdReqParams.setDBT_AC_IDX(rdReqParams.getDBT_AC_IDX());
        }
        if (rdReqParams.getAMT() == null) {
            rdReqParams.setAMT("");
        } else {
            rdReqParams.setAMT(rdReqParams.getAMT());
        }
        if (rdReqParams.getRD_BRCH_ID() == null) {
            rdReqParams.setRD_BRCH_ID("");
        } else {
            rdReqParams.setRD_BRCH_ID(rdReqParams.getRD_BRCH_ID());
        }
        if (rdReqParams.getRMKS() == null) {
            rdReqParams.setRMKS("");
        } else {
            rdReqParams.setRMKS(rdReqParams.getRMKS());
        }
        //nominee details
        if (rdReqParams.getIS_NM() == null) {
            rdReqParams.setIS_NM("");
        } else {
            rdReqParams.setIS_NM(rdReqParams.getIS_NM());
        }
        if (rdReqParams.getNM_NAME() == null) {
            rdReqParams.setNM_NAME("");
        } else {
            rdReqParams.setNM_NAME(rdReqParams.getNM_NAME());
        }
        if (rdReqParams.getNM_RLT_CD() == null) {
            rdReqParams.setNM_RLT_CD("");
        } else {
            rdReqParams.setNM_RLT_CD(rdReqParams.getNM_RLT_CD());
        }
        if (rdReqParams.getNM_ADR() == null) {
            rdReqParams.setNM_ADR("");
        } else {
            rdReqParams.setNM_ADR(rdReqParams.getNM_ADR());
        }
        if (rdReqParams.getNM_CTY_CD() == null) {
            rdReqParams.setNM_CTY_CD("");
        } else {
            rdReqParams.setNM_CTY_CD(rdReqParams.getNM_CTY_CD());
        }
        if (rdReqParams.getNM_ST_CD() == null) {
            rdReqParams.setNM_ST_CD("");
        } else {
            rdReqParams.setNM_ST_CD(rdReqParams.getNM_ST_CD());
        }
        if (rdReqParams.getNM_ZIP() == null) {
            rdReqParams.setNM_ZIP("");
        } else {
            rdReqParams.setNM_ZIP(rdReqParams.getNM_ZIP());
        }
        if (rdReqParams.getNM_CTRY_CD() == null) {
            rdReqParams.setNM_CTRY_CD("");
        } else {
            rdReqParams.setNM_CTRY_CD(rdReqParams.getNM_CTRY_CD());
        }
        if (rdReqParams.getNM_DOB() == null) {
            rdReqParams.setNM_DOB("");
        } else {
            rdReqParams.setNM_DOB(rdReqParams.getNM_DOB());
        }
        // If this flag ends up empty, neither branch in handleStep2Response matches. An accepted
        // response with STS 200 then updates the token but calls no view method.
        if (rdReqParams.getIS_NM_MNR() == null) {
            rdReqParams.setIS_NM_MNR("");
        } else {
            rdReqParams.setIS_NM_MNR(rdReqParams.getIS_NM_MNR());
        }
        //guardian details
        if (rdReqParams.getGD_NAME() == null) {
            rdReqParams.setGD_NAME("");
        } else {
            rdReqParams.setGD_NAME(rdReqParams.getGD_NAME());
        }
        if (rdReqParams.getGD_TYP_CD() == null) {
            rdReqParams.setGD_TYP_CD("");
        } else {
            rdReqParams.setGD_TYP_CD(rdReqParams.getGD_TYP_CD());
        }
        if (rdReqParams.getGD_ADR() == null) {
            rdReqParams.setGD_ADR("");
        } else {
            rdReqParams.setGD_ADR(rdReqParams.getGD_ADR());
        }
        if (rdReqParams.getGD_CTY_CD() == null) {
            rdReqParams.setGD_CTY_CD("");
        } else {
            rdReqParams.setGD_CTY_CD(rdReqParams.getGD_CTY_CD());
        }
        if (rdReqParams.getGD_ST_CD() == null) {
            rdReqParams.setGD_ST_CD("");
        } else {
            rdReqParams.setGD_ST_CD(rdReqParams.getGD_ST_CD());
        }
        if (rdReqParams.getGD_ZIP() == null) {
            rdReqParams.setGD_ZIP("");
        } else {
            rdReqParams.setGD_ZIP(rdReqParams.getGD_ZIP());
        }
        if (rdReqParams.getGD_CTRY_CD() == null) {
            rdReqParams.setGD_CTRY_CD("");
        } else {
            rdReqParams.setGD_CTRY_CD(rdReqParams.getGD_CTRY_CD());
        }
        if (rdReqParams.getSTEP() == null) {
            rdReqParams.setSTEP("");
        } else {
            rdReqParams.setSTEP(rdReqParams.getSTEP());
        }

        Log.d(tag, "*********isNomineeMinor********* " + rdReqParams.getIS_NM_MNR());

        // Stored before the request is posted so that the callback can read it. For example,
        // IS_NM_MNR "N" leads to showKvOptions and "Y" leads to showRdForm.
        nomineeMinor = rdReqParams.getIS_NM_MNR();

        // The body is form-style key=value pairs with URL-encoded values. M_CD repeats
        // the code already present in the URL query.
        String param = "M_CD=RD_AC"
                + "&DUR=" + CommonUtils.encodeParam(rdReqParams.getDUR())
                + "&DBT_AC_IDX=" + CommonUtils.encodeParam(rdReqParams.getDBT_AC_IDX())
                + "&AMT=" + CommonUtils.encodeParam(rdReqParams.getAMT())
                + "&RD_BRCH_ID=" + CommonUtils.encodeParam(rdReqParams.getRD_BRCH_ID())
                + "&RMKS=" + CommonUtils.encodeParam(rdReqParams.getRMKS())
                + "&IS_NM=" + CommonUtils.encodeParam(rdReqParams.getIS_NM())
                + "&NM_NAME=" + CommonUtils.encodeParam(rdReqParams.getNM_NAME())
                + "&NM_RLT_CD=" + CommonUtils.encodeParam(rdReqParams.getNM_RLT_CD())
                + "&NM_ADR=" + CommonUtils.encodeParam(rdReqParams.getNM_ADR())
                + "&NM_CTY_CD=" + CommonUtils.encodeParam(rdReqParams.getNM_CTY_CD())
                + "&NM_ST_CD=" + CommonUtils.encodeParam(rdReqParams.getNM_ST_CD())
                + "&NM_ZIP=" + CommonUtils.encodeParam(rdReqParams.getNM_ZIP())
                + "&NM_CTRY_CD=" + CommonUtils.encodeParam(rdReqParams.getNM_CTRY_CD())
                + "&NM_DOB=" + CommonUtils.encodeParam(rdReqParams.getNM_DOB())
                + "&IS_NM_MNR=" + CommonUtils.encodeParam(rdReqParams.getIS_NM_MNR())
                + "&GD_NAME=" + CommonUtils.encodeParam(rdReqParams.getGD_NAME())
                + "&GD_TYP_CD=" + CommonUtils.encodeParam(rdReqParams.getGD_TYP_CD())
                + "&GD_ADR=" + CommonUtils.encodeParam(rdReqParams.getGD_ADR())
                + "&GD_CTY_CD=" + CommonUtils.encodeParam(rdReqParams.getGD_CTY_CD())
                + "&GD_ST_CD=" + CommonUtils.encodeParam(rdReqParams.getGD_ST_CD())
                + "&GD_ZIP=" + CommonUtils.encodeParam(rdReqParams.getGD_ZIP())
                + "&GD_CTRY_CD=" + CommonUtils.encodeParam(rdReqParams.getGD_CTRY_CD())
                + "&STEP=" + CommonUtils.encodeParam(rdReqParams.getSTEP())
        ;
        Log.d("TAG", "Recurring Deposit proceed step 2 param: " + param);
        // A new ServerRequest is made for each submit. The callbacks below use this same instance
        // for readBody, handleErrorResponse and handleResponse.
        final ServerRequest request = new ServerRequest(activity, "responseHandShake",
                "", "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        // OkHttp runs these callbacks on a background thread. onFailure passes the error straight
        // to the request, while onResponse reads the body and then switches to the UI thread.
        request.postWithToken(url, request.getRequestParams(param), new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException iOException) {
                Log.d("TAG", "getAccList onFailure: " + iOException);
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: "
                        + call.toString() + " error----   " + iOException);
                // Only the exception message reaches ServerRequest, and no view method is called
                // on failure.
                request.handleErrorResponse(iOException.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) {
                Log.d("TAG", "proceed response: " + response);
                Logger.logError(String.valueOf(response.code()));
                // A null body ends the callback without touching the UI thread or the view.
                final String responseBody = request.readBody(response);
                if (responseBody == null) {
                    return;
                }
                // Parsing and all handling below run on the UI thread, so the view methods are
                // called there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject responseJsonObj = null;
                        String responseData = responseBody;
                        try {
                            Log.d("TAG", "proceed responseData: " + responseData);
                            // If the body could not be parsed, responseJsonObj stays null
                            // and is still passed to handleResponse.
                            responseJsonObj = new JSONObject(responseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // handleResponse decides whether the response is accepted, and step 2
                            // handling runs only when it returns true.
                            boolean responseStatus = request.handleResponse(responseJsonObj);
                            if (responseStatus) {
                                handleStep2Response(responseJsonObj);
                            }
                        } catch (JSONException e) {
                            // A JSONException from handleStep2Response, such as a missing STS,
                            // S_ID or DATA key, is printed, and the view gets no callback.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * STS is checked against 200 here, on top of handleResponse accepting the response. Any other
     * status only updates the token.
     */
    private void handleStep2Response(JSONObject responseJsonObj) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response responseRDServiceWithStep_2 : "
                + responseJsonObj.toString());
        int responseStatus = responseJsonObj.getInt("STS");
        // The session id is stored as the token before the status check, so it is replaced even
        // when STS is not 200.
        String sessionId = responseJsonObj.getString("S_ID");
        ((EApp) (activity.getActivity()).getApplication()).setToken(sessionId);
        if (responseStatus == 200) {
            Log.d(tag, "responseRDServiceWithStep_2 responseStatus if: " + responseStatus);
            KV[] kv = null;
            Log.d("TAG", "responseRDServiceWithStep_2 isNomineeMinor: " + nomineeMinor);
            // nomineeMinor is the value kept at submit time, not a field of this response. Any
            // value other than N or Y, including the empty string, falls through with no view
            // call.
            if (nomineeMinor.equals("N")) {
                JSONObject data = responseJsonObj.getJSONObject("DATA");
                Log.d("TAG", "responseRDServiceWithStep_2 data: " + data);
                // Gson maps the DATA object onto the DATA model, whose KV array holds the options
                // shown next. If DATA is missing, getJSONObject throws, and the catch in the UI
                // runnable handles it.
                DATA kvData = new Gson().fromJson(data.toString(), DATA.class);
                Log.d("TAG", "responseRDServiceWithStep_2 data1: " + kvData);
                kv = kvData.getKV();
                Log.d("TAG", "responseRDServiceWithStep_2 kv: " + kv);
                view.showKvOptions(kv);
            } else if (nomineeMinor.equals("Y")) {
                // A "Y" flag goes straight to the form view without reading DATA.
                view.showRdForm();
            }
        }
    }

}
