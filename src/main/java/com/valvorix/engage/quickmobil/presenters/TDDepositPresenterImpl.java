/*
 * Submits a TD_AC request built from a TDReqParams and tells a TDDepositView through onSuccess
 * when the server answers with status 200. submit first replaces the null value of each field it
 * sends with an empty string, then joins the fields in a fixed order into the form body,
 * URL-encoding the free-text ones. The post goes through ServerRequest: the body is read on
 * OkHttp's thread, and parsing, the handleResponse gate and handleStep3Response run on the UI
 * thread. handleStep3Response stores the returned S_ID as the session token in EApp, which the
 * next request's URL reads.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.util.Log;

import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.TDReqParams;
import com.valvorix.engage.quickmobil.roomdatabase.database.EAppDatabase;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TDDepositPresenterImpl implements TDDepositContract.TDDepositPresenter {
    TDDepositContract.TDDepositView view;
    BaseActivity activity;
    EAppDatabase database;
    /**
     * Log tag; it resolves to the simple class name "TDDepositPresenterImpl".
     */
    private final String tag = TDDepositPresenterImpl.class.getSimpleName();

    /**
     * The database handle comes from EAppDatabase.getInstance, with the activity as context, and
     * is taken once at construction.
     */
    public TDDepositPresenterImpl(TDDepositContract.TDDepositView view, BaseActivity activity)
    {
        this.view = view;
        this.activity = activity;
        database = EAppDatabase.getInstance(activity);
    }

    @Override
    public void submit(final TDReqParams tdReqParams) {
        // getSTEP is called on tdReqParams, so a null argument throws here before any request is
        // made.
        Log.d(tag, "Teram Deposit with Step 3 proceed tdReqParams STEP: "+ tdReqParams.getSTEP());

        // The session token is read once, here; a response that later stores a new S_ID does not
        // change this request's URL.
        String url =  "https://api.portal.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp)(activity.getApplication())).getToken() + "?M_CD=TD_AC";
        // Each setter writes back into the caller's object, so after submit its unset fields read
        // as empty strings. Without this step, string concatenation would put the text "null" in
        // the body: a null DUR would give "&DUR=null" instead of "&DUR=". STEP is normalised too,
        // although the log above has already read its raw value.
        tdReqParams.setTD_TYP(tdReqParams.getTD_TYP() == null ? "" : tdReqParams.getTD_TYP());

        tdReqParams.setDUR(tdReqParams.getDUR() == null ? "" : tdReqParams.getDUR());

        tdReqParams.setDBT_AC_IDX( tdReqParams.getDBT_AC_IDX() == null ? "" : tdReqParams.getDBT_AC_IDX());

        tdReqParams.setAMT( tdReqParams.getAMT() == null ? "" : tdReqParams.getAMT());

        tdReqParams.setTD_BRCH_ID(tdReqParams.getTD_BRCH_ID() == null ? "" : tdReqParams.getTD_BRCH_ID());

        tdReqParams.setPL_MAT(tdReqParams.getPL_MAT() == null ? "" : tdReqParams.getPL_MAT());

        tdReqParams.setRMKS(tdReqParams.getRMKS() == null ? "" : tdReqParams.getRMKS());

        tdReqParams.setIS_NM(tdReqParams.getIS_NM() == null ? "" : tdReqParams.getIS_NM());

        tdReqParams.setNM_NAME(tdReqParams.getNM_NAME() == null ? "" : tdReqParams.getNM_NAME());

        tdReqParams.setNM_RLT_CD(tdReqParams.getNM_RLT_CD() == null ? "" : tdReqParams.getNM_RLT_CD());

        tdReqParams.setNM_ADR(tdReqParams.getNM_ADR() == null ? "" : tdReqParams.getNM_ADR());

        tdReqParams.setNM_CTY_CD(tdReqParams.getNM_CTY_CD() == null ? "" : tdReqParams.getNM_CTY_CD());

        tdReqParams.setNM_ST_CD(tdReqParams.getNM_ST_CD() == null ? "" : tdReqParams.getNM_ST_CD());

        tdReqParams.setNM_ZIP(tdReqParams.getNM_ZIP() == null ? "" : tdReqParams.getNM_ZIP());

        tdReqParams.setNM_CTRY_CD(tdReqParams.getNM_CTRY_CD() == null ? "" : tdReqParams.getNM_CTRY_CD());

        tdReqParams.setNM_DOB(tdReqParams.getNM_DOB() == null ? "" : tdReqParams.getNM_DOB());

        tdReqParams.setIS_NM_MNR( tdReqParams.getIS_NM_MNR() == null ? "" : tdReqParams.getIS_NM_MNR());

        tdReqParams.setGD_NAME(tdReqParams.getGD_NAME() == null ? "" : tdReqParams.getGD_NAME());

        tdReqParams.setGD_TYP_CD( tdReqParams.getGD_TYP_CD() == null ? "" : tdReqParams.getGD_TYP_CD());

        tdReqParams.setGD_ADR(tdReqParams.getGD_ADR() == null ? "" : tdReqParams.getGD_ADR());

        tdReqParams.setGD_CTY_CD(tdReqParams.getGD_CTY_CD() == null ? "" : tdReqParams.getGD_CTY_CD());

        tdReqParams.setGD_ST_CD(tdReqParams.getGD_ST_CD() == null ? "" : tdReqParams.getGD_ST_CD());

        tdReqParams.setGD_ZIP(tdReqParams.getGD_ZIP() == null ? "" : tdReqParams.getGD_ZIP());

        tdReqParams.setGD_CTRY_CD(tdReqParams.getGD_CTRY_CD() == null ? "" : tdReqParams.getGD_CTRY_CD());

        // STEP is normalised last and is also appended last, closing the body: for STEP "3" the
        // body ends with "&STEP=3".
        tdReqParams.setSTEP(tdReqParams.getSTEP() == null ? "" : tdReqParams.getSTEP());

        // Parameter order follows this list. Free-text values (remarks, names, addresses) are
        // URL-encoded; the others go in exactly as held; for example, AMT "5000" yields
        // "&AMT=5000".
        String requestParam = "M_CD=TD_AC"
                + "&TD_TYP=" + tdReqParams.getTD_TYP()
                + "&DUR=" + tdReqParams.getDUR()
                + "&DBT_AC_IDX=" + tdReqParams.getDBT_AC_IDX()
                + "&AMT=" + tdReqParams.getAMT()
                + "&TD_BRCH_ID=" + tdReqParams.getTD_BRCH_ID()
                + "&PL_MAT=" + tdReqParams.getPL_MAT()
                + "&RMKS=" + CommonUtils.encodeParam(tdReqParams.getRMKS())
                + "&IS_NM=" + tdReqParams.getIS_NM()
                + "&NM_NAME=" + CommonUtils.encodeParam(tdReqParams.getNM_NAME())
                + "&NM_RLT_CD=" + tdReqParams.getNM_RLT_CD()
                + "&NM_ADR=" + CommonUtils.encodeParam(tdReqParams.getNM_ADR())
                + "&NM_CTY_CD=" + tdReqParams.getNM_CTY_CD()
                + "&NM_ST_CD=" + tdReqParams.getNM_ST_CD()
                + "&NM_ZIP=" + tdReqParams.getNM_ZIP()
                + "&NM_CTRY_CD=" + tdReqParams.getNM_CTRY_CD()
                + "&NM_DOB=" + tdReqParams.getNM_DOB()
                + "&IS_NM_MNR=" + tdReqParams.getIS_NM_MNR()
                + "&GD_NAME=" + CommonUtils.encodeParam(tdReqParams.getGD_NAME())
                + "&GD_TYP_CD=" + tdReqParams.getGD_TYP_CD()
                + "&GD_ADR=" + CommonUtils.encodeParam(tdReqParams.getGD_ADR())
                + "&GD_CTY_CD=" + tdReqParams.getGD_CTY_CD()
                + "&GD_ST_CD=" + tdReqParams.getGD_ST_CD()
                + "&GD_ZIP=" + tdReqParams.getGD_ZIP()
                + "&GD_CTRY_CD=" + tdReqParams.getGD_CTRY_CD()
                + "&STEP=" + tdReqParams.getSTEP();

        // Only the mode code and STEP are logged, not the full body with its names and addresses.
        Log.d("TAG","Tearm Deposit with Step 3 proceed param: M_CD=TD_AC&STEP="+ tdReqParams.getSTEP());
        // The body string goes through getRequestParams before postWithToken sends it to the URL
        // built above.
        final ServerRequest request = new ServerRequest(activity,"responseHandShake","","Initializing ...","ECONNECT_HANDSHAKE" );
        request.onSessionEvent("");
        request.postWithToken(url, request.getRequestParams(requestParam), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("TAG",  "getAccList onFailure: " +e);
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                // A failure is passed only to handleErrorResponse; onSuccess is not called.
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.d("TAG","proceed response: "+response);
                Logger.logError(String.valueOf(response.code()));
                // The callback thread is not the UI thread: the body is read here. Parsing and
                // onSuccess run on the main thread.
                final String responseData = request.readBody(response);
                // With no body, the callback ends without parsing and the view hears nothing.
                if (responseData == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = null;
                        try {
                            Log.d("TAG","proceed responseData: "+responseData);
                            jsonObject = new JSONObject(responseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // A JSONException from handleStep3Response is caught and printed here,
                            // so a malformed reply never reaches onSuccess.
                            if(request.handleResponse(jsonObject)) handleStep3Response(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * STS is read as an int before S_ID, so a missing or non-numeric status throws before the
     * token is updated. The token is stored whatever the status, but onSuccess fires only when STS
     * is exactly 200: a reply with STS 400 stores its token and returns quietly.
     */
    private void handleStep3Response(JSONObject jsonResponse) throws JSONException {
        Logger.logDebug(getClass().getName(),getClass().getName() +  "Response responseTDServiceWithStep_3 : " +jsonResponse.toString());

        int responseStatus = jsonResponse.getInt("STS");
        String sessionToken = jsonResponse.getString("S_ID");
        ((EApp)activity.getActivity().getApplication()).setToken(sessionToken);
        if(responseStatus == 200)
        {
            Log.d(tag,"responseTDServiceWithStep_3 responseStatus if: "+ responseStatus);
            // onSuccess carries no data; the view learns only that the submission succeeded.
            view.onSuccess();
        }
    }
}
