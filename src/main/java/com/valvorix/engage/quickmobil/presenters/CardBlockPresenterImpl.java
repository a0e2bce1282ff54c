/*
 * Sends a card block or unblock request and reports the server's key-value result to the view.
 * proceedCardBlock joins the account index, flag, block type and reason into a BLK_UNBLK_OTP
 * parameter string. It posts that string with the current session token through a ServerRequest
 * and moves the reply onto the UI thread. When ServerRequest.handleResponse accepts the parsed
 * JSON, handleCardBlockResponse saves the new S_ID as the session token. It then reads KVTITLE and
 * the KV array from DATA and passes both to view.onCardBlockResult.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.DATA;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CardBlockPresenterImpl implements CardBlockContracts.CardBlockPresenter {

    /**
     * Simple class name, used as the tag for the Log.d calls below.
     */
    private final String tag = CardBlockPresenterImpl.class.getSimpleName();
    CardBlockContracts.CardBlockView view;
    BaseActivity activity;

    public CardBlockPresenterImpl(CardBlockContracts.CardBlockView view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void proceedCardBlock(String accountIndex, String blockUnblockFlag, String blockType, String blockReason) {
        String sessionId = ((EApp) activity.getApplication()).getToken();
        String strUrl = "https://portal.example:443/mbank/framework/rp.htm;jsessionid=" + sessionId + "?M_CD=BLK_UNBLK_OTP";
        // The arguments are appended as given, in this order, after M_CD; for example, index 7,
        // flag Y, type X and reason Z give
        // M_CD=BLK_UNBLK_OTP&DBT_IDX=7&BLK_UNBLK_FLG=Y&BLK_TYPE=X&BLK_RSN=Z.
        String param = "M_CD=BLK_UNBLK_OTP&DBT_IDX=" + accountIndex + "&BLK_UNBLK_FLG=" + blockUnblockFlag + "&BLK_TYPE=" + blockType + "&BLK_RSN=" + blockReason;
        Log.d(tag, "Card block/unblock proceed param: " + param);
        // This instance is created for each call and captured as final, so the callback's error,
        // body and validation steps all go through it.
        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        //make a token request
        String requestParams = request.getRequestParams(param);
        request.postWithToken(strUrl, requestParams, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(tag, "Card block/unblock onFailure: "+ e );
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                // Only the exception message is passed on; nothing reaches the view on a network
                // failure.
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Log.d(tag, "proceed response: "+ response);
                Logger.logError(String.valueOf(response.code()));
                // onResponse runs off the main thread, so the body is read here and the view updated
                // on the UI thread.
                final String responseData = request.readBody(response);
                if (responseData == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonResponse = null;
                        try {
                            Log.d(tag, "proceed responseData: "+ responseData );
                            // A non-JSON body leaves jsonResponse null, and it is
                            // passed on as null.
                            jsonResponse = responseData == null ? null : new JSONObject(responseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Any JSONException from the handler, such as a missing KVTITLE, is
                            // caught below and only printed, and the view gets no result.
                            boolean isValidResponse = request.handleResponse(jsonResponse);
                            if (isValidResponse) {
                                CardBlockPresenterImpl.this.handleCardBlockResponse(jsonResponse);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void handleCardBlockResponse(JSONObject responseJson) throws JSONException {
        Logger.logDebug(getClass().getName(), getClass().getName() + "Response responseCardBlockUnblockService : " + responseJson.toString());
        int sts = responseJson.getInt("STS");
        String sessionId = responseJson.getString("S_ID");
        ((EApp) activity.getActivity().getApplication()).setToken(sessionId);
        JSONObject data = responseJson.getJSONObject("DATA");
        Log.d(tag, "responseCardBlockUnblockService data" + " : " + data);
        // KVTITLE is read straight from the JSON, while the KV entries come from the Gson mapping
        // of the same DATA object into a DATA instance.
        String kvTitle = data.getString("KVTITLE");
        Gson gson = new Gson();
        DATA blockData = gson.fromJson(data.toString(), DATA.class);
        Log.d(tag, "responseCardBlockUnblockService data1" + " : " + blockData);
        KV[] kv = blockData.getKV();
        Log.d(tag, "responseRDService kv" + " : " + kv);
        view.onCardBlockResult(kvTitle, kv);
    }

}
