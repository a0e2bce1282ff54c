/*
 * Fetches one step of an IFSC search and reports it to an IfscListener: banks, then states,
 * cities, branches and finally the IFSC details. lookupIfsc stores the level in a field, posts the
 * indexes with the session token in the URL, and parses the reply in the OkHttp callback.
 * handleIfscResponse then runs on the UI thread, stores the new S_ID token and picks which list to
 * return based on the stored level. The handler reads the level field when the reply arrives, so
 * it uses the level of the most recent lookupIfsc call.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.DATA;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IfscLookupPresenter implements IfscLookupContract.IfscRequest{
    BaseActivity activity;
    IfscLookupContract.IfscListener listener;
    String level;

    public IfscLookupPresenter(IfscLookupContract.IfscListener listener, BaseActivity activity){
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void lookupIfsc(String level, String bnkIdx, String staIdx, String cityIdx, String branchIdx, String ifscStr) {

        this.level = level;
        final String postUrl = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid="+((EApp) (activity.getApplication())).getToken()+"?M_CD=FTCH_IFSC";
        // Indexes are joined raw, so none may contain & or =; a null argument becomes the text
        // null.
        final String postBody = "M_CD=FTCH_IFSC&BNK_IDX="+bnkIdx+"&STATE_IDX="+staIdx+"&CITY_IDX="+cityIdx+"&BRANCH_IDX="+branchIdx+"&IFSC="+ifscStr;
        Log.d("TAG", "param proceed: "+postBody);
        final ServerRequest request = new ServerRequest(activity, "responseHandShake", postUrl, "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(postUrl,request.getRequestParams(postBody), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            // An IOException while reading the body is not caught here and leaves the method.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(getClass().getName(), "onResponse: " + response.body().toString());
                try {
                    //1.Get response string
                    String json = response.body().string();
                    //2.Create json object
                    final JSONObject responseJson = new JSONObject(json);

                    // Parsing already happened on the network thread; only the gate and the
                    // handler run on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (request.handleResponse(responseJson)) {
                                    handleIfscResponse(responseJson);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (JSONException e) {

                    // Unparseable replies go to the request's error handler, not the listener.
                    Logger.logDebug(getClass().getSimpleName(), "JSONException: " + e.getMessage());

                    Logger.logException(e);
                    request.handleErrorResponse(e.getMessage());
                }
            }
        });
    }

    /**
     * S_ID and DATA must exist; the token is stored before DATA is read, so it is kept even if a
     * list is missing.
     */
    private void handleIfscResponse(final JSONObject responseJson) throws JSONException {
        Log.d("TAG", "responseIFSC: "+responseJson.toString());
        String token = responseJson.getString("S_ID");
        ((EApp) activity.getActivity().getApplication()).setToken(token);
        JSONObject data = responseJson.getJSONObject("DATA");
        JSONArray jsonArray =null;
        Gson gson = new Gson();
        String jsonName=null;
        // The whole DATA object is also mapped with Gson, so its KV entries go to the listener at
        // every level.
        DATA dataModel = gson.fromJson(data.toString(), DATA.class);
        // Each level returns the list for the next level; no level means the bank list
        if(level!=null && !level.equals("")) {
            // A non-empty level outside these four names leaves the array and name null, and the
            // listener is still called with them.
            if (level.equals("Bank")) {
                jsonArray = data.getJSONArray("STATE_LST");
                jsonName = "STATE_NAME";
            } else if (level.equals("State")) {
                jsonArray = data.getJSONArray("CITY_LST");
                jsonName = "CITY_NAME";
            } else if (level.equals("City")) {
                jsonArray = data.getJSONArray("BRANCH_LST");
                jsonName = "BRANCH_NAME";
            } else if (level.equals("Branch")) {
                // Bank gives STATE_LST with the key STATE_NAME. Branch instead returns KV and
                // passes the reply's IFSC value itself as the name.
                jsonArray = data.getJSONArray("KV");
                jsonName = data.getString("IFSC");
            }
        }else{
            jsonArray = data.getJSONArray("BANK_LST");
            jsonName = "BNK_NAME";
        }
        listener.onIfscLookupResult(jsonArray, jsonName, dataModel.getKV());

    }

}
