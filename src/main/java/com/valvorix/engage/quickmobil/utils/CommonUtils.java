/*
 * Static helpers shared by the app's screens: list popups and date pickers, one private
 * preferences file, in-place currency formatting of account, statement, cheque and QR transaction
 * models, alert and confirmation dialogs, session checks, keyboard hiding, fingerprint readiness
 * and URL encoding. Each formatter works the same way. It parses a raw amount string as a double,
 * formats it with an en-IN currency NumberFormat, and writes the text back into the same object,
 * so a given list can be formatted only once. Session state lives in the EApp application object
 * and is read and restarted through it. Several helpers cast their Context to BaseActivity, so
 * callers must pass one.
 */
package com.valvorix.engage.quickmobil.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.activities.prelogin.ELogin;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.BharatQRTransactionList;
import com.valvorix.engage.quickmobil.models.ChequeIssueHistoryList;
import com.valvorix.engage.quickmobil.models.Fixed;
import com.valvorix.engage.quickmobil.models.General;
import com.valvorix.engage.quickmobil.models.Loan;
import com.valvorix.engage.quickmobil.models.StatementList;
import com.valvorix.engage.quickmobil.navigation.Navigate;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class CommonUtils {

    /**
     * Tag for the debug lines this class writes directly.
     */
    public final static String logTag = "g";


    /**
     * Builds a modal popup anchored to anchor and sized to its content, with rows from
     * createSpinnerAdapter. It is neither shown nor given an item click listener here, so the
     * caller must do both.
     */
    public static ListPopupWindow createSpinnerPopup(Context context, List list, View anchor) {

        ListPopupWindow popup = new ListPopupWindow(context);
        popup.setAnchorView(anchor);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setModal(true);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setAdapter(createSpinnerAdapter(context, list, anchor));

        return popup;
    }


    /**
     * Wraps dataList in the platform's dropdown-item layout, and each row shows its element's
     * toString. The anchor argument is not read.
     */
    public static ArrayAdapter<String> createSpinnerAdapter(Context context, List dataList, View anchor) {

        return new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, dataList);

    }


    /**
     * Opens on initCalendar's year, month and day. The month is passed zero-based, as Calendar
     * stores it and as DatePickerDialog expects.
     */
    public static DatePickerDialog createDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener listener, Calendar initCalendar) {

        return new DatePickerDialog(context, listener,
                initCalendar.get(Calendar.YEAR), initCalendar.get(Calendar.MONTH),
                initCalendar.get(Calendar.DAY_OF_MONTH));

    }

    /**
     * Writes into the same private preferences file that getPreference reads. A later save under
     * the same key overwrites the earlier value.
     */
    public static void savePreference(Context context, String key, String value) {

        SharedPreferences prefs = context.getSharedPreferences("shared_prefrence", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
        editor.commit();

    }

    /**
     * Returns the empty string when key was never saved, so a missing key looks the same as a
     * saved empty value.
     */
    public static String getPreference(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("shared_prefrence", context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }



    /**
     * Rewrites AC_COM_BAL, TOT_BAL and the flagged KV values of each General in place, and returns
     * the same list it was given. Each of these must hold a numeric string: null throws
     * NullPointerException and other text throws NumberFormatException. For example, "1500"
     * becomes 1,500.00 with the locale's currency symbol. A second call on the same list throws,
     * because the formatted text no longer parses as a double.
     */
    public static List<General> formatGeneralAmounts(List<General> genAcc){

        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(new Locale("en", "IN"));

        for (int i = 0;i < genAcc.size();i++){
            String acComBal = genAcc.get(i).getAC_COM_BAL();
            String formattedAcComBal = currencyFormatter.format(Double.parseDouble(acComBal));
            String totalBalance = genAcc.get(i).getTOT_BAL();
            String formattedTotalBalance = currencyFormatter.format(Double.parseDouble(totalBalance));
            Log.d("TAG", "getGenCurrency: "+formattedAcComBal);
            Log.d("TAG", "getGenCurrency genAcc.get(i): "+genAcc.get(i));

            genAcc.get(i).setAC_COM_BAL(formattedAcComBal);
            genAcc.get(i).setTOT_BAL(formattedTotalBalance);


                // Only KV entries whose F is non-null are formatted as amounts; all others keep
                // their text. getKV() must return an array, not null.
                for (int j = 0 ; j<genAcc.get(i).getKV().length ; j++ ){

                    if(genAcc.get(i).getKV()[j].getF() != null){
                        String kvValue = genAcc.get(i).getKV()[j].getV();
                        String formattedKvValue = currencyFormatter.format(Double.parseDouble(kvValue));
                        genAcc.get(i).getKV()[j].setV(formattedKvValue);

                        Log.d("TAG", "getGenCurrency genAcc.get(i).getKV()[j] : " +genAcc.get(i).getKV()[j]);
                        Log.d("TAG", "getGenCurrency genAcc.get(i).getKV()[j].getK() : " +genAcc.get(i).getKV()[j].getK());
                        Log.d("TAG", "getGenCurrency genAcc.get(i).getKV()[j].getV() : " +genAcc.get(i).getKV()[j].getV());
                        Log.d("TAG", "getGenCurrency genAcc.get(i).getKV()[j].getF() : " +genAcc.get(i).getKV()[j].getF());
                        Log.d("TAG", "getGenCurrency genAcc.get(i).getKV()[j].getS() : " +genAcc.get(i).getKV()[j].getS());
                    }

                }


        }

        return genAcc;
    }

    /**
     * Follows the in-place pattern of formatGeneralAmounts for MTR_AMT, DPT_AMT, AVAIL_BAL_AMT and
     * flagged KV values. The three fields are trimmed before parsing, so none of them may be null.
     */
    public static List<Fixed> formatFixedAmounts(List<Fixed> fixedAcc){

        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(new Locale("en", "IN"));

        for (int i = 0;i < fixedAcc.size();i++){
            String maturityAmount = fixedAcc.get(i).getMTR_AMT().trim();
            String formattedMaturityAmount = currencyFormatter.format(Double.parseDouble(maturityAmount));
            String depositAmount = fixedAcc.get(i).getDPT_AMT().trim();
            String formattedDepositAmount = currencyFormatter.format(Double.parseDouble(depositAmount));
            String availableBalance = fixedAcc.get(i).getAVAIL_BAL_AMT().trim();
            String formattedAvailableBalance = currencyFormatter.format(Double.parseDouble(availableBalance));

            fixedAcc.get(i).setMTR_AMT(formattedMaturityAmount);
            fixedAcc.get(i).setDPT_AMT(formattedDepositAmount);
            fixedAcc.get(i).setAVAIL_BAL_AMT(formattedAvailableBalance);


            for (int j = 0 ; j<fixedAcc.get(i).getKV().length ; j++ ){

                if(fixedAcc.get(i).getKV()[j].getF() != null){
                    String kvValue = fixedAcc.get(i).getKV()[j].getV();
                    String formattedKvValue = currencyFormatter.format(Double.parseDouble(kvValue));
                    fixedAcc.get(i).getKV()[j].setV(formattedKvValue);
                }

            }


        }

        return fixedAcc;
    }

    /**
     * Unlike the General and Fixed formatters, this one accepts a null OUT_AMT or SAN_AMT: a null
     * field is skipped and stays null, and a present one is trimmed and formatted. Flagged KV
     * values must still be numeric.
     */
    public static List<Loan> formatLoanAmounts(List<Loan> loanAcc) {

        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(new Locale("en", "IN"));

        for (int i = 0; i < loanAcc.size(); i++) {

            if (loanAcc.get(i).getOUT_AMT() != null) {
                String outstandingAmount = loanAcc.get(i).getOUT_AMT().trim();
                String formattedOutstandingAmount = currencyFormatter.format(Double.parseDouble(outstandingAmount));

                loanAcc.get(i).setOUT_AMT(formattedOutstandingAmount);
            }


            if (loanAcc.get(i).getSAN_AMT() != null) {
                String sanctionedAmount = loanAcc.get(i).getSAN_AMT().trim();
                String formattedSanctionedAmount = currencyFormatter.format(Double.parseDouble(sanctionedAmount));

                loanAcc.get(i).setSAN_AMT(formattedSanctionedAmount);

            }

            for (int j = 0; j < loanAcc.get(i).getKV().length; j++) {

                if (loanAcc.get(i).getKV()[j].getF() != null) {
                    String kvValue = loanAcc.get(i).getKV()[j].getV();
                    String formattedKvValue = currencyFormatter.format(Double.parseDouble(kvValue));
                    loanAcc.get(i).getKV()[j].setV(formattedKvValue);
                }

            }


        }

        return loanAcc;
    }



    /**
     * Formats TXN_AMT and TXN_BAL of each entry in place. TXN_AMT must be numeric. An empty
     * TXN_BAL is stored back as null, while a balance of "0" is formatted as a zero amount.
     */
    public static StatementList [] formatStatementAmounts(StatementList[] statementAcc){


        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(new Locale("en", "IN"));

        for (int i = 0;i < statementAcc.length;i++){
            String txnAmount = statementAcc[i].getTXN_AMT();
            String formattedTxnAmount = currencyFormatter.format(Double.parseDouble(txnAmount));

            String txnBalance = statementAcc[i].getTXN_BAL();
            // The test calls the getter, so a null TXN_BAL throws NullPointerException here. Only
            // the empty string takes the null branch.
            if(statementAcc[i].getTXN_BAL().isEmpty()){
                txnBalance = null;
            }else {
                txnBalance = currencyFormatter.format(Double.parseDouble(txnBalance));
            }

            statementAcc[i].setTXN_AMT(formattedTxnAmount);
            statementAcc[i].setTXN_BAL(txnBalance);


        }


        return statementAcc;
    }


    /**
     * Formats CHQ_AMT of each entry in place. TextUtils.isEmpty treats null and "" alike, so both
     * are stored as null; any other value must parse as a number.
     */
    public static ChequeIssueHistoryList [] formatChequeAmounts(ChequeIssueHistoryList[] chequeIssueHistoryList) {

        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(new Locale("en", "IN"));

        for (int i = 0; i < chequeIssueHistoryList.length; i++) {
            String chequeAmount = chequeIssueHistoryList[i].getCHQ_AMT();
            if (TextUtils.isEmpty(chequeAmount)) {
                chequeAmount = null;
            } else {
                chequeAmount = currencyFormatter.format(Double.parseDouble(chequeAmount));
            }

            chequeIssueHistoryList[i].setCHQ_AMT(chequeAmount);

        }

        Log.d(logTag, "getGenCurrencyChequeIssueHistory chequeIssueHistoryList: " + chequeIssueHistoryList);

        return chequeIssueHistoryList;
    }


    /**
     * Applies the formatChequeAmounts rule to TXN_AMT: null or empty becomes null, and any other
     * value is formatted in place.
     */
    public static BharatQRTransactionList [] formatBharatQrAmounts(BharatQRTransactionList[] transactionList) {

        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(new Locale("en", "IN"));

        for (int i = 0; i < transactionList.length; i++) {
            String txnAmount = transactionList[i].getTXN_AMT();
            if (TextUtils.isEmpty(txnAmount)) {
                txnAmount = null;
            } else {
                txnAmount = currencyFormatter.format(Double.parseDouble(txnAmount));
            }

            transactionList[i].setTXN_AMT(txnAmount);

        }

        Log.d(logTag, "getGenCurrencyBharatQRTransaction transactionList: " + transactionList);

        return transactionList;
    }

    /**
     * Shows a one-button dialog that the back key and outside taps cannot close. OK only dismisses
     * it, and nothing is reported back to the caller.
     */
    public static void showAlert(Context context, String title, String message){
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }})
                .create()
                .show();
    }

    /**
     * Works like showAlert, but OK also calls onBackPressed on the host. The cast to BaseActivity
     * happens when OK is clicked, so a Context of another type fails only at that moment.
     */
    public static void showAlertAndGoBack(Context context, String title, String message){
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        ((BaseActivity) context).onBackPressed();
                    }})
                .create()
                .show();
    }

    /**
     * Asks for confirmation before leaving the app. Yes dismisses the dialog and opens url in a
     * Custom Tab, and No only dismisses it. The title is blank and the message comes from
     * R.string.ext_url_msg.
     */
    public static void openInBrowserDialog(Context context, String url){

        Log.d(logTag, "openInBrowser url: "+url);

        new AlertDialog.Builder(context)
                .setTitle("")
                .setMessage(R.string.ext_url_msg)
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        CustomTabsIntent customTabsIntent = builder.build();
                        customTabsIntent.launchUrl(context, Uri.parse(url));
                    }})
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();

    }

    /**
     * Uses the confirm-then-open flow of openInBrowserDialog, with a fixed BBPS Complaints title
     * and its own message resource.
     */
    public static void showBbpsPortalDialog(Context context, String url){
        new AlertDialog.Builder(context)
                .setTitle("BBPS Complaints")
                .setMessage(R.string.bbps_query_portal_ext_url_msg)
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        CustomTabsIntent customTabsIntent = builder.build();
                        customTabsIntent.launchUrl(context, Uri.parse(url));
                    }})
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Reads the whole asset as UTF-8 text and then checks the session. If the session has expired
     * it shows the expired dialog; if it is active it restarts the timer. The text is returned in
     * both cases, and context must be a BaseActivity. On IOException the error is logged and null
     * is returned, with no session check.
     */
    public static String readAssetAndCheckSession(String filename, Context context) {
        String response = null;
        try {
            InputStream is = context.getAssets().open(filename);
            // The buffer is sized from available() and filled by a single read call.
            int size = is.available();
            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Convert the buffer into a string.
            response = new String(buffer, "UTF-8");
            if(!isSessionActive((BaseActivity)context)){
                showSessionExpiredDialog((BaseActivity)context);
            }else{
                keepSessionAlive((BaseActivity)context);
            }
            return response;

        } catch (IOException e) {
            Logger.logError(CommonUtils.class.getSimpleName(),e.getMessage());
        }

        return null;
    }



    /**
     * Builds the listener for permission requests. A grant does nothing, and a denial shows a
     * short toast listing the denied permission names. Null is returned only if building the
     * listener throws.
     */
    public static PermissionListener createPermissionListener(Context context) {

        try {
            return new PermissionListener() {

                @Override
                public void onPermissionGranted() {
                }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    Toast.makeText(context, "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();

                }

            };
        }catch (Exception e){
            Logger.logError("TAG", "PermissionException: "+e.getMessage());
            Logger.logException(e);
            return null;
        }
    }



    /**
     * Hides the soft keyboard for whichever view holds focus in activity. Every exception is
     * caught and logged, so a call with no focused view just does nothing.
     */
    public static void hideKeyboard(final BaseActivity activity) {

        InputMethodManager inputManager = null;
        try {
            inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            // Throws when no view has focus; handled below.
            if (activity.getWindow() != null && inputManager!= null) {
                IBinder binder = Objects.requireNonNull(activity.getWindow().getCurrentFocus()).getWindowToken();
                inputManager.hideSoftInputFromWindow(binder, 0);
            }
        } catch (NullPointerException e) {
            // requireNonNull without a message throws an exception whose message is null, so a
            // fixed text is logged in its place.
            Logger.logError("Error : ", e.getMessage() == null ? "Failed : " : e.getMessage());
        } catch (Exception e) {
            Logger.logError(e.getMessage());
        }

    }


    /**
     * Restarts the session timer held by the application object; the activity's Application must
     * be an EApp.
     */
    public static void refreshSession(Activity activity){
        EApp app = (EApp) activity.getApplication();
        app.startSessionTimer();

    }

    /**
     * Has the same effect as refreshSession.
     */
    public static void keepSessionAlive(Activity activity){
        refreshSession(activity);
    }

    /**
     * Asks EApp for the session state and logs the answer under the activity's class name.
     */
    public static boolean isSessionActive(Activity activity){
        EApp app = (EApp) activity.getApplication();
        if(!app.isSessionActive()){
            Logger.logDebug(activity.getClass().getName(), "Session expired");
            return false;
        }else{
            Logger.logDebug(activity.getClass().getName(), "Session active");
            return true;
        }
    }



    /**
     * Shows a dialog that cannot be cancelled. Its only button calls Navigate.startScreenClearTask
     * with ELogin, so the one way out of the dialog leads to the login screen.
     */
    public static void showSessionExpiredDialog(final Activity activity ){
        new AlertDialog.Builder(activity)
                .setTitle("")
                .setMessage("Your session is expired.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Navigate.startScreenClearTask(activity, ELogin.class, "");
                    }})
                .create()
                .show();

    }


    /**
     * Walks the view tree from view and gives each view that is not an EditText a touch listener
     * that hides the keyboard. Call it after the layout is inflated, because views added later get
     * no listener.
     */
    public static void setupHideKeyboardOnTouch(View view, final BaseActivity activity) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    CommonUtils.hideKeyboard(activity);
                    // Returning false leaves the touch unconsumed, so the view's own clicks and
                    // scrolling still work.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                // Recursion reaches every descendant, including the children of containers that
                // got a listener themselves.
                setupHideKeyboardOnTouch(innerView, activity);
            }
        }
    }


    /**
     * Checks whether device is enrolled with a fingerprint.
     *
     * @param context
     * @param fingerprintManager
     * @param permissionListener
     * @return true if fingerprint ready, return false if not
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkFingerprintSupport(Context context, FingerprintManager fingerprintManager, PermissionListener permissionListener) {

        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // The fingerprintManager argument is overwritten here, so whatever the caller passes is
        // ignored.
        fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);

        // Checks run in order: sensor, permission, enrolled fingerprint, secure lock screen. The
        // first one that fails returns false; only a full pass reaches true.
        if (fingerprintManager != null) {
            if (!fingerprintManager.isHardwareDetected()) {
                Toast.makeText(context, "Your Device does not have a Fingerprint Sensor", Toast.LENGTH_SHORT).show();
                return false;
            }


            // When the permission is missing, the caller's listener and the fingerprint permission
            // are handed to TedPermission and false is returned at once. The caller must check
            // again after a grant to get true.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                Log.d(logTag, "checKFingerprintSupport:  Fingerprint authentication permission not enabled");
                TedPermission.with(context)
                        .setPermissionListener(permissionListener)
                        .a("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                        .setPermissions(new String[]{Manifest.permission.USE_FINGERPRINT})
                        .b();

                return false;
            }

            // Check whether at least one fingerprint is registered
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                Log.d(logTag, "checKFingerprintSupport:  " + "Register at least one fingerprint in Settings to use Fingerprint Authentication");
                showAlert(context, "", "Register at least one fingerprint in Settings");
                return false;
            }

            if (keyguardManager != null) {
                // Checks whether lock screen security is enabled or not
                if (!keyguardManager.isKeyguardSecure()) {
                    Log.d(logTag, "checKFingerprintSupport:  " + "Lock screen security not enabled in Settings");
                    showAlert(context, "", "Lock screen security not enabled in Settings");
                    return false;
                }
            } else {
                // A missing keyguard service counts as unsupported, and no message is shown.
                return false;
            }
        } else {
            // A missing fingerprint service also returns false without a message.
            return false;
        }

        return true;
    }


    /**
     * Returns the width of the default display in pixels.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        return display.getWidth();  // deprecated
    }



    /** A request value URL-encoded, so that an "&" or "=" in it stays part of it; null stays null. */
    public static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Trims amount and formats it with the en-IN currency format, so "  1500 " gives 1,500.00 with
     * the locale's currency symbol. A null amount throws NullPointerException, and non-numeric
     * text throws NumberFormatException.
     */
    public static String formatCurrency(String amount){
        String result;
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(new Locale("en", "IN"));
        result = amount.trim();
        result = currencyFormatter.format(Double.parseDouble(result));

        return result;
    }

}
