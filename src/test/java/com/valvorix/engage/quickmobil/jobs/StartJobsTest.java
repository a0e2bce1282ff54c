/*
 * Drives the app from a cold launch through the pre-login flows: registering by customer id with
 * an SMS OTP and a new MPIN, MPIN login, logout, forgotten MPIN, idle session expiry, having no
 * network, the update prompt, the pre-login menus and push tokens. Each test works through the
 * shared device inherited from JobTestBase. It taps by label or view id and asserts on the current
 * activity class or on the text dump from screen(). Bank-side data lives in the JSON tree
 * device.bank.state, which a test may change before launch so that the app sees the change.
 */
package com.valvorix.engage.quickmobil.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.valvorix.engage.quickmobil.activities.postlogin.EDashboard;
import com.valvorix.engage.quickmobil.activities.prelogin.ELogin;
import com.valvorix.engage.quickmobil.activities.prelogin.LoginMenusActivity;
import com.valvorix.engage.quickmobil.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;


/** Start and pre-login, from the launcher, against the bank stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends JobTestBase {

    /**
     * Gson hands back the live "update" object rather than a copy, so properties added to it
     * change what the next launch sees; tests must set them before device.launch().
     */
    private JsonObject update() {
        return device.bank.state.getAsJsonObject("update");
    }

    /** From the launcher, through the terms, the customer-id form sent. */
    private void register(String custId, String mobile, String dob, String pan) {
        // Stops right after btn_cif_proceed and leaves the bank's answer on screen. Callers then
        // tap "Ok" to go on to the OTP, or assert on a refusal. The terms need both "I Agree" and
        // the "Yes" that follows it.
        device.launch();
        device.tap("btn_register");
        device.tap("I Agree");
        device.tap("Yes");
        device.type("txtiedt_cust_id", custId);
        device.type("txtiedt_mobile_no", mobile);
        device.type("txtiedt_dob", dob);
        device.type("txtiedt_pan_no", pan);
        device.tap("btn_cif_proceed");
    }

    @Test
    public void aNewPhoneIsOfferedRegistration() {
        device.launch();
        assertEquals(ELogin.class, device.activity().getClass());
        assertTrue(device.screen().contains("btn_register: Register"));
        // A first launch already stores IsRootedDevice as "Yes", because the test host counts as
        // rooted; the login test below must get past the consent step this causes.
        assertEquals("Yes", CommonUtils.getPreference(device.activity(), "IsRootedDevice"));
    }

    @Test
    public void registersWithTheSmsOtpThenLogsIn() {
        register("10004521", "9820012345", "14/03/1988", "ABKPR4521K");
        device.tap("Ok");
        // device.sms() fills the OTP field from the latest SMS; the assertion shows the field
        // holds the same code that lastOtp() reports.
        device.sms();
        assertTrue(device.screen().contains("txtiedt_otp: " + device.lastOtp()));
        device.tap("Submit");
        // The MPIN and its repeat must match; 112233 is the MPIN entered again at the login step
        // further down.
        device.type("txtiedt_mpin", "112233");
        device.type("txtiedt_repeat_mpin", "112233");
        device.tap("Proceed");
        device.tap("btn_reward_point");
        device.tap("Yes");
        device.tap("btn_login_using_mpin");
        // this host counts as rooted and the bank allows that only with consent
        device.tap("I Agree");
        device.tap("Yes");
        device.enterMpin("112233");
        assertEquals(EDashboard.class, device.activity().getClass());
        assertTrue(device.screen().contains("message: Welcome, Asha Rao."));
        assertTrue(device.screen().contains("txt_operative_acc: Operative (2 Accounts)"));
    }

    @Test
    public void aResentOtpReplacesTheFirst() {
        register("10007730", "9833054321", "02/11/1979", "BNZPS7730L");
        device.tap("Ok");
        String first = device.lastOtp();
        device.tap("txt_resend_otp");
        // The resend adds a second SMS instead of replacing the first, so two messages are
        // counted, and only the newer code is accepted below.
        assertEquals(2, device.bank.sms().size());
        device.type("txtiedt_otp", first);
        device.tap("Submit");
        assertTrue(device.screen().contains("The OTP you entered is incorrect."));
        device.tap("Ok");
        device.type("txtiedt_otp", device.lastOtp());
        device.tap("Submit");
        // The screen dump marks the current activity as "== name =="; reaching ECreateMpin shows
        // the second code was accepted.
        assertTrue(device.screen().contains("== ECreateMpin =="));
    }

    @Test
    public void anUnknownCustomerIsRefused() {
        register("99999999", "9820012345", "14/03/1988", "ABKPR4521K");
        assertTrue(device.screen().contains("Customer ID 99999999 is not known to the bank."));
        // The refusal comes before any OTP goes out, so the bank's SMS list stays empty.
        assertTrue(device.bank.sms().isEmpty());
    }

    @Test
    public void aWrongMpinIsRefused() {
        // signIn is given 999999 as the MPIN, so the 123456 entered after logging out differs from
        // it; the app must return to ELogin and show the error.
        device.signIn("10004521", "999999");
        assertEquals(EDashboard.class, device.activity().getClass());
        device.back();
        device.back();
        device.tap("Confirm");
        device.enterMpin("123456");
        assertEquals(ELogin.class, device.activity().getClass());
        assertTrue(device.screen().contains("The MPIN you entered is incorrect."));
    }

    @Test
    public void theBackKeyOnTheDashboardLogsOut() {
        // One back press on the dashboard asks for confirmation, and confirming lands on ELogin
        // with the forgotten-MPIN link.
        signIn();
        device.back();
        device.tap("Confirm");
        assertEquals(ELogin.class, device.activity().getClass());
        assertTrue(device.screen().contains("txt_forget_mpin"));
    }

    @Test
    public void forgotMpinAsksToRegisterAgain() {
        signIn();
        device.back();
        device.tap("Confirm");
        device.tap("txt_forget_mpin");
        device.tap("yes");
        assertTrue(device.screen().contains("btn_register: Register"));
    }

    @Test
    public void theSessionExpiresAfterThreeIdleMinutes() {
        signIn();
        // Idling 181, one more than the 180 seconds in three minutes, puts the next tap past the
        // limit rather than exactly on it.
        device.idle(181);
        device.tap("Accounts");
        assertTrue(device.screen().contains("message: Your session is expired."));
        device.tap("OK");
        assertEquals(ELogin.class, device.activity().getClass());
    }

    @Test
    public void withoutANetworkTheAppSaysSo() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types are cleared before launch, so the connection check at launch finds no
        // network.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        device.launch();
        assertTrue(device.screen().contains("No active internet connection."));
    }

    @Test
    public void laterOnASoftUpdateGoesOn() {
        // Set before launch: with "SN" the prompt offers "Later", and dismissing it still leaves
        // registration reachable.
        update().addProperty("UPDATE_TYPE", "SN");
        device.launch();
        device.tap("Later");
        assertTrue(device.screen().contains("btn_register: Register"));
        device.tap("btn_register");
        device.tap("I Agree");
        device.tap("Yes");
        assertTrue(device.screen().contains("== ERegister =="));
    }

    @Test
    public void updateNowDownloadsTheSoftUpdate() {
        // With "SC" the prompt offers "Update Now"; the download lands as a non-empty
        // softupdate.zip in the app's files directory, and the launch screen follows.
        update().addProperty("UPDATE_TYPE", "SC");
        device.launch();
        device.tap("Update Now");
        assertTrue(new File(device.activity().getFilesDir(), "softupdate.zip").length() > 0);
        assertTrue(device.screen().contains("btn_register: Register"));
    }

    @Test
    public void preLoginMenusOpenTheirScreens() {
        device.launch();
        device.tap("txt_atm_locator");
        assertEquals(LoginMenusActivity.class, device.activity().getClass());
        assertTrue(device.screen().contains("txtHeading: Locators"));
        device.back();
        device.tap("txt_contactUs");
        assertTrue(device.screen().contains("txt_contact_no: 18001234567"));
        device.back();
        device.tap("txt_help");
        assertTrue(device.screen().contains("open an external website"));
    }

    @Test
    public void aPushTokenReachesTheBankAndAMessageOpensTheApp() throws Exception {
        device.launch();
        device.refreshToken();
        device.tap("txt_contactUs");
        device.back();
        String token = FirebaseInstanceId.a().d();
        // Takes the first entry of the bank's devices object, so it assumes this launch registered
        // the only device; that entry's D_NOT_ID must equal the string from
        // FirebaseInstanceId.a().d().
        JsonObject phone = device.bank.state.getAsJsonObject("devices").entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals(token, phone.get("D_NOT_ID").getAsString());

        device.push("Statement ready", "Your December statement is ready.");
        // Notifications show in the screen dump as "-- notification: title / text".
        assertTrue(device.screen().contains("-- notification: Statement ready / Your December statement is ready."));
        device.tapNotification();
        // Only launch has run, so nobody is signed in and tapping the notification opens ELogin.
        assertEquals(ELogin.class, device.activity().getClass());
        assertNotEquals(null, device.activity());
    }
}
