/*
 * Runs the login screen, which shows either MPIN entry or a registration button depending on which
 * presenter callback arrives. Both callbacks first fill a banner pager that a Timer rotates. PIN
 * digits come from an on-screen keypad into pinBuffer, while each field shows only a fixed glyph.
 * The sixth digit sends the buffer to presenter.login. Opening the keypad can also start
 * fingerprint login, which creates a keystore key, initialises a cipher bound to it and calls
 * presenter.login with "BIO=" on success. onLoginSuccess stores the parsed login data on the
 * application object and opens the dashboard.
 */
package com.valvorix.engage.quickmobil.activities.prelogin;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.activities.postlogin.EDashboard;
import com.valvorix.engage.quickmobil.activities.prelogin.session.LoginContract;
import com.valvorix.engage.quickmobil.activities.prelogin.session.HandshakePresenter;
import com.valvorix.engage.quickmobil.adapters.BannerPagerAdapter;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.LoginDataRes;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.fingerprint.FingerprintAuthenticator;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.BannerPageTransformer;
import com.valvorix.engage.quickmobil.utils.RootUtils;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for every key, PIN field and menu item, and as the LoginView
 * that the presenter calls back.
 */
public class ELogin extends BaseActivity implements View.OnClickListener, LoginContract.LoginView {

