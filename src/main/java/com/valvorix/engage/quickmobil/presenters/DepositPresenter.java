/*
 * Fetches the lookup data and account list a recurring-deposit screen needs, then submits the
 * deposit request, all through the same session-token request flow. Each public loader builds a
 * form body, posts it with ServerRequest, reads the reply on the OkHttp callback thread, and hands
 * parsing to a private handler on the main thread. Every handler first stores the reply's S_ID as
 * the new token, and the next request puts that token in its URL. Common codes and branches are
 * cached in the Room tables and requested with the table's last-modified time. The nominee flag
 * from proceed is kept in a field until its reply arrives.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.DATA;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.models.RDReqParams;
import com.valvorix.engage.quickmobil.roomdatabase.database.EAppDatabase;
import com.valvorix.engage.quickmobil.roomdatabase.entity.BankBranch;
import com.valvorix.engage.quickmobil.roomdatabase.entity.CommonCode;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositPresenter implements RecurringDepositContract.RdPresenterContract {

    /**
     * Tag for most log lines here. Some log calls use the literal "TAG" instead.
     */
    private final String logTag = DepositPresenter.class.getSimpleName();
    /**
     * Receives every result. All of its calls are made on the main thread, from within
     * runOnUiThread.
     */
    RecurringDepositContract.RdResultView view;
    /**
     * Supplies the application object that holds the session token, and the main-thread executor
     * for reply handling.
     */
    BaseActivity activity;
    /**
     * Taken from EAppDatabase.getInstance when the presenter is built, and used by the common-code
     * and branch loaders for both the LM_DT timestamp and the cache writes.
     */
    EAppDatabase database;

    /**
     * Only stores references and opens the database. No request is sent until a load method or
     * proceed is called.
     */
    public DepositPresenter(RecurringDepositContract.RdResultView view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
        database = EAppDatabase.getInstance(activity);
    }

    /**
     * Requests the CMN_TD_RD common codes changed since the newest row in the local table. The
     * reply is passed to handleCocdResponse only when serverRequest.handleResponse accepts it.
     */
    @Override
    public void loadCommonCodes() {

        // The token is read at call time, so it is the S_ID stored by the most recent handled
        // reply.
        final String sessionId = ((EApp) activity.getApplication()).getToken();
        // The cached table's last-modified time goes out as LM_DT. For example, a value of 12345
        // gives the body "M_CD=CMN_TD_RD&LM_DT=12345".
        long timeMillis = database.commonCodeDao().getLastModTime();
        Log.v("TAG", "getCOCDData timeInMilisec: " + timeMillis);
        // The session token travels in the URL path as jsessionid. The module code is sent both in
        // the query and in the form body.
        String strUrl = "https://mobile.lender.example:443/mbank/framework/rp.htm;jsessionid=" + sessionId + "?M_CD=CMN_TD_RD";
        Log.d(logTag, "timeInMilisec: " + timeMillis);
        String param = "M_CD=CMN_TD_RD&LM_DT=" + timeMillis;
        Log.d(logTag, "getCOCDData param: " + param);

        // Each request gets its own ServerRequest, and the error and response paths below use that
        // same instance. Every loader here follows the same order: construct it, call
        // onSessionEvent(""), then postWithToken.
        final ServerRequest serverRequest = new ServerRequest(activity, "responseHandShake",
                "", "Initializing ...", "ECONNECT_HANDSHAKE");
        serverRequest.onSessionEvent("");
        serverRequest.postWithToken(strUrl, serverRequest.getRequestParams(param), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures never reach the handler, so the view gets no
                // onCommonCodesLoaded call on this path. Only handleErrorResponse is invoked.
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                serverRequest.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {

                Log.d(logTag, "response : " + response);
                Logger.logDebug(String.valueOf(response.code()));
                // The body is read here, off the main thread. Parsing it and the database writes
                // in the handler run on the main thread from here on.
                final String responseData;
                try {
                    responseData = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.logError(getClass().getSimpleName(), e.getMessage());
                    // Returning here means no runOnUiThread task is posted, so neither the view
                    // nor serverRequest hears of the read failure.
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d(logTag, "getCOCDData responseData : " + responseData);
                            JSONObject json = new JSONObject(responseData);
                            Log.d(logTag, "json : " + json);
                            // handleResponse decides whether the reply is passed on. A JSON parse
                            // error is logged only, and the view is not told.
                            if (serverRequest.handleResponse(json)) {
                                handleCocdResponse(json);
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
     * Stores the common codes from the reply, then always reports them loaded to the view. A parse
     * error also reports them loaded, so the screen moves on either way.
     */
    private void handleCocdResponse(JSONObject json) {

        Logger.logDebug(getClass().getName(), getClass().getName() + "Response responseCOCDData : " + json.toString());


        try {
            // The value is discarded. The call still throws JSONException when STS is missing or
            // not numeric, and that sends control to the catch below.
            json.getInt("STS");
            String sessionId = json.getString("S_ID");
            ((EApp) activity.getActivity().getApplication()).setToken(sessionId);

            // getJSONObject throws when DATA is absent. That case falls into the catch, which
            // still reports the codes loaded without touching the table.
            JSONObject data = json.getJSONObject("DATA");
            Log.d(logTag, "responseCOCDData data...: " + data);
            // An empty DATA object leaves the table unchanged, and the codes are still reported loaded.
            if (data != null && data.length() != 0) {

                // A missing or non-array LST_CMN_COCD also throws here, before any delete. The
                // table is therefore left as it was.
                JSONArray cocdDataListArray = data.getJSONArray("LST_CMN_COCD");
                Log.d(logTag, "responseCOCDData cocdDataListArray...: " + cocdDataListArray);

                Gson gson = new Gson();

                Type listType = new TypeToken<List<CommonCode>>() {}.getType();

                // The TypeToken keeps the generic element type, so Gson builds a List of
                // CommonCode objects rather than untyped maps.
                List<CommonCode> commonCodes = gson.fromJson(cocdDataListArray.toString(), listType);

                // Sorts by description using String.compareTo, which is case-sensitive and
                // lexicographic. For example, "Zeta" sorts before "alpha". The list is sorted
                // before insertAll, so rows are inserted in that order.
                Collections.sort(commonCodes, new Comparator<CommonCode>() {
                    @Override
                    public int compare(CommonCode o1, CommonCode o2) {
                        return compareByDesc(o1, o2);
                    }

                    public int compareByDesc(CommonCode o1, CommonCode o2) {
                        return o1.getDesc().compareTo(o2.getDesc());
                    }
                });
                Log.d(logTag, "responseCOCDData commonCodes...: " + commonCodes.size());

                // Collects the type of every received code. Duplicates are kept: a reply with
                // types A, A, B gives the list [A, A, B].
                List<String> commonCodeTypes = new ArrayList<>();
                for (CommonCode commonCode : commonCodes) {
                    commonCodeTypes.add(commonCode.getType());
                }
                // Deleting by type before inserting replaces every cached code of a type present
                // in the reply. Codes of other types stay. With [A, A, B], all stored A and B rows
                // are removed and the three new rows are inserted.
                database.commonCodeDao().deleteByTypes(commonCodeTypes);
                database.commonCodeDao().insertAll(commonCodes);
            }
            view.onCommonCodesLoaded();

        } catch (JSONException e) {
            e.printStackTrace();
            // Reporting loaded here too means a bad reply does not stop the screen from moving on.
            // The view then reads whatever the table already held.
            view.onCommonCodesLoaded();
        }
    }

    /**
     * Fetches the ACLST account list. There is no local cache and no LM_DT, so the body is only
     * the module code.
     */
    @Override
    public void loadAccounts() {
        String strUrl = "https://mobile.lender.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) activity.getApplication()).getToken() + "?M_CD=ACLST";
        String param = "M_CD=ACLST";
        Log.d("TAG", "getAccList param: " + param);
        final ServerRequest serverRequest = new ServerRequest(activity, "responseHandShake",
                "", "Initializing ...", "ECONNECT_HANDSHAKE");
        serverRequest.onSessionEvent("");
        // The same request sequence as loadCommonCodes. Here, though, a reply that fails to parse
        // is reported as an error instead of only being logged.
        serverRequest.postWithToken(strUrl, serverRequest.getRequestParams(param), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("TAG", "getAccList onFailure: " + e);
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                serverRequest.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {

                Log.d("TAG", "getAccList response: " + response);
                Logger.logDebug(String.valueOf(response.code()));
                // If reading the body fails, the error is reported and no parse is attempted.
                final String responseData = serverRequest.readBody(response);
                // A null body from readBody ends the callback without posting to the main thread.
                if (responseData == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = null;
                        try {
                            Log.d("TAG", "getAccList responseData: " + responseData);
                            // Parsing is kept apart from handling, so a malformed body is reported
                            // through handleErrorResponse and the handler is never reached.
                            json = new JSONObject(responseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            serverRequest.handleErrorResponse(e.getMessage());
                            return;
                        }
                        try {
                            // A JSONException thrown by handleAccountListResponse, such as a
                            // missing AC_LST, is reported through the same error path as a parse
                            // failure.
                            if (serverRequest.handleResponse(json)) {
                                handleAccountListResponse(json);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            serverRequest.handleErrorResponse(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Throws JSONException when STS, S_ID, DATA or AC_LST is missing. The caller catches it and
     * reports it as an error response.
     */
    private void handleAccountListResponse(JSONObject json) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response responseAccList : " + json.toString());
        // Read only for its exception. A reply without a numeric STS aborts before the token is
        // replaced.
        json.getInt("STS");
        // S_ID is stored before DATA is read. A reply that later fails on AC_LST has still
        // refreshed the session token.
        String sessionId = json.getString("S_ID");
        ((EApp) activity.getActivity().getApplication()).setToken(sessionId);
        JSONObject jsonObject = json.getJSONObject("DATA");
        JSONArray jsonArray = jsonObject.getJSONArray("AC_LST");
        // The raw JSONArray is passed as received. It is neither converted to model objects nor
        // cached.
        view.onArrayLoaded(jsonArray);
    }

    /**
     * Loads the branch list (CMN_BRCH).
     */
    @Override
    public void loadBranches() {
        // The token and the branch table's last-modified time are read at call time, as in
        // loadCommonCodes.
        String sessionId = ((EApp) activity.getApplication()).getToken();
        long timeMillis = database.bankBranchDao().getLastModTime();
        Log.v("TAG", "getBankBranchList timeInMilisec: " + timeMillis);
        String strUrl = "https://mobile.lender.example:443/mbank/framework/rp.htm;jsessionid=" + sessionId + "?M_CD=CMN_BRCH";
        // For example, a stored time of 12345 gives "M_CD=CMN_BRCH&LM_DT=12345".
        String param = "M_CD=CMN_BRCH&LM_DT=" + timeMillis;
        Log.d("TAG", "getBankBranchList param: " + param);
        final ServerRequest serverRequest = new ServerRequest(activity, "responseHandShake",
                "", "Initializing ...", "ECONNECT_HANDSHAKE");
        serverRequest.onSessionEvent("");
        serverRequest.postWithToken(strUrl, serverRequest.getRequestParams(param), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("TAG", "getBankBranchList onFailure: " + e);
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                serverRequest.handleErrorResponse(e.getMessage());

            }

            @Override
            public void onResponse(Call call, final Response response) {

                Log.d("TAG", "getBankBranchList response: " + response);
                Logger.logDebug(String.valueOf(response.code()));
                // The same body read as loadAccounts. A null result posts nothing.
                final String responseData = serverRequest.readBody(response);
                if (responseData == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = null;
                        try {
                            Log.d("TAG", "getBankBranchList responseData: " + responseData);
                            // A parse failure here is only logged. Execution then continues to the
                            // next block with json still null.
                            json = new JSONObject(responseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Handler exceptions are logged only. handleBankBranchResponse catches
                            // its own JSONExceptions, so this catch covers only what
                            // handleResponse throws.
                            if (serverRequest.handleResponse(json)) {
                                handleBankBranchResponse(json);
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
     * Stores the branch list from the reply, then calls view.onBranchesLoaded(). That call happens both
     * after a normal pass and after a parse error.
     */
    private void handleBankBranchResponse(JSONObject json) {
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response responseBankBranchList : " + json.toString());
        try {
            // Throws when STS is missing. That is caught below, and the view is still told the
            // branches loaded.
            json.getInt("STS");
            String sessionId = json.getString("S_ID");
            ((EApp) activity.getActivity().getApplication()).setToken(sessionId);


            // A missing DATA object or LST_BRCH array throws before any delete, so the cached
            // branches are kept as they were.
            JSONObject data = json.getJSONObject("DATA");
            Log.d(logTag, "responseBankBranchList data...: " + data);
            JSONArray branchListArray = data.getJSONArray("LST_BRCH");
            Log.d(logTag, "responseBankBranchList branchListArray...: " + branchListArray);
            Log.d(logTag, "responseBankBranchList branchListArray.length()...: " + branchListArray.length());

            // An empty LST_BRCH array skips the cache update entirely. The view is still notified
            // below.
            if (branchListArray != null && branchListArray.length() != 0) {

                Gson gson = new Gson();

                Type listType = new TypeToken<List<BankBranch>>() {}.getType();

                // Gson maps each array element onto a BankBranch through the generic list type
                // captured by the TypeToken.
                List<BankBranch> branches = gson.fromJson(branchListArray.toString(), listType);

                // Sorted by branch location with case-sensitive String order, so the rows are
                // inserted in that order.
                Collections.sort(branches, new Comparator<BankBranch>() {
                    @Override
                    public int compare(BankBranch o1, BankBranch o2) {
                        return compareByLocation(o1, o2);
                    }

                    public int compareByLocation(BankBranch o1, BankBranch o2) {
                        return o1.getBranchLocation().compareTo(o2.getBranchLocation());
                    }
                });
                Log.d(logTag, "responseBankBranchList bankbranches...: " + branches.size());

                // Gathers the id of each received branch so the delete below targets only those
                // rows.
                List<String> rdBranchIds = new ArrayList<>();
                for (BankBranch branch : branches) {
                    rdBranchIds.add(branch.getBranchId());
                }
                // Replaces branches by id. A branch whose id is absent from the reply stays in the
                // table.
                database.bankBranchDao().deleteByBranchIds(rdBranchIds);
                database.bankBranchDao().insertAll(branches);
            }
            // Reached after a normal pass, whether or not the array was empty.
            view.onBranchesLoaded();


        } catch (JSONException e) {
            e.printStackTrace();
            view.onBranchesLoaded();
        }
    }

    /**
     * Written by proceed and read by handleRdStep1Response once the reply arrives. It holds the
     * IS_NM value from the latest proceed call, after null is turned into "", so it is never null
     * by the time the handler reads it.
     */
    String nomineeFlag;

    /**
     * Submits the RD_AC request built from rdReqParams. The reply reaches handleRdStep1Response
     * only when handleResponse accepts it.
     */
    @Override
    public void proceed(RDReqParams rdReqParams) {
        Log.d(logTag, "Recurring Deposit proceed step 1 rdReqParams: " + rdReqParams.toString());
        String sessionId = ((EApp) activity.getApplication()).getToken();
        String strUrl = "https://mobile.lender.example:443/mbank/framework/rp.htm;jsessionid=" + sessionId + "?M_CD=RD_AC";

        // Each null field is replaced with "" on the caller's own object, so after this call the
        // caller's rdReqParams holds "" wherever it held null. Every getter later passed to
        // encodeParam therefore returns a string.
        rdReqParams.setDUR(rdReqParams.getDUR() == null ? "" : rdReqParams.getDUR());
        rdReqParams.setDBT_AC_IDX(rdReqParams.getDBT_AC_IDX() == null ? "" : rdReqParams.getDBT_AC_IDX());
        rdReqParams.setAMT(rdReqParams.getAMT() == null ? "" : rdReqParams.getAMT());
        rdReqParams.setRD_BRCH_ID(rdReqParams.getRD_BRCH_ID() == null ? "" : rdReqParams.getRD_BRCH_ID());
        rdReqParams.setRMKS(rdReqParams.getRMKS() == null ? "" : rdReqParams.getRMKS());

        // IS_NM is normalised like the rest. Its value is also kept in nomineeFlag, which picks
        // the reply branch.
        rdReqParams.setIS_NM(rdReqParams.getIS_NM() == null ? "" : rdReqParams.getIS_NM());

        rdReqParams.setNM_NAME(rdReqParams.getNM_NAME() == null ? "" : rdReqParams.getNM_NAME());
        rdReqParams.setNM_RLT_CD(rdReqParams.getNM_RLT_CD() == null ? "" : rdReqParams.getNM_RLT_CD());

        rdReqParams.setNM_ADR(rdReqParams.getNM_ADR() == null ? "" : rdReqParams.getNM_ADR());
        rdReqParams.setNM_CTY_CD(rdReqParams.getNM_CTY_CD() == null ? "" : rdReqParams.getNM_CTY_CD());
        rdReqParams.setNM_ST_CD(rdReqParams.getNM_ST_CD() == null ? "" : rdReqParams.getNM_ST_CD());
        rdReqParams.setNM_ZIP(rdReqParams.getNM_ZIP() == null ? "" : rdReqParams.getNM_ZIP());
        rdReqParams.setNM_CTRY_CD(rdReqParams.getNM_CTRY_CD() == null ? "" : rdReqParams.getNM_CTRY_CD());
        rdReqParams.setNM_DOB(rdReqParams.getNM_DOB() == null ? "" : rdReqParams.getNM_DOB());

        rdReqParams.setIS_NM_MNR(rdReqParams.getIS_NM_MNR() == null ? "" : rdReqParams.getIS_NM_MNR());
        rdReqParams.setGD_NAME(rdReqParams.getGD_NAME() == null ? "" : rdReqParams.getGD_NAME());
        rdReqParams.setGD_TYP_CD(rdReqParams.getGD_TYP_CD() == null ? "" : rdReqParams.getGD_TYP_CD());

        rdReqParams.setGD_ADR(rdReqParams.getGD_ADR() == null ? "" : rdReqParams.getGD_ADR());
        rdReqParams.setGD_CTY_CD(rdReqParams.getGD_CTY_CD() == null ? "" : rdReqParams.getGD_CTY_CD());
        rdReqParams.setGD_ST_CD(rdReqParams.getGD_ST_CD() == null ? "" : rdReqParams.getGD_ST_CD());
        rdReqParams.setGD_ZIP(rdReqParams.getGD_ZIP() == null ? "" : rdReqParams.getGD_ZIP());
        rdReqParams.setGD_CTRY_CD(rdReqParams.getGD_CTRY_CD() == null ? "" : rdReqParams.getGD_CTRY_CD());
        // STEP goes out like the other fields. An unset STEP is sent as an empty value.
        rdReqParams.setSTEP(rdReqParams.getSTEP() == null ? "" : rdReqParams.getSTEP());

        Log.d(logTag, "*********isNomineeDetails********* " + rdReqParams.getIS_NM());
        // Set before the request is posted. If proceed runs again before the first reply arrives,
        // that reply is handled with the newer flag.
        nomineeFlag = rdReqParams.getIS_NM();

        // Values are URL-encoded. The field order and names are fixed by this string.
        String param = "M_CD=RD_AC&" +
                "DUR=" + CommonUtils.encodeParam(rdReqParams.getDUR()) + "&" +
                "DBT_AC_IDX=" + CommonUtils.encodeParam(rdReqParams.getDBT_AC_IDX()) + "&" +
                "AMT=" + CommonUtils.encodeParam(rdReqParams.getAMT()) + "&" +
                "RD_BRCH_ID=" + CommonUtils.encodeParam(rdReqParams.getRD_BRCH_ID()) + "&" +
                "RMKS=" + CommonUtils.encodeParam(rdReqParams.getRMKS()) + "&" +
                "IS_NM=" + CommonUtils.encodeParam(rdReqParams.getIS_NM()) + "&" +
                "NM_NAME=" + CommonUtils.encodeParam(rdReqParams.getNM_NAME()) + "&" +
                "NM_RLT_CD=" + CommonUtils.encodeParam(rdReqParams.getNM_RLT_CD()) + "&" +
                "NM_ADR=" + CommonUtils.encodeParam(rdReqParams.getNM_ADR()) + "&" +
                "NM_CTY_CD=" + CommonUtils.encodeParam(rdReqParams.getNM_CTY_CD()) + "&" +
                "NM_ST_CD=" + CommonUtils.encodeParam(rdReqParams.getNM_ST_CD()) + "&" +
                "NM_ZIP=" + CommonUtils.encodeParam(rdReqParams.getNM_ZIP()) + "&" +
                "NM_CTRY_CD=" + CommonUtils.encodeParam(rdReqParams.getNM_CTRY_CD()) + "&" +
                "NM_DOB=" + CommonUtils.encodeParam(rdReqParams.getNM_DOB()) + "&" +
                "IS_NM_MNR=" + CommonUtils.encodeParam(rdReqParams.getIS_NM_MNR()) + "&" +
                "GD_NAME=" + CommonUtils.encodeParam(rdReqParams.getGD_NAME()) + "&" +
                "GD_TYP_CD=" + CommonUtils.encodeParam(rdReqParams.getGD_TYP_CD()) + "&" +
                "GD_ADR=" + CommonUtils.encodeParam(rdReqParams.getGD_ADR()) + "&" +
                "GD_CTY_CD=" + CommonUtils.encodeParam(rdReqParams.getGD_CTY_CD()) + "&" +
                "GD_ST_CD=" + CommonUtils.encodeParam(rdReqParams.getGD_ST_CD()) + "&" +
                "GD_ZIP=" + CommonUtils.encodeParam(rdReqParams.getGD_ZIP()) + "&" +
                "GD_CTRY_CD=" + CommonUtils.encodeParam(rdReqParams.getGD_CTRY_CD()) + "&" +
                "STEP=" + CommonUtils.encodeParam(rdReqParams.getSTEP());

        Log.d("TAG", "Recurring Deposit proceed step 1 param: " + param);
        // The same request sequence as the loaders. The body is the full param string built above.
        final ServerRequest serverRequest = new ServerRequest(activity, "responseHandShake",
                "", "Initializing ...", "ECONNECT_HANDSHAKE");
        serverRequest.onSessionEvent("");
        // Transport failures go to handleErrorResponse only. The view gets neither onKvArrayLoaded
        // nor onDepositAccepted.
        serverRequest.postWithToken(strUrl, serverRequest.getRequestParams(param), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("TAG", "getAccList onFailure: " + e);
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                serverRequest.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {

                Log.d("TAG", "proceed response: " + response);
                Logger.logDebug(String.valueOf(response.code()));
                // A null body ends the callback, as in the other loaders.
                final String responseData = serverRequest.readBody(response);
                if (responseData == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = null;
                        try {
                            Log.d("TAG", "proceed responseData: " + responseData);
                            json = new JSONObject(responseData);
                        } catch (JSONException e) {
                            // A malformed body is only logged. json stays null when execution
                            // reaches the block below.
                            e.printStackTrace();
                        }
                        try {
                            // JSONExceptions from handleRdStep1Response, such as a missing DATA
                            // object in the "N" case, are logged and the view gets no call.
                            if (serverRequest.handleResponse(json)) {
                                handleRdStep1Response(json);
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
     * Handles the first-step deposit reply. It stores S_ID, checks STS, and then uses nomineeFlag
     * to choose what the view receives.
     */
    private void handleRdStep1Response(JSONObject json) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response responseRDServiceWithStep_1 : " + json.toString());
        // Unlike the other handlers, STS is kept and compared. A missing STS still throws before
        // the token is updated.
        int responseStatus = json.getInt("STS");
        String sessionId = json.getString("S_ID");
        ((EApp) activity.getActivity().getApplication()).setToken(sessionId);

        // Any status other than 200 ends the method after the token update, without a view call.
        if (responseStatus == 200) {
            Log.d(logTag, "responseRDServiceWithStep_1 responseStatus if: " + responseStatus);
            Log.d("TAG", "responseRDServiceWithStep_1 isNomineeDetails: " + nomineeFlag);

            // "N" passes the KV pairs from DATA to the view, and "Y" reports the deposit accepted. Any other value,
            // including "", does nothing.
            if (nomineeFlag.equals("N")) {
                // DATA is read only on the "N" path. The "Y" path succeeds even when the reply has
                // no DATA.
                JSONObject data = json.getJSONObject("DATA");
                Log.d("TAG", "responseRDServiceWithStep_1 data: " + data);

                Gson gson = new Gson();
                // DATA is re-serialised to a string so Gson can map it onto the DATA model, whose
                // getKV array carries the key-value pairs.
                DATA kvData = gson.fromJson(data.toString(), DATA.class);
                Log.d("TAG", "responseRDServiceWithStep_1 data1: " + kvData);

                // getKV returns whatever Gson set. If DATA had no matching field, that is null,
                // and it is passed to the view as is.
                KV[] kv = kvData.getKV();
                Log.d("TAG", "responseRDServiceWithStep_1 kv: " + kv);

                // The view receives the array in the order the server sent it. No sorting or
                // caching happens on this path.
                view.onKvArrayLoaded(kv);
            } else if (nomineeFlag.equals("Y")) {
                // Reached only for status 200 with the flag "Y". No field of the reply's DATA is
                // read.
                view.onDepositAccepted();
            }

        }
    }
}
