/*
 * Syncs the biller catalogue from the server into the Room database, serves biller lists back to
 * the view from that cache, and posts add-biller, recharge and account-list requests. Each network
 * method puts the EApp token into the URL as jsessionid, posts form parameters through a new
 * ServerRequest, and moves the reply to the UI thread. If serverRequest.handleResponse accepts the
 * JSON, a private handler stores the returned S_ID as the new token and passes results to the
 * view. Each request therefore runs on the session id from the latest accepted reply. The lookup
 * methods read the billerDao tables that handleAllBillersResponse fills.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.DATA;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.models.ManageBiller;
import com.valvorix.engage.quickmobil.roomdatabase.database.EAppDatabase;
import com.valvorix.engage.quickmobil.roomdatabase.entity.BillerData;
import com.valvorix.engage.quickmobil.roomdatabase.entity.BillerFields;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class AddBillerPresenter implements BillerContracts.AddBillerActions {

    /**
     * Receives the results: billers loaded, KV pairs and account lists.
     */
    BillerContracts.AddBillerView view;
    /**
     * Supplies the EApp token, the UI thread for callbacks and the context for the database.
     */
    BaseActivity activity;
    EAppDatabase database;

    public AddBillerPresenter(BillerContracts.AddBillerView view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
        // The database instance is fetched once, in the constructor, and reused by every lookup
        // and by the biller sync.
        database = EAppDatabase.getInstance(activity);
    }

    @Override
    public void loadBillers() {
        String sessionId = ((EApp)activity.getApplication()).getToken();
        // The stored last-modification time becomes the BIL_DT value in the request body.
        long timeInMilisec  = database.billerDao().getLastModTime();
        Log.v("TAG","EAddBillerPresenter timeInMilisec: " + timeInMilisec);
        // M_CD appears in both the URL query and the form body.
        String strUrl = "https://app-server.example:443/mbank/framework/rp.htm;jsessionid=" + sessionId + "?M_CD=BIL_LST";

        Log.d("TAG", "EAddBillerPresenter strUrl : " + strUrl);
        Log.d("TAG", "timeInMilisec: " + timeInMilisec);


        String param =  "M_CD=BIL_LST&BIL_DT="+timeInMilisec;
        Log.d("TAG", "getData param: " + param);
        Log.d("TAG", "getData strUrl: " + strUrl);


        // Each call gets its own ServerRequest, and onSessionEvent runs before the post.
        final ServerRequest serverRequest = new ServerRequest(activity, "responseHandShake","",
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
                    public void onResponse(Call call, final Response response) throws IOException {
                        Log.d("TAG", "response : " + response);
                        Logger.logError(String.valueOf(response.code()));
                        // readBody may return null. In that case nothing is posted to the UI
                        // thread and the view gets no callback.
                        final String responseData = serverRequest.readBody(response);
                        if (responseData == null) {
                            return;
                        }
                        // Parsing and every view callback run on the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Log.d("TAG","getData responseData : " + responseData);
                                    JSONObject json = new JSONObject(responseData);



                                    Log.d("TAG", "json : " + json);
                                    // A reply that handleResponse rejects is dropped without
                                    // touching the database or the view.
                                    if (serverRequest.handleResponse(json)) {
                                        handleAllBillersResponse(json);
                                    }

                                } catch (JSONException e) {
                                    // Malformed JSON is reported, and the view is still told
                                    // loading ended so it does not keep waiting.
                                    e.printStackTrace();
                                    Logger.logError(getClass().getSimpleName(), e.getMessage());
                                    serverRequest.handleErrorResponse(e.getMessage());
                                    view.onBillersLoaded();
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public List<String> getBillersForType(String billerType) {
        List<String> category_utility = new ArrayList<String>();
        List<String> categories = database.billerDao().getCategories();
        Log.d("TAG","getUniqueCategories categories.size(): " + categories.size());
        Log.d("TAG","getUniqueCategoriescategories: " + categories);
        for(int i=0;i<categories.size();i++){
            if(categories.get(i).equals("Utility")){
                category_utility.add(categories.get(i));
                // remove(Object) deletes the first equal element from the list the DAO returned,
                // so that list itself becomes the non-Utility result.
                categories.remove(categories.get(i));
            }
        }
        if (billerType.equals("Add Biller"))
            return categories;
        else return category_utility;
    }

    @Override
    public List<String> getBillerCategories(String category) {
        List<String> categories = database.billerDao().getSubCategories(category);

        for(int i=0;i<categories.size();i++){

            // The null test comes first so that equals is never called on a null entry.
            if(categories.get(i) == null || categories.get(i).equals("")){
                categories.remove(categories.get(i));
                // the next entry has moved into this index
                i--;
            }
        }
        return  categories;
    }

    @Override
    public List<String> getBillersForTypeAndCode(String category_name, String code_for_category) {

        // The names come straight from the DAO query with no filtering.
        List<String> billerName = database.billerDao().getBillerNamesByTypeAndCode(category_name,code_for_category);
        Log.d("TAG", "getBillerName size== > " +billerName.size());
        Log.d("TAG", "getBillerName == > " +billerName);
        return billerName;
    }

    @Override
    public BillerData getBillerData(String billerId) {

        // The billerId argument is matched against the biller's short name.
        BillerData biller = database.billerDao().getByShortName(billerId);

        Log.d("TAG", "getBiller biller== > " +biller);
        return biller;
    }

    @Override
    public void submitBillPayment(String module_name, int fieldCount, String bilr_id, String biller_name, String autopaycheckbox_status, String selectedAccno, String amount, String bilr_cd,String... values) {

        final String strUrl = "https://app-server.example:443/mbank/framework/rp.htm;jsessionid="
                + ((EApp) activity.getApplication()).getToken() + "?M_CD=ADD_BILR";
        String param ="";
        Log.d("TAG", "addBiller noOfLabels: " + fieldCount);
        Log.d("TAG", "addBiller strUrl before: " + strUrl);
        Log.d("TAG", "addBiller autopay : " + autopaycheckbox_status);
        Log.d("TAG", "addBiller type : " + module_name);
        Log.d("TAG", "addBiller amount : " + amount);
        // Recharge sends the amount and account index but no nickname or autopay flag.
        if (module_name.equals("Recharge")) {
            Log.d("TAG", "addBiller Recharge amount: " + amount);
            param = "M_CD=RCHRG&BILR_ID=" + encodeParam(bilr_id) +"&AMT="+encodeParam(amount)+"&AC_IDX="+encodeParam(selectedAccno);
        } else if (autopaycheckbox_status.equals("Y")&& module_name.equals("Add Biller")){
            Log.d("TAG", "addBiller if MAX_LMT : " +  amount);
                param = "M_CD=ADD_BILR&BILR_NICKNAME=" + encodeParam(biller_name) + "&BILR_ID=" + encodeParam(bilr_id) + "&BILR_AUTO_PAY=" + encodeParam(autopaycheckbox_status) + "&AC_IDX="+encodeParam(selectedAccno) + "&MAX_LMT="+encodeParam(amount);
        }else {
            Log.d("TAG", "addBiller else : " );
            param = "M_CD=ADD_BILR&BILR_NICKNAME=" + encodeParam(biller_name) + "&BILR_ID=" + encodeParam(bilr_id) + "&BILR_AUTO_PAY="+encodeParam(autopaycheckbox_status);
        }

        // fieldCount picks how many of values become FLD_1..FLD_n, so values needs at least that
        // many entries. A count outside 1 to 5 adds no fields. Example: fieldCount 2 with ["123",
        // "a b"] appends "&FLD_1=123&FLD_2=a+b".
        switch (fieldCount) {
            case 1:
                param +=  "&FLD_1=" + encodeParam(values[0]);
                break;
            case 2:
                param +=  "&FLD_1=" + encodeParam(values[0]) + "&FLD_2=" + encodeParam(values[1]);
                break;
            case 3:
                param += "&FLD_1=" + encodeParam(values[0]) + "&FLD_2=" + encodeParam(values[1]) + "&FLD_3=" + encodeParam(values[2]);
                break;
            case 4:
                param +=  "&FLD_1=" + encodeParam(values[0]) + "&FLD_2=" + encodeParam(values[1]) + "&FLD_3=" + encodeParam(values[2]) + "&FLD_4=" + encodeParam(values[3]);
                break;
            case 5:
                param +=  "&FLD_1=" + encodeParam(values[0]) + "&FLD_2=" + encodeParam(values[1]) + "&FLD_3=" + encodeParam(values[2]) + "&FLD_4=" + encodeParam(values[3]) + "&FLD_5=" + encodeParam(values[4]);
                break;
        }

        Log.d("TAG", "addBiller strUrl after: " + strUrl);
        Log.d("TAG", "addBiller param: " + param);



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
                    public void onResponse(Call call, final Response response) throws IOException {
                        Log.d("TAG", "addBiller onResponse: " + response);
                        Logger.logError(String.valueOf(response.code()));
                        final String responseData = serverRequest.readBody(response);
                        if (responseData == null) {
                            return;
                        }
                        Log.d("TAG", "addBiller responseData: " + responseData);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Parsing is split from handling so that a malformed body goes to
                                // handleErrorResponse while handler failures are only printed.
                                JSONObject json = null;
                                try {
                                    json = new JSONObject(responseData);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    serverRequest.handleErrorResponse(e.getMessage());
                                    return;
                                }

                                try {
                                    if (serverRequest.handleResponse(json)) {
                                        handleAddBillerResponse(json);
                                    }
                                } catch (JSONException e) {
                                    // A missing key in the reply lands here, and the view gets no
                                    // callback.
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                });

    }

    /**
     * Applies form URL encoding in UTF-8, for example a space becomes '+' and '&' becomes %26, so
     * values cannot split the key=value pairs. A null input returns null, and string concatenation
     * then inserts the text "null". Java requires every platform to support UTF-8, so the checked
     * exception is rewrapped as unchecked.
     */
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
     * Requires CSRF-TOKEN, STS, S_ID and a DATA object, and any missing key throws to the caller.
     * It saves the new session id, decodes DATA with Gson into the DATA model and passes its KV
     * array to the view.
     */
    private void handleAddBillerResponse(JSONObject json) throws JSONException {

        // throws JSONException when the token is missing
        json.getString("CSRF-TOKEN");
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response responseAddBiller : " + json.toString());
        int sts = json.getInt("STS");
        String sessionId = json.getString("S_ID");

        // The token is replaced before DATA is read, so the new session id is kept even if
        // decoding DATA fails afterwards.
        EApp app = ((EApp) activity.getActivity().getApplication());
        app.setToken(sessionId);

        JSONObject data = json.getJSONObject("DATA");
        Log.d("TAG","responseAddBiller data: " + data );
        Gson gson = new Gson();
        // Gson re-reads DATA from its string form to map it onto the model class.
        DATA kvData = gson.fromJson(data.toString(), DATA.class);
        Log.d("TAG","responseAddBiller data1: " + kvData );

        KV[] kv = kvData.getKV();
        Log.d("TAG","responseAddBiller kv: " + kv );
        view.onKvsReceived(kv);

    }



    @Override
    public void loadAccounts() {

        String sessionId = ((EApp)activity.getApplication()).getToken();
        String strUrl = "https://app-server.example:443/mbank/framework/rp.htm;jsessionid=" + sessionId + "?M_CD=ACLST";
        Log.d("TAG", "getAccList strUrl: " + strUrl);


        final ServerRequest serverRequest = new ServerRequest(activity, "responseHandShake", "",
                "Initializing ...", "ECONNECT_HANDSHAKE");
        serverRequest.onSessionEvent("");
        serverRequest.postWithToken(strUrl, serverRequest.getRequestParams("M_CD=ACLST"),
                new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("TAG", "getAccList onFailure: " + e);
                        Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                        serverRequest.handleErrorResponse(e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        Log.d("TAG", "getAccList response: " + response);
                        Logger.logError(String.valueOf(response.code()));
                        final String responseData = serverRequest.readBody(response);
                        if (responseData == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                JSONObject json = null;
                                try {
                                    Log.d("TAG", "getAccList responseData: " + responseData);
                                    json = new JSONObject(responseData);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    if (serverRequest.handleResponse(json)) {
                                        handleAccountListResponse(json);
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
     * Needs STS, S_ID and DATA.AC_LST. A missing key throws JSONException, which the caller only
     * prints.
     */
    private void handleAccountListResponse(JSONObject json) throws JSONException {

        Logger.logDebug(getClass().getName(), getClass().getName() + "Response responseAccList : " + json.toString());
        int sts = json.getInt("STS");
        String sessionId = json.getString("S_ID");

        EApp app = ((EApp) activity.getActivity().getApplication());
        app.setToken(sessionId);

        JSONObject data = json.getJSONObject("DATA");

        JSONArray  acList = data.getJSONArray("AC_LST");

        view.onAccountsReceived(acList);



    }
    /**
     * Each DATA entry gets a BillerFields built from up to five label/value/error slots, attached
     * to the ManageBiller record at the same index, and its BILR_ID is collected. The DAO then
     * deletes those ids and inserts every parsed biller, and the view is notified whether or not
     * that succeeds.
     */
    private void handleAllBillersResponse(JSONObject json) {
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response responseAllBillerData : " + json.toString());
        try {
            int sts = json.getInt("STS");
            String sessionId = json.getString("S_ID");

            EApp app = ((EApp) activity.getActivity().getApplication());
            app.setToken(sessionId);
            // getJSONArray throws when DATA is absent or not an array. An empty array skips the
            // database step but still reaches onBillersLoaded.
            JSONArray data = json.getJSONArray("DATA");
            Log.d("TAG","responseAllBillerData data : " + data );
            List<String> billerIds = new ArrayList<>();
            if (data != null && data.length() != 0) {
                Gson gson = new Gson();

                long maxTime = 0;
                // Gson maps the whole reply, so getData() holds the same DATA entries in the same
                // order the loop walks by index.
                ManageBiller manageBiller = gson.fromJson(json.toString(), ManageBiller.class);

                for (int i = 0; i < data.length(); i++) {
                    BillerFields fields = new BillerFields();
                    JSONObject fieldsdata = data.getJSONObject(i);
                    // A slot whose label is "NA" stays unset. Otherwise its VAL and ERR_MSG keys
                    // must exist. Example: LBL_1 "Account" with LBL_2 through LBL_5 all "NA" fills
                    // only slot 1. Every LBL_n key has to be present, because getString throws on
                    // a missing key.
                    if (fieldsdata.getString("LBL_1") != "NA" && !fieldsdata.getString("LBL_1").equals("NA")) {
                        fields.setLBL_1(fieldsdata.getString("LBL_1"));
                        fields.setVAL_1(fieldsdata.getString("VAL_1"));
                        fields.setERR_MSG_1(fieldsdata.getString("ERR_MSG_1"));
                    }
                    if (fieldsdata.getString("LBL_2") != "NA" && !fieldsdata.getString("LBL_2").equals("NA")) {
                        fields.setLBL_2(fieldsdata.getString("LBL_2"));
                        fields.setVAL_2(fieldsdata.getString("VAL_2"));
                        fields.setERR_MSG_2(fieldsdata.getString("ERR_MSG_2"));
                    }
                    if (fieldsdata.getString("LBL_3") != "NA" && !fieldsdata.getString("LBL_3").equals("NA")) {
                        fields.setLBL_3(fieldsdata.getString("LBL_3"));
                        fields.setVAL_3(fieldsdata.getString("VAL_3"));
                        fields.setERR_MSG_3(fieldsdata.getString("ERR_MSG_3"));
                    }
                    if (fieldsdata.getString("LBL_4") != "NA" && !fieldsdata.getString("LBL_4").equals("NA")) {
                        fields.setLBL_4(fieldsdata.getString("LBL_4"));
                        fields.setVAL_4(fieldsdata.getString("VAL_4"));
                        fields.setERR_MSG_4(fieldsdata.getString("ERR_MSG_4"));
                    }
                    if (fieldsdata.getString("LBL_5") != "NA" && !fieldsdata.getString("LBL_5").equals("NA")) {
                        fields.setLBL_5(fieldsdata.getString("LBL_5"));
                        fields.setVAL_5(fieldsdata.getString("VAL_5"));
                        fields.setERR_MSG_5(fieldsdata.getString("ERR_MSG_5"));
                    }
                    manageBiller.getData()[i].setBillerField(fields);
                    long max = fieldsdata.getLong("R_MOD_TM");
                    if (max > maxTime) {
                        maxTime = max;
                    }
                    // Each entry must carry BILR_ID, or the whole sync falls into the catch with
                    // nothing stored.
                    billerIds.add(fieldsdata.getString("BILR_ID"));

                }
                Log.d("TAG", "responseAllBillerData ids.size(): " + billerIds.size());
                Log.d("TAG", "responseAllBillerData ids.toString(): " + billerIds.toString());
                // Deleting before inserting makes each biller the server resends replace its
                // stored row.
                database.billerDao().deleteByIds(billerIds);
                database.billerDao().insertAll(manageBiller.getData());

            }
            view.onBillersLoaded();
        } catch (JSONException e) {
            e.printStackTrace();
            view.onBillersLoaded();
        }
    }
}
