/*
 * Runs one encrypted request to the server for an Activity and processes its JSON reply.
 * getRequestParams initializes CryptoManager, encrypts the stored CSRF token and the parameters,
 * and keeps the encrypted token in a field. It must run before postWithToken, which reads that
 * token and the same crypto key and IV for its headers. postWithToken checks the network and the
 * session before enqueueing on the shared EApp.httpClient, while postWithoutToken sends plain JSON
 * with none of these steps. readBody, handleResponse, handleErrorResponse and handleIOException
 * handle the outcome: they hide the loader according to loaderMode, store the token the server
 * returns, show dialogs and can log the user out.
 */
package com.valvorix.engage.quickmobil.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.valvorix.engage.quickmobil.activities.prelogin.ELogin;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.crypto.CryptoManager;
import com.valvorix.engage.quickmobil.navigation.Navigate;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to manage all the server related interaction.
 */
public class ServerRequest {
    /**
     * Used both as the body's media type and, in the request builder, as an explicit Content-Type
     * header.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json+engagev1; charset=utf-8");
    public static final int TIMEOUT_MILLIS = (int) TimeUnit.SECONDS.toMillis(45);
    JSONObject params = null;
    EApp app;
    /**
     * encryptedToken is written only by getRequestParams and read by postWithToken.
     */
    String requestTag, loaderMode, requestType, action, encryptedToken;
    /**
     * Null until showLoader runs; hideLoader checks for null, so it can be called when no loader
     * was shown.
     */
    ProgressDialog progressDialog;
    Activity activity;
    String encryptedParams;

    /**
     * @param activity    UI container area where server request has been initiated.
     * @param requestTag  Request name.
     * @param loaderMode  hideLoader, showLoaderForAccounts or any other value to show the loader.
     * @param requestType Request type.
     * @param action      Request action; ECONNECT_LOGOUT logs the user out after a valid response.
     */
    public ServerRequest(Activity activity, String requestTag, String loaderMode, String requestType, String action) {
        this.activity = activity;
        this.requestTag = requestTag;
        this.loaderMode = loaderMode;
        this.requestType = requestType;
        this.action = action;

        // The activity's Application must be an EApp, otherwise this cast throws
        // ClassCastException.
        app = (EApp) this.activity.getApplication();
    }

    /**
     * Encrypts the token and the request parameters.
     *
     * @param requestParameters plain request parameters.
     * @return JSON string holding the encrypted parameters.
     */
    public String getRequestParams(String requestParameters) {
        Logger.logDebug(getClass().getSimpleName(), "getRequestParams");

        String token = app.getCsrfUserId();
        Log.d("ECONNECT", "MCD: Token before encrypt");

        // A missing token is encrypted as an empty string, so a token value is still produced
        // before the server has sent one.
        if (token == null) {
            token = "";
        }

        CryptoManager crypto = CryptoManager.getInstance();

        // Initializes the shared CryptoManager with the application before any encryption;
        // postWithToken later reads the key and IV from this same instance.
        crypto.init(app);

        encryptedToken = crypto.encryptAes(token, false);

        Log.d("ECONNECT", "MCD: Token after encrypt");
        Logger.logDebug(getClass().getSimpleName(), "Ecnrypted token: " + encryptedToken);

        encryptedParams = crypto.encryptAes(requestParameters, true);

        try {
            // The unquoted key is accepted by org.json's lenient parser, giving an object with a
            // single PARAMS entry that holds the encrypted text.
            params = new JSONObject("{PARAMS:" + encryptedParams + "}");
        } catch (JSONException e) {
            Logger.logDebug(getClass().getSimpleName() + " Request Param can not be created", "JSONException: " + e.getMessage());
            Logger.logException(e);
        }
        return params.toString();
    }

    /**
     * Posts the request with the security headers when the network is up and the session is still active.
     */
    public Call postWithToken(String requestUrl, String params, Callback responseCallback) {
        // loaderMode must not be null. The loader and the dialogs below are shown directly, so
        // this method needs the main thread.
        if (!loaderMode.equals("hideLoader")) {
            showLoader();
        }

        // Takes the key and IV set up by getRequestParams, so that method must have run first.
        CryptoManager crypto = CryptoManager.getInstance();

        // X-API-KEY = Encrypt(AESK|AESIV,public_key)
        String xApiKey = crypto.getAesKeyString() + "|" + crypto.getAesIv();
        xApiKey = crypto.encryptRsa(xApiKey, true);

        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, params);



        // OkHttp rejects a null header value, so encryptedToken must already be set by
        // getRequestParams.
        Request okhttpRequest = new Request.Builder()
                .header("Content-Type", "application/json+engagev1; charset=utf-8")
                .header("X-API-KEY", xApiKey)
                .header("X-CSRF-TOKEN", encryptedToken)
                .header("User-Agent", DeviceInfo.getUserAgent(activity))
                .url(requestUrl)
                .post(requestBody)
                .build();


