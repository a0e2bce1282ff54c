/*
 * Drives the signed-in app through the dashboard, accounts summary, account details, statements,
 * menu hubs and logout, and checks the text dump that device.screen() returns, where each line
 * reads "id: text" and a dialog shows as "-- dialog --" with its "message:" line. Each test calls
 * signIn, taps by label or view id, then reads the dump. Some tests change server-side state
 * first, through asha() properties, Ledger.post or the menus array, so that the login reply
 * reflects the change. opens, operativeAccount, pick and statement bundle the tap sequences that
 * repeat.
 */
package com.valvorix.engage.quickmobil.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.valvorix.engage.quickmobil.activities.prelogin.ELogin;
import com.valvorix.engage.quickmobil.application.EApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import bank.Ledger;

/** Dashboard, profile, accounts, statements, the menu hubs and logout, against the bank stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AccountsJobsTest extends JobTestBase {

    /** How many screens lie on top of each other. */
    private int screens() {
        // Each screen opened on top adds one back stack entry, so opens can compare counts before
        // and after a tap. device.activity() must be a FragmentActivity for the cast to hold.
        return ((FragmentActivity) device.activity()).getSupportFragmentManager().getBackStackEntryCount();
    }

    /** Taps a tile or a row, checks the screen it opens, and goes back to where it was. */
    private void opens(String row, String heading) {
        // Counted before the tap so that only screens the tap adds are backed out.
        int before = screens();
        device.tap(row);
        String screen = device.screen();
        // Both a new back stack entry and an exact heading are required. lastIndexOf takes the
        // last heading in the dump, and the trailing newline stops "Profile" from matching a
        // longer heading. A dump with no heading makes substring throw instead of failing the
        // assertion.
        assertTrue(row + " opens " + heading + ":\n" + screen,
                screens() > before && screen.substring(screen.lastIndexOf("txtHeading: ")).startsWith("txtHeading: " + heading + "\n"));
        // Goes back while deeper than before or while a dialog shows, so a dialog left by the
        // opened screen is closed too. The cap of five stops the loop if back never restores the
        // count.
        for (int i = 0; i < 5 && (screens() > before || device.screen().contains("-- dialog --")); i++) {
            device.back();
        }
    }

    /** From the accounts tab, the details of an operative account, on one of its tabs. */
    private void operativeAccount(String number, String tab) {
        device.tap("Accounts");
        // Relies on the Operative group holding two accounts, as the dashboard test shows.
        device.tap("Operative (2 Accounts)");
        device.tap(number);
        device.tap(tab);
    }

    /** Picks a date for a date field on its calendar. */
    private void pick(String field, int year, int month, int day) {
        device.tap(field);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(year, month - 1, day);
        device.tap("OK");
    }

    /**
     * Types the dates straight into the fields instead of using the calendar, so empty or reversed
     * dates can be entered.
     */
    private void statement(String from, String to) {
        device.type("txtiedt_start_date", from);
        device.type("txtiedt_end_date", to);
        device.tap("btn_view_statement");
    }

    @Test
    public void theDashboardWelcomesAndTotalsTheAccounts() {
        signIn();
        String screen = device.screen();
        assertTrue(screen.contains("txt_username: Welcome, Asha Rao\ntxt_last_login: This Is Your First Login"));
        // 173630.50 is 125430.50 from account 50100234567891 plus 48200.00 from 50200234567892,
        // the balances later tests show.
        assertTrue(screen.contains("txt_operative_acc: Operative (2 Accounts)\ntxt_operative_acc_val: " + rupees("173630.50")));
        assertTrue(screen.contains("txt_deposit: Deposit (1 Accounts)\ntxt_deposit_val: " + rupees("200000.00")));
        // the total balance is the operative sum only
        assertTrue(screen.contains("txt_total_bal_val: " + rupees("173630.50")));
    }

    @Test
    public void eachDashboardTileOpensItsScreen() {
        signIn();
        opens("Profile", "Profile");
        // Headings need not match tile labels: the IMPS tile opens "Select Beneficiary".
        opens("IMPS", "Select Beneficiary");
        opens("Reward Points", "Reward Points");
        opens("Open TD", "Term Deposit");
        opens("Open RD", "Recurring Deposit");
        opens("Cards", "My Cards");
        opens("Recharge", "Recharge");
        opens("Services", "Service Request");
        opens("Manage Beneficiaries", "Manage Beneficiaries");
        opens("Positive Pay", "Positive Pay");
        opens("View / Pay Bills", "My Bills");
        opens("EMI Payment", "EMI Payment");
    }

    @Test
    public void theProfileListsTheLoginDetails() {
        signIn();
        device.tap("Profile");
        String screen = device.screen();
        assertTrue(screen.contains("txtHeading: Profile\ntxt_username: Hello, Asha Rao"));
        assertTrue(screen.contains("txt_k: Customer ID\ntxt_v: 10004521"));
        assertTrue(screen.contains("txt_k: E-mail\ntxt_v: asha.rao@mail.example"));
    }

    @Test
    public void theSummaryGroupsTheAccountsOneOpenAtATime() {
        signIn();
        device.tap("Accounts");
        String screen = device.screen();
        assertTrue(screen.contains("txt_acc_type: Operative (2 Accounts)\ntxt_total_amnt: " + rupees("173630.50")));
        assertTrue(screen.contains("txt_acc_type: Deposit (1 Accounts)\ntxt_total_amnt: " + rupees("200000.00")));
        assertTrue(screen.contains("txt_acc_type: Loan (1 Accounts)\ntxt_total_amnt: " + rupees("1243500.00")));
        // Opening the Operative group shows its account rows with their balances.
        device.tap("Operative (2 Accounts)");
        assertTrue(device.screen().contains("txt_acc_no: 50200234567892\ntxt_acc_amnt: " + rupees("48200.00")));
        device.tap("Loan (1 Accounts)");
        screen = device.screen();
        // Opening the Loan group closes Operative, so the operative row vanishes.
        assertFalse(screen.contains("txt_acc_no: 50200234567892"));
        assertTrue(screen.contains("txt_acc_no_val: 70100234567894"));
        assertTrue(screen.contains("txt_maturity_amt_label: Outstanding Amount\ntxt_maturity_amt_val: " + rupees("1243500.00")));
        device.tap("70100234567894");
        // The details header reuses txt_acc_type for the group label and txt_total_amnt for the
        // account number.
        assertTrue(device.screen().contains("txtHeading: Account Details\ntxt_acc_type: Loan (1 Accounts)\ntxt_total_amnt: 70100234567894"));
    }

    @Test
    public void accountDetailsShowTheDetailsAndTheMiniStatement() {
        signIn();
        operativeAccount("50100234567891", "Details");
        assertTrue(device.screen().contains("txt_k: Available Balance\ntxt_v: " + rupees("125430.50")));
        device.tap("Mini Statement");
        String screen = device.screen();
        assertTrue(screen.contains("account_balance_lbl: Balance: \naccount_balance_value: " + rupees("125430.50")));
        // The mini statement row shows the credit of 85000.00 and the running balance after it,
        // 125430.50.
        assertTrue(screen.contains("txt_date: 10/12/2026\ntxt_acc_type: Credit\ntxt_amt_bal: " + rupees("85000.00")
                + "\ntxt_interest: Salary December\ntxt_total_bal: " + rupees("125430.50")));
        // another account, chosen from the header's drop-down
        device.tap("ll_acc_detail");
        // Picking the other account from the drop-down swaps the rows, so the Salary row must
        // vanish.
        device.tap("50200234567892");
        assertTrue(device.screen().contains("txt_interest: Cheque 000121 deposited"));
        assertFalse(device.screen().contains("Salary December"));
    }

    @Test
    public void theStatementBetweenTwoDatesInEitherOrderAndByEmail() {
        signIn();
        operativeAccount("50100234567891", "Statement");
        // The end date starts filled with today's date.
        assertTrue(device.screen().contains("txtiedt_end_date: " + Ledger.today()));
        pick("txtiedt_start_date", 2026, 12, 1);
        pick("txtiedt_end_date", 2026, 12, 8);
        device.tap("btn_view_statement");
        String screen = device.screen();
        // The range from 1 to 8 December leaves out the Salary December row of 10/12 and the
        // interest credit.
        assertFalse(screen.contains("Salary December"));
        assertFalse(screen.contains("Interest credit"));
        assertTrue(screen.indexOf("ATM withdrawal Fort") < screen.indexOf("Electricity bill"));
        // The switch reverses the list order, so the two rows swap places.
        device.tap("sort_order_switch");
        screen = device.screen();
        assertTrue(screen.indexOf("Electricity bill") < screen.indexOf("ATM withdrawal Fort"));

        device.tap("btn_email_statement");
        assertTrue(device.screen().contains("message: The statement of account 50100234567891 from 01/12/2026 to 08/12/2026"
                + " has been sent to asha.rao@mail.example."));
        // Emailing records one MAIL entry on the customer, and ROWS 2 is the number of rows in the
        // 01/12 to 08/12 range.
        JsonArray mail = asha().getAsJsonArray("MAIL");
        assertEquals(1, mail.size());
        assertEquals(2, mail.get(0).getAsJsonObject().get("ROWS").getAsInt());
    }

    @Test
    public void theMenuHubsOpenTheirRows() {
        signIn();
        device.tap("Transfer");
        opens("Transfer In Own Accounts", "Select Beneficiary");
        opens("Transfer History", "Transfer History");
        opens("EMI Payment", "EMI Payment");
        device.tap("Bill Pay");
        opens("Manage Billers", "Manage Biller");
        opens("Bill History", "Bill History");
        // Bharat QR settings opens from an icon and is checked with contains rather than opens, so
        // the next opens starts from the settings screen.
        device.tap("Bharat QR");
        device.tap("txt_img_setting");
        assertTrue(device.screen().contains("txtHeading: Bharat QR Settings"));
        opens("Manage Cards", "Manage Cards");
        device.tap("More");
        device.tap("Settings");
        opens("Change MPIN", "Change MPIN");
        // Leaves Settings to return to More before Service Request is tapped.
        device.back();
        device.tap("Service Request");
        opens("TD/RD Receipt Advice", "TD/RD Accounts");
        opens("View / Update Aadhaar Number", "Confirm KYC Details");
        opens("15G/15H", "15G/15H");
        device.tap("Positive Pay");
        opens("PPS History", "PPS History");
        // Switches back to the Dashboard tab so that the Reward Points tile can be tapped.
        device.tap("Dashboard");
        device.tap("Reward Points");
        opens("Reward Points History", "Reward Points History");
    }

    @Test
    public void logoutFromTheMoreTab() {
        signIn();
        device.tap("More");
        device.tap("Logout");
        // Cancel must leave the user on the More screen, still signed in.
        device.tap("Cancel");
        assertTrue(device.screen().contains("txtHeading: More"));
        device.tap("Logout");
        device.tap("Confirm");
        // Confirm lands on ELogin and clears the logged-in flag of EApp.
        assertEquals(ELogin.class, device.activity().getClass());
        assertFalse(((EApp) RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    @Test
    public void theDashboardShowsTheLastLogin() {
        // Set before signIn so the login reply carries it; without it the dashboard shows "This Is
        // Your First Login".
        asha().addProperty("LAST_LOGIN", "15/12/2026 18:42:10");
        signIn();
        assertTrue(device.screen().contains("txt_last_login: Last Login: 15/12/2026 18:42:10"));
        device.tap("Profile");
        assertTrue(device.screen().contains("txt_username: Hello, Asha Rao\ntxt_last_login: Last Login: 15/12/2026 18:42:10"));
    }

    @Test
    public void postingsMoveTheTotalsAndShowInTheStatement() {
        // The IMT property sets the row type shown as "NEFT" in place of "Credit".
        Ledger.post(account("2"), new BigDecimal("-2500.00"), "NEFT to Meera Iyer").addProperty("IMT", "NEFT");
        Ledger.post(account("4"), new BigDecimal("18500.00"), "EMI paid from account 50100234567891");
        signIn();
        // 173630.50 minus 2500.00 gives 171130.50.
        assertTrue(device.screen().contains("txt_total_bal_val: " + rupees("171130.50")));
        device.tap("Accounts");
        // The positive posting on the loan lowers the outstanding amount: 1243500.00 minus
        // 18500.00 gives 1225000.00.
        assertTrue(device.screen().contains("txt_acc_type: Loan (1 Accounts)\ntxt_total_amnt: " + rupees("1225000.00")));
        device.tap("Operative (2 Accounts)");
        device.tap("50200234567892");
        device.tap("Mini Statement");
        String screen = device.screen();
        // Account 50200234567892 goes from 48200.00 to 45700.00 after the 2500.00 debit, dated
        // today.
        assertTrue(screen.contains("txt_date: " + Ledger.today() + "\ntxt_acc_type: NEFT\ntxt_amt_bal: " + rupees("2500.00")
                + "\ntxt_interest: NEFT to Meera Iyer\ntxt_total_bal: " + rupees("45700.00")));
        // The newest posting is listed before the older cheque row.
        assertTrue(screen.indexOf("NEFT to Meera Iyer") < screen.indexOf("Cheque 000121 deposited"));
    }

    @Test
    public void theMenusShowOnlyWhatTheLoginAllows() {
        JsonArray menus = device.bank.state.getAsJsonArray("menus");
        for (String code : new String[]{"IMPS", "LOAN_TNSFR_DASH", "TXN_LST", "STNG"}) {
            // assertTrue on remove makes the test fail if a code is no longer in the menus,
            // instead of passing without hiding anything.
            assertTrue(menus.remove(new JsonPrimitive(code)));
        }
        signIn();
        String screen = device.screen();
        assertFalse(screen.contains("grid_text: IMPS"));
        assertFalse(screen.contains("grid_text: EMI Payment"));
        // Profile directly followed by Reward Points shows that the IMPS tile, which sits between
        // them, is gone.
        assertTrue(screen.contains("grid_text: Profile\ngrid_text: Reward Points"));
        device.tap("Transfer");
        screen = device.screen();
        assertTrue(screen.contains("txt_maintext: Manage Beneficiaries"));
        assertFalse(screen.contains("Transfer History"));
        assertFalse(screen.contains("EMI Payment"));
        device.tap("More");
        // Settings vanishes from More while Service Request stays.
        assertFalse(device.screen().contains("txt_maintext: Settings"));
        assertTrue(device.screen().contains("txt_maintext: Service Request"));
    }

    @Test
    public void statementDatesAreChecked() {
        signIn();
        operativeAccount("50200234567892", "Statement");
        // End before start is refused with a dialog before any statement is fetched.
        statement("10/12/2026", "01/12/2026");
        assertTrue(device.screen().contains("message: The end date cannot be before the start date."));
        device.tap("Ok");
        device.tap("btn_email_statement");
        assertTrue(device.screen().contains("message: The end date cannot be before the start date."));
        // The email button applies the same date check, so no MAIL entry is recorded.
        assertFalse(asha().has("MAIL"));
        device.tap("Ok");
        // An empty start date gets its own message.
        statement("", "16/12/2026");
        assertTrue(device.screen().contains("message: Please select the start date and the end date."));
        device.tap("Ok");
        statement("01/11/2026", "30/11/2026");
        // A range with no rows gives a message naming both dates.
        assertTrue(device.screen().contains("message: There are no transactions from 01/11/2026 to 30/11/2026."));
    }
}
