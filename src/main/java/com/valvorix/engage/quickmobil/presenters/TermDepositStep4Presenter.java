/*
 * Sends the same TD_AC form body as the step 2 presenter and shows the key-value details the
 * server returns. proceed turns every null TDReqParams field into an empty string in the caller's
 * object, encodes only the free-text fields, and posts with the session token from the
 * application. The reply body is read on the OkHttp thread and parsed on the UI thread. Once
 * handleResponse accepts it, handleStep4Response stores S_ID as the new token. Only when STS is
 * 200 does it map DATA through Gson into a DATA model and pass its KV array to view.showDetails.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.DATA;
import com.valvorix.engage.quickmobil.models.KV;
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

public class TermDepositStep4Presenter implements TDDepositStepContract.TDDepositStepPresenter {
    /**
     * Simple class name, used as the tag for the step 4 log lines.
     */
    private final String logTag = TermDepositStep4Presenter.class.getSimpleName();

    /**
     * Receives showDetails on the UI thread once a status 200 reply has been mapped.
     */
    TDDepositStepContract.TDDepositStepView view;
    BaseActivity activity;
    EAppDatabase database;
    /**
     * The database instance is fetched from the activity once, at construction.
     */
    public TermDepositStep4Presenter(TDDepositStepContract.TDDepositStepView view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
        this.database = EAppDatabase.getInstance(activity);
    }

    @Override
    public void proceed(TDReqParams tdReqParams) {
        // tdReqParams must be non-null, because getSTEP is dereferenced before the null checks
        // below.
        Log.d(logTag, "Teram Deposit proceed with step 4 tdReqParams STEP: " + tdReqParams.getSTEP());

        // Token read at call time; handleStep4Response replaces it with the reply's S_ID for the
        // next request.
        String sId = ((EApp) activity.getApplication()).getToken();
        String url = "https://services.example:443/mbank/framework/rp.htm;jsessionid=" + sId + "?M_CD=TD_AC";
        // Each null field becomes an empty string in the caller's object, so concatenation never
        // sends the word null; a null PL_MAT is sent as PL_MAT= with nothing after it.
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

        // STEP is sent as the caller set it; proceed does not assign a step.
        tdReqParams.setSTEP(tdReqParams.getSTEP() == null ? "" : tdReqParams.getSTEP());

        // Same field order and encoding as the step 2 body: only RMKS, NM_NAME, NM_ADR, GD_NAME
        // and GD_ADR go through encodeParam, so other values must be free of & and =.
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

        // Logs just M_CD and STEP, keeping names and addresses out of this line.
        Log.d("TAG", "Tearm Deposit proceed with step 4 param: M_CD=TD_AC&STEP=" + tdReqParams.getSTEP());

        // The constructor gets an empty URL; the token-bearing URL is passed to postWithToken.
        final ServerRequest request = new ServerRequest(activity,"responseHandShake","", "Initializing ...","ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(url, request.getRequestParams(param), new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.d("TAG", "getAccList onFailure: " + e);
                Logger.logDebug(getClass().getName() + ".onErrorResponse","Error Reponse: "+ call.toString()+" error----   "+e);
                // No view callback on a network failure; only handleErrorResponse sees the
                // message.
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                // The Response object itself is logged here, not its body, which readBody reads
                // next.
                Log.d("TAG", "proceed response: " + response);
                Logger.logError(String.valueOf(response.code()));

                // OkHttp delivers onResponse on a background thread, where the body is read.
                // Parsing and the view call are moved to the UI thread because the view is touched.
                final String responseData = request.readBody(response);
                // A null body ends handling before any parse or view call.
                if (responseData == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // If parsing fails, the exception is only printed and jsonObject stays
                        // null. That null is still passed to handleResponse.
                        JSONObject jsonObject = null;
                        try {

                            Log.d("TAG", "proceed responseData: " + responseData);
                            jsonObject = new JSONObject(responseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // A JSONException from handleStep4Response, including one from a DATA
                            // without the expected shape, is caught and printed, so showDetails is
                            // not called.
                            if (request.handleResponse(jsonObject)) {
                                handleStep4Response(jsonObject);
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
     * Runs only after handleResponse accepts the object. getInt and getString throw JSONException
     * when STS or S_ID is missing, and the caller catches and prints it.
     */
    private void handleStep4Response(JSONObject response) throws JSONException {

        Logger.logDebug(getClass().getName(), getClass().getName() + "Response responseTDService with step 4: " + response.toString());
        int responseStatus = response.getInt("STS");
        // The token is stored before the status check, so non-200 replies also replace it.
        String sId = response.getString("S_ID");
        ((EApp) activity.getActivity().getApplication()).setToken(sId);

        // Other status values return without any view call.
        if (responseStatus == 200) {
            Log.d(logTag, "responseTDServiceWithStep_4 responseStatus if: " + responseStatus);
            // DATA must be a JSON object when STS is 200, or getJSONObject throws.
            JSONObject data = response.getJSONObject("DATA");
            Log.d("TAG", "responseTDService data: " + data);
            Gson gson = new Gson();
            // Gson maps the DATA object's keys onto the DATA model's fields, and keys with no
            // matching field are skipped.
            DATA dataObject = gson.fromJson(data.toString(), DATA.class);
            Log.d("TAG", "responseTDService data1: " + dataObject);
            KV[] kv = dataObject.getKV();
            Log.d("TAG", "responseTDService kv: " + kv);
            view.showDetails(kv);
        }
    }
}
