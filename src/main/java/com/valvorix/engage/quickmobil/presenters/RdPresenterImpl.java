/*
 * Sends a recurring deposit request built from an RDReqParams object and shows the KV array the
 * server returns. proceed first turns every null field it sends into an empty string, then
 * URL-encodes each field into a fixed-order form body and posts it with the session token. The
 * reply is read off the UI thread, then parsed and checked by request.handleResponse on the UI
 * thread. onRdServiceResponse then stores the new token and, on status 200, maps DATA through Gson
 * into KV entries for the view.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.DATA;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.models.RDReqParams;
import com.valvorix.engage.quickmobil.roomdatabase.database.EAppDatabase;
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

public class RdPresenterImpl implements RdContract.RdPresenter {

    RdContract.RdView view;
    BaseActivity activity;
    private final String TAG = RdPresenterImpl.class.getSimpleName();
    EAppDatabase database;

    public RdPresenterImpl(RdContract.RdView view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
        database = EAppDatabase.getInstance(activity);
    }

    /**
     * rdReqParams must be non-null, and it is changed in place: after this call, each null field
     * sent below holds an empty string, and the caller sees that change.
     */
    @Override
    public void proceed(RDReqParams rdReqParams) {
        Log.d(TAG, "Recurring Deposit proceed rdReqParams: " + rdReqParams.toString());

        String url = "https://mobile.example:443/mbank/framework/rp.htm;jsessionid=" +
                ((EApp) activity.getApplication()).getToken() +
                "?M_CD=RD_AC";

        // Missing request fields are sent as empty values
         if (rdReqParams.getDUR() == null) {
             // This normalizing is what lets encode run on every field, because URLEncoder rejects
             // null. With DUR unset, the body carries "DUR=" with nothing after it.
             rdReqParams.setDUR("");
         } else {
             // A non-null value is written back unchanged, so existing input is kept as entered.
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
        if (rdReqParams.getIS_NM_MNR() == null) {
            rdReqParams.setIS_NM_MNR("");
        } else {
            rdReqParams.setIS_NM_MNR(rdReqParams.getIS_NM_MNR());
        }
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

        // Keys follow a fixed order from M_CD through STEP, and M_CD=RD_AC also appears in the URL
        // query. For example, DUR "12" and AMT "1000" with every other field null give
        // "M_CD=RD_AC&DUR=12&DBT_AC_IDX=&AMT=1000&RD_BRCH_ID=&...", ending in "&STEP=".
        final String params =

                "M_CD=RD_AC" + "&DUR="+ encode(rdReqParams.getDUR())+"&DBT_AC_IDX="+ encode(rdReqParams.getDBT_AC_IDX()) +"&AMT="+ encode(rdReqParams.getAMT())+
                "&RD_BRCH_ID="+  encode(rdReqParams.getRD_BRCH_ID())+"&RMKS="+encode(rdReqParams.getRMKS())+
                "&IS_NM=" + encode(rdReqParams.getIS_NM())+"&NM_NAME="+encode(rdReqParams.getNM_NAME())+"&NM_RLT_CD="+encode(rdReqParams.getNM_RLT_CD())+"&NM_ADR="+encode(rdReqParams.getNM_ADR())+"&NM_CTY_CD="+encode(rdReqParams.getNM_CTY_CD())+
                "&NM_ST_CD="+encode(rdReqParams.getNM_ST_CD())+"&NM_ZIP="+encode(rdReqParams.getNM_ZIP())+"&NM_CTRY_CD="+encode(rdReqParams.getNM_CTRY_CD())+"&NM_DOB="+encode(rdReqParams.getNM_DOB())+
                "&IS_NM_MNR="+encode(rdReqParams.getIS_NM_MNR())+"&GD_NAME="+encode(rdReqParams.getGD_NAME())+"&GD_TYP_CD="+encode(rdReqParams.getGD_TYP_CD())+
                "&GD_ADR="+encode(rdReqParams.getGD_ADR())+"&GD_CTY_CD="+encode(rdReqParams.getGD_CTY_CD())+"&GD_ST_CD="+encode(rdReqParams.getGD_ST_CD())+"&GD_ZIP="
                +encode(rdReqParams.getGD_ZIP())+"&GD_CTRY_CD="+encode(rdReqParams.getGD_CTRY_CD())+"&STEP="+encode(rdReqParams.getSTEP());


        Log.d("TAG", "Recurring Deposit proceed param: " + params);

        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "Initializing ...",
                "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        // The form string is passed through getRequestParams before it is posted with the token.
        request.postWithToken(url, request.getRequestParams(params), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("TAG", "getAccList onFailure: " + e);
                Logger.logDebug(this.getClass().getName() + ".onErrorResponse",
                        "Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Log.d("TAG", "proceed response: " + response);

                Logger.logError(String.valueOf(response.code()));
                // When readBody returns null, handling stops here, so the view is not updated.
                final String responseData = request.readBody(response);
                if (responseData == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = null;
                        try {
                            Log.d("TAG", "proceed responseData received");
                            jsonObject = new JSONObject(responseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // If parsing failed, jsonObject is still null when it reaches
                        // handleResponse.
                        try {
                            // onRdServiceResponse runs only when handleResponse accepts the JSON.
                            // A JSONException from either call is printed, and the view is left as
                            // it was.
                            if (request.handleResponse(jsonObject)) {
                                onRdServiceResponse(jsonObject);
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
     * Encodes with UTF-8, and a space in RMKS, for example, is sent as '+'. proceed sets each null
     * field to an empty string before any field reaches this method.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * STS and S_ID are both read before the status check, so the token is replaced for any status,
     * while a reply missing either key throws before the token changes. Only STS 200 goes further:
     * DATA is mapped through Gson into a DATA model, and its KV array is handed to showRdKvs. Any
     * other status ends after the token update, with nothing shown.
     */
    private void onRdServiceResponse(JSONObject response) throws JSONException {
        Logger.logDebug(this.getClass().getName(),
                this.getClass().getName() + "Response responseRDService received");

        int sts = response.getInt("STS");
        String sId = response.getString("S_ID");
        EApp application = (EApp) activity.getActivity().getApplication();
        application.setToken(sId);
        if (sts == 200) {

            Log.d(TAG, "responseRDServiceWithStep_3 responseStatus if: " + sts);

            JSONObject data = response.getJSONObject("DATA");

            Log.d("TAG", "responseRDService data received");

            // Gson reads the JSON text of DATA; a reply without a DATA object has already thrown
            // JSONException at getJSONObject above.
            DATA kvData = new Gson().fromJson(data.toString(), DATA.class);

            Log.d("TAG", "responseRDService data1 parsed");

            // The array is passed on as Gson produced it, which is null when DATA has no KV entry.
            KV[] kv = kvData.getKV();

            Log.d("TAG", "responseRDService kv: " + kv);

            view.showRdKvs(kv);

        }

    }
}
