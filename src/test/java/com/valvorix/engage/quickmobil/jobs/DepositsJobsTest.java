/*
 * Drives the app through deposit, Form 15G/15H and interest certificate jobs by tapping and typing
 * on a simulated device, then checks both the screens and the JSON state the bank side keeps. The
 * helpers fill the term deposit, nominee and guardian screens in the order the app shows them.
 * Other helpers read accounts and balances straight from that bank state, and read saved PDFs from
 * the device's downloads. Each test signs in first and, for money-moving jobs, ends with an OTP
 * confirmation before asserting on new accounts and debited balances. Tests that save files either
 * grant storage up front or answer the permission prompt and then repeat the tap.
 */
package com.valvorix.engage.quickmobil.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;


/**
 * Deposits, tax forms and certificates, from the dashboard tiles and More ▸ Service Request, against
 * the bank stand-in: opening term and recurring deposits, their receipt advice, Form 15G/15H and
 * the interest certificates. The screen is tall enough for the whole Service Request menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class DepositsJobsTest extends JobTestBase {

    /**
     * Account numbers of the first customer in the bank state: SAVINGS and CURRENT are debited by
     * the new deposits, and DEPOSIT is the term deposit that customer already holds.
     */
    private static final String SAVINGS = "50100234567891";
    private static final String CURRENT = "50200234567892";
    private static final String DEPOSIT = "60100234567893";

    /** The first screen of a term deposit, filled (no deposit type when type is null). */
    private void termDeposit(String account, String amount, String branch, String type, String duration) {
        // Starts from the dashboard tile, so callers must already be signed in and on the
        // dashboard; the recurring deposit tests enter their own screen instead.
        device.tap("Open TD");
        pick("txtiedt_debit_account", account);
        device.type("txtiedt_deposit_amount", amount);
        pick("txtiedt_bank_branch", branch);
        // The deposit type is skipped when null, so a test can leave the scheme unchosen.
        if (type != null) {
            pick("txtiedt_td_types", type);
        }
        // Duration is left untyped when null, for schemes where the app fills and locks the
        // duration itself, as the tax saver test relies on.
        if (duration != null) {
            device.type("txtiedt_duration", duration);
        }
    }

    /**
     * Fills every nominee field with fixed address values, and only the name, relation and birth
     * date vary; born is typed as dd/MM/yyyy text.
     */
    private void nominee(String name, String relation, String born, boolean minor) {
        device.type("txtiedt_nom_name", name);
        pick("txtiedt_nom_relation", relation);
        device.type("txtiedt_nom_addr", "12 Marine Drive");
        pick("txtiedt_nom_city", "Mumbai");
        pick("txtiedt_nom_state", "Maharashtra");
        device.type("txtiedt_nom_zip", "400020");
        pick("txtiedt_nom_country", "India");
        device.type("txtiedt_nom_dob", born);
        // The minor switch is toggled, not set, so this assumes it starts off on a fresh nominee
        // screen.
        if (minor) {
            device.tap("switch_nominee_minor");
        }
        // Proceed is pressed here, so the caller next sees the guardian screen, a validation
        // dialog or the payment mode screen, depending on age and switch.
        device.tap("btn_proceed");
    }

    /**
     * Only reached after a minor nominee; it uses the same fixed address as nominee() and proceeds
     * at the end.
     */
    private void guardian(String name, String type) {
        device.type("txtiedt_guard_name", name);
        pick("txtiedt_guardian_type", type);
        device.type("txtiedt_guard_addr", "12 Marine Drive");
        pick("txtiedt_guard_city", "Mumbai");
        pick("txtiedt_guard_state", "Maharashtra");
        device.type("txtiedt_guard_zip", "400020");
        pick("txtiedt_guard_country", "India");
        device.tap("btn_proceed");
    }

    /**
     * Indexes customers by position in the bank's array, not by id: 0 is the customer signed in as
     * 10004521 and 1 the one signed in as 10007730 in these tests.
     */
    private JsonArray accounts(int customer) {
        return device.bank.state.getAsJsonArray("customers").get(customer).getAsJsonObject().getAsJsonArray("accounts");
    }

    /**
     * Returns null when no account of that customer has the number, so callers that chain on the
     * result fail with a NullPointerException rather than an assertion.
     */
    private JsonObject account(int customer, String number) {
        for (JsonElement a : accounts(customer)) {
            if (a.getAsJsonObject().get("AC_NO").getAsString().equals(number)) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    private String balance(int customer, String number) {
        // BAL is compared as the bank's string, for example "75430.50", so the two decimals are
        // part of what is checked.
        return account(customer, number).get("BAL").getAsString();
    }

    /** A file the app saved in a downloads folder, as text (PDF bytes read as Latin-1). */
    private String saved(String name) throws Exception {
        // Searches every file the device reports as downloaded and matches on the exact file name
        // only.
        for (File file : device.downloads()) {
            if (file.getName().equals(name)) {
                // ISO-8859-1 maps each byte to one char, so binary PDF content never fails to
                // decode and plain text markers inside it can be found with contains().
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            }
        }
        // The failure message lists what was downloaded, to show a misnamed file.
        throw new AssertionError("No " + name + " in " + device.downloads());
    }

    /**
     * Computes the Indian financial year label the app and bank are expected to use, from the test
     * machine's current date.
     */
    private static String financialYear() {
        Calendar today = Calendar.getInstance();
        // Calendar months are zero-based, and April onwards starts a new year. From January to
        // March the year began in the previous calendar year.
        int start = today.get(Calendar.MONTH) >= Calendar.APRIL ? today.get(Calendar.YEAR) : today.get(Calendar.YEAR) - 1;
        // For a start year Y the label is Y, a dash, then (Y+1) mod 100 padded to two digits, so a
        // year ending in 99 is followed by 00.
        return start + "-" + String.format("%02d", (start + 1) % 100);
    }

    /** The user allowed the app to save files on an earlier visit. */
    private static void storageAllowed() {
        // Granting through the Robolectric shadow before the app asks means the later download
        // taps never raise a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The screen shows no dialog and no "Permission Denied": nothing was refused before the user answered. */
    private void nothingRefused() {
        // The screen text is also the assertion message, so a failure shows what was on screen.
        String screen = device.screen();
        assertFalse(screen, screen.contains("-- dialog --") || screen.contains("Permission Denied"));
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void opensATermDepositWithANomineeFromTheDashboard() {
        // The new term deposit gets number 60100234567895 from the bank. Later tests that open a
        // first deposit for this customer expect the same number because each test starts with
        // fresh state.
        signIn("10004521");
        termDeposit(SAVINGS, "50000", "Andheri, Mumbai", "Regular Fixed Deposit", "12");
        device.tap("btn_proceed");
        nominee("Ravi Rao", "Spouse", "12/05/1985", false);
        pick("txtiedt_td_pm", "Auto Renew");
        device.type("txtiedt_remarks", "Savings for a trip");
        device.tap("btn_proceed");
        // The confirmation screen shows the amount in Indian currency format before the OTP step.
        assertTrue(device.screen().contains("txt_v: ₹50,000.00"));
        confirmWithOtp();

        assertTrue(device.screen().contains("txt_payment_successfully: Term Deposit Opened"));
        assertTrue(device.screen().contains("message: Your term deposit 60100234567895 is open."));
        // the requests, with the nominee's birth date, stay out of the phone's log
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("12/05/1985"));
        }
        JsonObject deposit = account(0, "60100234567895");
        assertEquals("TD", deposit.get("AC_TYPE").getAsString());
        assertEquals("50000.00", deposit.get("BAL").getAsString());
        // Choosing Auto Renew as the payment mode is stored as PL_MAT "Y"; the tax saver test
        // shows Auto Closure stored as "N".
        assertEquals("Y", deposit.get("PL_MAT").getAsString());
        assertEquals("Ravi Rao (Spouse)", deposit.get("NOMINEE").getAsString());
        // The savings balance starts at 125430.50, as the wrong-OTP test asserts, and 125430.50 −
        // 50000 = 75430.50.
        assertEquals("75430.50", balance(0, SAVINGS));
        // The savings account's first transaction entry must carry the narration naming the new
        // deposit.
        assertEquals("TD 60100234567895 opened", account(0, SAVINGS).getAsJsonArray("TXNS").get(0).getAsJsonObject().get("NARR").getAsString());
        device.tap("OK");
        device.tap("Accounts");
        // Two deposit accounts are listed: the existing DEPOSIT and the one just opened.
        assertTrue(device.screen().contains("txt_acc_type: Deposit (2 Accounts)"));
    }

    /**
     * Reaches the recurring deposit screen through the Services list instead of the dashboard tile
     * used by the plain RD tests.
     */
    @Test
    public void opensARecurringDepositForAMinorNomineeWithAGuardian() {
        signIn("10004521");
        device.tap("Services");
        device.tap("Open a Recurring Deposit account");
        pick("txtiedt_debit_account", SAVINGS);
        device.type("txtiedt_deposit_amount", "2500");
        pick("txtiedt_bank_branch", "Koramangala, Bengaluru");
        device.type("txtiedt_duration", "24");
        device.tap("btn_proceed");
        // The daughter, born in 2012, is marked minor, so the app must show the guardian screen
        // next, which the following assertion checks.
        nominee("Meera Rao", "Daughter", "21/01/2012", true);
        assertTrue(device.screen().contains("txtiedt_guard_name"));
        guardian("Asha Rao", "Mother");
        assertTrue(device.screen().contains("txt_v: ₹2,500.00"));
        confirmWithOtp();

        assertTrue(device.screen().contains("txt_payment_successfully: Recurring Deposit Opened"));
        JsonObject deposit = account(0, "60200234567895");
        assertEquals("RD", deposit.get("AC_TYPE").getAsString());
        assertEquals("2500.00", deposit.get("INST_AMT").getAsString());
        assertEquals("2500.00", deposit.get("BAL").getAsString());
        assertEquals("Koramangala, Bengaluru", deposit.get("BRANCH").getAsString());
        assertEquals("Asha Rao (Mother)", deposit.get("GUARDIAN").getAsString());
        // 125430.50 − 2500 = 122930.50: opening debits one instalment, which also becomes the
        // deposit's first balance.
        assertEquals("122930.50", balance(0, SAVINGS));
    }

    @Test
    public void showsMailsAndDownloadsTheAdviceOfADeposit() throws Exception {
        signIn("10004521");
        device.tap("Services");
        device.tap("TD/RD Receipt Advice");
        // The tab label carries the count of term deposits the customer holds.
        device.tap("TD (1 Accounts)");
        device.tap(DEPOSIT);
        assertTrue(device.screen().contains("txt_depst_no: " + DEPOSIT));
        device.tap("btn_vw_advice");
        assertTrue(device.screen().contains("txt_k: Maturity Amount\ntxt_v: ₹214,350.00"));
        // Back leaves the advice view for the deposit's screen, where the e-mail and download
        // buttons are.
        device.back();

        device.tap("btn_email_advice");
        assertTrue(device.screen().contains("The advice of deposit " + DEPOSIT + " has been sent to asha.rao@mail.example."));
        // The bank records each mailed advice in advice_mails, and the first record must name this
        // deposit.
        assertEquals(DEPOSIT, device.bank.state.getAsJsonArray("advice_mails").get(0).getAsJsonObject().get("AC_NO").getAsString());
        device.tap("OK");

        // the first tap asks for the storage permission; denied, the user is told why it is needed
        device.tap("btn_dnld_advice");
        nothingRefused();
        device.deny();
        // The denial leads to an explanatory dialog and also a "Permission Denied" toast.
        assertTrue(device.screen().contains("message: If you reject permission,you can not use this service"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Permission Denied"));
        device.tap("OK");
        // asked again, the user allows: nothing is refused, and Download now saves the advice
        device.tap("btn_dnld_advice");
        device.allow();
        nothingRefused();
        device.tap("btn_dnld_advice");
        device.tap("Download");
        assertTrue(device.screen().contains("PDF saved successfully"));
        // The saved name is built from the deposit number, so a wrong account would fail here.
        String pdf = saved("Advice_" + DEPOSIT + ".pdf");
        assertTrue(pdf.startsWith("%PDF-1.4"));
        assertTrue(pdf.contains("(Deposit Number: " + DEPOSIT + ")"));
    }

    @Test
    public void submitsForm15GWithItsOtp() {
        signIn("10004521");
        device.tap("Services");
        device.tap("15G/15H");
        device.tap("btn_manage_15GH");
        // For this customer the app offers the 15G variant of the form.
        assertTrue(device.screen().contains("txt_tax_details_label: 15 G Form"));
        device.tap("btn_proceed");
        device.tap("Yes");
        confirmWithOtp();

        assertTrue(device.screen().contains("txt_payment_successfully: Form 15G Submitted"));
        // The submission is stored as the first forms_15gh entry, keyed by customer id and
        // financial year.
        JsonObject form = device.bank.state.getAsJsonArray("forms_15gh").get(0).getAsJsonObject();
        assertEquals("10004521", form.get("CUST_ID").getAsString());
        // Comparing against financialYear() keeps the test right whichever year it runs in.
        assertEquals(financialYear(), form.get("FY").getAsString());
        device.back();
        device.tap("15G/15H");
        device.tap("btn_manage_15GH");
        assertTrue(device.screen().contains("message: Form Already Submitted"));
    }

    @Test
    public void downloadsTheSubmittedForm15G() throws Exception {
        // Seeds a submitted form into the bank state before signing in, so the app finds one for
        // the current financial year without going through submission.
        JsonObject form = new JsonObject();
        form.addProperty("CUST_ID", "10004521");
        form.addProperty("FORM", "G");
        form.addProperty("FY", financialYear());
        form.addProperty("DT", "02/05/2026");
        form.addProperty("INTEREST", "13538.63");
        form.addProperty("ACK_NO", "15G261000452101");
        device.bank.state.getAsJsonArray("forms_15gh").add(form);
        signIn("10004521");
        device.tap("Services");
        device.tap("15G/15H");
        device.tap("btn_dnld_15GH_form");
        // The first tap only raises the permission prompt; the second, after allowing, starts the
        // download.
        device.allow();
        nothingRefused();
        device.tap("btn_dnld_15GH_form");
        device.tap("Yes");
        assertTrue(device.screen().contains("message: PDF saved successfully."));
        // The file name combines the financial year and the customer id, so both must match the
        // seeded form.
        String pdf = saved("Form15G_" + financialYear() + "_10004521.pdf");
        assertTrue(pdf.startsWith("%PDF-1.4"));
        assertTrue(pdf.contains("(Acknowledgement Number: 15G261000452101)"));
    }

    @Test
    public void downloadsTheInterestCertificateOfTheDeposits() throws Exception {
        signIn("10004521");
        device.tap("Services");
        device.tap("Interest Certificate Download");
        device.tap("btn_tda_cert");
        assertTrue(device.screen().contains("txtHeading: TDA Certificate Download"));
        // Dates here are typed as dd-MM-yyyy, unlike the dd/MM/yyyy nominee birth dates.
        device.type("txtiedt_from_dt", "01-04-2026");
        device.type("txtiedt_to_dt", "30-11-2026");
        device.tap("btn_submit");
        device.tap("Yes");
        device.allow();
        nothingRefused();
        // back from the permission dialog the screen has cleared its dates (the app does so on resume)
        device.type("txtiedt_from_dt", "01-04-2026");
        device.type("txtiedt_to_dt", "30-11-2026");
        device.tap("btn_submit");
        device.tap("Yes");
        assertTrue(device.screen().contains("message: PDF saved successfully."));
        // 200000.00 at 7.10 % for the 244 days from 1 April to 30 November
        String pdf = saved("Interest_Certificate_TDA_01-04-2026_30-11-2026.pdf");
        assertTrue(pdf.startsWith("%PDF-1.4"));
        // 200000 × 0.071 = 14200 a year, and 14200 × 244 ÷ 365 = 9492.60, so interest is simple
        // interest over a 365-day year.
        assertTrue(pdf.contains("(Term Deposit " + DEPOSIT + ": interest earned Rs. 9492.60)"));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void aTermDepositBeyondTheBalanceOrTheSchemeIsRefused() {
        signIn("10004521");
        // 60000 exceeds what the current account holds, so the balance check fires first.
        termDeposit(CURRENT, "60000", "Fort, Mumbai", "Regular Fixed Deposit", "12");
        device.tap("btn_proceed");
        assertTrue(device.screen().contains("message: The deposit amount is more than the balance of account " + CURRENT + "."));
        device.tap("Ok");
        device.type("txtiedt_deposit_amount", "5000");
        device.tap("btn_proceed");
        // With 5000 the balance check passes, and the scheme's minimum of 10000 rejects it.
        assertTrue(device.screen().contains("message: The deposit amount for a Regular Fixed Deposit must be from ₹10000 to ₹10000000."));
        device.tap("Ok");
        device.type("txtiedt_deposit_amount", "20000");
        device.type("txtiedt_duration", "3");
        device.tap("btn_proceed");
        // A valid amount with 3 months trips the scheme's 6-month minimum, the last of the three
        // checks in order.
        assertTrue(device.screen().contains("message: The duration of a Regular Fixed Deposit must be from 6 to 120 months."));
        device.tap("Ok");
        // Every refusal keeps the user on the first screen, so the nominee screen never appears.
        assertFalse(device.screen().contains("txtiedt_nom_name"));
        // The current account still shows 48200.00 because nothing was debited.
        assertEquals("48200.00", balance(0, CURRENT));
    }

    @Test
    public void aTaxSaverDepositForAMinorGoesThroughTheGuardianAndClosesAtMaturity() {
        signIn("10004521");
        termDeposit(CURRENT, "40000", "Fort, Mumbai", "Tax Saver ATBS Deposit", null);
        // Picking the tax saver type pops a dialog describing the lock-in, which is closed before
        // going on.
        assertTrue(device.screen().contains("* 5 years Locking period,"));
        device.tap("OK");
        // The app fills the duration with 60 months and disables the field, which is why
        // termDeposit was given a null duration.
        assertTrue(device.screen().contains("txtiedt_duration: 60"));
        assertFalse(device.find("txtiedt_duration").isEnabled());
        device.tap("btn_proceed");
        nominee("Kabir Rao", "Son", "03/08/2015", true);
        guardian("Asha Rao", "Mother");
        // For this scheme the payment mode is preset to Auto Closure, and the test proceeds
        // without picking one.
        assertTrue(device.screen().contains("txtiedt_td_pm: Auto Closure"));
        device.tap("btn_proceed");
        confirmWithOtp();

        JsonObject deposit = account(0, "60100234567895");
        assertEquals("N", deposit.get("PL_MAT").getAsString());
        assertEquals("60 Months", deposit.get("PERIOD").getAsString());
        assertEquals("Kabir Rao (Son)", deposit.get("NOMINEE").getAsString());
        // 48200.00 − 40000 = 8200.00 on the current account.
        assertEquals("8200.00", balance(0, CURRENT));
    }

    @Test
    public void aNomineesAgeMustMatchTheMinorSwitch() {
        signIn("10004521");
        termDeposit(SAVINGS, "25000", "Fort, Mumbai", "Short Term Deposit", "90");
        device.tap("btn_proceed");
        // The minor switch is on for an adult, the first of the two mismatches the app checks.
        nominee("Ravi Rao", "Spouse", "12/05/1985", true);
        assertTrue(device.screen().contains("message: A nominee born on 12/05/1985 is not a minor."));
        device.tap("Ok");
        // Switching minor off while typing a child's birth date gives the opposite mismatch.
        device.tap("switch_nominee_minor");
        device.type("txtiedt_nom_dob", "03/08/2015");
        device.tap("btn_proceed");
        assertTrue(device.screen().contains("message: A nominee born on 03/08/2015 is a minor: please add a guardian."));
        device.tap("Ok");
        // Neither mismatch lets the user reach the payment mode field.
        assertFalse(device.screen().contains("txtiedt_td_pm"));
    }

    @Test
    public void aWrongOtpOpensNoDeposit() {
        signIn("10004521");
        termDeposit(SAVINGS, "25000", "Fort, Mumbai", "Short Term Deposit", "90");
        // Turning the nominee switch off skips the nominee screen and goes straight to payment
        // mode.
        device.tap("switch_nominee_detail");
        device.tap("btn_proceed");
        pick("txtiedt_td_pm", "Auto Closure");
        device.tap("btn_proceed");
        String otp = device.lastOtp();
        // Types whichever of two fixed codes differs from the real OTP, so the entry is always
        // wrong.
        device.type("txtiedt_otp", otp.equals("000000") ? "111111" : "000000");
        device.tap("btn_otp_submit");
        assertTrue(device.screen().contains("message: The OTP you entered is incorrect."));
        // After the wrong OTP the customer still has four accounts and the full savings balance:
        // nothing was opened or debited.
        assertEquals(4, accounts(0).size());
        assertEquals("125430.50", balance(0, SAVINGS));
        device.tap("Ok");
        device.type("txtiedt_otp", otp);
        device.tap("btn_otp_submit");
        // The right OTP on the same screen opens the deposit as a fifth account.
        assertEquals(5, accounts(0).size());
        // A deposit without a nominee stores the text "None".
        assertEquals("None", account(0, "60100234567895").get("NOMINEE").getAsString());
    }

    @Test
    public void aRecurringDepositWithoutNomineeGoesStraightToTheOtp() {
        // Uses the second customer, whose accounts are read as index 1.
        signIn("10007730");
        device.tap("Open RD");
        pick("txtiedt_debit_account", "50100771234501");
        device.type("txtiedt_deposit_amount", "40000");
        pick("txtiedt_bank_branch", "Andheri, Mumbai");
        device.type("txtiedt_duration", "12");
        device.tap("switch_nominee_detail");
        device.tap("btn_proceed");
        // For a recurring deposit the amount is the monthly instalment, and it is checked against
        // the debit account's balance.
        assertTrue(device.screen().contains("message: The monthly instalment is more than the balance of account 50100771234501."));
        device.tap("Ok");
        device.type("txtiedt_deposit_amount", "2000");
        device.tap("btn_proceed");
        // Without a nominee the confirmation lists Nominee as None, and no nominee or guardian
        // screen comes before the OTP.
        assertTrue(device.screen().contains("txt_k: Nominee\ntxt_v: None"));
        confirmWithOtp();
        assertEquals("2000.00", account(1, "60200771234502").get("BAL").getAsString());
        // The savings account is debited exactly one instalment of 2000.
        assertEquals("28250.00", balance(1, "50100771234501"));
    }

    @Test
    public void aRecurringDepositKeepsAPlusInItsRemarks() {
        signIn("10004521");
        device.tap("Open RD");
        pick("txtiedt_debit_account", SAVINGS);
        device.type("txtiedt_deposit_amount", "2500");
        pick("txtiedt_bank_branch", "Koramangala, Bengaluru");
        device.type("txtiedt_duration", "24");
        device.type("txtiedt_remarks", "Fees + books");
        device.tap("btn_proceed");
        nominee("Meera Rao", "Daughter", "21/01/1990", false);
        confirmWithOtp();
        // A remark with a plus sign must reach the bank unchanged in RMKS.
        assertEquals("Fees + books", account(0, "60200234567895").get("RMKS").getAsString());
    }

    @Test
    public void form15ghIsRefusedWithoutDepositsAndCannotBeDownloadedBeforeSubmission() {
        // Storage is granted first so the download tap goes directly to the bank check instead of
        // a permission prompt.
        storageAllowed();
        signIn("10007730");
        device.tap("Services");
        device.tap("15G/15H");
        device.tap("btn_manage_15GH");
        // This customer holds no deposits, so managing the form is refused.
        assertTrue(device.screen().contains("message: Not Allowed."));
        device.tap("OK");
        device.tap("btn_dnld_15GH_form");
        assertTrue(device.screen().contains("message: No Form 15G/15H has been submitted for " + financialYear() + "."));
        // The refusal to download leaves the downloads folder empty.
        assertTrue(device.downloads().isEmpty());
    }

    @Test
    public void aCertificateNeedsBothDatesInOrderAndAnAccountOfItsKind() {
        signIn("10007730");
        device.tap("Services");
        device.tap("Interest Certificate Download");
        // Asks for the loan account certificate, which this customer cannot have.
        device.tap("btn_laa_cert");
        device.type("txtiedt_to_dt", "30-11-2026");
        device.tap("btn_submit");
        // the date missing is named, and nothing goes to the bank (whose refusal would show too)
        assertTrue(device.screen().contains("message: Please Select From Date"));
        // Splitting with limit -1 keeps trailing empty parts, so parts minus one counts the dialog
        // markers; exactly one dialog means no second, bank-side error was shown.
        assertEquals(1, device.screen().split("-- dialog --", -1).length - 1);
        device.tap("OK");
        device.type("txtiedt_from_dt", "01-12-2026");
        device.tap("btn_submit");
        // A from date later than the to date is rejected on the device.
        assertTrue(device.screen().contains("message: The from date is after the to date."));
        device.tap("Ok");
        device.type("txtiedt_from_dt", "01-04-2026");
        device.tap("btn_submit");
        // With valid dates the request goes through and is refused because the customer has no
        // loan account.
        assertTrue(device.screen().contains("message: You have no loan account."));
    }
}
