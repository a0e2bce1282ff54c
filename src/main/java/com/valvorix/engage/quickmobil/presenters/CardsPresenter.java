/*
 * Loads the account list, the cards on an account and the limits on a card, passing each result to
 * one CardLimitCallback. All three load methods follow the same flow. Each builds a POST carrying
 * the session token from the application object and reads the body in the OkHttp callback. It then
 * posts parsing to the UI thread and calls the matching handler only when
 * ServerRequest.handleResponse accepts the JSON. Each handler stores the reply's S_ID as the new
 * token, and that token, held by the application object, is the only state shared between calls.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.CardLimitData;
import com.valvorix.engage.quickmobil.fragments.CardLimitCallbacks;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardsPresenter implements CardLimitCallbacks.CardActions {
    private final String tag = CardsPresenter.class.getSimpleName();
    BaseActivity activity;
    CardLimitCallbacks.CardLimitCallback view;

    public CardsPresenter(CardLimitCallbacks.CardLimitCallback view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void loadAccounts() {
        // The token is read when the method runs, so a call made before an earlier reply arrives
        // still uses the older token.
        final String url = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp)activity.getApplication()).getToken()+"?M_CD=ACLST";
        final String param = "M_CD=ACLST";
        Log.d("TAG", "getAccList param: " + param);
        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(url, request.getRequestParams(param), new Callback() {


            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("TAG", "getAccList onFailure: " + e);
                Logger.logDebug(this.getClass().getName()+".onErrorResponse", "Error Reponse: "+call.toString() + " error----   " + e);
                // Network failures go to ServerRequest's error handler, and onArrayLoaded is not
                // called.
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Log.d("TAG", "getAccList response: " + response);
                Logger.logError(response.message());
                final String responseData = request.readBody(response);
                // A null body ends the call here, and the view gets no callback at all.
                if (responseData == null) {
                    return;
                }
                // Posted to the main thread because the handler calls into the view.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        JSONObject jsonObj = null;
                        try {
                            Log.d("TAG", "getAccList responseData: " + responseData);
                            jsonObj = new JSONObject(responseData);
                        } catch (JSONException e) {
                            // On malformed JSON only the stack trace is printed here; no alert is
                            // shown, unlike the verify and PIN reset presenters.
                            e.printStackTrace();
                        }
                        try {
                            if (request.handleResponse(jsonObj)) {
                                handleAccountListResponse(jsonObj);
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
     * Expects DATA.AC_LST to be a JSON array and passes it on raw, leaving element parsing to the
     * view.
     */
    private void handleAccountListResponse(JSONObject jsonObj) throws JSONException {
            Logger.logDebug(this.getClass().getName(), this.getClass().getName() + "Response responseAccList : " + jsonObj.toString());
            // getInt throws when STS is missing or not numeric, stopping the handler before the
            // token is replaced.
            jsonObj.getInt("STS");
            final String sessionId = jsonObj.getString("S_ID");
            ((EApp) activity.getActivity().getApplication()).setToken(sessionId);
            JSONObject data = jsonObj.getJSONObject("DATA");
            // getJSONArray throws if AC_LST is missing or not an array, and by then the token has
            // already been updated.
            final JSONArray dataArray = data.getJSONArray("AC_LST");
            view.onArrayLoaded(dataArray);
    }

    /**
     * Requests the cards linked to the account at acIndex, which is appended to the body as given.
     * For acIndex "2" the body is M_CD=MY_CARDS&AC_IDX=2.
     */
    @Override
    public void loadCards(String acIndex) {
        final String url = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp)activity.getApplication()).getToken()+"?M_CD=MY_CARDS";
        String param = "M_CD=MY_CARDS&AC_IDX=" + acIndex;
        Log.d("TAG", "getMyCards param: " + param);
        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(url, request.getRequestParams(param), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("TAG", "getMyCards onFailure: " + e);
                Logger.logDebug(this.getClass().getName()+".onErrorResponse", "Error Reponse: "+call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Log.d("TAG", "getMyCards response: " + response);
                Logger.logError(response.message());
                final String responseData = request.readBody(response);
                // Same rule as loadAccounts: a null body means no callback reaches the view.
                if (responseData == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        JSONObject jsonObj = null;
                        try {
                            Log.d("TAG", "getMyCards responseData: " + responseData);
                            jsonObj = new JSONObject(responseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (request.handleResponse(jsonObj)) {
                                handleMyCardsResponse(jsonObj);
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
     * Hands the whole DATA object to onObjectLoaded, so the view decides how to read the card
     * details.
     */
    private void handleMyCardsResponse(JSONObject jsonObj) throws JSONException {
        Logger.logDebug(this.getClass().getName(), this.getClass().getName() + "Response responseMyCardsList : "+jsonObj.toString());
        jsonObj.getInt("STS");
        final String sessionId = jsonObj.getString("S_ID");
        ((EApp) activity.getActivity().getApplication()).setToken(sessionId);
        // getJSONObject throws if DATA is missing or not an object, after the token has been
        // replaced, and onObjectLoaded is then skipped.
        JSONObject data = jsonObj.getJSONObject("DATA");
        Log.d(tag, "responseMyCardsList data...: " + data);
        view.onObjectLoaded(data);
    }

    /**
     * Requests limits for the card at debitIndex and delivers them as a CardLimitData model. For
     * debitIndex "0" the body is M_CD=CRD_LMT&DBT_IDX=0.
     */
    @Override
    public void loadCardLimits(String debitIndex) {
        Log.d(tag, "getCardLimits debitIndex: " + debitIndex);
        final String url = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) activity.getApplication()).getToken() + "?M_CD=CRD_LMT";
        String param = "M_CD=CRD_LMT&DBT_IDX=" + debitIndex;
        Log.d("TAG", "getCardLimits param: " + param);
        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "", "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(url, request.getRequestParams(param), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("TAG", "getCardLimits onFailure: " + e);
                Logger.logDebug(this.getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Log.d("TAG", "getCardLimits response: " + response);
                Logger.logError(response.message());
                final String responseData = request.readBody(response);
                // A null body leaves onCardLimitLoaded uncalled.
                if (responseData == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        JSONObject jsonObj = null;
                        try {
                            Log.d("TAG", "getCardLimits responseData: " + responseData);
                            jsonObj = new JSONObject(responseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (request.handleResponse(jsonObj)) {
                                handleCardLimitsResponse(jsonObj);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void handleCardLimitsResponse(JSONObject jsonObj) throws JSONException {
        Logger.logDebug(this.getClass().getName(), this.getClass().getName() + "Response responseGetCardLimits : " + jsonObj.toString());
        jsonObj.getInt("STS");
        final String sessionId = jsonObj.getString("S_ID");
        ((EApp) activity.getActivity().getApplication()).setToken(sessionId);
        JSONObject data = jsonObj.getJSONObject("DATA");
        Log.d(tag, "responseGetCardLimits data...: " + data);
        Gson gson = new Gson();
        // CardLimitData is not generic, so this Type is the same as the CardLimitData class
        // literal.
        Type type = new TypeToken<CardLimitData>(){}.getType();
        // Gson fills fields by name, so DATA keys with no matching field are ignored and absent
        // keys leave their fields at default values.
        CardLimitData cardLimit =gson.fromJson(data.toString(), type);
        view.onCardLimitLoaded(cardLimit);
    }
}
