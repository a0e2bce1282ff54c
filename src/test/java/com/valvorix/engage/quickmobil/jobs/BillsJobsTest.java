/*
 * Exercises bill payment, billers, recharge, scheduled payments and InstaPay by driving the app
 * through `device` as the customer signed in before each test. Tests then read back the bank's
 * JSON through `asha()` (her billers, bills, schedules and accounts) and `device.bank.state` (the
 * biller catalogues). Several tests edit that JSON before acting, either to change the data the
 * app will fetch or to trigger a rule such as an empty bill list. The helpers handle repeated
 * steps: `addBillerForm` fills the add-biller form, `payFrom` opens a row's pay action and picks
 * the account, and `otp` types and submits a code. Balance checks compare account BAL strings
 * after a debit.
 */
package com.valvorix.engage.quickmobil.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valvorix.engage.quickmobil.roomdatabase.database.EAppDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/** Bill payment, recharge and InstaPay, from the Bill Pay tab and the dashboard, against the bank stand-in. */
@RunWith(RobolectricTestRunner.class)
// a phone tall enough to show all of the dashboard's tiles
@Config(qualifiers = "w360dp-h1000dp")
public class BillsJobsTest extends JobTestBase {

    @Before
    public void signInAsha() {
        // Each test starts signed in as the default customer, whose records `asha()` returns.
        signIn();
    }

