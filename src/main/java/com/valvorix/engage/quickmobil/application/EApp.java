/*
 * Holds app-wide login state (login flag, token, user id, login response) and a session flag
 * driven by a three-minute countdown, and builds the shared HTTP client at startup. onCreate
 * passes a topic name to the messaging instance, then calls initHttpClient. initHttpClient builds
 * an OkHttpClient whose TLS layer accepts a server only when the SHA-512 hex of its first
 * certificate appears in the pinned-hash text, and makes that client the image loader's
 * downloader. The three filter methods keep only entries whose code is in the stored login
 * response's MENUS array, so setLoginData must run before any of them.
 */
package com.valvorix.engage.quickmobil.application;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.valvorix.engage.quickmobil.models.DashboardMenus;
import com.valvorix.engage.quickmobil.models.LoginDataRes;
import com.valvorix.engage.quickmobil.models.MenuList;
import com.valvorix.engage.quickmobil.roomdatabase.entity.FavoriteData;
import com.valvorix.engage.quickmobil.utils.CertPinnedHashes;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.squareup.picasso.Picasso;

import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class EApp extends Application {
    /**
     * Lowercase hex digits indexed by a 4-bit value; because indexOf in checkServerTrusted is
     * case-sensitive, the pinned hashes must also be lowercase hex to match.
     */
    protected final static char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    /**
     * Static so the client is reachable without an app instance; it stays null until
     * initHttpClient has run from onCreate.
     */
    public static OkHttpClient httpClient;
    boolean loggedIn;
    String token;
    boolean sessionActive;
    CountDownTimer sessionTimer;
    /**
     * Initialised to an empty string, so getCsrfUserId returns null only if null is passed to
     * setCsrfUserId.
     */
    String userId = "";
    /**
     * 1000 × 60 × 3 = 180000 ms, i.e. three minutes; with intervalMillis at 1000, onTick would
     * fire once a second but does nothing.
     */
    private final long timeoutMillis = 1000 * 60 * 3;
    private final long intervalMillis = 1000;
    /**
     * Server login response; its MENUS array is the whitelist for the filter methods, which throw
     * NullPointerException while this is still null.
     */
    private LoginDataRes loginData;


    public EApp() {
    }

    public LoginDataRes getLoginData() {
        return loginData;
    }

    public void setLoginData(LoginDataRes loginData) {
        this.loginData = loginData;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCsrfUserId() {
        return userId;
    }

    public void setCsrfUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Reflects only the countdown: true after startSessionTimer, false after the timer finishes;
     * loggedIn is not touched by the timer.
     */
    public boolean isSessionActive() {
        return sessionActive;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // With env fixed to "production" the staging branch is not taken and the topic stays
        // "general".
        String topic = "general";
        String env = "production";
        if (env.equals("staging")) {
            topic += "UAT";
        }
        FirebaseMessaging.getInstance().a(topic);
        initHttpClient();
    }

    /**
     * Keeps, in input order, each menu whose getMac code is in MENUS; e.g. MENUS {"A","C"} with
     * items coded A, B, C yields A and C. The input list is left unchanged and a new list is
     * returned.
     */
    public List<MenuList> filterMenuList(List<MenuList> menuLists) {
        List<MenuList> filteredData = new ArrayList<>();
        List<String> menu = Arrays.asList(getLoginData().getMENUS());
        for (int i = 0; i < menuLists.size(); i++) {
            if (menu.contains(menuLists.get(i).getMac())) {
                filteredData.add(menuLists.get(i));
            }
        }

        return filteredData;
    }

    /**
     * Same whitelist as filterMenuList, but matches on the dashboard item's getMcd code.
     */
    public List<DashboardMenus> filterDashboardMenus(List<DashboardMenus> menuLists) {
        List<DashboardMenus> filteredData = new ArrayList<>();
        List<String> menu = Arrays.asList(getLoginData().getMENUS());
        for (int i = 0; i < menuLists.size(); i++) {
            if (menu.contains(menuLists.get(i).getMcd())) {
                filteredData.add(menuLists.get(i));
            }
        }

        return filteredData;
    }

    /**
     * Same whitelist applied to favorites via getMac; a favorite whose code is no longer in MENUS
     * is only left out of the returned list.
     */
    public List<FavoriteData> filterFavorites(List<FavoriteData> menuLists) {
        List<FavoriteData> filteredData = new ArrayList<>();
        List<String> menu = Arrays.asList(getLoginData().getMENUS());
        for (int i = 0; i < menuLists.size(); i++) {
            if (menu.contains(menuLists.get(i).getMac())) {
                filteredData.add(menuLists.get(i));
            }
        }

        return filteredData;
    }

    /**
     * Builds a TLS context with a custom trust manager, a logging interceptor whose level follows
     * the debuggable flag, then the client with 60-second timeouts, and finally installs a Picasso
     * singleton that downloads through it. Picasso.setSingletonInstance accepts only one instance,
     * so a second call to this method throws.
     */
    public void initHttpClient() {
        SSLContext sslcontext = null;
        try {
            sslcontext = SSLContext.getInstance("TLS");
            sslcontext.init(
                    null, new X509TrustManager[]{new X509TrustManager() {

                        @Override
                        public void checkClientTrusted(X509Certificate[] chain, String authType) {

                        }

                        // Pins the server's leaf certificate by its SHA-512 hash
                        @Override
                        public void checkServerTrusted(X509Certificate[] chain, String authType)
                                throws CertificateException {
                            // A null or empty chain is rejected with IllegalArgumentException, not
                            // CertificateException, before any hashing.
                            if (chain == null) {
                                throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
                            }

                            if (!(chain.length > 0)) {
                                throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
                            }

                            String serverHash;
                            try {
                                // Only the DER encoding of chain[0] is hashed, so intermediate or
                                // root changes do not matter but a reissued leaf does; SHA-512
                                // gives 64 bytes, i.e. a 128-character hex string.
                                MessageDigest serverMd = MessageDigest.getInstance("SHA-512");
                                byte[] encoded = chain[0].getEncoded();
                                serverMd.update(encoded);
                                byte[] serverHashBytes = serverMd.digest();
                                serverHash = bytesToHex(serverHashBytes);
                                Base64.encodeToString(serverHashBytes, Base64.DEFAULT);
                                Logger.logDebug(getClass().getName() + "Certificate", "Server Auth Hash: " + serverHash);
                            } catch (NoSuchAlgorithmException nsae) {
                                Logger.logDebug(getClass().getSimpleName(), "NoSuchAlgorithmException: " + nsae.getMessage());
                                Logger.logException(nsae);
                                throw new CertificateException("checkServerTrusted: unable to hash server certificate", nsae);
                            }

                            // indexOf searches the whole pinned text, so several hashes can be
                            // listed in it and a match anywhere is accepted.
                            if (CertPinnedHashes.PIN_HASHES_TEXT.indexOf(serverHash) == -1) {
                                Log.d("TAG", "checkServerTrusted: ");
                                throw new java.security.cert.CertificateException("checkServerTrusted: Expected: " +
                                        CertPinnedHashes.PIN_HASHES_TEXT  +
                                        ", received:" + serverHash);
                            }
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }
                    }}, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // FLAG_DEBUGGABLE is set for debuggable builds, so bodies are logged only there and other
        // builds log nothing.
        boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        logging.setLevel(debuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        httpClient = new OkHttpClient.Builder()
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hv =
                                HttpsURLConnection.getDefaultHostnameVerifier();
                        return "api.finance-service.example".equalsIgnoreCase(hostname) ? true : hv.verify(hostname, session);
                    }
                })
                .sslSocketFactory(sslcontext.getSocketFactory())
                .addNetworkInterceptor(logging)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .build();
        Picasso.Builder builder = new Picasso.Builder(this);
        builder.downloader(new com.jakewharton.picasso.OkHttp3Downloader(httpClient));
        Picasso.setSingletonInstance(builder.build());
    }


    /**
     * Turns each byte into two hex characters, high nibble first; e.g. byte 0xA7 (-89 in Java)
     * gives v = 167, 167 >>> 4 = 10 -> 'a', 167 & 0x0F = 7 -> '7'. The & 0xFF keeps v in 0..255 so
     * negative bytes cannot index outside HEX_DIGITS. An empty array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        int len = bytes.length;
        char[] hexChars = new char[len * 2];
        for (int j = 0; j < len; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Cancelling the old timer first means only one countdown can clear sessionActive; each call
     * restarts the full three minutes.
     */
    public void startSessionTimer() {
        if (sessionTimer != null) {
            sessionTimer.cancel();
        }
        sessionTimer = new SessionTimer(timeoutMillis, intervalMillis);
        sessionTimer.start();
        sessionActive = true;
    }

    /**
     * Non-static inner class so onFinish can write the enclosing app's sessionActive.
     */
    public class SessionTimer extends CountDownTimer {
        public SessionTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        /**
         * Clears only sessionActive; loggedIn, token and login data stay as they are.
         */
        @Override
        public void onFinish() {
            sessionActive = false;
        }
    }
}
