/*
 * Runs settings and service jobs from the More tab, the login screen and the dashboard on a
 * simulated device, asserting on screens, stored preferences, bank state and the intents the app
 * hands to other apps. The helpers navigate More rows, read fields of the first customer from the
 * bank's customer list, return the most recently handed-on intent and log out by backing out to
 * More. Several tests sign in, change something, log out and sign in again to prove the change
 * took effect. Error-path tests check that validation happens on the device before anything is
 * sent and that a wrong OTP leaves bank state unchanged.
 */
package com.valvorix.engage.quickmobil.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Switch;

import com.google.gson.JsonPrimitive;
import com.valvorix.engage.quickmobil.activities.postlogin.EDashboard;
import com.valvorix.engage.quickmobil.activities.prelogin.ELogin;
import com.valvorix.engage.quickmobil.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** Settings and services (More, Settings, Service Request, reward points, favourites), against the bank stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class SettingsJobsTest extends JobTestBase {

    /** More, then one of its rows, then (when given) one row of the screen it opens. */
    private void more(String row, String then) {
        // Tapping the row text works because row labels are unique on these screens.
        device.tap("More");
        device.tap(row);
        // A null then stops at the screen the row opens, as Contact and Locate us do.
        if (then != null) {
            device.tap(then);
        }
    }

    private String asha(String key) {
        // Looks up customer 10004521 by id and returns one field as a string; it throws if the key
        // is missing.
        return customer("10004521").get(key).getAsString();
    }

    private Intent lastHandedOn() {
        // Fails with an index error if the app has handed nothing on yet, so callers tap a link
        // first.
        return device.handedOn.get(device.handedOn.size() - 1);
    }

    /** From a screen of the More tab: back to More, then logout confirmed. */
    private void logOutFrom(int screensAboveMore) {
        // Presses back screensAboveMore + 1 times, the last press from More itself raising the
        // logout confirmation; for example 2 gives three presses.
        for (int i = 0; i < screensAboveMore + 1; i++) {
            device.back();
        }
        device.tap("Confirm");
    }

    @Test
    public void theNewMpinWorksAtTheNextLoginAndTheOldOneNoLonger() {
        signIn("10004521");
        more("Settings", "Change MPIN");
        device.type("txtiedt_current_mpin", "112233");
        device.type("txtiedt_new_mpin", "445566");
        device.type("txtiedt_cnf_new_mpin", "445566");
        device.tap("btn_confirm");
        assertTrue(device.screen().contains("Your MPIN has been changed."));
        device.tap("Ok");
        // The bank stores the new MPIN, which the next login is checked against.
        assertEquals("445566", asha("MPIN"));
        logOutFrom(1);
        device.enterMpin("112233");
        // After logout the old MPIN is refused at the login screen.
        assertTrue(device.screen().contains("The MPIN you entered is incorrect."));
        device.tap("Ok");
        device.enterMpin("445566");
        assertEquals(EDashboard.class, device.activity().getClass());
    }

    @Test
    public void changeMpinChecksItsFieldsThenTheBankTheCurrentMpin() {
        signIn("10004521");
        more("Settings", "Change MPIN");
        // With everything empty the first message names the current MPIN, so the checks run in
        // field order.
        device.tap("btn_confirm");
        assertTrue(device.screen().contains("message: Enter Current Mpin"));
        device.tap("Ok");
        device.type("txtiedt_current_mpin", "112233");
        device.tap("btn_confirm");
        assertTrue(device.screen().contains("message: Enter New Mpin"));
        device.tap("Ok");
        device.type("txtiedt_new_mpin", "445566");
        // New and confirm values differ by one digit to trigger the match check.
        device.type("txtiedt_cnf_new_mpin", "445567");
        device.tap("btn_confirm");
        assertTrue(device.screen().contains("message: Enter same Mpin"));
        device.tap("Ok");
        // All fields now pass the device checks, so the wrong current MPIN is caught only by the
        // bank.
        device.type("txtiedt_current_mpin", "999999");
        device.type("txtiedt_cnf_new_mpin", "445566");
        device.tap("btn_confirm");
        assertTrue(device.screen().contains("The current MPIN you entered is incorrect."));
        device.tap("Ok");
        // the fields are cleared for another try; the bank keeps the MPIN
        assertTrue(device.screen().contains("txtiedt_current_mpin: (Current MPIN)"));
        assertEquals("112233", asha("MPIN"));
    }

    @Test
    public void turnedOnTheFingerprintLogsIn() {
        signIn("10004521");
        more("Settings", "Fingerprint");
        device.tap("switch_fingerprint");
        // Turning the switch on stores "Y" under fingerprintFlag in the app's preferences.
        assertEquals("Y", CommonUtils.getPreference(device.activity(), "fingerprintFlag"));
        logOutFrom(2);
        // Tapping the first PIN box makes the login screen offer fingerprint login when the flag
        // is on.
        device.tap("edtPin1");
        assertTrue(device.screen().contains("Do you want to use fingerprint"));
        device.tap("Ok");
        // A failed touch leaves the user on the login screen and shows Fail.
        device.touchSensor(false);
        assertTrue(device.screen().contains("valtxt: Fail"));
        assertEquals(ELogin.class, device.activity().getClass());
        device.touchSensor(true);
        assertEquals(EDashboard.class, device.activity().getClass());
        assertTrue(device.screen().contains("message: Welcome, Asha Rao."));
    }

    @Test
    public void fingerprintNeedsAnEnrolledFingerAndTurnsOff() {
        signIn("10004521");
        // Without an enrolled fingerprint the switch cannot be turned on.
        device.sensor().setHasEnrolledFingerprints(false);
        more("Settings", "Fingerprint");
        device.tap("switch_fingerprint");
        assertTrue(device.screen().contains("Register at least one fingerprint in Settings"));
        device.tap("OK");
        assertFalse(((Switch) device.find("switch_fingerprint")).isChecked());
        // The flag may never have been written, so the test only requires it not to be "Y".
        assertNotEquals("Y", CommonUtils.getPreference(device.activity(), "fingerprintFlag"));

        device.sensor().setHasEnrolledFingerprints(true);
        // Two taps with a finger enrolled turn the switch on, then off, which stores "N".
        device.tap("switch_fingerprint");
        device.tap("switch_fingerprint");
        assertEquals("N", CommonUtils.getPreference(device.activity(), "fingerprintFlag"));
        logOutFrom(2);
        device.tap("edtPin1");
        // With the flag off, the login screen makes no fingerprint offer.
        assertFalse(device.screen().contains("Do you want to use fingerprint"));
    }

    @Test
    public void anotherDeviceIsDeregisteredWithItsOtp() {
        signIn("10004521");
        more("Settings", "Registered Devices");
        assertTrue(device.screen().contains("txt_maintext: samsung SM-M315F"));
        assertTrue(device.screen().contains("(this phone)"));
        // The listed device's details include its registration date before deregistration.
        device.tap("samsung SM-M315F");
        assertTrue(device.screen().contains("txt_registered_on: 12/01/2025"));
        device.tap("btn_deregister");
        device.tap("Ok");
        device.type("txtiedt_otp", "000000");
        device.tap("btn_otp_submit");
        assertTrue(device.screen().contains("The OTP you entered is incorrect."));
        device.tap("Ok");
        // After the wrong OTP the bank still lists the device under PHONES.
        assertTrue(customer("10004521").getAsJsonArray("PHONES").toString().contains("samsung SM-M315F"));
        device.type("txtiedt_otp", device.lastOtp());
        device.tap("btn_otp_submit");
        assertTrue(device.screen().contains("The device has been de-registered."));
        device.tap("Ok");
        // top() looks at the topmost screen only, so the refreshed list is checked without
        // matching text of screens beneath it.
        assertFalse(top().contains("samsung SM-M315F"));
        assertTrue(top().contains("(this phone)"));
        assertFalse(customer("10004521").getAsJsonArray("PHONES").toString().contains("samsung SM-M315F"));
    }

    @Test
    public void theBankKeepsTheUpdatedKyc() {
        signIn("10004521");
        more("Service Request", "Update KYC details");
        // The KYC form opens filled with the bank's current values.
        assertTrue(device.screen().contains("txtiedt_aadhar_no: 482193654821"));
        device.type("txtiedt_email", "asha.r@post.example");
        device.tap("btn_confirm");
        // This Ok appears to close the dialog shown after confirming, which leads to the review
        // screen before the OTP.
        device.tap("Ok");
        assertTrue(device.screen().contains("txt_v: asha.r@post.example"));
        device.sms();
        device.tap("btn_otp_submit");
        assertTrue(device.screen().contains("txt_payment_successfully: KYC details updated"));
        assertEquals("asha.r@post.example", asha("EMAIL"));
        // The PAN was not edited and stays as the bank had it.
        assertEquals("ABKPR4521K", asha("PAN"));
    }

    @Test
    public void kycValuesAreCheckedBeforeSendingAndAWrongOtpChangesNothing() {
        signIn("10004521");
        more("Service Request", "Update KYC details");
        device.type("txtiedt_pan_no", "ABKPR452");
        device.type("txtiedt_aadhar_no", "12345");
        device.type("txtiedt_email", "asha.rao@");
        // Three invalid fields are submitted at once, each shown in its own dialog.
        device.tap("btn_confirm");
        String screen = device.screen();
        assertTrue(screen.contains("Enter Valid pan number"));
        assertTrue(screen.contains("Enter Valid Aadhar  number"));
        assertTrue(screen.contains("Enter Valid Email"));
        device.tap("OK");
        device.tap("OK");
        device.tap("OK");
        // Because validation failed on the device, no OTP SMS was sent by the bank.
        assertTrue(device.bank.sms().isEmpty());

        // an empty field keeps the bank's value
        device.type("txtiedt_pan_no", "ABKPR4521K");
        // An empty Aadhaar field keeps the bank's value, which the review screen shows.
        device.type("txtiedt_aadhar_no", "");
        device.type("txtiedt_email", "asha.r@post.example");
        device.tap("btn_confirm");
        device.tap("Ok");
        assertTrue(device.screen().contains("txt_v: 482193654821"));
        device.type("txtiedt_otp", "000000");
        device.tap("btn_otp_submit");
        assertTrue(device.screen().contains("The OTP you entered is incorrect."));
        // The wrong OTP leaves the bank's e-mail unchanged.
        assertEquals("asha.rao@mail.example", asha("EMAIL"));
    }

    @Test
    public void rewardPointsShowTheirHistoryAndOpenTheScratchCardsAndRedeemPages() {
        signIn("10004521");
        device.tap("Reward Points");
        device.tap("Reward Points History");
        // This customer has 1250 points and 3 scratch cards.
        assertTrue(device.screen().contains("total_points_value: 1250"));
        assertTrue(device.screen().contains("scratch_card_count_value: 3"));
        device.back();
        device.tap("Scratch Card History");
        // External pages open only after the user confirms leaving the app with Yes.
        device.tap("Yes");
        assertEquals("https://mobile.bank.example/reward-points/scratchCard/history/10004521", lastHandedOn().getDataString());
        device.tap("Redeem Reward Points");
        device.tap("Yes");
        // The redeem link carries the customer id and the current point total.
        assertEquals("https://mobile.bank.example/reward-points/redeem/10004521?points=1250", lastHandedOn().getDataString());
    }

    @Test
    public void withoutPointsOrCardsTheRewardServiceSaysSo() {
        signIn("10007730");
        device.tap("Reward Points");
        device.tap("Redeem Reward Points");
        // The second customer has neither points nor cards, so both buttons show a message
        // instead.
        assertTrue(device.screen().contains("message: You have no reward points to redeem yet."));
        device.tap("OK");
        device.tap("Scratch Card History");
        assertTrue(device.screen().contains("message: You have not won any scratch cards yet."));
        // No intent was handed on, so neither page opened.
        assertTrue(device.handedOn.isEmpty());
    }

    @Test
    public void contactUsHandsOnToTheDialerMailAndBrowser() {
        signIn("10004521");
        more("Contact", null);
        assertTrue(device.screen().contains("txt_contact_name: Your App Version Is"));
        device.tap("Customer Care Number");
        // The handed-on intent carries the dial intent under EXTRA_INTENT, so the test unwraps it
        // to check the action and number.
        Intent dial = lastHandedOn().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:18001234567", dial.getDataString());
        device.tap("Email");
        // E-mail is wrapped the same way, using ACTION_SENDTO with a mailto address.
        Intent mail = lastHandedOn().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:care@bank.example", mail.getDataString());
        device.tap("To Contact Our Branches");
        device.tap("Yes");
        // The branch link is a browser link handed on directly after Yes.
        assertEquals("https://www.lender.example/branch-locator.php", lastHandedOn().getDataString());
    }

    @Test
    public void theLocatorShowsOnePlaceThenAllPlacesOnTheMap() {
        signIn("10004521");
        more("Locate us", null);
        device.tap("ATM");
        device.tap("Pune Camp Branch");
        // Choosing one place shows only its marker, with its name and kind in the info window.
        assertTrue(top().contains("Pune Camp Branch\ninfo_window_title: Pune Camp Branch\ninfo_window_subtitle: ATM / Branch"));
        assertFalse(top().contains("Fort Branch"));
        // Tapping the subtitle replaces the kind with the place's address.
        device.tap("info_window_subtitle");
        assertTrue(top().contains("info_window_subtitle: 5 MG Road, Camp, Pune 411001"));
        device.back();
        device.tap("txt_map");
        // The map view lists all three places in order and opens no info window.
        String map = top();
        assertTrue(map.contains("Fort Branch\nAndheri ATM\nPune Camp Branch"));
        assertFalse(map.contains("info_window_title"));
    }

    @Test
    public void theLocatorSearchesNamesFromTheStartAndAddressesAnywhere() {
        signIn("10004521");
        more("Locate us", null);
        // "andheri" matches the start of Andheri ATM's name and not Fort Branch.
        device.type("search_src_text", "andheri");
        assertTrue(device.screen().contains("txt_name: Andheri ATM"));
        assertFalse(device.screen().contains("txt_name: Fort Branch"));
        // "camp" is not at the start of any name shown, so Pune Camp Branch must be matched
        // through its address.
        device.type("search_src_text", "camp");
        assertTrue(device.screen().contains("txt_name: Pune Camp Branch"));
        // No name starts with "branch" and no address contains it, so the list is empty.
        device.type("search_src_text", "branch");
        assertFalse(device.screen().contains("txt_name:"));
        // An empty query shows every place again.
        device.type("search_src_text", "");
        assertTrue(device.screen().contains("txt_name: Fort Branch"));
        assertTrue(device.screen().contains("txt_name: Pune Camp Branch"));
    }

    @Test
    public void privacyPolicyAndFaqFromMore() {
        signIn("10004521");
        more("Privacy policy", null);
        assertTrue(device.screen().contains("txtHeading: Privacy Policy"));
        // The policy text is shown inside the app, while the FAQs open an external page after Yes.
        assertTrue(device.screen().contains("You can de-register a device at any time from Settings."));
        device.back();
        device.tap("FAQs");
        device.tap("Yes");
        assertEquals("https://www.bank.example/mobile.php#parentHorizontalTab8", lastHandedOn().getDataString());
    }

    @Test
    public void theTermsLinkOpensBeforeRegistering() {
        // Launched without signing in, so the terms screen is reached from the login screen's
        // register button.
        device.launch();
        device.tap("btn_register");
        assertTrue(device.screen().contains("txtHeading: Terms & Conditions"));
        device.tap("txt_terms");
        device.tap("Yes");
        assertEquals("https://www.bank.example/mobile-app.php#parentHorizontalTab6", lastHandedOn().getDataString());
        // Cancelling the terms returns to the login screen.
        device.tap("ll_cancel");
        assertEquals(ELogin.class, device.activity().getClass());
    }

    @Test
    public void favouritesAreChosenThenOpened() {
        signIn("10004521");
        // The dashboard shows a Favorites tile while the bank's menus include FAV.
        assertTrue(device.screen().contains("grid_text: Favorites"));
        device.tap("Favorites");
        device.tap("Within Bank");
        device.tap("Transfer History");
        // Saving with two chosen services lists them, and EMI Payment, not chosen, is absent.
        device.tap("btn_save_favorites");
        assertTrue(device.screen().contains("txt_edit_favorites: Edit Favorites"));
        assertTrue(top().contains("Within Bank"));
        assertFalse(top().contains("EMI Payment"));
        device.tap("txt_edit_favorites");
        // Editing toggles Within Bank off, and saving removes it.
        device.tap("Within Bank");
        device.tap("btn_save_favorites");
        assertFalse(top().contains("Within Bank"));
        // A favourite row opens its service's screen.
        device.tap("Transfer History");
        assertTrue(device.screen().contains("txtHeading: Transfer History"));
    }

    @Test
    public void theFavouritesTileFollowsTheBanksMenus() {
        // Removing FAV from the bank's menus before sign-in hides the tile, and EMI Payment is
        // shown in the grid.
        device.bank.state.getAsJsonArray("menus").remove(new JsonPrimitive("FAV"));
        signIn("10004521");
        assertTrue(device.screen().contains("grid_text: EMI Payment"));
        assertFalse(device.screen().contains("Favorites"));
    }
}
