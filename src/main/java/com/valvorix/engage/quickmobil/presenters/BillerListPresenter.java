/*
 * Fetches a biller list from the mobile banking server and hands it to a BillerListView,
 * optionally filtered by biller categories stored in the local Room database. fetchBillers posts
 * the request through ServerRequest with the current session token in the URL. The OkHttp callback
 * reads the body on the callback thread, then parses and validates it on the UI thread before
 * handleBillerList runs. handleBillerList saves the returned S_ID as the new token and picks the
 * list by billerType; filterUtilityBillers then queries the database once per biller. The view,
 * activity and biller type are fixed at construction and used by every later fetch.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.util.Log;

import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.roomdatabase.database.EAppDatabase;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillerListPresenter implements BillerContract.BillerListActions {

    private BillerContract.BillerListView view;
    private BaseActivity activity;
    /**
     * Chooses the result list: "Schedule Payments" reads SCH_LST, "Manage Biller" shows BILR_LST
     * unchanged, and any other value filters BILR_LST; it must not be null because equals is
     * called on it.
     */
    private String billerType;
    private EAppDatabase database;

    public BillerListPresenter(BillerContract.BillerListView view, BaseActivity activity, String billerType) {
        this.view = view;
        this.activity = activity;
        this.billerType = billerType;
        database = EAppDatabase.getInstance(activity);
    }

    @Override
    public void fetchBillers(String mcd) {
        Log.d("TAG", "getBillerList mcd: " + mcd);
        // The command code appears both in the URL query and in the posted body; for mcd "X" the
        // URL ends in ";jsessionid=<token>?M_CD=X" and the body param is "M_CD=X".
        String url = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) activity.getApplication()).getToken() + "?M_CD=" + mcd;
        String param = "M_CD=" + mcd;
        String action = "ECONNECT_HANDSHAKE";
        String requestTag = "responseHandShake";
        String loadingText = "Initializing ...";
        final ServerRequest request = new ServerRequest(activity, requestTag, "", loadingText, action);
        request.onSessionEvent("");
        request.postWithToken(url, request.getRequestParams(param), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Logger.logError(String.valueOf(response.code()));
                final String myResponse = request.readBody(response);
                // A null body ends the callback here, so the view receives nothing for this fetch.
                if (myResponse == null) {
                    return;
                }
                // Parsing and view updates are moved to the main thread because Android views may
                // be touched only there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonResponse = null;
                        // A parse failure is only printed; jsonResponse then stays null and is
                        // still passed to handleResponse, whose result decides whether the list is
                        // handled.
                        try {
                            jsonResponse = new JSONObject(myResponse);
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                        try {
                            if (request.handleResponse(jsonResponse))
                                handleBillerList(jsonResponse);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }

    private void handleBillerList(JSONObject jsonResponse) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response responseBillerList: " + jsonResponse.toString());
        // S_ID is stored as the new session token, and each request URL here is built from
        // getToken; a missing S_ID, DATA or list key throws JSONException, which run prints,
        // leaving the view unchanged.
        String sessionId = jsonResponse.getString("S_ID");

        ((EApp) activity.getActivity().getApplication()).setToken(sessionId);
        JSONObject data = jsonResponse.getJSONObject("DATA");

        if (billerType.equals("Schedule Payments")) {
            JSONArray billerArray = data.getJSONArray("SCH_LST");
            view.showBillerList(billerArray);
        } else {
            JSONArray billerArray = data.getJSONArray("BILR_LST");
            if (billerType.equals("Manage Biller"))
                view.showBillerList(billerArray);
            else {
                filterUtilityBillers(billerArray);
            }
        }
    }

    // Shows only the billers whose stored category is "utility".
    private void filterUtilityBillers(JSONArray array) {
        try {
            JSONArray arrayFiltered = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                // Each biller is looked up by its BILR_ID in the biller DAO, one query per
                // element; a missing BILR_ID throws and aborts the whole filter, so the view gets
                // no list at all.
                String billerCategory = database.billerDao().getCategoryById(array.getJSONObject(i).getString("BILR_ID"));
                Log.d("TAG", "getUpdatedJsonArray: " + billerCategory);
                // The comparison ignores case and a null category never matches; for categories
                // "Utility", "insurance" and null, only the first biller is kept.
                if ("utility".equalsIgnoreCase(billerCategory)) {
                    arrayFiltered.put(array.getJSONObject(i));
                }
            }
            view.showBillerList(arrayFiltered);
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }
}
