/*
 * Starts the pre-login session and decides which screen comes next. Building the presenter posts a
 * handshake at once; the reply is parsed on the UI thread, where it is stored (session token,
 * registration flag, server root status, banner list) and checked for an app update. With no
 * update prompt the presenter routes straight to MPIN login or registration; otherwise a
 * non-cancelable dialog waits, and its buttons fetch an update package, open a store link, or
 * route onward through continueToNextStep. Routing, dialog callbacks and login read fields that
 * the handshake sets, so they rely on a handshake reply having been parsed first; a successful PIN
 * reset runs the handshake again.
 */
package com.valvorix.engage.quickmobil.activities.prelogin.session;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.activities.prelogin.LoginMenusActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.crypto.Base64Codec;
import com.valvorix.engage.quickmobil.models.LoginDataRes;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.DeviceInfo;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandshakePresenter implements LoginContract.LoginPresenter {

    private final LoginContract.LoginView view;
    /**
     * Serves as the context for preferences and dialogs, the thread used to post UI work, and the
     * way to reach the application object that holds the session token.
     */
    BaseActivity activity;
    /**
     * 1 means a registered user (MPIN login) and 2 means registration; it stays 0 until a
     * handshake reply or dialog button sets it, and routeToScreen ignores any value other than 1
     * or 2.
     */
    int handshakeType;
    private static final String logTag = "d";
    /**
     * isRegistered and rootStatus are copied from the handshake DATA object; rootedFlag is "Y" or
     * "N" from the local preference and is sent as ROOT in the login request.
     */
    String isRegistered, rootStatus, rootedFlag;

    /**
     * The DATA.BANNER array from the handshake, passed to whichever login or registration screen
     * is shown.
     */
    JSONArray bannerArray;

    /**
     * Building the presenter starts network traffic at once, so the view must already accept
     * initPermissionListener and the later show/hide callbacks.
     */
    public HandshakePresenter(BaseActivity activity, LoginContract.LoginView view) {
        this.view = view;
        this.activity = activity;
        init();
    }

    private void init() {
        // The permission listener is set up before the handshake request is sent.
        view.initPermissionListener();
        sendHandshake();
    }

    private void sendHandshake() {
        //Rooted Flag
        if (CommonUtils.getPreference(activity, "IsRootedDevice").equals("Yes")) {
            rootedFlag = "Y";
        } else {
            rootedFlag = "N";
        }
        //Rooted Flag

        String params = "M_CD=HS&" + DeviceInfo.getDeviceInfoParams(activity);
        Log.d(logTag, "handshake param: " + params);
        String strUrl = "https://server.example:443/mbank/framework/handshake_new.htm?M_CD=HS";

        Log.d(logTag, "handshake URL: " + strUrl);
        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "hideLoader", "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        // OkHttp calls these methods on a background thread, not the UI thread.
        request.postWithToken(strUrl, request.getRequestParams(params), new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.d(logTag, "onFailure: " + e.getMessage());
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                // Transport failures of the handshake go to handleIOException, while the other
                // requests in this file use handleErrorResponse.
                request.handleIOException(e.getMessage(), e);
            }

            @Override
            public void onResponse(okhttp3.Call call, final Response response) {
                Log.d(logTag, "onResponse of handshake_new : " + response.toString());
                final String body;
                try {
                    // The body is read here on the network thread, because string() reads it from
                    // the stream and can only be done once; the copy is final so the Runnable can
                    // capture it.
                    body = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    request.handleIOException(e.getMessage(), e);
                    return;
                }
                // The rest runs on the UI thread because it may build dialogs and call the view.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d(logTag, "onResponse: body " + body);
                            JSONObject object = new JSONObject(body);
                            // handleResponse decides whether the reply counts as a success; only
                            // then is it parsed further.
                            if (request.handleResponse(object)) {
                                handleHandshakeResponse(object);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Also catches a JSONException thrown by handleHandshakeResponse for a
                            // missing key, so such a reply is reported the same way as unparseable
                            // text.
                            request.handleErrorResponse(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Handshake Response
     */
    public void handleHandshakeResponse(JSONObject handshakeResponse) throws JSONException {
        // checkForUpdate has to run first, because it fills isRegistered, rootStatus and
        // bannerArray; if it returns false a dialog is up and routing waits for a button.
        Logger.logDebug(getClass().getSimpleName(), "Login Handshake response: " + handshakeResponse);

        if (checkForUpdate(handshakeResponse)) {
            Logger.logDebug(getClass().getSimpleName(), "Login Handshake strIsRegistered: " + isRegistered);
            Logger.logDebug(getClass().getSimpleName(), "Login Handshake strIsRoot: " + rootStatus);

            // trim lets padded values match, so " Y" gives flow 1; any other value, such as "N" or
            // an empty string, gives flow 2.
            if (isRegistered.trim().equals("Y")) {
                handshakeType = 1;

                // SelectFlow is stored as the text "1" or "2", the same form that
                // continueToNextStep writes.
                CommonUtils.savePreference(activity, "SelectFlow", "1");
            } else {
                CommonUtils.savePreference(activity, "SelectFlow", "2");

                handshakeType = 2;
            }

            routeToScreen();
        }
    }

    /**
     * Checking for App Update
     */
    public boolean checkForUpdate(final JSONObject handshakeResponse) throws JSONException {
        // S_ID, DATA, UPDATE_TYPE, isRegistered, ROOT and BANNER are all read before the token is
        // saved, so a reply missing any of them throws first; MSG is read after the token is
        // saved. The result is true when no dialog was built, which happens for "N" and for any
        // unrecognised UPDATE_TYPE.
        Logger.logDebug(getClass().getName(), getClass().getName() + "updateCheck Response: " + handshakeResponse.toString());

        AlertDialog.Builder dialogBuilder = null;

        String serverSessionId = handshakeResponse.getString("S_ID");

        JSONObject dataObj = handshakeResponse.getJSONObject("DATA");
        String updateType = dataObj.getString("UPDATE_TYPE");
        this.isRegistered = dataObj.getString("isRegistered");
        this.rootStatus = dataObj.getString("ROOT");
        Logger.logDebug(getClass().getName() + ".isRegistered", "isRegistered: " + isRegistered);

        bannerArray = dataObj.getJSONArray("BANNER");
        Log.d(logTag, "updateCheck bannerArray: " + bannerArray);

        EApp application = (EApp) activity.getActivity().getApplication();
        // The token is saved before any dialog appears, because startUpdate later reads it back
        // from the application to build its URL.
        application.setToken(serverSessionId);

        String serverMsg = handshakeResponse.getString("MSG");

        Log.d(logTag, "updateCheck updateType: " + updateType);
        Log.d(logTag, "updateCheck serverMsg: " + serverMsg);
        // "N" means no update is offered, so the caller routes at once.
        if (updateType.equals("N")) {
            return true;
        } else if (updateType.equals("SC")) {
            // A missing or empty server message is replaced with a default text; the same rule is
            // used in each branch.
            if (serverMsg == null || serverMsg.length() == 0) {
                serverMsg = "Soft update of the app is available, kindly update.";
            }

            dialogBuilder = new AlertDialog.Builder(activity)
                    .setTitle("")
                    .setMessage(serverMsg)
                    .setCancelable(false)
                    .setPositiveButton("Update Now",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startUpdate(handshakeResponse);
                                }
                            });
        } else if (updateType.equals("SN")) {
            if (serverMsg == null || serverMsg.length() == 0) {
                serverMsg = "Soft update of the app is available, Do you wish to download?";
            }

            dialogBuilder = new AlertDialog.Builder(activity)
                    .setTitle("")
                    .setMessage(serverMsg)
                    .setCancelable(false)
                    .setPositiveButton("Later",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The flow type is worked out here because
                                    // handleHandshakeResponse did not set it when a dialog was
                                    // shown.
                                    handshakeType = isRegistered.trim().equals("Y") ? 1 : 2;
                                    continueToNextStep();
                                }
                            })
                    .setNegativeButton("Now", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startUpdate(handshakeResponse);
                        }
                    });
        } else if (updateType.equals("HC")) {
            if (serverMsg == null || serverMsg.length() == 0) {
                serverMsg = "Update of the app is available, kindly update from App Store.";
            }

            dialogBuilder = new AlertDialog.Builder(activity).setTitle("")
                    .setMessage(serverMsg).setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String strUrl;
                            try {
                                JSONObject data = handshakeResponse.getJSONObject("DATA");
                                strUrl = data.getString("URL");
                                CommonUtils.openInBrowserDialog(activity, strUrl);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            view.hideProgress();
                        }
                    });
        } else if (updateType.equals("HN")) {
            if (serverMsg == null || serverMsg.length() == 0) {
                serverMsg = "Update of the app is available, kindly update from App Store.";
            }

            dialogBuilder = new AlertDialog.Builder(activity)
                    .setTitle("")
                    .setMessage(serverMsg).setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String strUrl;
                            try {
                                JSONObject data = handshakeResponse.getJSONObject("DATA");
                                strUrl = data.getString("URL");
                                CommonUtils.openInBrowserDialog(activity, strUrl);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (isRegistered.trim().equals("Y")) {
                                //Already Registered
                                handshakeType = 1;
                            } else {
                                //Not Registered
                                handshakeType = 2;
                            }
                            continueToNextStep();
                        }
                    });
        }

        // Returning false stops handleHandshakeResponse from routing; because setCancelable(false)
        // is used, only a button press moves things on.
        if (dialogBuilder != null) {
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Against Soft Update
     */
    private void startUpdate(JSONObject handshakeResponse) {
        // Builds the request from DATA.U plus the current session token and device info, posts it,
        // and when the reply succeeds stores the package and routes onward. A JSONException while
        // reading U is only logged.
        String strUrl = null, updateUrl = null, params = null;
        try {
            JSONObject data = handshakeResponse.getJSONObject("DATA");
            updateUrl = data.getString("U");

            Log.d(logTag, "updateNow: url" + updateUrl);
        } catch (JSONException e) {
            Logger.logError(e.getClass().getSimpleName(), e.getClass().getSimpleName() + ": " + e.getMessage());
            Logger.logException(e);
        }

        String sessionId = ((EApp) activity.getActivity().getApplication()).getToken();

        try {
            String deviceInfoParam = DeviceInfo.getDeviceInfoParams(activity);
            // The URL is made of the fixed prefix, the U value, "jsessionid=" and the token, then
            // "?M_CD=HS&" and the device info; U is inserted exactly as the server sends it.
            strUrl = "https://server.example:443/mbank/framework/" + updateUrl + "jsessionid=" + sessionId + "?M_CD=HS&" + deviceInfoParam;
            Log.d(logTag, "updateNow strUrl: " + strUrl);

            params = "M_CD=HS&" + deviceInfoParam;
        } catch (Exception e) {
            Logger.logException(e);
        }

        // The same M_CD=HS body as the handshake is posted, not a separate update code.
        final ServerRequest request = new ServerRequest(activity, "responseUpdate", strUrl, "Updating ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(strUrl, request.getRequestParams(params), new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.d(logTag, "onFailure: " + e.getMessage());
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                Log.d(logTag, "updateNow onResponse: " + response.toString());
                try {
                    String body = response.body().string();
                    JSONObject object = new JSONObject(body);
                    if (request.handleResponse(object)) {
                        // The package is written to disk on the network thread, and routing is
                        // posted to the UI thread only after that write returns; if handleResponse
                        // returns false, nothing is saved and no routing happens.
                        saveUpdatePackage(object);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handshakeType = isRegistered.trim().equals("Y") ? 1 : 2;
                                continueToNextStep();
                            }
                        });
                    }
                } catch (JSONException e) {
                    Logger.logDebug(getClass().getSimpleName(), "JSONException: " + e.getMessage());
                    Logger.logException(e);
                    request.handleErrorResponse(e.getMessage());
                }
            }
        });
    }

    /**
     * Response of Soft Update
     */
    public void saveUpdatePackage(JSONObject response) throws JSONException {
        // Writes the bytes that Base64Codec.decode returns for the DATA string to softupdate.zip
        // in the app's files directory. If that file already exists, the new package is discarded
        // and the old file is kept. IOExceptions are logged and not rethrown, so the caller still
        // routes onward after a failed write.
        Log.d(logTag, "responseUpdate response: " + response);
        byte[] update = Base64Codec.decode(response.getString("DATA"));

        String updateFolder = activity.getFilesDir().getAbsolutePath() + "/";

        File updateFile = new File(updateFolder + "softupdate.zip");
        if (!updateFile.exists()) {
            BufferedOutputStream output = null;
            try {
                updateFile.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(updateFile);
                output = new BufferedOutputStream(fileOutputStream);
                output.write(update);
                output.flush();
            } catch (IOException exp) {
                Logger.logException(exp);
            } finally {
                // Closing the buffered stream also closes the FileOutputStream it wraps; output
                // stays null if opening the file fails, and then there is nothing to close.
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException exp) {
                        Logger.logException(exp);
                    }
                }
            }
        }
    }

    /**
     * Used by the dialog paths: it saves the flow type, with 1 becoming "1", and then routes, just
     * as handleHandshakeResponse does when no dialog is shown.
     */
    private void continueToNextStep() {
        CommonUtils.savePreference(activity, "SelectFlow", String.valueOf(handshakeType));
        routeToScreen();
    }

    /**
     * Open Screens
     */
    private void routeToScreen() {
        // Needs handshakeType, rootStatus and bannerArray, which the handshake reply sets.
        // Example: flow 1, local IsRootedDevice "Yes", server ROOT "N" and RootPermission "N" open
        // LoginMenusActivity with "terms"; with RootPermission "Y", or with server ROOT "Y", the
        // MPIN login is shown instead.
        Logger.logDebug(getClass().getName(), getClass().getName() + " mHandshakeType: " + handshakeType);

        switch (handshakeType) {
            case 1:
                Log.d(logTag, "open: Login page..");
                Log.d(logTag, "already registered > Login Page : " + CommonUtils.getPreference(activity, "IsRootedDevice"));
                // The RootPermission preference is checked only when the device is locally marked
                // rooted and the server returned ROOT "N"; every other pair of values goes
                // straight to MPIN login.
                if (CommonUtils.getPreference(activity, "IsRootedDevice").equals("Yes")) {
                    if (rootStatus.equals("N")) {
                        Log.d(logTag, "ROOT on Server-> N , ROOT on Local->Y");
                        String rootPermsn = CommonUtils.getPreference(activity, "RootPermission");
                        Log.d(logTag, "open: rootPermsn : " + rootPermsn);
                        if (rootPermsn.equals("Y")) {
                            Log.d(logTag, "open: Given Root Permission..");
                            view.showMpinLogin(bannerArray);
                        } else {
                            Log.d(logTag, "open: Not Given Root Permission..");
                            Navigate.startScreen(activity, LoginMenusActivity.class, "terms");
                        }
                    } else {
                        view.showMpinLogin(bannerArray);
                    }
                } else {
                    view.showMpinLogin(bannerArray);
                }
                break;
            case 2:
                Log.d(logTag, "open: Registration page..");
                view.showRegistration(bannerArray);
                break;
            // Flow 0 or any unknown value leaves the current screen as it is.
            default:
                break;
        }
    }

    /**
     * Perform Login
     */
    @Override
    public void login(String mpin, String credentialPrefix) {
        // Sends the PIN along with the device info and the root flag that sendHandshake set.
        // credentialPrefix is joined directly onto the PIN, so with a prefix "P=" and PIN "1234"
        // the body holds "&M_CD=LGN&P=1234&ROOT=N".
        final ServerRequest request;
        String strUrl = null;
        String params = null;
        try {
            String deviceInfoParam = DeviceInfo.getDeviceInfoParams(activity);
            strUrl = "https://server.example:443/mbank/framework/auth.htm?M_CD=LGN";
            params = deviceInfoParam + "&M_CD=LGN&" + credentialPrefix + mpin + "&ROOT=" + rootedFlag;
        } catch (Exception e) {
            Logger.logException(e);
        }

        request = new ServerRequest(activity, "responseUpdate", strUrl, "Updating ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken(strUrl, request.getRequestParams(params), new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.d(logTag, "onFailure: " + e.getMessage());
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                // The call is cancelled before the error is reported; the transport failure and
                // the parse failure below are handled the same way.
                call.cancel();
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                Log.d(logTag, "onResponse: " + response.toString());
                try {
                    String body = response.body().string();
                    final JSONObject object = new JSONObject(body);
                    // The JSON is parsed on the network thread, while handleResponse and the view
                    // updates run on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (request.handleResponse(object)) {
                                    handleLoginResponse(object);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    Logger.logDebug(getClass().getSimpleName(), "JSONException: " + e.getMessage());
                    Logger.logException(e);
                    call.cancel();
                    request.handleErrorResponse(e.getMessage());
                }
            }
        });
    }

    /**
     * Posts a FRGT_PIN request made of device info and the request code; on a successful reply
     * handlePinResetResponse stores the new token and starts a fresh handshake.
     */
    @Override
    public void forgotMpin() {
        String deviceInfoParam = DeviceInfo.getDeviceInfoParams(activity);
        ((EApp) activity.getApplication()).getToken();
        String params = deviceInfoParam + "&M_CD=FRGT_PIN";

        final ServerRequest request = new ServerRequest(activity, "responseHandShake", "https://server.example:443/mbank/framework/rg/fm.htm?M_CD=FRGT_PIN", "Initializing ...", "ECONNECT_HANDSHAKE");
        request.onSessionEvent("");
        request.postWithToken("https://server.example:443/mbank/framework/rg/fm.htm?M_CD=FRGT_PIN", request.getRequestParams(params), new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Logger.logDebug(getClass().getName() + ".onErrorResponse", "Error Reponse: " + call.toString() + " error----   " + e);
                request.handleErrorResponse(e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                Log.d(getClass().getName(), "onResponse: " + response.body().toString());
                try {
                    String body = response.body().string();
                    final JSONObject object = new JSONObject(body);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (request.handleResponse(object)) {
                                    handlePinResetResponse(object);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    Logger.logDebug(getClass().getSimpleName(), "JSONException: " + e.getMessage());
                    Logger.logException(e);
                    request.handleErrorResponse(e.getMessage());
                }
            }
        });
    }

    /**
     * Reponse of Forgot Pin
     */
    private void handlePinResetResponse(JSONObject object) throws JSONException {
        // Replaces the session token and then calls sendHandshake again, so the update check and
        // routing run once more. A reply missing S_ID or MSG throws before that point, and the
        // exception is only printed by the Runnable that called this method.
        String serverSessionID = object.getString("S_ID");

        EApp application = (EApp) activity.getActivity().getApplication();
        application.setToken(serverSessionID);

        String msg = object.getString("MSG");
        sendHandshake();
    }

    /**
     * Login Response
     */
    private void handleLoginResponse(JSONObject loginResponse) {
        // The token is saved and the application is marked logged in before the view is told, so
        // the next screen sees a logged-in session. A missing S_ID, DATA, MSG or BHARAT_QR key
        // stops everything after that key, and the view is never notified.
        try {

            Log.d(logTag, "responseOfLogin received");
            String serverSessionID = loginResponse.getString("S_ID");
            JSONObject dataObject = loginResponse.getJSONObject("DATA");

            EApp application = (EApp) activity.getActivity().getApplication();
            application.setToken(serverSessionID);
            application.setLoggedIn(true);

            String msg = loginResponse.getString("MSG");

            // The value is stored in a static field of LoginDataRes, where any code can read it
            // without holding this presenter.
            LoginDataRes.BHARAT_QR = dataObject.getString("BHARAT_QR");
            view.onLoginSuccess(loginResponse, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