        // The Call is created before the checks so one is returned on every path. In the failing
        // branches it is cancelled without being enqueued, so responseCallback is never invoked.
        Call call = EApp.httpClient.newCall(okhttpRequest);


        Log.d("ECONNECT", "Content-Type: " + "application/json+engagev1; charset=utf-8");
        Log.d("ECONNECT", "Header X-API-KEY: " + xApiKey);
        Log.d("ECONNECT", "Header X-CSRF-TOKEN: " + encryptedToken);
        Log.d("ECONNECT", "Header User-Agent: " + DeviceInfo.getUserAgent(activity));
        Log.d("ECONNECT", "Header request: " + okhttpRequest.method());

        // The network is checked first, then the session; only when both pass is the session
        // refreshed and the call enqueued.
        if (!isNetworkAvailable(app)) {
            showNoInternetDialog(activity);
            call.cancel();
            hideLoader();
        } else {
            if (!CommonUtils.isSessionActive(activity)) {
                CommonUtils.showSessionExpiredDialog(activity);
                Log.d("TAG", "onResume: basefragment session Expire");
                call.cancel();
                hideLoader();
            } else {
                Log.d("TAG", "onResume: basefragment session reset");
                CommonUtils.keepSessionAlive(activity);
                call.enqueue(responseCallback);
            }
        }
        return call;
    }

    /**
     * Posts the plain JSON parameters without security headers.
     */
    public Call postWithoutToken(String requestUrl, String params, Callback responseCallback) {
        // Unlike postWithToken, this shows no loader, adds no security headers and skips the
        // network and session checks, enqueueing at once with plain application/json.
        Log.d("ECONNECT", "postWithoutToken url : "+requestUrl);
        Log.d("ECONNECT", "postWithoutToken jsonParams");
        MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
        new OkHttpClient();
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, params);



        Request okhttpRequest = new Request.Builder()
                .url(requestUrl)
                .post(requestBody)
                .build();


        Call call = EApp.httpClient.newCall(okhttpRequest);
        call.enqueue(responseCallback);

        return call;
    }

    /**
     * Only Wi-Fi and mobile networks count; a device connected through any other network type is
     * reported as offline.
     */
    public boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }

        NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }

        return false;
    }

    public void showNoInternetDialog(Activity context) {
        // Not cancelable, so the user must press Ok; the null listener just dismisses the dialog.
        AlertDialog alertDialog =  new AlertDialog.Builder(context)
                .setTitle("")
                .setMessage("No active internet connection.")
                .setCancelable(false)
                .setPositiveButton("Ok", null)
                .create();

        alertDialog.show();
    }

    /**
     * Returns true only when the reply passes checkServerResponse and the action is not
     * ECONNECT_LOGOUT; with that action a valid reply logs the user out and returns false. A
     * missing STS throws JSONException in the showLoaderForAccounts path.
     */
    public boolean handleResponse(JSONObject response) throws JSONException {
        if (!loaderMode.equals("hideLoader")) {
            if (loaderMode.equals("showLoaderForAccounts")) {
                // the accounts loader stays up after a successful response
                if (!response.getString("STS").equals("200")) {
                    // Reached for any STS other than "200"; getString also turns a numeric 200
                    // into "200", so both forms keep the loader up.
                    hideLoader();
                }
            } else {
                hideLoader();
            }
        }

        if (!checkServerResponse(response, activity)) {
            return false;
        } else {
            if (action.equals("ECONNECT_LOGOUT")){

                logoutUser();
                return false;
            }

            return true;
        }
    }

    /**
     * Clears the logged-in flag before opening ELogin through Navigate.startScreenClearTask.
     */
    @SuppressLint("InlinedApi")
    private void logoutUser() {
        ((EApp) activity.getApplication()).setLoggedIn(false);
        Navigate.startScreenClearTask(activity, ELogin.class, "");
    }

    /**
     * Requires a "T" entry, whose value is read and discarded, and a "CSRF-TOKEN" entry; if either
     * is missing, JSONException is thrown. An empty token leaves the stored one unchanged;
     * otherwise it is decrypted and stored in the app for the next getRequestParams.
     */
    private void saveToken(JSONObject response) throws JSONException {
        String serverToken;

        response.getString("T");
        serverToken = response.getString("CSRF-TOKEN");
        Log.d("ECONNECT", "saveToken response received");

        Logger.logDebug(getClass().getSimpleName(), "Token before decrypt: " + serverToken);

        if (serverToken == null || serverToken.equals("")) {
            Logger.logDebug(getClass().getSimpleName(), "Set Server Token null");
        } else {
            CryptoManager crypto = CryptoManager.getInstance();
            serverToken = crypto.decryptAes(serverToken, false);

            app.setCsrfUserId(serverToken);
            Logger.logDebug(getClass().getSimpleName(), "Token after decrypt");
        }
    }

    /**
     * Accepts STS 200, 201 and 403, storing the returned token and giving true. Any other status
     * shows MSG in a dialog, still stores the token and gives false; pressing Ok after a 400 or
     * 500 logs the user out if logged in. A missing STS or MSG, a saveToken failure or a null
     * reply is logged and gives false.
     */
    private boolean checkServerResponse(final JSONObject response, final Activity activity) {
        int responseStatus;
        final String responseMessage;
        Log.d("ECONNECT", "checkServerResponse response received");
        Log.d("ECONNECT", "checkServerResponse activity: " + activity);

        try {
            // org.json's getInt also accepts a numeric string, so STS "200" and 200 are treated
            // the same.
            responseStatus = response.getInt("STS");
            responseMessage = response.getString("MSG");

            if (responseStatus == 200 || responseStatus == 403 || responseStatus == 201) {
                Log.d("ECONNECT", "Inside  responseStatus..." + responseStatus);
                saveToken(response);
                return true;
            } else {
                Log.d("ECONNECT", "checkServerResponse responseStatus: " + responseStatus);
                Log.d("ECONNECT", "checkServerResponse responseMessage: " + responseMessage);
                new AlertDialog.Builder(this.activity)
                        .setTitle("")
                        .setMessage(responseMessage)
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (responseStatus == 301 || responseStatus == 301 || responseStatus == 500 || responseStatus == 501 || responseStatus == 400) {
                                    if (responseStatus == 400||responseStatus==500) {
                                        Logger.logError("400", "400 in");

                                        Log.d("ECONNECT", "responseStatus...: "+responseStatus);
                                        if (app.isLoggedIn()) {
                                            Log.d("ECONNECT", "application.isLoginIn()...: "+app.isLoggedIn());

                                            logoutUser();
                                        }
                                    }
                                }
                            }
                        })
                        .create().show();
                // Runs after the dialog is shown, so a failure here leaves the dialog on screen
                // but returns false through the catch.
                saveToken(response);
                return false;
            }
        } catch (JSONException | NullPointerException e) {
            Logger.logError(getClass().getSimpleName(), e.getMessage());
            return false;
        }
    }

    /**
     * Reads the reply's body on the calling OkHttp thread. A failed read is reported through
     * handleErrorResponse and gives null.
     */
    public String readBody(Response response) {
        try {
            // string() reads the whole body and closes it, so the body can be read only once; a
            // null result means the error dialog was already scheduled.
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            handleErrorResponse(e.getMessage());
            return null;
        }
    }

    /**
     * The given message is only logged; the user sees a fixed text. The dialog is posted to the
     * main thread and skipped once the activity is finishing, while the loader is hidden on the
     * calling thread.
     */
    public void handleErrorResponse(String message) {

        Log.e("ECONNECT", "handleErrorResponse: " + message);

        if (!loaderMode.equals("hideLoader")) {
            hideLoader();
        }

        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(activity)
                            .setTitle("")
                            .setMessage("Problem occurred, Kindly try after somtime.")
                            .setPositiveButton("OK", null)
                            .create().show();
                }
            });
        }
    }

    public void handleIOException(String message, final IOException e) {
        Log.d("ECONNECT", "handleErrorResponse1: " + message);
        Log.d("ECONNECT", "handleErrorResponse1 e : " + e);
        final String dialogMessage;
        // Maps known exception types to user messages; a SocketTimeoutException, for example,
        // shows "Problem occurred, Kindly try after sometime.", while any other IOException keeps
        // the caller's message.
        if (e instanceof SSLHandshakeException) {
            message = "Trying to connect to Unknown Server.";
        } else if (e instanceof ConnectException) {
            message = "Failed to connect to Server.";
        } else if (e instanceof SocketTimeoutException) {
            message = "Problem occurred, Kindly try after sometime.";
        }


        if (!loaderMode.equals("hideLoader")) {
            hideLoader();
        }

        if (!activity.isFinishing()) {
            buildTechnicalError(e, activity);
            // Final copy of message, needed because the anonymous Runnable can only capture
            // effectively final values and message is reassigned above.
            dialogMessage = message;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(activity)
                            .setTitle("")
                            .setMessage(dialogMessage)
                            .setPositiveButton("OK", null)
                            .create().show();


                }
            });
        }
    }

    public void showLoader() {
            // Indeterminate dialog; the reference is kept so hideLoader can dismiss it.
            progressDialog = ProgressDialog.show(activity, "", "Loading. Please wait...", true);
    }

    public void hideLoader() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void onSessionEvent(String client) {
    }

    /**
     * Returns the constant "technical-error" whatever arguments it gets.
     */
    private static String buildTechnicalError(Object responseObject, Context context) {
        return "technical-error";
    }

}
