/*
 * Fetches reference data for a term deposit screen, submits the deposit request and passes each
 * result to a view. Each load method reads the session token from the application object and puts
 * it in the URL. It then posts a parameter string through a new ServerRequest and, in the OkHttp
 * callback, reads the body on the worker thread before moving to the UI thread to parse it. A
 * reply that ServerRequest.handleResponse accepts goes to the matching handle method. Each handle
 * method first replaces the stored token with the reply's S_ID, then either rewrites Room tables
 * (common codes, branches) or hands a JSON array to the view. Common codes and branches send the
 * value of their DAO's getLastModTime as LM_DT; accounts, deposit types and the deposit submission
 * send none.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.TDReqParams;
import com.valvorix.engage.quickmobil.roomdatabase.database.EAppDatabase;
import com.valvorix.engage.quickmobil.roomdatabase.entity.BankBranch;
import com.valvorix.engage.quickmobil.roomdatabase.entity.CommonCode;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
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

/**
 * Implements the contract's AccountPresenter. Apart from the session token in the application
 * object, no state is carried from one call to the next. Each load can be called on its own, and
 * its results reach the view through a single callback method per load.
 */
public class DataFetchPresenter implements TermDepositContract.AccountPresenter {

    /**
     * Receives every result. All view calls made from the callbacks are posted through
     * activity.runOnUiThread.
     */
    TermDepositContract.AccountView view;
    BaseActivity activity;
    /**
     * Looked up once in the constructor, so every handler below writes through the same database
     * object.
     */
    EAppDatabase database;

    private final String tag = DataFetchPresenter.class.getSimpleName();

    public DataFetchPresenter(TermDepositContract.AccountView view, BaseActivity activity) {

        this.view = view;
        this.activity = activity;
        database = EAppDatabase.getInstance(activity);
    }

