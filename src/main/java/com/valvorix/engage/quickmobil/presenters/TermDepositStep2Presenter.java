/*
 * Submits term-deposit data to the server as the TD_AC request and tells the view when the server
 * reports success. submitStep2 first replaces every null field of the caller's TDReqParams with an
 * empty string. It then builds a fixed-order form body, URL-encoding only the free-text name,
 * address and remarks fields. The post carries the application's session token, and the reply is
 * read on the OkHttp thread and parsed on the UI thread. Once handleResponse accepts it,
 * handleStep2Response stores the returned S_ID as the new token and calls onStep2Success only when
 * STS is 200.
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

public class TermDepositStep2Presenter implements TermDepositStep2Contract.Step2Presenter {
    /**
     * Simple class name, used as the tag for the step-specific log lines.
     */
    private final String logTag = TermDepositStep2Presenter.class.getSimpleName();

    TermDepositStep2Contract.Step2View view;
    BaseActivity activity;
    EAppDatabase database;

    public TermDepositStep2Presenter(TermDepositStep2Contract.Step2View view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
        this.database = EAppDatabase.getInstance(activity);
    }
    @Override
    public void submitStep2(TDReqParams tdReqParams) {
        // tdReqParams must be non-null, because getSTEP is called on it before any null handling.
        Log.d(logTag, "Teram Deposit with Step 2 proceed tdReqParams STEP: " + tdReqParams.getSTEP());

        // Read when the call starts; handleStep2Response later overwrites it with the reply's
        // S_ID, so the next submit uses the newer token.
        String sId = ((EApp) activity.getApplication()).getToken();
        String url = "https://services.example:443/mbank/framework/rp.htm;jsessionid=" + sId + "?M_CD=TD_AC";
        // Nulls are replaced in the caller's own object, so the change stays visible after this
        // call. Without this step, string concatenation would send the text null: a null DUR would
        // become DUR=null instead of DUR=.
        tdReqParams.setTD_TYP(tdReqParams.getTD_TYP() == null ? "" : tdReqParams.getTD_TYP());
        tdReqParams.setDUR(tdReqParams.getDUR() == null ? "" : tdReqParams.getDUR());
        tdReqParams.setDBT_AC_IDX(tdReqParams.getDBT_AC_IDX() == null ? "" : tdReqParams.getDBT_AC_IDX());
        tdReqParams.setAMT(tdReqParams.getAMT() == null ? "" : tdReqParams.getAMT());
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

        tdReqParams.setIS_NM_MNR(tdReqParams.getIS_NM_MNR() == null ? "" : tdReqParams.getIS_NM_MNR());
        tdReqParams.setGD_NAME(tdReqParams.getGD_NAME() == null ? "" : tdReqParams.getGD_NAME());
        tdReqParams.setGD_TYP_CD(tdReqParams.getGD_TYP_CD() == null ? "" : tdReqParams.getGD_TYP_CD());
        tdReqParams.setGD_ADR(tdReqParams.getGD_ADR() == null ? "" : tdReqParams.getGD_ADR());
        tdReqParams.setGD_CTY_CD(tdReqParams.getGD_CTY_CD() == null ? "" : tdReqParams.getGD_CTY_CD());
        tdReqParams.setGD_ST_CD(tdReqParams.getGD_ST_CD() == null ? "" : tdReqParams.getGD_ST_CD());
        tdReqParams.setGD_ZIP(tdReqParams.getGD_ZIP() == null ? "" : tdReqParams.getGD_ZIP());
        tdReqParams.setGD_CTRY_CD(tdReqParams.getGD_CTRY_CD() == null ? "" : tdReqParams.getGD_CTRY_CD());

        // STEP is sent exactly as the caller set it; this presenter does not choose a step value.
        tdReqParams.setSTEP(tdReqParams.getSTEP() == null ? "" : tdReqParams.getSTEP());

        // Fields go in a fixed order, and only RMKS, NM_NAME, NM_ADR, GD_NAME and GD_ADR pass
        // through encodeParam, so the other values must not contain & or =. For AMT 5000 and an
        // empty DUR, the body reads M_CD=TD_AC&TD_TYP=...&DUR=&DBT_AC_IDX=...&AMT=5000 and so on.
        String param = "M_CD=TD_AC"
                + "&TD_TYP=" + tdReqParams.getTD_TYP()
                + "&DUR=" + tdReqParams.getDUR()
                + "&DBT_AC_IDX=" + tdReqParams.getDBT_AC_IDX()
                + "&AMT=" + tdReqParams.getAMT()
                + "&TD_BRCH_ID=" + tdReqParams.getTD_BRCH_ID()
                + "&PL_MAT=" + tdReqParams.getPL_MAT()
                + "&RMKS=" + CommonUtils.encodeParam(tdReqParams.getRMKS())
                + "&IS_NM=" + tdReqParams.getIS_NM()
                + "&NM_NAME=" + CommonUtils.encodeParam(tdReqParams.getNM_NAME())
                + "&NM_RLT_CD=" +tdReqParams.getNM_RLT_CD()
                + "&NM_ADR=" + CommonUtils.encodeParam(tdReqParams.getNM_ADR())
                + "&NM_CTY_CD="  + tdReqParams.getNM_CTY_CD()
                + "&NM_ST_CD=" + tdReqParams.getNM_ST_CD()
                + "&NM_ZIP="+ tdReqParams.getNM_ZIP()
                + "&NM_CTRY_CD="+ tdReqParams.getNM_CTRY_CD()
                + "&NM_DOB="+ tdReqParams.getNM_DOB()
                + "&IS_NM_MNR=" + tdReqParams.getIS_NM_MNR()
                + "&GD_NAME=" + CommonUtils.encodeParam(tdReqParams.getGD_NAME())
                + "&GD_TYP_CD=" + tdReqParams.getGD_TYP_CD()
                + "&GD_ADR=" + CommonUtils.encodeParam(tdReqParams.getGD_ADR())
                + "&GD_CTY_CD=" + tdReqParams.getGD_CTY_CD()
                + "&GD_ST_CD=" + tdReqParams.getGD_ST_CD()
                + "&GD_ZIP=" + tdReqParams.getGD_ZIP()
                + "&GD_CTRY_CD=" + tdReqParams.getGD_CTRY_CD()
                + "&STEP=" + tdReqParams.getSTEP();

        // Only M_CD and STEP are logged, not the full body with names and addresses.
        Log.d("TAG", "Tearm Deposit with Step 2 proceed param: M_CD=TD_AC&STEP=" + tdReqParams.getSTEP());

        // The constructor's URL argument is empty here; the real URL with the token is given to
        // postWithToken below.
        final ServerRequest request = new ServerRequest(activity,"responseHandShake","", "Initializing ...","ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(url, request.getRequestParams(param), new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.d("TAG", "getAccList onFailure: " + e);
                Logger.logDebug(getClass().getName() + ".onErrorResponse","Error Reponse: "+ call.toString()+" error----   "+e);
                // The view is not notified on a network failure; reporting is left to
                // handleErrorResponse.
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Log.d("TAG", "proceed response: " + response.code());
                Logger.logError(String.valueOf(response.code()));

                // onResponse arrives on an OkHttp worker thread, where the body is read. The
                // view callback runs on the UI thread.
                final String responseData = request.readBody(response);
                // A null body stops handling with no view callback.
                if (responseData == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A parse failure is only printed and leaves jsonObject null, which is
                        // still handed to handleResponse.
                        JSONObject jsonObject = null;
                        try {

                            Log.d("TAG", "proceed responseData received");
                            jsonObject = new JSONObject(responseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Any JSONException from handleStep2Response, such as a missing STS or
                            // S_ID, is caught and printed here.
                            if (request.handleResponse(jsonObject)) {
                                handleStep2Response(jsonObject);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Expects STS and S_ID in the reply; both are read before the status check.
     */
    private void handleStep2Response(JSONObject response) throws JSONException {

        Logger.logDebug(getClass().getName(), getClass().getName() + "Response responseTDServiceWithStep_2 received");
        int responseStatus = response.getInt("STS");
        // The token is replaced before STS is checked, so a reply with a non-200 status still
        // updates the session token.
        String sId = response.getString("S_ID");
        ((EApp) activity.getActivity().getApplication()).setToken(sId);

        // Any status other than 200 ends here without a view call.
        if (responseStatus == 200) {
            Log.d(logTag, "responseTDServiceWithStep_2 responseStatus if: " + responseStatus);

            view.onStep2Success();
        }
    }
}
