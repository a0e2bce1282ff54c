/*
 * Keeps a local Room table of billers in step with the server and answers lookups from it.
 * loadBillers sends the stored last-modification time as DT. handleBillerResponse then fills each
 * biller's up to five label slots, deletes rows by the returned ids, inserts the new array and
 * tells the view it is done. getCategories, getBillerNames and findBiller only read the table.
 * saveBiller posts a biller id with its field values and gives the returned DATA object, its title
 * and its KV array to showBillerDetails. Each handled reply replaces the application session token
 * with its S_ID.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.DATA;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.models.ManageInstaPayBiller;
import com.valvorix.engage.quickmobil.roomdatabase.database.EAppDatabase;
import com.valvorix.engage.quickmobil.roomdatabase.entity.InstaPayBillerData;
import com.valvorix.engage.quickmobil.roomdatabase.entity.InstaPayBillerFields;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstaPayPresenter implements InstaPayBillerContract.InstaPayBillerPresenter {


    InstaPayBillerContract.InstaPayBillerView view;
    BaseActivity activity;
    /**
     * Fetched once in the constructor. The writes in handleBillerResponse run on the UI thread,
     * because that method is only called from the runOnUiThread block.
     */
    EAppDatabase database;
    private static final String tag = "aw";

    public InstaPayPresenter(InstaPayBillerContract.InstaPayBillerView view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
        this.database = EAppDatabase.getInstance(activity);
    }

    @Override
    public void loadBillers() {

        String sessionId = ((EApp) activity.getApplication()).getToken();
        long timeInMilisec = database.instaPayDao().getLastModTime();
        Log.v("TAG", "EInstaPayPresenter timeInMilisec: " + timeInMilisec);
        final String strUrl = "https://mobile.bank.example:443/mbank/framework/rp.htm" + ";jsessionid=" + sessionId + "?M_CD=INST_PAY_BILR_LST";
        Log.d(tag, "timeInMilisec: " + timeInMilisec);

        // With a stored time of 1500 this becomes "M_CD=INST_PAY_BILR_LST&DT=1500".
        final String param = "M_CD=INST_PAY_BILR_LST" + "&DT=" + timeInMilisec;
        Log.d(tag, "getData param: " + param);
        // The constructor gets an empty URL here, and the real target is passed to postWithToken.
        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(strUrl, request.getRequestParams(param), new Callback() {
            @Override
            public void onFailure(Call call, IOException error) {
                Logger.logDebug(this.getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString()
                        + " error----   " + error);
                request.handleErrorResponse(error.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Log.d(tag, "response : " + response);
                Logger.logDebug(String.valueOf(response.code()));
                final String responseData;
                // The body is read directly here. On an IOException the reply is logged and
                // dropped, so onBillerDone is not called.
                try {
                    responseData = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.logError(this.getClass().getSimpleName(), e.getMessage());
                    return;
                }
                // OkHttp calls back off the UI thread, so the reply is read here and touching the
                // view is posted to the UI thread.
                InstaPayPresenter.this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Only a parse failure or handleResponse can reach this catch, because
                        // handleBillerResponse catches its own JSONException. In that case the
                        // view gets no onBillerDone.
                        try {
                            Log.d(tag, "getData responseData : " + responseData);
                            JSONObject json = new JSONObject(responseData);
                            Log.d(tag, "json : " + json);
                            if (request.handleResponse(json)) {
                                handleBillerResponse(json);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Logger.logError(this.getClass().getSimpleName(), e.getMessage());
                        }
                    }
                });
            }
        });

    }

    /**
     * Requires STS, S_ID and DATA as an array. When DATA is empty the table is left unchanged, but
     * the view is still told the load is done.
     */
    private void handleBillerResponse(JSONObject json) {
        ManageInstaPayBiller iPayBillerData;
        ArrayList<String> ids;
        long maxRModTime = 0;
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response responseAllInstaPayBillerData : " + json.toString());
        try {
            int status = json.getInt("STS");
            final String sessionId = json.getString("S_ID");
            EApp app = (EApp) activity.getActivity().getApplication();

            // The token is updated before DATA is read, so it changes even if the rest of the
            // reply fails to parse.
            app.setToken(sessionId);
            JSONArray data = json.getJSONArray("DATA");
            Log.d(tag, "responseAllInstaPayBillerData data : " + data);
            Log.d(tag, "responseAllInstaPayBillerData data.length() : " + data.length());
            Log.d(tag, "responseAllInstaPayBillerData response.length() : " + json.length());
            if (data != null && data.length() != 0) {
                Log.d(tag, "responseAllInstaPayBillerData if: ");
                Gson gson = new Gson();
                // The whole reply is parsed again with Gson. Its getData() array is indexed with
                // the same i as the DATA array below, so the two must hold the same billers in the
                // same order, and getData() needs at least data.length() entries.
                iPayBillerData = gson.fromJson(json.toString(), ManageInstaPayBiller.class);

                InstaPayBillerFields billerFields;
                ids = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    billerFields = new InstaPayBillerFields();

                    JSONObject dataJSON = data.getJSONObject(i);

                    // labels marked "NA" are not used by this biller
                    if (dataJSON.getString("LBL_1") != "NA" && !dataJSON.getString("LBL_1").equals("NA")) {
                        billerFields.setLBL_1(dataJSON.getString("LBL_1"));
                        billerFields.setVAL_1(dataJSON.getString("VAL_1"));
                        billerFields.setERR_MSG_1(dataJSON.getString("ERR_MSG_1"));
                    }
                    if (dataJSON.getString("LBL_2") != "NA" && !dataJSON.getString("LBL_2").equals("NA")) {
                        billerFields.setLBL_2(dataJSON.getString("LBL_2"));
                        billerFields.setVAL_2(dataJSON.getString("VAL_2"));
                        billerFields.setERR_MSG_2(dataJSON.getString("ERR_MSG_2"));
                    }
                    if (dataJSON.getString("LBL_3") != "NA" && !dataJSON.getString("LBL_3").equals("NA")) {
                        billerFields.setLBL_3(dataJSON.getString("LBL_3"));
                        billerFields.setVAL_3(dataJSON.getString("VAL_3"));
                        billerFields.setERR_MSG_3(dataJSON.getString("ERR_MSG_3"));
                    }
                    if (dataJSON.getString("LBL_4") != "NA" && !dataJSON.getString("LBL_4").equals("NA")) {
                        billerFields.setLBL_4(dataJSON.getString("LBL_4"));
                        billerFields.setVAL_4(dataJSON.getString("VAL_4"));
                        billerFields.setERR_MSG_4(dataJSON.getString("ERR_MSG_4"));
                    }
                    if (dataJSON.getString("LBL_5") != "NA" && !dataJSON.getString("LBL_5").equals("NA")) {
                        billerFields.setLBL_5(dataJSON.getString("LBL_5"));
                        billerFields.setVAL_5(dataJSON.getString("VAL_5"));
                        billerFields.setERR_MSG_5(dataJSON.getString("ERR_MSG_5"));
                    }

                    // The filled slots are attached to the Gson-built biller at the same index,
                    // which is the object that insertAll stores.
                    iPayBillerData.getData()[i].setBillerField(billerFields);

                    long rModTime = dataJSON.getLong("R_MOD_TM");
                    if (rModTime > maxRModTime) {
                        maxRModTime = rModTime;
                    }
                    // Every biller in the reply adds its BILR_ID, whatever its labels were, so ids
                    // has one entry per DATA element.
                    ids.add(dataJSON.getString("BILR_ID"));

                }
                Log.d("TAG", "responseAllInstaPayBillerData ids.size(): " + ids.size());
                Log.d("TAG", "responseAllInstaPayBillerData ids.toString(): " + ids.toString());

                // The delete with the returned ids runs before insertAll, so the insert sees the
                // table after those rows are gone. Billers that are not in this reply are left as
                // they are.
                database.instaPayDao().deleteByIds(ids);
                database.instaPayDao().insertAll(iPayBillerData.getData());
            }
            // The view is told the load is done both here and on JSONException, so it can stop
            // waiting in either case.
            view.onBillerDone();
        } catch (JSONException e) {
            e.printStackTrace();
            view.onBillerDone();
        }

    }

    @Override
    public List<String> getCategories() {
        // Reads only the local table, so results reflect the last completed loadBillers.
        List<String> categories = database.instaPayDao().getCategories();
        Log.d("TAG", "getUniqueCategories categories.size(): " + categories.size());
        Log.d("TAG", "getUniqueCategoriescategories: " + categories);
        return categories;
    }

    @Override
    public List<String> getBillerNames(String category) {
        Log.d(tag, "getBillerName category: " + category);
        List<String> billerNames = database.instaPayDao().getBillerNamesByType(category);
        Log.d("TAG", "getBillerName size== > " + billerNames.size());
        Log.d("TAG", "getBillerName == > " + billerNames);
        return billerNames;
    }

    @Override
    public InstaPayBillerData findBiller(String billerName) {
        InstaPayBillerData billerData;
        // Looks the biller up by the name the view passes, in the local table only.
        billerData = database.instaPayDao().getByShortName(billerName);
        Log.d("TAG", "getBiller biller== > " + billerData);
        return billerData;
    }

    @Override
    public void saveBiller(int noOfLabels, final String billerId, String... fieldValues) {

        final String strUrl = "https://mobile.bank.example:443/mbank/framework/rp.htm" + ";jsessionid=" + ((EApp) activity.getApplication()).getToken() + "?M_CD="
                + "INST_PAY_FTCH";
        String param = "M_CD=INST_PAY_FTCH" + "&BILR_ID=" + billerId;
        Log.d("TAG", "payInstaPayBill noOfLabels: " + noOfLabels);
        Log.d("TAG", "payInstaPayBill billerId " + billerId);


        // Example: noOfLabels 2 with values "a b" and "c" appends "&FLD_1=a+b&FLD_2=c", since
        // URLEncoder turns a space into "+".
        switch (noOfLabels) {
            case 1:
                param += "&FLD_1=" + encodeField(fieldValues[0]);
                break;
            case 2:
                param += "&FLD_1=" + encodeField(fieldValues[0]) + "&FLD_2=" + encodeField(fieldValues[1]);
                break;
            case 3:
                param += "&FLD_1=" + encodeField(fieldValues[0]) + "&FLD_2=" + encodeField(fieldValues[1]) + "&FLD_3=" + encodeField(fieldValues[2]);
                break;
            case 4:
                param += "&FLD_1=" + encodeField(fieldValues[0]) + "&FLD_2=" + encodeField(fieldValues[1]) + "&FLD_3=" + encodeField(fieldValues[2]) + "&FLD_4=" + encodeField(fieldValues[3]);
                break;
            case 5:
                param += "&FLD_1=" + encodeField(fieldValues[0]) + "&FLD_2=" + encodeField(fieldValues[1]) + "&FLD_3=" + encodeField(fieldValues[2]) + "&FLD_4=" + encodeField(fieldValues[3]) + "&FLD_5=" + encodeField(fieldValues[4]);
                break;

        }
        Log.d("TAG", "payInstaPayBill param: " + param);

        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(strUrl, request.getRequestParams(param), new Callback() {
            @Override
            public void onFailure(Call call, IOException error) {
                Logger.logDebug(this.getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString()
                        + " error----   " + error);
                request.handleErrorResponse(error.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Log.d("TAG", "payInstaPayBill onResponse: " + response);
                Logger.logDebug(String.valueOf(response.code()));
                final String responseData = request.readBody(response);
                // A null body from readBody ends the reply here, with no UI update.
                if (responseData == null) {
                    return;
                }
                Log.d("TAG", "payInstaPayBill responseData: " + responseData);
                InstaPayPresenter.this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // If reading or parsing fails, the error is reported and nothing is
                        // handed to request.handleResponse.
                        JSONObject json;
                        try {
                            json = new JSONObject(responseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            request.handleErrorResponse(e.getMessage());
                            return;
                        }
                        try {
                            // handlePayResponse runs only when handleResponse accepts the reply. A
                            // JSONException from it is only printed, and showBillerDetails is not
                            // called.
                            if (request.handleResponse(json)) {
                                handlePayResponse(json);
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
     * A null value stays null, so the concatenation in saveBiller writes the text "null" for that
     * field. UTF-8 is always supported on Java platforms, so the catch does not run in practice.
     */
    private static String encodeField(String value) {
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
     * The CSRF-TOKEN lookup runs first. If the key is missing it throws before the session token
     * is updated, and the view is not called.
     */
    private void handlePayResponse(JSONObject json) throws JSONException {
        JSONObject data;
        // the response must carry a CSRF token
        json.getString("CSRF-TOKEN");

        Logger.logDebug(this.getClass().getName(), this.getClass().getName() + "Response responsePayInstaPayBill : " + json.toString());
        int status = json.getInt("STS");
        final String sessionId = json.getString("S_ID");
        EApp app = (EApp) activity.getActivity().getApplication();
        app.setToken(sessionId);
        // Unlike the biller list, DATA here is a single object. It must hold KVTITLE, and it is
        // also parsed by Gson into DATA.
        data = json.getJSONObject("DATA");
        Log.d("TAG", "responsePayInstaPayBill data: " + data);

        String kvTitle = data.getString("KVTITLE");
        Gson gson = new Gson();
        DATA kvData = gson.fromJson(data.toString(), DATA.class);
        Log.d("TAG", "responsePayInstaPayBill data1: " + kvData);
        KV[] kv = kvData.getKV();
        Log.d("TAG", "responsePayInstaPayBill kv: " + kv);

        // The view receives the raw DATA object as well as its title and KV array, so it can read
        // fields that the DATA class does not map.
        view.showBillerDetails(data, kvTitle, kv);

    }

}
