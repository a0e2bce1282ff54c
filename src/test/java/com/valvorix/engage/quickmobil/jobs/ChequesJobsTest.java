/*
 * UI tests for the cheque services under More, then Service Request, including the Positive Pay
 * submenu. They drive the app through the device object and check both the screen text and the
 * per-account JSON lists CHQ_REQUESTS, CHQ_STOPPED and CHQ_ISSUED. Helpers build the paths:
 * serviceRequest signs in and opens the menu; open and positivePay go one level down and pick an
 * account; stop and issueInput fill and submit a form. list reads an account's array, and stopped
 * looks for a cheque number in it. Flows that change anything end with an OTP, and the error tests
 * check that no SMS went out when input is refused.
 */
package com.valvorix.engage.quickmobil.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import bank.Ledger;

/**
 * Cheques, from More ▸ Service Request (request a chequebook, stop cheques, cheque status) and its
 * Positive Pay menu (cheque issue input, PPS history), against the bank stand-in. The screen is
 * tall enough for the Positive Pay row to show without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class ChequesJobsTest extends JobTestBase {

    /**
     * Savings and current accounts of the signed-in customer. The seeded cheques, such as the
     * 1002xx leaves, belong to savings, and the 3000xx leaves belong to current.
     */
    private static final String SAVINGS = "50100234567891";
    private static final String CURRENT = "50200234567892";

    /** Logged in as Asha Rao, on the Service Request menu. */
    private void serviceRequest() {
        signIn();
        device.tap("More");
        device.tap("Service Request");
    }

    /**
     * The menu label is tapped and then the account is picked, in that order, because the account
     * picker belongs to the chosen form.
     */
    private void open(String menu, String account) {
        serviceRequest();
        device.tap(menu);
        pickAccount(account);
    }

    private void positivePay(String menu, String account) {
        serviceRequest();
        device.tap("Positive Pay");
        device.tap(menu);
        pickAccount(account);
    }

    /**
     * The start number goes into txtiedt_no_of_pages. For a range, "Multiple Cheques" must be
     * tapped first so the end field appears. When to is null, only a single cheque is stopped.
     */
    private void stop(String from, String to) {
        open("Stop Cheque", SAVINGS);
        if (to != null) {
            device.tap("Multiple Cheques");
            device.type("txtiedt_end_chq_no", to);
        }
        device.type("txtiedt_no_of_pages", from);
        device.tap("btn_submit");
    }

    /**
     * Leaves the form submitted, so callers check the result or error on screen.
     */
    private void issueInput(String account, String chequeNo, String date, String amount, String payee) {
        positivePay("Cheque Issue Input", account);
        device.type("txtiedt_cheque_no", chequeNo);
        device.type("txtiedt_chk_issue_dt", date);
        device.type("txtiedt_chq_amnt", amount);
        device.type("txtiedt_payee_nm", payee);
        device.tap("btn_submit");
    }

    private JsonArray list(String number, String key) {
        JsonObject account = account(number);
        // When the key is missing it returns an empty array, so size checks and stopped() also
        // work on an account with nothing recorded yet.
        return account.has(key) ? account.getAsJsonArray(key) : new JsonArray();
    }

    private boolean stopped(String chequeNo) {
        // Matches the NO field as a string. Range stops are recorded one entry per cheque, so
        // stopped checks each number separately.
        for (JsonElement e : list(SAVINGS, "CHQ_STOPPED")) {
            if (e.getAsJsonObject().get("NO").getAsString().equals(chequeNo)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void requestsAChequebookWithItsOtp() {
        open("Request Chequebook", CURRENT);
        device.tap("Place Request");
        device.tap("Ok");
        // The confirmation shows a 50-leaf book before the OTP.
        assertTrue(device.screen().contains("txt_k: Number of Leaves\ntxt_v: 50"));
        confirmWithOtp();
        assertTrue(device.screen().contains("txt_payment_successfully: Your chequebook request has been placed."));
        // The new request is the first entry of CHQ_REQUESTS, stored as "In process". Its REF_NO
        // is the reference the success screen shows.
        JsonObject request = list(CURRENT, "CHQ_REQUESTS").get(0).getAsJsonObject();
        assertEquals("In process", request.get("STS").getAsString());
        assertTrue(device.screen().contains("txt_v: " + request.get("REF_NO").getAsString()));
    }

    @Test
    public void aStoppedChequeShowsStoppedInItsStatus() {
        stop("100205", null);
        device.tap("Ok");
        confirmWithOtp();
        assertTrue(device.screen().contains("txt_payment_successfully: Stop Cheque Details"));
        assertTrue(stopped("100205"));
        // Two backs lead from the result to the menu with Cheque Status, where the stopped cheque
        // is then looked up.
        device.back();
        device.back();
        device.tap("Cheque Status");
        pickAccount(SAVINGS);
        device.type("txtiedt_no_of_pages", "100205");
        device.tap("btn_submit");
        String screen = device.screen();
        assertTrue(screen.contains("txt_payment_successfully: Cheque Status"));
        // Ledger.today() supplies the expected Stopped On date, so the assertion holds on any day
        // the test runs.
        assertTrue(screen.contains("txt_k: Status\ntxt_v: Stopped\ntxt_k: Stopped On\ntxt_v: " + Ledger.today()));
    }

    @Test
    public void stopsARangeOfCheques() {
        stop("100210", "100212");
        device.tap("Ok");
        assertTrue(device.screen().contains("txt_k: Start Cheque Number\ntxt_v: 100210"));
        confirmWithOtp();
        // The range is shown as start and end, and it is inclusive: 100210, 100211 and 100212 are
        // all stopped, but the next leaf 100213 is not.
        assertTrue(device.screen().contains("txt_v: 100210 - 100212"));
        assertTrue(stopped("100210") && stopped("100211") && stopped("100212"));
        assertFalse(stopped("100213"));
    }

    @Test
    public void showsTheStatusOfAPaidCheque() {
        open("Cheque Status", SAVINGS);
        // 100202 is a seeded paid cheque of the savings account. Its status, rupee amount and date
        // come from that record.
        device.type("txtiedt_no_of_pages", "100202");
        device.tap("btn_submit");
        String screen = device.screen();
        assertTrue(screen.contains("txt_k: Status\ntxt_v: Paid"));
        assertTrue(screen.contains("txt_v: ₹12,750.00"));
        assertTrue(screen.contains("txt_v: 03/11/2026"));
    }

    @Test
    public void positivePayKeepsTheIssuedCheque() {
        positivePay("Cheque Issue Input", SAVINGS);
        // The MICR field is filled in from the account's cheques before anything is typed.
        assertTrue(device.screen().contains("txtiedt_micr_no: 400532123"));
        device.type("txtiedt_cheque_no", "100206");
        // Accepting the date picker without changing it stores today's date, which is checked
        // against Ledger.today() below.
        device.tap("txtiedt_chk_issue_dt");
        device.tap("OK");
        device.type("txtiedt_chq_amnt", "65000.50");
        device.type("txtiedt_payee_nm", "Joshi & Sons");
        device.tap("btn_submit");
        assertTrue(device.screen().contains("txt_payment_successfully: Cheque details submitted successfully."));
        // Index 1 because savings already holds one issued cheque, as
        // issueInputRefusesPaidFutureOrForeignCheques asserts. The amount is kept as typed,
        // "65000.50", and a new entry starts as "Pending".
        JsonObject kept = list(SAVINGS, "CHQ_ISSUED").get(1).getAsJsonObject();
        assertEquals("100206", kept.get("CHQ_NO").getAsString());
        assertEquals("65000.50", kept.get("CHQ_AMT").getAsString());
        assertEquals(Ledger.today(), kept.get("CHQ_ISSUE_DT").getAsString());
        assertEquals("Pending", kept.get("CHQ_STS").getAsString());
        assertEquals("Joshi & Sons", kept.get("PAYEE_NAME").getAsString());
    }

    @Test
    public void ppsHistoryListsTheIssuedChequesOfTheAccount() {
        positivePay("PPS History", CURRENT);
        device.tap("btn_submit");
        String screen = device.screen();
        // The current account's seeded issued cheque is listed with its amount formatted in
        // rupees, ₹85,000.00.
        assertTrue(screen.contains("txt_chq_no: 300052\ntxt_chq_issue_dt: 09/12/2026\ntxt_chq_status: Pending\ntxt_payee_name: Kiran Traders\ntxt_cheque_amnt: ₹85,000.00"));
        assertFalse(screen.contains("No cheque issue history found."));
    }

    // The rules and error paths the jobs rest on.

    @Test
    public void aWrongOrReplacedOtpStopsNothing() {
        stop("100207", null);
        device.tap("Ok");
        // The code typed must differ from the real one: if the real OTP happens to be 000000,
        // 111111 is typed instead.
        device.type("txtiedt_otp", "000000".equals(device.lastOtp()) ? "111111" : "000000");
        device.tap("btn_otp_submit");
        assertTrue(device.screen().contains("The OTP you entered is incorrect."));
        assertFalse(stopped("100207"));
        device.tap("Ok");
        String first = device.lastOtp();
        device.tap("txt_resend_otp");
        // Resending sends a second SMS. The first code is then refused, and only the second one
        // stops the cheque.
        assertEquals(2, device.bank.sms().size());
        device.type("txtiedt_otp", first);
        device.tap("btn_otp_submit");
        assertFalse(stopped("100207"));
        device.tap("Ok");
        device.type("txtiedt_otp", device.lastOtp());
        device.tap("btn_otp_submit");
        assertTrue(stopped("100207"));
    }

    @Test
    public void onlyUnpaidUnstoppedLeavesOfTheAccountCanBeStopped() {
        // 100208 is added to the stopped list before the test, so that the last range check meets
        // an already stopped leaf.
        account(SAVINGS).add("CHQ_STOPPED", new JsonParser().parse("[{\"NO\": \"100208\", \"DT\": \"01/12/2026\"}]"));
        stop("100201", "100203");
        // 100201 is already paid, so the whole range 100201–100203 is refused on its first leaf.
        assertTrue(device.screen().contains("Cheque 100201 has already been paid and cannot be stopped."));
        device.tap("Ok");
        device.type("txtiedt_no_of_pages", "100212");
        // The end 100210 is below the start 100212, so the range is refused before any leaf is
        // checked.
        device.type("txtiedt_end_chq_no", "100210");
        device.tap("btn_submit");
        assertTrue(device.screen().contains("The end cheque number must not be lower than the start cheque number."));
        device.tap("Ok");
        device.type("txtiedt_no_of_pages", "100224");
        device.type("txtiedt_end_chq_no", "100226");
        device.tap("btn_submit");
        // The range 100224–100226 is refused, and the message names 100226 as not issued to
        // savings.
        assertTrue(device.screen().contains("Cheque 100226 was not issued to account " + SAVINGS + "."));
        device.tap("Ok");
        device.type("txtiedt_no_of_pages", "100206");
        device.type("txtiedt_end_chq_no", "100209");
        device.tap("btn_submit");
        // The range 100206–100209 reaches the 100208 seeded above.
        assertTrue(device.screen().contains("Cheque 100208 is already stopped."));
        device.tap("Ok");
        device.type("txtiedt_no_of_pages", "");
        device.tap("btn_submit");
        assertTrue(device.screen().contains("Please enter the start and end cheque numbers."));
        // Each refusal happens before the OTP step, so no SMS was sent in this whole test.
        assertTrue(device.bank.sms().isEmpty());
    }

    @Test
    public void aSecondChequebookWaitsForTheFirst() {
        open("Request Chequebook", SAVINGS);
        device.tap("Place Request");
        device.tap("Ok");
        confirmWithOtp();
        device.back();
        pickAccount(SAVINGS);
        // The first request is still in process, so a second one for the same account is refused
        // at Place Request, and CHQ_REQUESTS keeps one entry.
        device.tap("Place Request");
        assertTrue(device.screen().contains("A chequebook request for account " + SAVINGS + " is already in process"));
        assertEquals(1, list(SAVINGS, "CHQ_REQUESTS").size());
    }

    @Test
    public void emptyFieldsAreNamed() {
        serviceRequest();
        device.tap("Request Chequebook");
        // Each form checks for a missing field before anything else, and the alert names that
        // field. OK and back return to the menu for the next form.
        device.tap("Place Request");
        assertTrue(device.screen().contains("Please Select Account No."));
        device.tap("OK");
        device.back();
        device.tap("Cheque Status");
        pickAccount(SAVINGS);
        device.tap("btn_submit");
        assertTrue(device.screen().contains("Please Enter Cheque No."));
        device.tap("OK");
        device.back();
        device.tap("Positive Pay");
        device.tap("Cheque Issue Input");
        pickAccount(CURRENT);
        device.type("txtiedt_cheque_no", "300054");
        device.type("txtiedt_chk_issue_dt", "15/12/2026");
        device.type("txtiedt_chq_amnt", "1500");
        // Every field is filled except the payee, so the only prompt is for the payee name.
        device.tap("btn_submit");
        assertTrue(device.screen().contains("Please Enter Payee Name"));
        device.tap("OK");
        device.back();
        device.tap("PPS History");
        device.tap("btn_submit");
        assertTrue(device.screen().contains("Please Select Account No."));
    }

    @Test
    public void issueInputRefusesPaidFutureOrForeignCheques() {
        // Cheque 100201 is paid, so it is refused. The later steps change one field at a time on
        // the same form and resubmit.
        issueInput(SAVINGS, "100201", "14/12/2026", "4500", "Asha Rao");
        assertTrue(device.screen().contains("Cheque 100201 has already been paid."));
        device.tap("Ok");
        device.type("txtiedt_cheque_no", "300060");
        device.tap("btn_submit");
        // 300060 does not belong to savings, so it is refused for that account.
        assertTrue(device.screen().contains("Cheque 300060 was not issued to account " + SAVINGS + "."));
        device.tap("Ok");
        device.type("txtiedt_cheque_no", "100209");
        // A date in the future is refused against today's date.
        device.type("txtiedt_chk_issue_dt", "01/01/2099");
        device.tap("btn_submit");
        assertTrue(device.screen().contains("The issue date cannot be later than today."));
        device.tap("Ok");
        device.type("txtiedt_chk_issue_dt", "14/12/2026");
        // The MICR field is overwritten with a number that does not match the savings cheques.
        // CHQ_ISSUED still has its single seeded entry afterwards.
        device.type("txtiedt_micr_no", "400532456");
        device.tap("btn_submit");
        assertTrue(device.screen().contains("The MICR number does not match the cheques of account " + SAVINGS + "."));
        assertEquals(1, list(SAVINGS, "CHQ_ISSUED").size());
    }

    @Test
    public void aChequeIsEnteredForPositivePayOnce() {
        // 300052 is already in the current account's issued list, so submitting it again is
        // refused and the list stays at one entry.
        issueInput(CURRENT, "300052", "09/12/2026", "85000", "Kiran Traders");
        assertTrue(device.screen().contains("The details of cheque 300052 have already been submitted."));
        assertEquals(1, list(CURRENT, "CHQ_ISSUED").size());
    }

    @Test
    public void ppsHistoryFiltersByStatusAndRefusesReversedRanges() {
        positivePay("PPS History", SAVINGS);
        device.tap("txtiedt_select_status");
        device.tap("Pending");
        device.tap("btn_submit");
        // Savings has no Pending issued cheques, so filtering by Pending gives the empty message.
        assertTrue(device.screen().contains("No cheque issue history found."));
        device.back();
        pickAccount(SAVINGS);
        device.tap("txtiedt_select_status");
        device.tap("Cleared");
        device.type("txtiedt_from_chq_amnt", "20000");
        // The from amount 20000 is above the to amount 10000, so the search is refused before it
        // runs.
        device.type("txtiedt_to_chq_amnt", "10000");
        device.tap("btn_submit");
        assertTrue(device.screen().contains("The from amount must not be more than the to amount."));
        device.tap("Ok");
        device.type("txtiedt_from_chq_amnt", "10000");
        device.type("txtiedt_to_chq_amnt", "20000");
        device.type("txtiedt_issue_from_dt", "30/11/2026");
        // The from date is later than the to date, so the search is refused in the same way.
        device.type("txtiedt_issue_to_dt", "01/10/2026");
        device.tap("btn_submit");
        assertTrue(device.screen().contains("The from date must not be later than the to date."));
        device.tap("Ok");
        device.type("txtiedt_issue_from_dt", "01/10/2026");
        device.type("txtiedt_issue_to_dt", "30/11/2026");
        device.tap("btn_submit");
        // With status Cleared, amounts 10000–20000 and issue dates covering it, cheque 100202 is
        // listed. Its ₹12,750.00 falls inside the amount range.
        assertTrue(device.screen().contains("txt_chq_no: 100202\ntxt_chq_issue_dt: 01/11/2026\ntxt_chq_status: Cleared"));
    }
}
