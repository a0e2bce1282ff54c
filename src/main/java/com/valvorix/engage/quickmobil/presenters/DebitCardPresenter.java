/*
 * Handles the debit card and Bharat QR server calls for a DebitCardView: listing cards, deleting
 * one and paying a scanned QR. Each action builds a URL carrying the session token and posts form
 * params through ServerRequest. It reads the body on the OkHttp callback thread and finishes on
 * the UI thread, where a handle method stores the returned S_ID as the new token and updates the
 * screen. deleteDebitCard records the caller's card count in a field that handleDeleteResult reads
 * once the reply arrives. An accepted delete reply ends in a dialog that navigates to the Bharat
 * QR settings menu.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.valvorix.engage.quickmobil.QRcodeProcessing.BharatQrParser;
import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.fragments.MenuListFragment;
import com.valvorix.engage.quickmobil.models.LoginDataRes;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.DeviceInfo;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebitCardPresenter implements DebitCardContract.DebitCardActions {
    private static final String TAG = "be";
    DebitCardContract.DebitCardView view;
    BaseActivity activity;
    /**
     * Holds the card count passed to the latest deleteDebitCard call; handleDeleteResult reads it
     * later, so a second delete sent before the first reply arrives overwrites the value that the
     * first reply sees.
     */
    int debitCardCount;

    public DebitCardPresenter(DebitCardContract.DebitCardView view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void fetchDebitCards() {
        // The list request takes no extra params: M_CD=BQR_DBTLST is sent both in the URL query
        // and as the whole posted body.
        String url = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) activity.getApplication()).getToken() + "?M_CD=BQR_DBTLST";
        String action = "ECONNECT_HANDSHAKE";
        String requestTag = "responseHandShake";
        String loadingText = "Initializing ...";
        final ServerRequest request = new ServerRequest(activity, requestTag,"",loadingText,action);
        request.onSessionEvent("");
        request.postWithToken(url, request.getRequestParams("M_CD=BQR_DBTLST"), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse","Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Logger.logError(String.valueOf(response.code()));
                // A null body stops here without touching the view.
                final String myResponse = request.readBody(response);
                if (myResponse == null) {
                    return;
                }
                // Parsing and handling run on the main thread, as they end in view updates.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonResponse = null;
                        try {
                            // If parsing fails, jsonResponse stays null and is still handed to
                            // handleResponse, which decides whether handling goes on.
                            jsonResponse = new JSONObject(myResponse);
                        }catch (JSONException je){
                            je.printStackTrace();
                        }
                        try {
                            if (request.handleResponse(jsonResponse))
                                handleDebitCards(jsonResponse);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }

    private void handleDebitCards (JSONObject jsonResponse) throws JSONException {
        Logger.logDebug(getClass().getName(),getClass().getName() + "Response: " + jsonResponse.toString());
        // The reply's S_ID replaces the stored session token, which the next URL built here reads
        // through getToken.
        String sessionId = jsonResponse.getString("S_ID");

        ((EApp) activity.getActivity().getApplication()).setToken(sessionId);

        // Unlike the other replies, DATA is a JSON array here and is passed to the view as is; a
        // missing or non-array DATA throws, and the view is not updated.
        JSONArray debitCards = jsonResponse.getJSONArray("DATA");
        view.showDebitCards(debitCards);

    }


    @Override
    public void deleteDebitCard(String dbtIdx, int size) {
        Log.d(TAG, "deleteDebitCard size : " + size);
        // Stored before sending, so the reply handler can tell whether the last listed card was
        // removed.
        debitCardCount = size;
        String url = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) activity.getApplication()).getToken() + "?M_CD=BQR_DL_DBT";
        // For dbtIdx "3" the body is "M_CD=BQR_DL_DBT&DBT_IDX=3"; dbtIdx is concatenated
        // unchanged.
        String param = "M_CD=BQR_DL_DBT&DBT_IDX=" + dbtIdx;
        String action = "ECONNECT_HANDSHAKE";
        String requestTag = "responseHandShake";
        String loadingText = "Initializing ...";
        final ServerRequest request = new ServerRequest(activity, requestTag,"",loadingText,action);
        request.onSessionEvent("");
        request.postWithToken(url, request.getRequestParams(param), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse","Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Logger.logError(String.valueOf(response.code()));
                final String myResponse = request.readBody(response);
                if (myResponse == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonResponse = null;
                        try {
                            jsonResponse = new JSONObject(myResponse);
                        }catch (JSONException je){
                            je.printStackTrace();
                        }
                        try {
                            if (request.handleResponse(jsonResponse))
                                handleDeleteResult(jsonResponse);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void payBharatQr(String suffix, String payment, BharatQrParser bharatQrParser) {
        // suffix is appended directly after the token, so it must start the query itself. For
        // example, "?M_CD=X" gives "...jsessionid=<token>?M_CD=X".
        String url = "https://mobile.bank.example:443/mbank/framework/rp.htm;jsessionid=" + ((EApp) activity.getApplication()).getToken() + suffix;
        // Device details are appended to the caller's params; for payment "A=1" the body becomes
        // "A=1&" followed by DeviceInfo's params.
        payment = payment + "&" + DeviceInfo.getDeviceInfoParams(activity);
        String action = "ECONNECT_HANDSHAKE";
        String requestTag = "responseHandShake";
        String loadingText = "Initializing ...";
        final ServerRequest request = new ServerRequest(activity, requestTag,"",loadingText,action);
        request.onSessionEvent("");
        Log.d(TAG, "bharatQrpayment url : " + suffix);
        Log.d(TAG, "bharatQrpayment params : " + payment);
        request.postWithToken(url, request.getRequestParams(payment), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse","Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Logger.logError(String.valueOf(response.code()));
                final String myResponse = request.readBody(response);
                if (myResponse == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonResponse = null;
                        try {
                            jsonResponse = new JSONObject(myResponse);
                        }catch (JSONException je){
                            je.printStackTrace();
                        }
                        try {
                            if (request.handleResponse(jsonResponse))
                                handleBharatQrResult(jsonResponse);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void handleBharatQrResult(JSONObject jsonResponse) throws JSONException {
        Logger.logDebug(getClass().getName(),getClass().getName() + "bharatQrpayment Response: " + jsonResponse.toString());
        String sessionId = jsonResponse.getString("S_ID");

        ((EApp) activity.getActivity().getApplication()).setToken(sessionId);
        // MSG and DATA are both required; if either is missing, the JSONException is printed by
        // run and showQrResult is not called.
        String message = jsonResponse.getString("MSG");
        JSONObject data = jsonResponse.getJSONObject("DATA");
        view.showQrResult(data,message);

    }

    private void handleDeleteResult(JSONObject jsonResponse) throws JSONException {
        Logger.logDebug(getClass().getName(),getClass().getName() + "Response: " + jsonResponse.toString());
        String sessionId = jsonResponse.getString("S_ID");
        String message = jsonResponse.getString("MSG");
       // STS must parse as an int, or the whole reply is dropped with a printed exception before
       // any token update or dialog.
       int sts = jsonResponse.getInt("STS");

        ((EApp) activity.getActivity().getApplication()).setToken(sessionId);
        Log.d(TAG, "deleteDebitCard count : " + debitCardCount);
        // Deleting the last card turns Bharat QR off
        if (debitCardCount == 1) {
            // BHARAT_QR is a static field on LoginDataRes, so any code that reads it afterwards
            // sees "N".
            LoginDataRes.BHARAT_QR = "N";
        }

        // The dialog cannot be cancelled, so Ok is the only way out; Ok replaces the fragment in
        // fragContent with a MenuListFragment set up with "bharatQRSetting".
        new AlertDialog.Builder(activity)
                .setTitle("")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MenuListFragment menuListFragment = new MenuListFragment();
                        Navigate.setFragmentData(menuListFragment, "bharatQRSetting");
                        Navigate.replaceFragment(activity, menuListFragment, R.id.fragContent, "bharaQRsetting");
                    }
                })
                .create()
                .show();
    }
}