    /**
     * A linear search by IDX; null means the entry is not in the list, which the deletion and
     * payment tests assert.
     */
    private JsonObject byIdx(String list, String idx) {
        for (JsonElement e : asha().getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("IDX").getAsString().equals(idx)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String balance(int account) {
        // Takes a 1-based account number, so balance(1) is the first entry of the accounts array.
        return asha().getAsJsonArray("accounts").get(account - 1).getAsJsonObject().get("BAL").getAsString();
    }

    private String lastNarration(int account) {
        // Reads TXNS entry 0, which these tests treat as the latest transaction posted to the
        // account.
        return asha().getAsJsonArray("accounts").get(account - 1).getAsJsonObject().getAsJsonArray("TXNS").get(0).getAsJsonObject().get("NARR").getAsString();
    }

    private JsonObject catalogued(String catalogue, String billerId) {
        // Searches the bank's catalogue by BILR_ID and returns null when absent; tests edit the
        // returned object in place to change what the next sync sends.
        for (JsonElement e : device.bank.state.getAsJsonArray(catalogue)) {
            if (e.getAsJsonObject().get("BILR_ID").getAsString().equals(billerId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private boolean shows(String text) {
        return device.screen().contains(text);
    }

    /**
     * Opens an entry from the Bill Pay tab.
     */
    private void menu(String item) {
        device.tap("Bill Pay");
        device.tap(item);
    }

    /**
     * Types the code and submits; tests pass device.lastOtp() for a correct code or a fixed value
     * for a wrong one.
     */
    private void otp(String otp) {
        device.type("txtiedt_otp", otp);
        device.tap("btn_otp_submit");
    }

    /** Manage Billers, "+", and a biller with its fields. */
    private void addBillerForm(String category, String biller, String field1, String nick) {
        menu("Manage Billers");
        device.tap("txt_plus");
        pick("txtiedt_category", category);
        pick("txtiedt_biller_name", biller);
        device.type("txtiedt_label1", field1);
        device.type("txtiedt_biller_nick_name", nick);
    }

    /** From a bill or biller detail screen: the pay/auto pay action, confirmed, and the account. */
    private void payFrom(String row, String account) {
        // The row is tapped first, and then the detail screen's pay action, which asks for
        // confirmation before the account is picked.
        device.tap(row);
        device.tap("txt_pay");
        device.tap("confirm");
        pick("txtiedt_select_acc", account);
    }

    // ---- one test a job ----

    @Test
    public void theBillerCatalogueIsSyncedAndLaterOnlyWhatChanged() {
        menu("Manage Billers");
        device.tap("txt_plus");
        device.tap("txtiedt_category");
        // Utility billers are for Recharge; the inactive RELIANCE ENERGY is stored but not offered
        assertTrue(shows("text1: Electricity\n  text1: Insurance\n  text1: Telecom\n"));
        assertEquals(9, EAppDatabase.getInstance(RuntimeEnvironment.getApplication()).billerDao().getAll().size());
        device.tap("Electricity");
        device.back();

        // Renames TATAPWR and sets a new R_MOD_TM on it, and deactivates MSEDCL with the same new
        // time; only records carrying a changed time are expected to reach the app.
        JsonObject tata = catalogued("billerCatalogue", "TATAPWR");
        tata.addProperty("BILR_SHRT_NM", "TATA POWER");
        tata.addProperty("R_MOD_TM", 1765000000000L);
        JsonObject msedcl = catalogued("billerCatalogue", "MSEDCL");
        msedcl.addProperty("IS_ACTIVE", "N");
        msedcl.addProperty("R_MOD_TM", 1765000000000L);
        // changed at the bank without a new modification time: the app is not sent it again
        catalogued("billerCatalogue", "LICI").addProperty("BILR_SHRT_NM", "LIC");

        device.tap("txt_plus");
        pick("txtiedt_category", "Electricity");
        device.tap("txtiedt_biller_name");
        // The renamed biller shows up and the deactivated one disappears, so the second visit to
        // the form fetched the changed records.
        assertTrue(shows("text1: TATA POWER\n"));
        assertFalse(shows("text1: MSEDCL"));
        device.tap("TATA POWER");
        pick("txtiedt_category", "Insurance");
        device.tap("txtiedt_biller_name");
        // LICI's new short name was set without a new modification time, so the app still shows
        // the name it stored first.
        assertTrue(shows("text1: LIC OF INDIA"));
    }

    @Test
    public void addsABillerWithoutAutoPayAfterItsOtp() {
        addBillerForm("Electricity", "TATA POWER MUMBAI", "12345678901", "Office power");
        device.tap("btn_ok");
        assertTrue(shows("txtHeading: OTP"));
        // Before the OTP is entered the customer still has three billers, so nothing is stored
        // until the code is accepted.
        assertEquals(3, asha().getAsJsonArray("billers").size());
        otp(device.lastOtp());
        assertTrue(shows("txt_payment_successfully: Biller Added Successfully"));
        // The new biller takes IDX "4", following the three that already exist.
        JsonObject added = byIdx("billers", "4");
        assertEquals("Office power", added.get("NICK").getAsString());
        assertEquals("[\"12345678901\"]", added.get("FLDS").toString());
        assertEquals("N", added.get("AUTO_PAY_STS").getAsString());
        // Three backs lead from the success screen to the screen where Manage Billers can be
        // tapped directly.
        device.back();
        device.back();
        device.back();
        device.tap("Manage Billers");
        assertTrue(shows("txt_title: Office power\ntxt_subtitle: TATA POWER MUMBAI - 12345678901"));
    }

    @Test
    public void addsABillerWithAutoPay() {
        addBillerForm("Insurance", "LIC OF INDIA", "771234560", "Mother's policy");
        device.tap("switch_autopay");
        pick("txtiedt_select_acc", "50100234567891");
        device.type("txtiedt_max_autopay_limit", "15000");
        device.tap("txtiedt_end_date");
        device.tap("2028");
        device.tap("OK");
        // The list label is picked as the app shows it and is stored as "QUARTERLY".
        pick("txtiedt_frequency", "Quaterly");
        device.tap("btn_procced");
        otp(device.lastOtp());
        assertTrue(shows("txt_payment_successfully: Biller Added Successfully"));
        JsonObject added = byIdx("billers", "4");
        assertEquals("Mother's policy", added.get("NICK").getAsString());
        assertEquals("Y", added.get("AUTO_PAY_STS").getAsString());
        // AC_IDX "1" refers to the first account, 50100234567891, the one picked above.
        assertEquals("1", added.get("AC_IDX").getAsString());
        assertEquals("15000", added.get("MAX_LMT").getAsString());
        // Only the end date's month and year are fixed by picking 2028, so the check ignores the
        // day.
        assertTrue(added.get("END_DT").getAsString().endsWith("/12/2028"));
        assertEquals("QUARTERLY", added.get("FRQ").getAsString());
    }

    @Test
    public void rechargesWithAJioPlanFromTheDashboard() {
        device.tap("Recharge");
        pick("txtiedt_category", "Utility");
        pick("txtiedt_sub_category", "PREPAID MOBILE");
        pick("txtiedt_biller_name", "JIO PREPAID");
        device.type("txtiedt_label1", "9820012345");
        device.tap("btn_select_rchrg_plans");
        assertTrue(shows("txt_recharge_plan_header: Data Add-on"));
        device.tap("1.5 GB a day");
        assertTrue(shows("txtiedt_planid: JIO299\ntxtiedt_amount: 299"));
        // the debit accounts are the savings and current accounts only
        device.tap("txtiedt_select_acc");
        // The popup lists exactly two accounts, which shows that 60100234567893 is left out of the
        // debit choices.
        assertTrue(shows("-- popup --\n  text1: 50100234567891\n  text1: 50200234567892\n"));
        assertFalse(shows("text1: 60100234567893"));
        device.tap("50100234567891");
        device.tap("btn_ok");
        otp(device.lastOtp());
        assertTrue(shows("txtHeading: Recharge Status"));
        assertTrue(shows("txt_k: Recharge Status\ntxt_v: SUCCESS"));
        // 125430.50 − 299 (the JIO299 plan's amount) = 125131.50.
        assertEquals("125131.50", balance(1));
        assertEquals("Recharge JIO PREPAID 9820012345", lastNarration(1));
    }

    @Test
    public void manageBillersSplitsByAutoPayAndDeletesABiller() {
        menu("Manage Billers");
        assertTrue(shows("txt_title: Home electricity"));
        // A biller with auto pay on appears only under the Auto Pay tab, not under Billers.
        assertFalse(shows("txt_title: Asha mobile"));
        device.tap("Auto Pay");
        assertTrue(shows("txt_title: Asha mobile"));
        device.tap("Billers");
        device.tap("Home electricity");
        device.tap("Delete");
        device.tap("Delete");
        assertTrue(shows("message: Biller Home electricity has been deleted."));
        device.tap("Ok");
        device.tap("OK");
        // IDX "1" is the Home electricity biller deleted above.
        assertNull(byIdx("billers", "1"));
        // its bill goes with it
        assertNull(byIdx("bills", "11"));
    }

    @Test
    public void enablesAutoPayOnABiller() {
        menu("Manage Billers");
        payFrom("Home electricity", "50200234567892");
        // For this biller the auto pay form asks for a limit only: no end date and no bill amount.
        assertTrue(shows("txtiedt_max_autopay_limit"));
        assertFalse(shows("txtiedt_end_date"));
        assertFalse(shows("txtiedt_bill_amount"));
        device.type("txtiedt_max_autopay_limit", "3000");
        device.tap("btn_procced");
        otp(device.lastOtp());
        assertTrue(shows("txt_payment_successfully: Auto Pay Enabled Successfully"));
        JsonObject biller = byIdx("billers", "1");
        assertEquals("Y", biller.get("AUTO_PAY_STS").getAsString());
        // AC_IDX "2" matches account 50200234567892, the one picked in payFrom.
        assertEquals("2", biller.get("AC_IDX").getAsString());
        assertEquals("3000", biller.get("MAX_LMT").getAsString());
    }

    @Test
    public void disablesAutoPayAfterItsOtp() {
        menu("Manage Billers");
        device.tap("Auto Pay");
        device.tap("Asha mobile");
        device.tap("txt_pay");
        assertTrue(shows("message: Are you sure you want to Disable Auto Pay"));
        device.tap("confirm");
        otp(device.lastOtp());
        assertTrue(shows("txt_payment_successfully: Auto Pay Disabled Successfully"));
        JsonObject biller = byIdx("billers", "2");
        assertEquals("N", biller.get("AUTO_PAY_STS").getAsString());
        // Disabling removes the AC_IDX field entirely instead of leaving the old account index.
        assertFalse(biller.has("AC_IDX"));
    }

    @Test
    public void stopsTheNextScheduledPayment() {
        device.tap("Transfer");
        device.tap("Stop Schedule Payments");
        // Only the recurring Meera Iyer schedule is listed; Kiran Desai is not offered here.
        assertTrue(shows("txt_maintext: Meera Iyer (rent)\ntxt_subtext: ₹25,000.00 Monthly, next on 01/01/2027"));
        assertFalse(shows("Kiran Desai"));
        device.tap("Meera Iyer (rent)");
        device.tap("btn_stop_next");
        device.tap("Yes");
        otp(device.lastOtp());
        assertTrue(shows("txt_payment_successfully: Next Payment Stopped"));
        JsonObject schedule = byIdx("schedules", "21");
        // Stopping the next payment moves NEXT_DT on by one month, from 01/01/2027 to 01/02/2027,
        // and keeps the schedule active.
        assertEquals("01/02/2027", schedule.get("NEXT_DT").getAsString());
        assertEquals(5, schedule.get("LEFT").getAsInt());
        assertEquals("Y", schedule.get("SCH_STS").getAsString());
    }

    @Test
    public void paysABillInFullFromTheDashboard() {
        device.tap("View / Pay Bills");
        assertTrue(shows("txt_title: Asha mobile\ntxt_subtitle: ₹799.00\ntxt_idx: AP-88213409"));
        device.tap("Asha mobile");
        device.tap("txt_pay");
        device.tap("confirm");
        // AIRTEL POSTPAID takes only the full bill
        assertFalse(device.find("txtiedt_bill_amount").isEnabled());
        pick("txtiedt_select_acc", "50200234567892");
        device.tap("btn_procced");
        otp(device.lastOtp());
        assertTrue(shows("txt_payment_successfully: Bill Paid Successfully"));
        // 48200.00 − 799.00 = 47401.00 in account 2.
        assertEquals("47401.00", balance(2));
        assertEquals("Bill payment AIRTEL POSTPAID AP-88213409", lastNarration(2));
        // A bill paid in full is removed from the bank's list, so it no longer appears under View
        // / Pay Bills.
        assertNull(byIdx("bills", "12"));
        device.back();
        device.back();
        device.tap("View / Pay Bills");
        assertFalse(shows("Asha mobile"));
    }

    @Test
    public void instaPayFetchesABillAndPaysIt() {
        menu("InstaPay");
        // Opening InstaPay syncs the catalogue and stores its latest modification time in the
        // local database, which is what this value checks.
        assertEquals(1764547200000L, EAppDatabase.getInstance(RuntimeEnvironment.getApplication()).instaPayDao().getLastModTime());
        pick("txtiedt_category", "Electricity");
        pick("txtiedt_biller_name", "BEST MUMBAI");
        device.type("txtiedt_label1", "304512876");
        device.tap("btn_ok");
        assertTrue(shows("txt_payment_heading: Bill Details"));
        assertTrue(shows("txt_k: Customer Name\ntxt_v: ASHA RAO"));
        device.tap("btn_make_payment");
        // The fetched bill's amount is copied into the payment form.
        assertTrue(shows("txtiedt_bill_amount: 1845.00"));
        pick("txtiedt_select_acc", "50100234567891");
        device.tap("btn_procced");
        otp(device.lastOtp());
        assertTrue(shows("txt_payment_successfully: Bill Paid Successfully"));
        assertTrue(shows("txt_bbps: Paid through Bharat BillPay"));
        // 125430.50 − 1845.00 = 123585.50 in account 1.
        assertEquals("123585.50", balance(1));
        assertEquals("Y", device.bank.state.getAsJsonArray("instaPayBills").get(0).getAsJsonObject().get("PAID").getAsString());
    }

    // ---- rules and error paths ----

    @Test
    public void billerFieldsAreCheckedBeforeAnythingIsSent() {
        // The CA number has ten digits, but this biller wants eleven.
        addBillerForm("Electricity", "TATA POWER MUMBAI", "1234567890", "Office power");
        device.tap("btn_ok");
        assertTrue(shows("message: Please enter your 11 digit CA Number."));
        device.tap("OK");
        // a choice list: the Billing Unit is picked from the catalogue's values
        pick("txtiedt_biller_name", "MSEDCL MAHARASHTRA");
        device.type("txtiedt_label1", "170010999999");
        device.tap("btn_ok");
        assertTrue(shows("message: Please select your Billing Unit."));
        device.tap("OK");
        device.tap("txtiedt_label2");
        assertTrue(shows("text1: 4637\n  text1: 4638\n  text1: 4639"));
        device.tap("4638");
        device.tap("btn_ok");
        assertTrue(shows("txtHeading: OTP"));
        // Exactly one SMS was sent, so the earlier rejected attempts sent nothing to the bank.
        assertEquals(1, device.bank.sms().size());
    }

    @Test
    public void theBankRefusesABillerAlreadyRegistered() {
        menu("Manage Billers");
        device.tap("txt_plus");
        pick("txtiedt_category", "Telecom");
        pick("txtiedt_sub_category", "POSTPAID MOBILE");
        pick("txtiedt_biller_name", "AIRTEL POSTPAID");
        device.type("txtiedt_label1", "9820012345");
        device.tap("btn_ok");
        assertTrue(shows("message: This biller is already registered as Asha mobile."));
        // The duplicate is refused before any OTP is sent.
        assertTrue(device.bank.sms().isEmpty());
    }

    @Test
    public void rechargeNeedsAPlanAnAccountAndTheMoney() {
        menu("Recharge");
        pick("txtiedt_category", "Utility");
        pick("txtiedt_sub_category", "PREPAID MOBILE");
        pick("txtiedt_biller_name", "JIO PREPAID");
        // A five-digit number fails the JIO length rule before any plan can be shown.
        device.type("txtiedt_label1", "12345");
        device.tap("btn_select_rchrg_plans");
        assertTrue(shows("message: Please enter a valid 10 digit Jio Mobile Number."));
        device.tap("OK");
        device.type("txtiedt_label1", "9820012345");
        device.tap("btn_ok");
        assertTrue(shows("message: Please Select Recharge Plan"));
        device.tap("OK");

        pick("txtiedt_biller_name", "AIRTEL PREPAID");
        device.type("txtiedt_label1", "9820012345");
        // 200000 is more than the account's 125430.50, so the balance check fails once an account
        // is picked.
        device.type("txtiedt_amount", "200000");
        device.tap("btn_ok");
        assertTrue(shows("message: Please Select Account"));
        device.tap("OK");
        pick("txtiedt_select_acc", "50100234567891");
        device.tap("btn_ok");
        assertTrue(shows("message: Insufficient balance in account 50100234567891."));
        // The failed recharge leaves the balance unchanged.
        assertEquals("125430.50", balance(1));
    }

    @Test
    public void aWrongOtpLeavesTheBillUnpaid() {
        menu("View / Pay Bills");
        payFrom("Asha mobile", "50200234567892");
        device.tap("btn_procced");
        // "000000" is entered as a wrong code; the bill and the balance must stay as they were.
        otp("000000");
        assertTrue(shows("message: The OTP you entered is incorrect."));
        device.tap("Ok");
        assertEquals("48200.00", balance(2));
        assertNotNull(byIdx("bills", "12"));
        // A correct OTP then succeeds on the same screen, so the failure did not end the payment.
        otp(device.lastOtp());
        assertEquals("47401.00", balance(2));
    }

    @Test
    public void partPaymentOnlyUpToTheBillWhereTheBillerAllowsIt() {
        menu("View / Pay Bills");
        device.tap("Home electricity");
        device.tap("txt_pay");
        device.tap("confirm");
        // This biller allows part payment, so the amount field can be edited.
        assertTrue(device.find("txtiedt_bill_amount").isEnabled());
        device.tap("btn_procced");
        assertTrue(shows("message: Please Select Account"));
        device.tap("OK");
        pick("txtiedt_select_acc", "50100234567891");
        device.type("txtiedt_bill_amount", "3000");
        device.tap("btn_procced");
        // 3000 is more than the ₹2,480.00 due, so it is refused; 1000 is then accepted.
        assertTrue(shows("message: The amount is more than the ₹2,480.00 due."));
        device.tap("Ok");
        device.type("txtiedt_bill_amount", "1000");
        device.tap("btn_procced");
        otp(device.lastOtp());
        // 2480.00 − 1000.00 = 1480.00 still due, which is also written to the bill's AMT.
        assertTrue(shows("txt_k: Amount Still Due\ntxt_v: ₹1,480.00"));
        assertEquals("1480.00", byIdx("bills", "11").get("AMT").getAsString());
        // 125430.50 − 1000.00 = 124430.50 in account 1.
        assertEquals("124430.50", balance(1));
    }

    @Test
    public void withNoBillsDueTheListSaysSoAndGoesBack() {
        // Replaces the bill list with an empty array before the screen loads it.
        asha().add("bills", new JsonArray());
        menu("View / Pay Bills");
        assertTrue(shows("message: You have no bills due."));
        device.tap("OK");
        assertTrue(shows("txtHeading: Bill Payment"));
    }

    @Test
    public void autoPayForAPayeeNeedsAnEndDateAndAFrequency() {
        menu("Manage Billers");
        payFrom("Life policy", "50100234567891");
        device.type("txtiedt_max_autopay_limit", "12000");
        device.tap("btn_procced");
        assertTrue(shows("message: Please Enter End Date"));
        // The missing end date stops the request, so the biller's auto pay stays "N".
        assertEquals("N", byIdx("billers", "3").get("AUTO_PAY_STS").getAsString());
    }

    @Test
    public void stoppingAllEndsTheSchedule() {
        device.tap("Transfer");
        device.tap("Stop Schedule Payments");
        device.tap("Meera Iyer (rent)");
        device.tap("btn_stop_all");
        device.tap("Yes");
        otp(device.lastOtp());
        assertTrue(shows("txt_payment_successfully: Scheduled Payment Stopped"));
        assertEquals("N", byIdx("schedules", "21").get("SCH_STS").getAsString());
        // a one-time payment has a single STOP
        device.back();
        device.tap("Tata Power Mumbai");
        assertFalse(shows("btn_stop_all"));
        assertTrue(shows("btn_stop_next: STOP"));
    }

    @Test
    public void instaPayFetchesOnlyABillThatIsDue() {
        menu("InstaPay");
        pick("txtiedt_category", "Electricity");
        pick("txtiedt_biller_name", "BEST MUMBAI");
        device.type("txtiedt_label1", "123456789");
        device.tap("btn_ok");
        // A nine-digit number passes the length rule but has no bill at the bank.
        assertTrue(shows("message: There is no bill due for Consumer Number 123456789."));
        device.tap("Ok");
        // Eight digits fail the nine-digit rule, so the check happens before any request is sent.
        device.type("txtiedt_label1", "30451287");
        device.tap("btn_ok");
        assertTrue(shows("message: Please enter your 9 digit Consumer Number."));
    }

    @Test
    public void instaPayOnlyPayTakesTheAmountTyped() {
        menu("InstaPay");
        pick("txtiedt_category", "FASTag");
        pick("txtiedt_biller_name", "IDFC FASTAG");
        device.type("txtiedt_label1", "MH02CD4321");
        device.tap("btn_ok");
        // This biller has no bill to fetch, so the app goes straight to a Pay screen where the
        // payer types the amount.
        assertTrue(shows("txtHeading: Pay"));
        pick("txtiedt_select_acc", "50200234567892");
        device.type("txtiedt_bill_amount", "500");
        device.tap("btn_procced");
        assertTrue(shows("txt_k: Vehicle Number\ntxt_v: MH02CD4321"));
        otp(device.lastOtp());
        // 48200.00 − 500.00 = 47700.00 in account 2.
        assertEquals("47700.00", balance(2));
        assertEquals("Bill payment IDFC FASTAG MH02CD4321", lastNarration(2));
    }

    @Test
    public void theInstaPayCatalogueSyncsOnlyWhatChanged() {
        menu("InstaPay");
        // The first visit syncs the catalogue; the edits below are made after that sync.
        device.back();
        JsonObject fastag = catalogued("instaPayCatalogue", "IDFCFTAG");
        // Deactivated with a new R_MOD_TM, so the next sync removes FASTag from the categories.
        fastag.addProperty("IS_ACTIVE", "N");
        fastag.addProperty("R_MOD_TM", 1765000000000L);
        // Changed without a new R_MOD_TM, so the app keeps MGLGAS under its earlier category, and
        // Gas is still listed.
        catalogued("instaPayCatalogue", "MGLGAS").addProperty("BILR_CAT", "Piped Gas");
        device.tap("InstaPay");
        device.tap("txtiedt_category");
        assertTrue(shows("-- popup --\n  text1: Electricity\n  text1: Gas\n"));
        assertFalse(shows("FASTag"));
    }
}
