/*
 * Keeps locally stored billers in step with the server and deletes payees, billers, recharges,
 * bills or scheduled payments through the same request framework. loadPayeeDetails sends the
 * biller DAO's last modification time. handleBillerDataResponse deletes the stored rows for the
 * returned ids, then inserts the returned billers, each with up to five labelled fields.
 * deletePayee stores the page name and action type in fields. handleDeletePayeeResponse, which
 * runs later on the UI thread, reads them to decide whether to parse a KV list, call
 * onPayeeDeleted or show an alert first. Each handler replaces the application token with the
 * response's S_ID.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.DATA;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.models.ManageBiller;
import com.valvorix.engage.quickmobil.roomdatabase.database.EAppDatabase;
import com.valvorix.engage.quickmobil.roomdatabase.entity.BillerFields;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagePayeePresenter implements ManagePayeeContract.Presenter {
    ManagePayeeContract.View2 view;
    BaseActivity activity;
    /**
     * Obtained once in the constructor; its DAO is read synchronously in loadPayeeDetails before
     * the request is sent, and written from the UI-thread runnable in handleBillerDataResponse.
     */
    EAppDatabase database;
    /**
     * Set by deletePayee and read only in handleDeletePayeeResponse. A second deletePayee before
     * the first response arrives overwrites them, so the first response is then judged by the
     * second call's values.
     */
    String pageName, actionType;

    public ManagePayeePresenter(ManagePayeeContract.View2 view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
        database = EAppDatabase.getInstance(activity);
    }

    @Override
    public void loadPayeeDetails() {
        String sessionID = ((EApp) activity.getApplication()).getToken();
        long timeInMilisec = database.billerDao().getLastModTime();
        Log.v("TAG", "EManagePayeeDetailsViewPresenter timeInMilisec: " + timeInMilisec);

        final String strUrl = "https://ebanking.example:443/mbank/framework/rp.htm;jsessionid=" + sessionID + "?M_CD=BIL_LST";

        Log.d("TAG", "tEManagePayeeDetailsViewPresenter imeInMilisec: " + timeInMilisec);
        // Example: a stored modification time of 5000 gives the form M_CD=BIL_LST&BIL_DT=5000.
        final String param = "M_CD=BIL_LST" + "&" + "BIL_DT=" + timeInMilisec;
        Log.d("TAG", "getData param: " + param);

        //Create post request
        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(strUrl, request.getRequestParams(param), new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) {
                Log.d("TAG", "response : " + response);
                Logger.logError(response.message());
                final String responseData = request.readBody(response);
                if (responseData == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run()
                    {
                        // A parse failure skips handleResponse and is logged instead.
                        try {
                            Log.d("TAG", "getData responseData : " + responseData);
                            JSONObject json = new JSONObject(responseData);
                            Log.d("TAG", "json : " + json);
                            // handleResponse decides whether the stored billers are touched at
                            // all; when it returns false the database is left as it was.
                            if (request.handleResponse(json)) {
                                handleBillerDataResponse(json);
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

    /**
     * Each DATA element must carry LBL_1 to LBL_5, R_MOD_TM and BILR_ID, because getString and
     * getLong throw on missing keys. VAL_n and ERR_MSG_n are needed only when LBL_n is not "NA".
     * Any throw lands in the catch below before any database write, so the whole batch is dropped.
     * The token, however, is already updated by then.
     */
    private void handleBillerDataResponse(JSONObject json) {
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response responseAllBillerData EManagePayeeDetailsViewPresenter: " + json.toString());
        try {
            int status = json.getInt("STS");
            String sessionId = json.getString("S_ID");
            ((EApp) activity.getActivity().getApplication()).setToken(sessionId);

            JSONArray data = json.getJSONArray("DATA");

            Log.d("TAG", "EManagePayeeDetailsViewPresenter responseAllBillerData data : " + data);

            // An empty DATA array leaves the database unchanged.
            if (data != null && data.length() != 0) {
                long maxModTime = 0;
                Gson gson = new Gson();
                // Gson maps the whole response onto ManageBiller, and the loop attaches each
                // BillerFields to getData() at the same index as the JSONArray element, so both
                // arrays are taken to be in the same order and length.
                ManageBiller manageBiller = gson.fromJson(json.toString(), ManageBiller.class);
                List<String> ids = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    BillerFields billerFields = new BillerFields();
                    JSONObject dataObject = data.getJSONObject(i);
                    // A label of "NA" leaves that slot unset on BillerFields; any other label
                    // copies label, value and error message. Example: LBL_3 "NA" leaves slot 3
                    // empty, and VAL_3 and ERR_MSG_3 need not exist.
                    if (dataObject.getString("LBL_1") != "NA" && !dataObject.getString("LBL_1").equals("NA")) {
                        billerFields.setLBL_1(dataObject.getString("LBL_1"));
                        billerFields.setVAL_1(dataObject.getString("VAL_1"));
                        billerFields.setERR_MSG_1(dataObject.getString("ERR_MSG_1"));
                    }
                    if (dataObject.getString("LBL_2") != "NA" && !dataObject.getString("LBL_2").equals("NA")) {
                        billerFields.setLBL_2(dataObject.getString("LBL_2"));
                        billerFields.setVAL_2(dataObject.getString("VAL_2"));
                        billerFields.setERR_MSG_2(dataObject.getString("ERR_MSG_2"));
                    }
                    if (dataObject.getString("LBL_3") != "NA" && !dataObject.getString("LBL_3").equals("NA")) {
                        billerFields.setLBL_3(dataObject.getString("LBL_3"));
                        billerFields.setVAL_3(dataObject.getString("VAL_3"));
                        billerFields.setERR_MSG_3(dataObject.getString("ERR_MSG_3"));
                    }
                    if (dataObject.getString("LBL_4") != "NA" && !dataObject.getString("LBL_4").equals("NA")) {
                        billerFields.setLBL_4(dataObject.getString("LBL_4"));
                        billerFields.setVAL_4(dataObject.getString("VAL_4"));
                        billerFields.setERR_MSG_4(dataObject.getString("ERR_MSG_4"));
                    }
                    if (dataObject.getString("LBL_5") != "NA" && !dataObject.getString("LBL_5").equals("NA")) {
                        billerFields.setLBL_5(dataObject.getString("LBL_5"));
                        billerFields.setVAL_5(dataObject.getString("VAL_5"));
                        billerFields.setERR_MSG_5(dataObject.getString("ERR_MSG_5"));
                    }
                    manageBiller.getData()[i].setBillerField(billerFields);
                    long thisModTime = dataObject.getLong("R_MOD_TM");
                    if (thisModTime > maxModTime) maxModTime = thisModTime;
                    ids.add(dataObject.getString("BILR_ID"));
                }

                Log.d("TAG", "responseAllBillerData ids.size(): " + ids.size());
                Log.d("TAG", "responseAllBillerData ids.toString(): " + ids.toString());

                // Rows for every returned BILR_ID are deleted before the insert, so each returned
                // biller's old row is removed before its new one is written.
                database.billerDao().deleteByIds(ids);
                database.billerDao().insertAll(manageBiller.getData());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deletePayee(String pageName, String itemIdx, String actionType, String data) {
        Log.d("TAG", "deletePayee: " + itemIdx + actionType + data);
        Log.d("TAG", "deletePayee pageName: " + pageName);

        // Saved before the request because the response handler branches on them, for example on
        // "Schedule Payments", DL_AUTO_PAY and BNF_DL.
        this.pageName = pageName;
        this.actionType = actionType;//will be used in response after deleting remote payee
        String url = null, sessionID = ((EApp) activity.getApplication()).getToken();
        // pageName must be non-null, since equals is called on it. "Manage Payee" and "Schedule
        // Payments" use actionType as the whole query. The biller, recharge and bill pages send it
        // as M_CD. For example, DL_BIL on "Manage Biller" gives ?M_CD=DL_BIL.
        if (pageName.equals("Manage Payee")) {
            url = "https://ebanking.example:443/mbank/framework/rp.htm;jsessionid=" + sessionID + "?" + actionType;
            // itemIdx is appended to the request data for every page except "Schedule Payments".
            data += itemIdx;
        }
        else if (pageName.equals("Manage Biller") || pageName.equals("Manage Recharges") || pageName.equals("View Bills")) {
            url = "https://ebanking.example:443/mbank/framework/rp.htm;jsessionid=" + sessionID + "?M_CD=" + actionType;
            data += itemIdx;
        }
        else if (pageName.equals("Schedule Payments")) {
            url = "https://ebanking.example:443/mbank/framework/rp.htm;jsessionid=" + sessionID + "?" + actionType;
        }
        else {
            // For any other page name, url is still null and the form is null when the request is
            // built.
            data = null;
        }

        final String param = data;

        //Create post request
        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(url, request.getRequestParams(param), new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) {
                Logger.logError(response.message());
                final String responseData = request.readBody(response);
                if (responseData == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run()
                    {
                        // Unlike loadPayeeDetails, a parse failure here still calls
                        // handleResponse, with json null.
                        JSONObject json = null;
                        try {
                            json = new JSONObject(responseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (request.handleResponse(json)) {
                                handleDeletePayeeResponse(json);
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
     * STS, MSG and S_ID must all be present. A non-empty MSG becomes the title and takes
     * precedence over DATA's KVTITLE.
     */
    private void handleDeletePayeeResponse(JSONObject json) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + "responseDeletePayee Response: " + json.toString());

        int status = json.getInt("STS");
        String message = json.getString("MSG");
        String sessionId = json.getString("S_ID");
        ((EApp) activity.getActivity().getApplication()).setToken(sessionId);
        Log.d("TAG", "responseDeletePayee responseMessage: " + message);

        String title = null;
        KV[] kv = null;
        title = (!TextUtils.isEmpty(message)) ? message : null;

        // DATA is parsed only for scheduled payments or DL_AUTO_PAY; for other actions kv stays
        // null and the view receives a null list.
        if (pageName.equals("Schedule Payments") || actionType.equals("DL_AUTO_PAY")) {
            JSONObject data = json.getJSONObject("DATA");
            Gson gson = new Gson();
            DATA scheduledPaymentData = gson.fromJson(data.toString(), DATA.class);
            kv = scheduledPaymentData.getKV();

            if (TextUtils.isEmpty(message)) title = data.getString("KVTITLE");
        }

        // onPayeeDeleted runs for DL_AUTO_PAY before any dialog, whatever STS is.
        if (actionType.equals("DL_AUTO_PAY")) view.onPayeeDeleted();

        if (!TextUtils.isEmpty(message)) {
            // BNF_DL with a message refreshes the view at once. Any other action with a message
            // shows a non-cancelable alert and refreshes only when OK is pressed and STS is 200.
            // Example: DL_AUTO_PAY, MSG "Deleted", STS 200 calls onPayeeDeleted, shows "Deleted",
            // then OK calls showPayeeDetails("Deleted", kv).
            if (actionType.equals("BNF_DL")) {
                view.showPayeeDetails(title, kv);
            }
            else {
                // Final copies let the click listener capture the title and list chosen above.
                final String dialogTitle = title;
                final KV[] dialogKv = kv;
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(message);
                alertDialog.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // status is effectively final, so the listener can read it; any
                                // STS other than 200 only closes the dialog.
                                if (status == 200) view.showPayeeDetails(dialogTitle, dialogKv);
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = alertDialog.create();
                alert.show();
            }
        }
        else {
            // With an empty MSG the view is refreshed immediately, whatever STS is, using KVTITLE
            // when DATA was parsed.
            view.showPayeeDetails(title, kv);
        }
    }
}