    @Override
    public void loadCommonCodes() {
        // Read when the request is built, so this request carries the token current at call time
        // even if another reply replaces it before this one returns.
        final String sessionId = ((EApp) activity.getApplication()).getToken();

        // Whatever the DAO returns is sent unchanged as LM_DT.
        long timeInMilisec = database.commonCodeDao().getLastModTime();
        Log.v("TAG", "getCOCDData timeInMilisec: " + timeInMilisec);

        // The token goes into the path as a jsessionid segment and M_CD goes into the query, while
        // the same M_CD is also repeated in the posted params.
        final String strUrl = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid=" + sessionId + "?M_CD=CMN_TD_RD";
        Log.d(this.tag, "timeInMilisec: " + timeInMilisec);
        // For example, if getLastModTime returns 42, params becomes "M_CD=CMN_TD_RD&LM_DT=42".
        final String  params = "M_CD=CMN_TD_RD&LM_DT=" + timeInMilisec;
        Log.d(this.tag, "getCOCDData param: " + params);

        // A fresh ServerRequest per call; the callbacks capture this same object for error
        // handling, body reading, response checking and hiding the loader.
        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "" +
                "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        // OkHttp calls exactly one of onFailure or onResponse for this call.
        request.postWithToken(strUrl, request.getRequestParams(params), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                // Only the exception message is passed on; this path does not call
                // view.onCommonCodesLoaded.
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Log.d(tag, "response : " + response);
                Logger.logDebug(String.valueOf(response.code()));

                // OkHttp delivers this callback on a worker thread. The body is read here, and
                // handling moves to the UI thread because the handler touches the view.
                final String responseData = request.readBody(response);
                if (responseData == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // One try covers parsing and handling. A body that cannot be parsed is
                        // logged, and onCommonCodesLoaded is then called.
                        try {
                            Log.d(tag, "getCOCDData responseData : " + responseData);
                            JSONObject json = new JSONObject(responseData);
                            Log.d(tag, "json : " + json);
                            // handleCocdResponse runs only when handleResponse returns true; on
                            // false nothing here calls the view.
                            if(request.handleResponse(json)) {
                                handleCocdResponse(json);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Logger.logError(getClass().getSimpleName(), e.getMessage());
                            // Only this path hides the loader here before telling the view, since
                            // handleCocdResponse is never reached.
                            request.hideLoader();
                            view.onCommonCodesLoaded();
                        }
                    }
                });
            }
        });
    }

    /**
     * Replaces the locally stored common codes with those in DATA.LST_CMN_COCD. The normal path
     * and the JSONException path both end in onCommonCodesLoaded.
     */
    private void handleCocdResponse(JSONObject responseCOCDData) {

        // Any JSONException thrown below is caught inside this method, so the caller's catch only
        // sees parse failures.
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response responseCOCDData : " + responseCOCDData.toString());
        try {

            /**
             * gets status code from server
             */
            final int responseStatus = responseCOCDData.getInt("STS");

            /**
             * gets session id from server
             */
            String sessionId = responseCOCDData.getString("S_ID");
            ((EApp) activity.getActivity().getApplication()).setToken(sessionId);

            // Runs after the token is replaced, so a reply with S_ID but no DATA still updates the
            // session before reaching the catch.
            JSONObject data = responseCOCDData.getJSONObject("DATA");
            Log.d(tag, "responseCOCDData data...: " + data);
            // An empty DATA object leaves the stored codes untouched and still reports the codes
            // loaded.
            if (data != null && data.length() != 0) {
                // A non-empty DATA without LST_CMN_COCD throws here and takes the catch path,
                // which leaves stored codes as they were and still reports loaded.
                JSONArray cocdDataListArray = data.getJSONArray("LST_CMN_COCD");
                Log.d(tag, "responseCOCDData cocdDataListArray...: " + cocdDataListArray);

                Gson gson = new Gson();
                Type type = new TypeToken<List<CommonCode>>() {
                }.getType();
                // An empty array gives an empty list, so deleteByTypes and insertAll both receive
                // empty lists.
                final List<CommonCode> commonCodes = gson.fromJson(cocdDataListArray.toString(), type);

                // Raw Comparator, so each Object is cast to CommonCode. String.compareTo is
                // case-sensitive: descriptions "b", "A", "a" sort as "A", "a", "b". The sort only
                // changes the order passed to insertAll.
                Collections.sort(commonCodes, new Comparator() {

                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareCodes((CommonCode) o1, (CommonCode) o2);
                    }

                    public int compareCodes(CommonCode code1, CommonCode code2) {
                        return code1.getDesc().compareTo(code2.getDesc());
                    }
                });

                Log.d(tag, "responseCOCDData commonCodes...: " + commonCodes.size());

                // One entry per code, duplicates kept: three codes of type X and one of type Y
                // give [X, X, X, Y].
                List<String> types = new ArrayList<String>();
                /**
                 * Filters out types from common codes
                 */
                for (CommonCode commonCode : commonCodes) {
                    types.add(commonCode.getType());
                }

                /**
                 * delete cocds based on unique types
                 */
                database.commonCodeDao().deleteByTypes(types);
                // insert new cocds
                database.commonCodeDao().insertAll(commonCodes);
            }

            // Reached both when DATA was empty and when the codes were rewritten.
            view.onCommonCodesLoaded();
        } catch (JSONException e) {
            e.printStackTrace();
            // Every getter runs before the DAO calls, so an exception here always arrives with the
            // stored codes unchanged.
            view.onCommonCodesLoaded();
        }
    }

    @Override
    public void loadAccounts() {

        // No LM_DT and no local table: the account list is fetched in full on every call and only
        // passed to the view.
        final String strUrl = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) activity.getApplication()).getToken() + "?M_CD=ACLST";
        final String  params = "M_CD=ACLST";
        Log.d("TAG", "getAccList param: " + params);
        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "" +
                "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(strUrl, request.getRequestParams(params), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("TAG", "getAccList onFailure: " + e);
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                // This path makes no view call.
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Log.d("TAG", "getAccList response: " + response);
                Logger.logDebug(String.valueOf(response.code()));

                // A read failure is reported and stops here.
                final String responseData = request.readBody(response);
                if (responseData == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing and handling sit in separate try blocks, so a parse failure
                        // lets the next run, with a null value.
                        JSONObject json = null;
                        try {
                            Log.d("TAG", "getAccList responseData: " + responseData);
                            json = new JSONObject(responseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (request.handleResponse(json)) {
                                handleAccountListResponse(json);
                            }
                        } catch (JSONException e) {
                            // An exception from handleAccountListResponse is only printed;
                            // showAccounts is then not called.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Replaces the token from S_ID, then reads DATA.AC_LST and hands the raw JSONArray to
     * view.showAccounts without looking at its elements. A missing STS, S_ID, DATA or AC_LST
     * throws to the caller before the view call; only a missing STS or S_ID also leaves the token
     * unchanged.
     */
    private void handleAccountListResponse(JSONObject responseAccList) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response responseAccList : " + responseAccList.toString());
        /**
         * gets status code from server
         */
        int responseStatus = responseAccList.getInt("STS");
        /**
         * gets session id from server
         */
        String sessionId = responseAccList.getString("S_ID");
        ((EApp) activity.getActivity().getApplication()).setToken(sessionId);

        JSONObject data = responseAccList.getJSONObject("DATA");
        JSONArray accountListArray = data.getJSONArray("AC_LST");
        // The array is passed as received, so its element layout is a matter between the server
        // and the view.
        view.showAccounts(accountListArray);
    }

    @Override
    public void loadBranches() {

        final String sessionId = ((EApp) activity.getApplication()).getToken();

        // Sent as LM_DT, as with common codes, but read from the branch DAO.
        long timeInMilisec = database.bankBranchDao().getLastModTime();
        Log.v("TAG", "getBankBranchList timeInMilisec: " + timeInMilisec);

        // calling server for fetching bank branch list
        final String mcd = "CMN_BRCH";
        final String strUrl = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid=" + sessionId + "?M_CD=" + mcd;

        // For example, with getLastModTime returning 42, param is "M_CD=CMN_BRCH&LM_DT=42".
        final String param =  "M_CD=" + mcd + "&LM_DT=" + timeInMilisec;
        Log.d("TAG", "getBankBranchList param: " + param);

        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "" +
                "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(strUrl, request.getRequestParams(param), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("TAG", "getBankBranchList onFailure: " + e);
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                // As with the other loads, onBranchesLoaded is not called on a transport failure.
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Log.d("TAG", "getBankBranchList response: " + response);
                Logger.logDebug(String.valueOf(response.code()));

                final String responseData = request.readBody(response);
                if (responseData == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = null;
                        try {
                            Log.d("TAG", "getBankBranchList responseData: " + responseData);
                            json = new JSONObject(responseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (request.handleResponse(json)) {
                                // handleBankBranchResponse catches its own JSONException, so this
                                // catch only sees what handleResponse throws.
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
     * Replaces the stored branches with those in DATA.LST_BRCH. view.onBranchesLoaded runs on both the
     * normal and the JSONException path, so the view hears back even when the reply lacks these
     * keys.
     */
    private void handleBankBranchResponse(JSONObject responseBankBranchList) {
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response responseBankBranchList : " + responseBankBranchList.toString());
        try {
            // STS is read first, so a reply without STS throws before the token is replaced.
            final int responseStatus = responseBankBranchList.getInt("STS");
            /**
             * gets session id from server
             */
            String sessionId = responseBankBranchList.getString("S_ID");
            ((EApp) activity.getActivity().getApplication()).setToken(sessionId);

            JSONObject data = responseBankBranchList.getJSONObject("DATA");
            Log.d(tag, "responseBankBranchList data...: " + data);
            // The common code handler checks DATA for emptiness; this one checks only the array.
            // An empty DATA object therefore throws here and takes the catch path.
            JSONArray branchListArray = data.getJSONArray("LST_BRCH");
            Log.d(tag, "responseBankBranchList branchListArray...: " + branchListArray);
            Log.d(tag, "responseBankBranchList branchListArray.length()...: " + branchListArray.length());

            // An empty LST_BRCH leaves stored branches unchanged and still reports loaded.
            if (branchListArray != null && branchListArray.length() != 0) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<BankBranch>>() {
                }.getType();
                List<BankBranch> bankbranches = gson.fromJson(branchListArray.toString(), type);
                Log.d(tag, "responseBankBranchList bankbranches...: " + bankbranches.size());

                List<String> ids = new ArrayList<String>();
                /**
                 * Filters out branch ids from bank branches
                 */
                for (BankBranch branch : bankbranches) {
                    // Built before the sort; since it holds the same elements, the order of ids
                    // does not change which rows deleteByBranchIds receives.
                    ids.add(branch.getBranchId());
                }

                // Case-sensitive ascending order by location, as with common codes; it only
                // changes the order handed to insertAll.
                Collections.sort(bankbranches, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareBranches((BankBranch) o1, (BankBranch) o2);
                    }

                    public int compareBranches(BankBranch branch1, BankBranch branch2) {
                        return branch1.getBranchLocation().compareTo(branch2.getBranchLocation());
                    }
                });

                /**
                 * delete branches based on their ids
                 */
                database.bankBranchDao().deleteByBranchIds(ids);
                // insert new branches
                database.bankBranchDao().insertAll(bankbranches);
            }

            view.onBranchesLoaded();
        } catch (JSONException e) {
            e.printStackTrace();
            view.onBranchesLoaded();
        }
    }

    /**
     * Posts TD_TYPE without LM_DT and passes DATA.FD_SCHM_LST to showTdTypes.
     */
    @Override
    public void loadTdTypes() {
        String  mcd = null;

        final String  strUrl = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) activity.getApplication()).getToken() + "?M_CD=TD_TYPE";

        mcd = "TD_TYPE";
        String  params = "M_CD=" + mcd;
        Log.d("TAG", "getGetTDTypesList param: " + params);
        // Same request setup as the other loads, with a fresh ServerRequest captured by the
        // callbacks.
        final ServerRequest request = new ServerRequest(activity
                , "responseHandShake", "", "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(strUrl, request.getRequestParams(params), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("TAG", "getGetTDTypesList onFailure: " + e);
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                // A failed call leaves showTdTypes uncalled.
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Log.d("TAG", "getGetTDTypesList response: " + response);
                Logger.logDebug(String.valueOf(response.code()));

                final String responseData = request.readBody(response);
                if (responseData == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = null;
                        try {
                            Log.d("TAG", "getGetTDTypesList responseData: " + responseData);
                            json = new JSONObject(responseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (request.handleResponse(json)) {
                                // Reached only when handleResponse accepts the parsed object.
                                handleTdTypesResponse(json);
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
     * A missing key throws to the caller, which only prints it. showTdTypes is then not
     * called.
     */
    private void handleTdTypesResponse(JSONObject responseTDTypesList) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response responseTDTypesList : " + responseTDTypesList.toString());
        /**
         * gets status code from server
         */
        int responseStatus = responseTDTypesList.getInt("STS");
        /**
         * gets session id from server
         */
        String sessionId = responseTDTypesList.getString("S_ID");
        ((EApp) activity.getActivity().getApplication()).setToken(sessionId);

        // From here on a missing key throws after the token has already been replaced.
        JSONObject data = responseTDTypesList.getJSONObject("DATA");
        Log.d(tag, "responseTDTypesList data...: " + data);
        JSONArray typesListArray = data.getJSONArray("FD_SCHM_LST");

        // The array goes to the view unparsed, as with accounts.
        view.showTdTypes(typesListArray);
    }

    @Override
    public void submitDeposit(final TDReqParams tdReqParams) {
        // Read before the fields are normalised; the request uses this token even if another reply
        // changes it meanwhile.
        final String sessionId = ((EApp) activity.getApplication()).getToken();
        Log.d(this.tag, "Term Deposit with Step 1 proceed tdReqParams STEP: " + tdReqParams.getSTEP());

        final String  strUrl = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid=" + sessionId + "?M_CD=TD_AC";
        final String  params;

        // Each null field is replaced with an empty string on the caller's own object, so the
        // caller sees these values after return. encodeParam relies on this, since
        // URLEncoder.encode fails on a null value.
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
        tdReqParams.setSTEP(tdReqParams.getSTEP() == null ? "" : tdReqParams.getSTEP());

        // Fields are joined in a fixed order and each value is URL-encoded, so a value holding "&"
        // or "=" cannot split the list. For example, RMKS "a&b c" is sent as "a%26b+c", and an
        // empty field is sent as "RMKS=".
        params = "M_CD=TD_AC&TD_TYP=" +
                encodeParam(tdReqParams.getTD_TYP()) + "&DUR=" +
                encodeParam(tdReqParams.getDUR()) + "&DBT_AC_IDX=" +
                encodeParam(tdReqParams.getDBT_AC_IDX()) + "&AMT=" +
                encodeParam(tdReqParams.getAMT()) + "&TD_BRCH_ID=" +
                encodeParam(tdReqParams.getTD_BRCH_ID()) + "&PL_MAT=" +
                encodeParam(tdReqParams.getPL_MAT()) + "&RMKS=" +
                encodeParam(tdReqParams.getRMKS()) + "&IS_NM=" +
                encodeParam(tdReqParams.getIS_NM()) + "&NM_NAME=" +
                encodeParam(tdReqParams.getNM_NAME()) + "&NM_RLT_CD=" +
                encodeParam(tdReqParams.getNM_RLT_CD()) + "&NM_ADR=" +
                encodeParam(tdReqParams.getNM_ADR()) + "&NM_CTY_CD=" +
                encodeParam(tdReqParams.getNM_CTY_CD()) + "&NM_ST_CD=" +
                encodeParam(tdReqParams.getNM_ST_CD()) + "&NM_ZIP=" +
                encodeParam(tdReqParams.getNM_ZIP()) + "&NM_CTRY_CD=" +
                encodeParam(tdReqParams.getNM_CTRY_CD()) + "&NM_DOB=" +
                encodeParam(tdReqParams.getNM_DOB()) + "&IS_NM_MNR=" +
                encodeParam(tdReqParams.getIS_NM_MNR()) + "&GD_NAME=" +
                encodeParam(tdReqParams.getGD_NAME()) + "&GD_TYP_CD=" +
                encodeParam(tdReqParams.getGD_TYP_CD()) + "&GD_ADR=" +
                encodeParam(tdReqParams.getGD_ADR()) + "&GD_CTY_CD=" +
                encodeParam(tdReqParams.getGD_CTY_CD()) + "&GD_ST_CD=" +
                encodeParam(tdReqParams.getGD_ST_CD()) + "&GD_ZIP=" +
                encodeParam(tdReqParams.getGD_ZIP()) + "&GD_CTRY_CD=" +
                encodeParam(tdReqParams.getGD_CTRY_CD()) + "&STEP=" +
                encodeParam(tdReqParams.getSTEP());

        // Only M_CD and STEP are logged, not the encoded field values.
        Log.d("TAG", "Term Deposit with Step 1 proceed param: M_CD=TD_AC&STEP=" + tdReqParams.getSTEP());

        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", ""
                + "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(strUrl, request.getRequestParams(params), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("TAG", "getAccList onFailure: " + e);
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                // On this path onDepositAccepted is not called.
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Log.d("TAG", "proceed response: " + response);
                Logger.logDebug(String.valueOf(response.code()));

                final String responseData = request.readBody(response);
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
                            e.printStackTrace();
                        }
                        try {
                            if (request.handleResponse(json)) {
                                // Exceptions from handleTdProceedResponse are only printed, so a
                                // reply missing STS or S_ID makes no view call.
                                handleTdProceedResponse(json);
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
     * Encodes a single value as UTF-8 form data. Every Java platform must support UTF-8, so the
     * checked exception is only rethrown as an unchecked one to satisfy the compiler.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only STS 200 reaches the view, through view.onDepositAccepted. Any other status stores the new token
     * and returns without a view call. A missing key throws to the caller.
     */
    private void handleTdProceedResponse(JSONObject responseTDServiceWithStep_1) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response responseTDServiceWithStep_1 : " + responseTDServiceWithStep_1.toString());
        /**
         * gets status code from server
         */
        int responseStatus = responseTDServiceWithStep_1.getInt("STS");
        /**
         * gets session id from server
         */
        String sessionId = responseTDServiceWithStep_1.getString("S_ID");
        ((EApp) activity.getActivity().getApplication()).setToken(sessionId);
        // Matched as an integer: STS 200 calls onDepositAccepted, while STS 500 only updates the
        // token.
        if (responseStatus == 200) {
            Log.d(this.tag, "responseTDServiceWithStep_1 responseStatus if: " + responseStatus);
            view.onDepositAccepted();
        }
    }
}