    private static final String TAG = ELogin.class.getSimpleName();
    /**
     * Holds the real digits typed so far, since the fields only ever receive a placeholder glyph.
     * Its length, from 0 to 6, decides which field the next digit or delete touches.
     */
    StringBuilder pinBuffer = new StringBuilder("");
    TextView tvMore, tvHelp, tvPrivacyPolicy, iconApply, iconAtmLocator, iconContactUs, iconMore, iconHelp, iconPrivacyPolicy,
            key0, key1, key2, key3, key4, key5, key6, key7, key8, key9, keyCancel, tvForgetMpin, tvLoginMessage,
            tvApply, tvAtmLocator, tvContactUs;
    Button btnRegister;
    EditText pin1, pin2, pin3, pin4, pin5, pin6;
    // Moves focus between the PIN fields as digits are entered or removed
    TextWatcher pinTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Finds the changed field by comparing the Editable by reference with each field's
        // getEditableText(). One character moves focus forward and empty text moves it back one
        // field. For example, clearing pin3 focuses pin2. An empty pin1 keeps focus on itself, and
        // a filled pin6 moves nowhere.
        @Override
        public void afterTextChanged(Editable s) {
            if (s == pin1.getEditableText()) {

                if (s.toString().length() == 1) {
                    pin2.requestFocus();
                }

                if (s.toString().length() == 0) {
                    pin1.requestFocus();
                }

            } else if (s == pin2.getEditableText()) {

                if (s.toString().length() == 1) {
                    pin3.requestFocus();
                } else if (s.toString().length() == 0) {
                    pin1.requestFocus();
                }

            } else if (s == pin3.getEditableText()) {

                if (s.toString().length() == 1) {
                    pin4.requestFocus();
                } else if (s.toString().length() == 0) {
                    pin2.requestFocus();
                }

            } else if (s == pin4.getEditableText()) {

                if (s.toString().length() == 1) {
                    pin5.requestFocus();
                } else if (s.toString().length() == 0) {
                    pin3.requestFocus();
                }
            }

            // Starts a second if-chain, but an Editable matches at most one field, so only one
            // branch across both chains runs per change.
            if (s == pin5.getEditableText()) {

                if (s.toString().length() == 1) {
                    pin6.requestFocus();
                } else if (s.toString().length() == 0) {
                    pin4.requestFocus();
                }

            } else if (s == pin6.getEditableText()) {

                if (s.toString().length() == 1) {


                } else if (s.toString().length() == 0) {
                    pin5.requestFocus();
                }
            }
        }
    };
    /**
     * Filled in checkFingerprintSupport. startFingerprintAuth reads it later, so it has to be set
     * before authentication runs.
     */
    FingerprintManager fingerprintManager;
    /**
     * Built by initPermissionListener and handed to the permission request in
     * checkFingerprintSupport.
     */
    com.gun0912.tedpermission.b permissionListener;
    android.app.Dialog fingerprintDialog;
    /**
     * Assigned only in onResume, so calls that use it depend on onResume having run.
     */
    LoginContract.LoginPresenter presenter;
    /**
     * Points at the status text inside the fingerprint dialog. It exists only after
     * showFingerprintDialog has built that dialog.
     */
    TextView tvFingerprintStatus;
    ProgressBar loginProgress;
    Animation slideUpAnimation;
    View mpinLayout, numberKeyboard, menuLayout;
    /**
     * Created in showFingerprintDialog and passed to each authenticate call so the request can be
     * cancelled.
     */
    CancellationSignal cancellationSignal;
    ViewPager bannerPager;
    TabLayout bannerIndicator;
    /**
     * Rebuilt by setupBanners and read by BannerRotationTask to know where to wrap back to the
     * first page.
     */
    List<Banner> banners;
    ConstraintLayout bannerLayout;
    private KeyStore keyStore;
    /**
     * Initialised by initCipher with the keystore key. startFingerprintAuth wraps it in a
     * CryptoObject.
     */
    private Cipher cipher;
    /**
     * Created once in onCreate. Each setupBanners call schedules another rotation task on it.
     */
    private Timer bannerTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_test_layout);
        // Stores the root check as the string preference "IsRootedDevice", with "Yes" or "No", for
        // later reads.
        if (!RootUtils.isDeviceRooted(ELogin.this)) {
            Log.d(TAG, "openPage: isRootedDevice : No");
            CommonUtils.savePreference(ELogin.this, "IsRootedDevice", "No");
        } else {
            Log.d(TAG, "openPage: isRootedDevice : Yes");
            CommonUtils.savePreference(ELogin.this, "IsRootedDevice", "Yes");
        }
        // The toolbar sits inside the included header, so it is looked up within that view.
        Toolbar mToolbar = findViewById(R.id.header).findViewById(R.id.toolbar2);
        setSupportActionBar(mToolbar);

        loginProgress = findViewById(R.id.pb_login);

        //Login Menus and Banner Layouts
        menuLayout = findViewById(R.id.include_elogin_menus);
        // Menu labels, icons and the forget-MPIN link are looked up inside the menu include, not
        // the whole window.
        tvApply = menuLayout.findViewById(R.id.txt_apply);
        tvAtmLocator = menuLayout.findViewById(R.id.txt_atm_locator);
        tvContactUs = menuLayout.findViewById(R.id.txt_contactUs);
        tvMore = menuLayout.findViewById(R.id.txt_more);
        tvHelp = menuLayout.findViewById(R.id.txt_help);
        tvPrivacyPolicy = menuLayout.findViewById(R.id.txt_privacy_policy);

        iconApply = menuLayout.findViewById(R.id.icon_apply);
        iconAtmLocator = menuLayout.findViewById(R.id.icon_atm_locator);
        iconContactUs = menuLayout.findViewById(R.id.icon_contactUs);
        iconMore = menuLayout.findViewById(R.id.icon_more);
        iconHelp = menuLayout.findViewById(R.id.icon_help);
        iconPrivacyPolicy = menuLayout.findViewById(R.id.icon_privacy_policy);
        tvLoginMessage = findViewById(R.id.txt_login_msg);
        bannerLayout = findViewById(R.id.cl_banner);
        tvForgetMpin = menuLayout.findViewById(R.id.txt_forget_mpin);
        tvForgetMpin.setOnClickListener(ELogin.this);

        //View numpad layout
        numberKeyboard = findViewById(R.id.include_number_keyboard);
        key0 = numberKeyboard.findViewById(R.id.txtNo0);
        key1 = numberKeyboard.findViewById(R.id.txtNo1);
        key2 = numberKeyboard.findViewById(R.id.txtNo2);
        key3 = numberKeyboard.findViewById(R.id.txtNo3);
        key4 = numberKeyboard.findViewById(R.id.txtNo4);
        key5 = numberKeyboard.findViewById(R.id.txtNo5);
        key6 = numberKeyboard.findViewById(R.id.txtNo6);
        key7 = numberKeyboard.findViewById(R.id.txtNo7);
        key8 = numberKeyboard.findViewById(R.id.txtNo8);
        key9 = numberKeyboard.findViewById(R.id.txtNo9);
        keyCancel = numberKeyboard.findViewById(R.id.txtCancel);

        mpinLayout = findViewById(R.id.include_mpin);
        // PIN fields are looked up from the activity root, while mpinLayout is kept only to toggle
        // their visibility.
        pin1 = findViewById(R.id.edtPin1);
        pin2 = findViewById(R.id.edtPin2);
        pin3 = findViewById(R.id.edtPin3);
        pin4 = findViewById(R.id.edtPin4);
        pin5 = findViewById(R.id.edtPin5);
        pin6 = findViewById(R.id.edtPin6);


        //To slide UP the layouts
        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        //Buttons
        btnRegister = findViewById(R.id.btn_register);
        // Registration starts by opening the "terms" page through openLoginMenu.
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTermsPage();
            }
        });

        // Tapping any PIN field opens or closes the keypad instead of editing the field.
        pin1.setOnClickListener(ELogin.this);
        pin2.setOnClickListener(ELogin.this);
        pin3.setOnClickListener(ELogin.this);
        pin4.setOnClickListener(ELogin.this);
        pin5.setOnClickListener(ELogin.this);
        pin6.setOnClickListener(ELogin.this);

        // All six fields share one watcher instance, which tells them apart by Editable identity.
        pin1.addTextChangedListener(pinTextWatcher);
        pin2.addTextChangedListener(pinTextWatcher);
        pin3.addTextChangedListener(pinTextWatcher);
        pin4.addTextChangedListener(pinTextWatcher);
        pin5.addTextChangedListener(pinTextWatcher);
        pin6.addTextChangedListener(pinTextWatcher);


        // All digit keys route to onClick, which reads the digit from the key's own text.
        key0.setOnClickListener(ELogin.this);
        key1.setOnClickListener(ELogin.this);
        key2.setOnClickListener(ELogin.this);
        key3.setOnClickListener(ELogin.this);
        key4.setOnClickListener(ELogin.this);
        key5.setOnClickListener(ELogin.this);
        key6.setOnClickListener(ELogin.this);
        key7.setOnClickListener(ELogin.this);
        key8.setOnClickListener(ELogin.this);
        key9.setOnClickListener(ELogin.this);
        keyCancel.setOnClickListener(ELogin.this);

        //On Click Listeners for menu items
        tvApply.setOnClickListener(ELogin.this);
        tvAtmLocator.setOnClickListener(ELogin.this);
        tvMore.setOnClickListener(ELogin.this);
        tvPrivacyPolicy.setOnClickListener(ELogin.this);
        tvHelp.setOnClickListener(ELogin.this);
        tvContactUs.setOnClickListener(ELogin.this);
        iconApply.setOnClickListener(ELogin.this);
        iconAtmLocator.setOnClickListener(ELogin.this);
        iconMore.setOnClickListener(ELogin.this);
        iconPrivacyPolicy.setOnClickListener(ELogin.this);
        iconHelp.setOnClickListener(ELogin.this);
        iconContactUs.setOnClickListener(ELogin.this);


        //Init view pager and its indicator
        bannerPager = findViewById(R.id.viewPager);
        bannerIndicator = findViewById(R.id.indicator);

        // No task runs yet. Rotation is scheduled only once banners arrive in setupBanners.
        bannerTimer = new Timer();

    }

    /**
     * Maps screen density to a bucket name and returns a file suffix. For example, density 2.75
     * fails the 4.0 and 3.0 tests, passes the 2.0 test and gives "-xhdpi.jpg". Anything below 1.0
     * gives "-ldpi.jpg".
     */
    private String getDeviceDensityName() {
        String densityName;
        Log.d(TAG, "Inside getDeviceDensityName: ");
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;
        Log.d(TAG, "getDeviceDensityName density: " + density);

        if (density >= 4.0) {
            densityName = "xxxhdpi";
        } else if (density >= 3.0) {
            densityName = "xxhdpi";
        } else if (density >= 2.0) {
            densityName = "xhdpi";
        } else if (density >= 1.5) {
            densityName = "hdpi";
        } else if (density >= 1.0) {
            densityName = "mdpi";
        } else
            densityName = "ldpi";

        return "-" + densityName + ".jpg";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new HandshakePresenter is built on every resume, replacing the one from the previous
        // resume.
        CommonUtils.refreshSession(ELogin.this);
        presenter = new HandshakePresenter(getActivity(), ELogin.this);
    }

    private void openTermsPage() {
        openLoginMenu("terms");
    }

    /**
     * Stops the system keyboard from appearing when a PIN field gains focus, so digits arrive only
     * through the on-screen keypad.
     */
    public void disableSoftKeyboard() {
        pin1.setShowSoftInputOnFocus(false);
        pin2.setShowSoftInputOnFocus(false);
        pin3.setShowSoftInputOnFocus(false);
        pin4.setShowSoftInputOnFocus(false);
        pin5.setShowSoftInputOnFocus(false);
        pin6.setShowSoftInputOnFocus(false);
    }

    @Override
    public void initPermissionListener() {
        // On failure the exception is logged and permissionListener keeps its previous value.
        try {
            permissionListener = CommonUtils.createPermissionListener(ELogin.this);
        } catch (Exception e) {
            Logger.logError(TAG, "PermissionException: " + e.getMessage());
            Logger.logException(e);
        }
    }


    @Override
    public void showMpinLogin(JSONArray bannerJsonArray) {
        // Banners are set up on the calling thread, while visibility changes are posted with
        // runOnUiThread so they run on the UI thread.
        setupBanners(bannerJsonArray);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginProgress.setVisibility(View.GONE);
                tvForgetMpin.setVisibility(View.VISIBLE);
                btnRegister.setVisibility(View.GONE);
                mpinLayout.setVisibility(View.VISIBLE);
                // Soft input is turned off each time the MPIN layout is shown.
                disableSoftKeyboard();
                tvLoginMessage.setText(getString(R.string.text_login_message));
            }
        });
    }

    /**
     * Turns the server banner array into Banner objects, attaches them to the pager and starts
     * rotation. With an empty array, one "default" banner with a fixed link is used. Otherwise
     * each entry's IMG has ".jpg" replaced by the density suffix. For example, "promo.jpg" on an
     * xhdpi screen becomes "promo-xhdpi.jpg", paired with its LNK. A missing key throws
     * JSONException, which skips the rest, including the adapter and the timer.
     */
    private void setupBanners(JSONArray bannerJsonArray){
        String densityName = getDeviceDensityName();
        Log.d(TAG, "getDeviceDensityName densityName: " + densityName);
        Log.d(TAG, "showMPIN bannerJsonArray: " + bannerJsonArray);
        Log.d(TAG, "showMPIN bannerJsonArray.length(): " + bannerJsonArray.length());
        JSONArray bannerArray = new JSONArray();
        int bannerLength = bannerJsonArray.length();
        try {
            banners = new ArrayList<>(bannerLength);
            if (bannerLength == 0) {

                banners.add(new Banner("default", "https://www.lender.example/mobile-video.php"));
                // Swapping in the empty array affects only the log output below.
                bannerJsonArray = bannerArray;

            } else {
                Log.d(TAG, "showMPIN bannerLength != 0");
                for (int i = 0; i < bannerJsonArray.length(); i++) {
                    JSONObject jsonObject = bannerJsonArray.getJSONObject(i);
                    // replace() swaps every ".jpg" in the name, not only the last one.
                    String img = jsonObject.getString("IMG").replace(".jpg", densityName);
                    String link = jsonObject.getString("LNK");

                    banners.add(new Banner(img, link));
                }
            }
            Log.d(TAG, "showMPIN banners " + banners);
            Log.d(TAG, "showMPIN banners.size(): " + banners.size());
            Log.d(TAG, "showMPIN bannerArray...: " + bannerJsonArray);

            BannerPagerAdapter pagerAdapter = new BannerPagerAdapter(ELogin.this, banners);
            bannerPager.setAdapter(pagerAdapter);

            bannerPager.setPageTransformer(true, new BannerPageTransformer());
            // Passing true lets the indicator refresh its tabs when the adapter contents change.
            bannerIndicator.setupWithViewPager(bannerPager, true);

            // The first page change comes 4000 ms after setup, then every 6000 ms. Each call adds
            // another task to the same timer.
            bannerTimer.scheduleAtFixedRate(new BannerRotationTask(), 4000, 6000);

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Runs its checks in order: sensor present, permission granted, at least one fingerprint
     * enrolled, secure lock screen, then the "fingerprintFlag" preference. The first failing check
     * shows a toast or requests permission and stops. After a permission request nothing continues
     * here, so authentication waits for a later call. A stored consent of "Y" skips the prompt.
     * Any other value, including "N" from an earlier Cancel, asks again.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkFingerprintSupport() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);

        if (!fingerprintManager.isHardwareDetected()) {
            Toast.makeText(ELogin.this, "Your Device does not have a Fingerprint Sensor", Toast.LENGTH_SHORT).show();
        } else {
            if (ActivityCompat.checkSelfPermission(ELogin.this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "checKFingerprintSupport:  Fingerprint authentication permission not enabled");
                com.gun0912.tedpermission.d.a(ELogin.this.getActivity())
                        .a(permissionListener)
                        .a("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                        .a(new String[]{Manifest.permission.USE_FINGERPRINT}).b();
            } else {
                if (!fingerprintManager.hasEnrolledFingerprints()) {
                    Log.d(TAG, "checKFingerprintSupport:  Register at least one fingerprint in Settings to use Fingerprint Authentication");
                    Toast.makeText(ELogin.this, "Register at least one fingerprint in Settings", Toast.LENGTH_SHORT).show();
                } else if (!keyguardManager.isKeyguardSecure()) {
                    Log.d(TAG, "checKFingerprintSupport:  Lock screen security not enabled in Settings");
                    Toast.makeText(ELogin.this, "Lock screen security not enabled in Settings", Toast.LENGTH_SHORT).show();
                } else {                    // Lock screen security enabled and at least one fingerprint registered
                    if (CommonUtils.getPreference(getActivity(), "fingerprintFlag").equals("Y")) {
                        String fingerprintConsent = CommonUtils.getPreference(getActivity(), "showfingerprintdialog");
                        Log.d(TAG, "checKFingerprintSupport: aa " + fingerprintConsent);
                        if (!fingerprintConsent.equals("Y")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.app_name))
                                    .setMessage("Do you want to use fingerprint ")
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Saving "Y" makes later calls go straight to
                                            // showFingerprintDialog.
                                            CommonUtils.savePreference(getActivity(), "showfingerprintdialog", "Y");
                                            showFingerprintDialog();
                                            dialog.dismiss();
                                        }
                                    });
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Saving "N" does not stop the prompt, since only "Y" skips
                                    // it.
                                    CommonUtils.savePreference(getActivity(), "showfingerprintdialog", "N");
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        } else {
                            showFingerprintDialog();
                        }
                    }

                }
            }
        }
    }

    /**
     * Builds the fingerprint dialog first, because its status view must exist before the
     * authentication callbacks write to it. The key is generated before initCipher so the alias
     * can be read. Authentication starts only if initCipher returns true.
     */
    private void showFingerprintDialog() {
        fingerprintDialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        fingerprintDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        fingerprintDialog.setContentView(R.layout.fingerprint_custom_dialog_layout);
        // The callbacks in startFingerprintAuth write into this field, so it must be assigned
        // before authentication begins.
        tvFingerprintStatus = fingerprintDialog.findViewById(R.id.valtxt);
        Button cancel = (Button) fingerprintDialog.findViewById(R.id.btnNegative);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fingerprintDialog.dismiss();
            }
        });
        fingerprintDialog.setCancelable(true);
        fingerprintDialog.setCanceledOnTouchOutside(false);
        generateFingerprintKey();
        if (initCipher()) {
            cancellationSignal = new CancellationSignal();
            // initCipher runs a second time here, and its result is what startFingerprintAuth
            // receives.
            startFingerprintAuth(initCipher());
            fingerprintDialog.dismiss();
        }
        fingerprintDialog.show();
    }

    /**
     * Wraps the current cipher in a CryptoObject and registers callbacks that write error, help or
     * "Fail" text into the dialog. Success logs in with "Y" under "BIO=". With true it
     * authenticates using the current signal. With false it acts only if a signal already exists,
     * cancelling that signal first and then calling authenticate with it.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void startFingerprintAuth(boolean isCipherInitialized) {
        android.hardware.fingerprint.FingerprintManager.CryptoObject cryptoObject = new android.hardware.fingerprint.FingerprintManager.CryptoObject(cipher);
        android.hardware.fingerprint.FingerprintManager.AuthenticationCallback callback = new android.hardware.fingerprint.FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                Log.d(TAG, "onAuthenticationError: ");
                tvFingerprintStatus.setText(errString);
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                Log.d(TAG, "onAuthenticationHelp: ");
                tvFingerprintStatus.setText(helpString);
            }

            @Override
            public void onAuthenticationFailed() {
                Log.d(TAG, "onAuthenticationFail: ");
                tvFingerprintStatus.setText("Fail");
            }

            @Override
            public void onAuthenticationSucceeded(android.hardware.fingerprint.FingerprintManager.AuthenticationResult result) {
                // The second argument differs between login paths: "BIO=" here and "MPIN_PWD=" in
                // submitMpin.
                presenter.login("Y", "BIO=");
                fingerprintDialog.dismiss();
            }
        };
        FingerprintAuthenticator authenticator = new FingerprintAuthenticator(this);
        if (isCipherInitialized) {
            authenticator.authenticate(fingerprintManager, cryptoObject, cancellationSignal, callback);
        } else {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
                authenticator.authenticate(fingerprintManager, cryptoObject, cancellationSignal, callback);
            }
        }
    }

    /**
     * Creates an AES key in AndroidKeyStore under the fixed alias, for CBC with PKCS7 padding and
     * requiring user authentication. It runs on every showFingerprintDialog call, each time
     * generating a key under that same alias. A failure to get the KeyStore is only logged.
     * Generator or init failures are rethrown unchecked.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void generateFingerprintKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            Logger.logDebug(getClass().getSimpleName(), e.getMessage());
            Logger.logException(e);
        }
        KeyGenerator keyGenerator = null;
        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get KeyGenerator instance", e);
        }
        try {
            keyStore.load(null);
            // Because user authentication is required, the keystore refuses to use this key until
            // the user authenticates. Enrolling a new fingerprint permanently invalidates it,
            // which initCipher reports as false.
            keyGenerator.init(new KeyGenParameterSpec.Builder("valvorixFingerPrintKey", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds an AES/CBC/PKCS7 cipher and initialises it for encryption with the key stored under
     * the alias. It returns true on success and false on any listed error.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean initCipher() {
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("valvorixFingerPrintKey", null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException e) {
            Logger.logDebug(getClass().getSimpleName(), e.getMessage());
            Logger.logException(e);
            return false;
        }
    }

    @Override
    public void showRegistration(JSONArray bannerJsonArray) {
        Log.d(TAG, "showRegBtn bannerJsonArray: "+bannerJsonArray);
        setupBanners(bannerJsonArray);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginProgress.setVisibility(View.GONE);
                btnRegister.setVisibility(View.VISIBLE);
                tvForgetMpin.setVisibility(View.GONE);
                mpinLayout.setVisibility(View.GONE);
                numberKeyboard.setVisibility(View.GONE);
                menuLayout.setVisibility(View.VISIBLE);
                bannerLayout.setVisibility(View.VISIBLE);
                tvLoginMessage.setText(R.string.welcome_message);
            }
        });
    }

    @Override
    public void hideProgress() {
        // Changes visibility directly, without runOnUiThread, so it has to be called on the UI
        // thread.
        loginProgress.setVisibility(View.GONE);
    }


    @Override
    public void onLoginSuccess(JSONObject response, String serverMessage) {
        String loginDataJson = null;
        try {
            loginDataJson = response.getJSONObject("DATA").toString();
            LoginDataRes loginDataRes = new Gson().fromJson(loginDataJson, LoginDataRes.class);
            ((EApp) this.getApplication()).setLoginData(loginDataRes);


            if (TextUtils.isEmpty(serverMessage) && serverMessage.equals("")) {
                Navigate.startScreen(ELogin.this, EDashboard.class, loginDataJson);
            } else {
                Navigate.startScreenWithMessage(ELogin.this, EDashboard.class, loginDataJson, serverMessage);
            }
        } catch (JSONException e) {
            Logger.logDebug(getClass().getSimpleName(), e.getMessage());
            Logger.logException(e);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_contactUs:
            case R.id.icon_contactUs:
                openLoginMenu(tvContactUs.getText().toString().toLowerCase());
                break;
            case R.id.txt_atm_locator:
            case R.id.icon_atm_locator:
                openLoginMenu(tvAtmLocator.getText().toString().toLowerCase());
                break;
            case R.id.txt_apply:
            case R.id.icon_apply:
                CommonUtils.openInBrowserDialog(this, "https://www.lender.example/term-deposit.php");
                break;
            case R.id.icon_help:
            case R.id.txt_help:
                CommonUtils.openInBrowserDialog(ELogin.this, "https://www.lender.example/quickmobil.php#parentHorizontalTab8");
                break;
            case R.id.txt_forget_mpin:
                confirmForgetMpin();
                break;
            case R.id.icon_privacy_policy:
            case R.id.txt_privacy_policy:
                openLoginMenu(tvPrivacyPolicy.getText().toString().toLowerCase());
                break;
            case R.id.icon_more:
            case R.id.txt_more:
                CommonUtils.openInBrowserDialog(ELogin.this, "https://mobile.lender.example:443/mbank/content/whatsnew.html");
                break;
            case R.id.edtPin1:
            case R.id.edtPin2:
            case R.id.edtPin3:
            case R.id.edtPin4:
            case R.id.edtPin5:
            case R.id.edtPin6:
                toggleNumberPad();
                break;
            case R.id.txtNo0:
            case R.id.txtNo1:
            case R.id.txtNo2:
            case R.id.txtNo3:
            case R.id.txtNo4:
            case R.id.txtNo5:
            case R.id.txtNo6:
            case R.id.txtNo7:
            case R.id.txtNo8:
            case R.id.txtNo9:
                appendPinDigit(((TextView) v).getText().toString());
                break;
            case R.id.txtCancel:
                deletePinDigit();
                break;
            default:
                break;
        }

    }

    /**
     * Opens LoginMenusActivity, passing typeName through Navigate.startScreen to pick the page.
     */
    private void openLoginMenu(String typeName) {
        Log.d(TAG, "openPage typeName: "+typeName);
        Navigate.startScreen(this, LoginMenusActivity.class, typeName);
    }


    /**
     * If the keypad is visible, it is hidden, the menu and banners return with the slide-up
     * animation, the PIN is cleared and, on API 23 and up, startFingerprintAuth(false) runs.
     * Otherwise the keypad slides up over the hidden menu and banners. If "fingerprintFlag" is "Y"
     * on API 23 and up, the fingerprint checks run.
     */
    private void toggleNumberPad() {
        if (numberKeyboard.getVisibility() == View.VISIBLE) {
            numberKeyboard.setVisibility(View.GONE);
            menuLayout.startAnimation(slideUpAnimation);
            menuLayout.setVisibility(View.VISIBLE);
            bannerLayout.setVisibility(View.VISIBLE);
            clearPinFields();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                startFingerprintAuth(false);
            }
        } else {
            numberKeyboard.startAnimation(slideUpAnimation);
            numberKeyboard.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.GONE);
            bannerLayout.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (CommonUtils.getPreference(getActivity(), "fingerprintFlag").equals("Y")) {
                    checkFingerprintSupport();
                }
            }
        }
    }

    /**
     * Only the "yes" button calls presenter.forgotMpin, and both buttons dismiss the dialog.
     */
    private void confirmForgetMpin() {

        AlertDialog.Builder builder = new AlertDialog.Builder(ELogin.this.getActivity()).setTitle("")
                .setMessage("Confirm to proceed")
                .setCancelable(false)
                .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        presenter.forgotMpin();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * The buffer length picks the target field. Length n writes the glyph into field n+1 and
     * appends the digit, but only if that field lacks focus. Setting the text fires the watcher,
     * which moves focus forward. For example, buffer "12" fills pin3 and becomes "123". At length
     * 6 no branch matches, so extra digits are ignored.
     */
    private void appendPinDigit(String digit) {
        if (!pin1.hasFocus() && pinBuffer.length() == 0) {
            pin1.setText("\ue85b");
            pinBuffer = pinBuffer.append(digit);
        } else if (!pin2.hasFocus() && pinBuffer.length() == 1) {
            pin2.setText("\ue85b");
            pinBuffer = pinBuffer.append(digit);
        } else if (!pin3.hasFocus() && pinBuffer.length() == 2) {
            pin3.setText("\ue85b");
            pinBuffer = pinBuffer.append(digit);
        } else if (!pin4.hasFocus() && pinBuffer.length() == 3) {
            pin4.setText("\ue85b");
            pinBuffer = pinBuffer.append(digit);
        } else if (!pin5.hasFocus() && pinBuffer.length() == 4) {
            pin5.setText("\ue85b");
            pinBuffer = pinBuffer.append(digit);
        } else if (!pin6.hasFocus() && pinBuffer.length() == 5) {
            pin6.setText("\ue85b");
            pinBuffer = pinBuffer.append(digit);
            // The sixth digit submits immediately, with no confirm key.
            submitMpin();
        }

    }

    /**
     * Waits 400 ms before the login call, so the sixth glyph stays on screen briefly. The runnable
     * reads pinBuffer when it runs, then clears the fields and calls toggleNumberPad to close the
     * keypad.
     */
    private void submitMpin() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.login(pinBuffer.toString(), "MPIN_PWD=");
                clearPinFields();
                toggleNumberPad();
            }
        }, 400);
    }

    /**
     * Clears from pin6 down to pin1. Each clear fires the watcher, which steps focus back one
     * field, so focus ends on pin1. The buffer is then replaced with an empty one.
     */
    private void clearPinFields() {
        pin6.getText().clear();
        pin5.getText().clear();
        pin4.getText().clear();
        pin3.getText().clear();
        pin2.getText().clear();
        pin1.getText().clear();
        pinBuffer = new StringBuilder("");
    }

    /**
     * Does nothing on an empty buffer. Otherwise it drops the last digit, and the new length n
     * names field n+1 to clear. For example, "1234" becomes "123", pin4 is cleared and the watcher
     * moves focus to pin3.
     */
    private void deletePinDigit() {

        if (pinBuffer.length() == 0) {
            pinBuffer = new StringBuilder("");
        } else {
            pinBuffer = pinBuffer.deleteCharAt(pinBuffer.length() - 1);
            switch (pinBuffer.length()) {
                case 0:
                    pin1.getText().clear();
                    break;
                case 1:
                    pin2.getText().clear();
                    break;
                case 2:
                    pin3.getText().clear();
                    break;
                case 3:
                    pin4.getText().clear();
                    break;
                case 4:
                    pin5.getText().clear();
                    break;
                case 5:
                    pin6.getText().clear();
                    break;
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Finishes this activity directly on back press.
        this.finish();
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Runs on the Timer's thread and posts the page change to the UI thread. It advances one page
     * and wraps after the last. With three banners it shows 0, 1, 2, then 0 again. With one
     * banner, size minus one is 0, so the pager stays on page 0.
     */
    private class BannerRotationTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bannerPager.getCurrentItem() < banners.size() - 1) {
                        bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
                    } else {
                        bannerPager.setCurrentItem(0);
                    }
                }
            });
        }
    }
}
