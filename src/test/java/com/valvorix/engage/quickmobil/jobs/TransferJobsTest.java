/*
 * Exercises money movement after sign-in: transfers within the bank, by IMPS, by NEFT on a monthly
 * schedule, by RTGS and between own accounts, EMI payment on a loan, the transfer and bill
 * histories, and adding, showing and deleting beneficiaries. It also checks that validation stops
 * a request before any OTP is sent. Tests drive the shared device by label or view id and read the
 * topmost screen with top(). They check each outcome both on screen and in the bank's JSON state,
 * where balances are two-decimal strings under BAL. Several OTP steps go through confirmWithOtp,
 * overridden here to dismiss the OTP-sent message first.
 */
package com.valvorix.engage.quickmobil.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valvorix.engage.quickmobil.application.EApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import bank.Ledger;

/** Fund transfers, EMI payment, the histories and the beneficiaries, against the bank stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TransferJobsTest extends JobTestBase {

    /**
     * Indexes the bank's customers array directly; index 1 is the customer who receives the
     * within-bank transfers, and the tests read that customer's account "1".
     */
    private JsonObject customer(int index) {
        return device.bank.state.getAsJsonArray("customers").get(index).getAsJsonObject();
    }

    /**
     * Returns BAL as stored text, so expected values must match the two-decimal form exactly, for
     * example "123930.00" rather than a number.
     */
    private String balance(JsonObject customer, String acIdx) {
        return Ledger.account(customer, acIdx).get("BAL").getAsString();
    }

    private JsonArray beneficiaries() {
        return asha().getAsJsonArray("beneficiaries");
    }

    /**
     * A linear scan by NAME over the live beneficiaries array; an entry without NAME would throw,
     * since get returns null for it.
     */
    private boolean hasBeneficiary(String name) {
        for (JsonElement b : beneficiaries()) {
            if (b.getAsJsonObject().get("NAME").getAsString().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** From the Transfer tab: a menu row, a beneficiary, the account to pay from and an amount. */
    private void transfer(String row, String payee, String fromAccount, String amount) {
        // Fills the form but does not tap btn_proceed, so callers can first check the balance,
        // switch on scheduling or leave the amount blank.
        device.tap("Transfer");
        device.tap(row);
        device.tap(payee);
        device.tap("txtiedt_select_acc");
        device.tap(fromAccount);
        device.type("txtiedt_amount", amount);
    }

    /** Past the bank's "OTP sent" message, the OTP from the SMS, submitted. */
    @Override
    protected void confirmWithOtp() {
        // The extra "Ok" closes the OTP-sent message that btn_proceed brings up before the
        // inherited step enters and submits the code.
        device.tap("Ok");
        super.confirmWithOtp();
    }

    private void manageBeneficiaries(String tab) {
        device.tap("Manage Beneficiaries");
        device.tap(tab);
    }

    @Test
    public void aTransferWithinTheBankMovesTheMoneyToTheBeneficiary() {
        signIn();
        transfer("Within ACME", "Vikram Shah", "50100234567891", "1500.50");
        // Shows account 1's balance before the transfer, 125430.50.
        device.tap("txt_check_bal");
        assertTrue(device.screen().contains("txtiedt_bal_value: " + rupees("125430.50")));
        device.tap("btn_proceed");
        assertTrue(device.screen().contains("message: An OTP has been sent to your registered mobile number."));
        confirmWithOtp();

        String receipt = top();
        assertTrue(receipt, receipt.startsWith("txtHeading: Transfer Status\ntxt_payment_successfully: Transfer Successful"));
        assertTrue(receipt.contains("txt_k: Transaction Type\ntxt_v: Within Bank Transfer"));
        assertTrue(receipt.contains("txt_k: Amount\ntxt_v: " + rupees("1500.50")));
        // 125430.50 − 1500.50 = 123930.00 on the payer's account 1; the payee's account 1 gains
        // the same amount, 30250.00 + 1500.50 = 31750.50.
        assertEquals("123930.00", balance(asha(), "1"));
        assertEquals("31750.50", balance(customer(1), "1"));
    }

    @Test
    public void aTransferLeavesItsSessionIdOutOfTheLog() {
        signIn();
        transfer("Within ACME", "Vikram Shah", "50100234567891", "100");
        // Clearing the log just before proceed limits the check to what the transfer and its OTP
        // step write.
        ShadowLog.clear();
        device.tap("btn_proceed");
        confirmWithOtp();

        // The session id is read from the application object after the transfer. No captured log
        // message may contain it, and a failing message is printed as the assertion text.
        String sessionId = ((EApp) RuntimeEnvironment.getApplication()).getToken();
        assertTrue(top().contains("Transfer Successful"));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(sessionId));
        }
    }

    @Test
    public void theImpsTileSendsToAnotherBankByImps() {
        signIn();
        device.tap("IMPS");
        device.tap("Nikhil Rao");
        device.tap("txtiedt_select_acc");
        device.tap("50100234567891");
        device.type("txtiedt_amount", "3000");
        device.tap("btn_proceed");
        // Here the OTP-sent message is dismissed by hand, so the confirmation screen with its IMPS
        // type can be checked before the code is filled in.
        device.tap("Ok");
        assertTrue(top().contains("txt_k: Transaction Type\ntxt_v: IMPS"));
        device.sms();
        device.tap("btn_otp_submit");

        // The RRN on the receipt must be the one stored with the first entry of the transfers
        // array; account 1 drops by 3000, 125430.50 − 3000 = 122430.50.
        JsonObject sent = asha().getAsJsonArray("transfers").get(0).getAsJsonObject();
        assertEquals("IMPS", sent.get("MODE").getAsString());
        assertTrue(top().contains("txt_k: RRN\ntxt_v: " + sent.get("RRN").getAsString()));
        assertEquals("122430.50", balance(asha(), "1"));
        // the first transfer to another bank earns reward points, once
        assertTrue(device.screen().contains("message: Congratulations! Your first online transfer has earned you 100 reward points."));
    }

    @Test
    public void aNeftTransferCanBeScheduledMonthly() {
        signIn();
        transfer("To Other Banks", "Meera Iyer", "50200234567892", "5000");
        device.tap("switch_transfer");
        device.tap("txtiedt_date");
        device.tap("OK");
        device.tap("txtiedt_frequency");
        device.tap("Monthly");
        // The txtiedt_mpin field here carries the number of payments: the receipt shows 6, and the
        // stored schedule has LEFT 6.
        device.type("txtiedt_mpin", "6");
        device.tap("btn_proceed");
        confirmWithOtp();

        assertTrue(top().contains("txt_payment_successfully: Transfer Scheduled"));
        assertTrue(top().contains("txt_k: Number of Payments\ntxt_v: 6"));
        // Scheduling debits nothing yet, so account 2 keeps 48200.00.
        assertEquals("48200.00", balance(asha(), "2"));
        JsonArray schedules = asha().getAsJsonArray("schedules");
        // The newest schedule is the last in the array, so any earlier entries do not disturb the
        // check.
        JsonObject schedule = schedules.get(schedules.size() - 1).getAsJsonObject();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals("Meera Iyer (NEFT)", schedule.get("PAYEE").getAsString());
        // Accepting the date picker unchanged gives tomorrow, stored as NEXT_DT in dd/MM/yyyy; the
        // expected text is built the same way from the clock at assertion time.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(tomorrow.getTime()), schedule.get("NEXT_DT").getAsString());
        assertEquals(6, schedule.get("LEFT").getAsInt());
    }

    @Test
    public void moneyMovesBetweenOwnAccounts() {
        signIn();
        transfer("Transfer In Own Accounts", "Current Account", "50100234567891", "2500");
        device.tap("btn_proceed");
        confirmWithOtp();

        assertTrue(top().contains("txt_k: Transaction Type\ntxt_v: Own Account Transfer"));
        // Account 1 falls to 125430.50 − 2500 = 122930.50, and account 2 rises to 48200.00 + 2500
        // = 50700.00.
        assertEquals("122930.50", balance(asha(), "1"));
        assertEquals("50700.00", balance(asha(), "2"));
    }

    @Test
    public void aResentOtpReplacesTheFirstAndAWrongOneMovesNothing() {
        signIn();
        transfer("Within ACME", "Vikram Shah", "50200234567892", "700");
        device.tap("btn_proceed");
        device.tap("Ok");
        String first = device.lastOtp();
        device.tap("txt_resend_otp");
        // The resend adds a second SMS; the older code is then refused and no money moves, so
        // 48200.00 stays.
        assertEquals(2, device.bank.sms().size());
        device.type("txtiedt_otp", first);
        device.tap("btn_otp_submit");
        assertTrue(device.screen().contains("message: The OTP you entered is incorrect."));
        assertEquals("48200.00", balance(asha(), "2"));
        device.tap("Ok");
        device.type("txtiedt_otp", device.lastOtp());
        device.tap("btn_otp_submit");
        assertTrue(top().contains("Transfer Successful"));
        // Only the latest code completes the transfer: 48200.00 − 700 = 47500.00.
        assertEquals("47500.00", balance(asha(), "2"));
    }

    @Test
    public void anEmiPaymentLowersTheLoanOutstanding() {
        signIn();
        device.tap("EMI Payment");
        device.tap("txtiedt_to_loan_account");
        device.tap("70100234567894");
        device.tap("txtiedt_from_account");
        device.tap("50200234567892");
        device.type("txtiedt_transfer_amount", "18500");
        device.tap("btn_proceed");
        // The confirmation shows the loan's outstanding before payment, 1243500.00.
        assertTrue(top().contains("txt_k: Outstanding Amount\ntxt_v: " + rupees("1243500.00")));
        device.sms();
        device.tap("btn_otp_submit");

        assertTrue(top().contains("txt_payment_successfully: EMI Paid"));
        assertTrue(top().contains("txt_k: Outstanding Amount\ntxt_v: " + rupees("1225000.00")));
        // The loan is kept as a negative BAL: 1243500.00 − 18500 leaves −1225000.00, and account 2
        // pays 48200.00 − 18500 = 29700.00.
        assertEquals("-1225000.00", balance(asha(), "4"));
        assertEquals("29700.00", balance(asha(), "2"));
    }

    @Test
    public void theTransferHistoryOpensTheEnquiryOfAnImpsRow() {
        signIn();
        device.tap("Transfer");
        device.tap("Transfer History");
        // Each history row shows type, amount and a To line with name and account. Only IMPS rows
        // open an enquiry, so the row tapped next is refused with a message.
        assertTrue(top().contains("txt_acc_type: IMPS\ntxt_amt_bal: " + rupees("2500.00") + "\ntxt_interest: To Meera Iyer 918020045512"));
        device.tap("To Nikhil Rao 30417725001");
        assertTrue(device.screen().contains("message: Transaction enquiry is applicable for IMPS only"));
        device.tap("OK");
        device.tap("To Meera Iyer 918020045512");
        assertTrue(top().contains("txt_payment_successfully: IMPS Transaction Success"));
        // This RRN comes from bank state that exists before the test, not from a transfer made in
        // it.
        assertTrue(top().contains("txt_k: RRN\ntxt_v: 632415087311"));
    }

    @Test
    public void theBillHistoryListsBillPaymentsAndRecharges() {
        // Posted before sign-in, so the debit is already in account 2's history when the app loads
        // it; its narration is what the bill history shows for the row.
        Ledger.post(Ledger.account(asha(), "2"), new BigDecimal("-399.00"), "Recharge Airtel 9820012345");
        signIn();
        device.tap("Bill Pay");
        device.tap("Bill History");
        String history = top();
        assertTrue(history, history.contains("txt_acc_type: Recharge\ntxt_amt_bal: " + rupees("399.00") + "\ntxt_interest: Recharge Airtel 9820012345"));
        assertTrue(history.contains("txt_acc_type: Bill Payment\ntxt_amt_bal: " + rupees("2315.00") + "\ntxt_interest: Electricity bill"));
        // Rows of other kinds stay out of the list, so no ATM withdrawal text appears.
        assertFalse(history.contains("ATM withdrawal"));
    }

    @Test
    public void aBeneficiaryIsShownThenDeleted() {
        signIn();
        manageBeneficiaries("Other Bank");
        assertTrue(top().contains("txt_maintext: Meera Iyer"));
        device.tap("Nikhil Rao");
        // Opening an entry puts a detail screen on top, headed by the beneficiary's name.
        assertTrue(top().startsWith("txtHeading: Nikhil Rao\n"));
        assertTrue(top().contains("txt_k: IFSC\ntxt_v: DCCB0000412"));
        device.tap("ll_delete");
        device.tap("Delete");
        assertTrue(device.screen().contains("message: Nikhil Rao has been removed from your beneficiaries."));
        device.tap("OK");

        // After the OK the list screen is back on top without the deleted entry, and the bank
        // state no longer holds it either.
        assertTrue(top().startsWith("txtHeading: Manage Beneficiaries"));
        assertTrue(top().contains("txt_maintext: Meera Iyer"));
        assertFalse(top().contains("Nikhil Rao"));
        assertFalse(hasBeneficiary("Nikhil Rao"));
    }

    @Test
    public void aBeneficiaryWithinTheBankIsAddedAfterItsAccountIsLookedUp() {
        // Dropping the first beneficiary lets 50100771234501 be added; while it is listed, the add
        // is refused as a duplicate, as aBeneficiaryIsCheckedBeforeItsOtp shows.
        beneficiaries().remove(0);
        signIn();
        manageBeneficiaries("Within Bank");
        device.tap("txt_add_payee");
        device.type("txtiedt_acc_no", "50100771234501");
        // Branch search looks the account up and shows its holder before the name and nickname are
        // typed.
        device.tap("txt_branch_search");
        assertTrue(top().contains("txt_k: Account Holder\ntxt_v: Vikram Shah"));
        device.type("txtiedt_payee_name", "Vikram Shah");
        device.type("txtiedt_nick_name", "Vikram");
        device.tap("btn_submit");
        device.sms();
        device.tap("btn_otp_submit");
        assertTrue(device.screen().contains("message: Vikram Shah has been added to your beneficiaries."));
        device.tap("Ok");

        assertTrue(top().contains("txt_maintext: Vikram Shah\ntxt_subtext: 50100771234501"));
        // and can receive a transfer
        transfer("Within ACME", "Vikram Shah", "50100234567891", "100");
        device.tap("btn_proceed");
        confirmWithOtp();
        // The new beneficiary receives 100: 30250.00 + 100 = 30350.00 on customer 1's account 1.
        assertEquals("30350.00", balance(customer(1), "1"));
    }

    @Test
    public void aBeneficiaryAtAnotherBankIsAddedByItsIfscWithAResentOtp() {
        signIn();
        manageBeneficiaries("Other Bank");
        device.tap("txt_add_payee");
        device.type("txtiedt_acc_no", "004512300987");
        device.type("txtiedt_payee_name", "Kavya Menon");
        device.type("txtiedt_nick_name", "Kavya");
        device.type("txtiedt_ifsc", "HRBR0003108");
        device.tap("txt_ifsc_search");
        // The IFSC lookup fills in the branch before submit.
        assertTrue(top().contains("txt_k: Branch\ntxt_v: Indiranagar"));
        device.tap("btn_submit");
        // Submit sends the first SMS. Its code is taken before the resend adds a second one, and
        // it is then refused; device.sms() later fills in the newer code.
        String first = device.lastOtp();
        device.tap("txt_resend_otp");
        assertEquals(2, device.bank.sms().size());
        device.type("txtiedt_otp", first);
        device.tap("btn_otp_submit");
        assertTrue(device.screen().contains("message: The OTP you entered is incorrect."));
        device.tap("Ok");
        device.sms();
        device.tap("btn_otp_submit");
        device.tap("Ok");

        // The list row adds the bank name after the account number, and the new payee also appears
        // when choosing a payee under To Other Banks.
        assertTrue(top().contains("txt_maintext: Kavya Menon\ntxt_subtext: 004512300987 | Harbour Bank"));
        device.tap("Transfer");
        device.tap("To Other Banks");
        assertTrue(top().contains("txt_maintext: Kavya Menon"));
    }

    @Test
    public void theIfscSearchHandsTheBranchBackToTheAddScreen() {
        signIn();
        manageBeneficiaries("Other Bank");
        device.tap("txt_add_payee");
        device.tap("txt_ifsc_search");
        device.tap("txtiedt_bank_name");
        // The bank picker shows as a popup in the screen dump, listing both banks in this order.
        assertTrue(device.screen().contains("-- popup --\n  text1: Harbour Bank\n  text1: Deccan Co-operative Bank"));
        device.tap("Harbour Bank");
        device.tap("txtiedt_select_state");
        device.tap("Karnataka");
        device.tap("txtiedt_select_city");
        device.tap("Bengaluru");
        device.tap("txtiedt_select_branch");
        device.tap("Indiranagar");
        // Choosing bank, state, city and branch in turn fills the IFSC code; continue hands the
        // code and the branch address back to the add form.
        assertTrue(top().contains("txtiedt_ifsc_code: HRBR0003108"));
        device.tap("btn_continue");

        assertTrue(top().startsWith("txtHeading: Add Beneficiary"));
        assertTrue(top().contains("txtiedt_ifsc: HRBR0003108"));
        assertTrue(top().contains("txt_k: Address\ntxt_v: 100 Feet Road, Indiranagar, Bengaluru 560038"));
    }

    // ---- the rules and error paths the jobs rest on ----

    @Test
    public void anotherBankInTheIfscSearchDropsTheBranchPickedBefore() {
        signIn();
        manageBeneficiaries("Other Bank");
        device.tap("txt_add_payee");
        device.tap("txt_ifsc_search");
        pick("txtiedt_bank_name", "Harbour Bank");
        pick("txtiedt_select_state", "Karnataka");
        pick("txtiedt_select_city", "Bengaluru");
        pick("txtiedt_select_branch", "Indiranagar");
        // Picking another bank after a branch resets the branch field to its placeholder, so
        // continue carries no IFSC from the earlier branch.
        pick("txtiedt_bank_name", "Deccan Co-operative Bank");
        assertTrue(top().contains("txtiedt_select_branch: (Branch)"));
        device.tap("btn_continue");
        assertFalse(top().contains("HRBR0003108"));
    }

    @Test
    public void theAmountIsCheckedBeforeAnOtpIsSent() {
        signIn();
        transfer("To Other Banks", "Meera Iyer", "50200234567892", "");
        // A blank amount, then zero, then an amount above the balance are each refused in turn,
        // before any OTP is sent and without touching the balance.
        device.tap("btn_proceed");
        assertTrue(device.screen().contains("message: Please enter the amount."));
        device.tap("Ok");
        device.type("txtiedt_amount", "0");
        device.tap("btn_proceed");
        assertTrue(device.screen().contains("message: Please enter a valid amount."));
        device.tap("Ok");
        // 48200.01 exceeds account 2's balance of 48200.00 by 0.01; the message names both the
        // balance and the account.
        device.type("txtiedt_amount", "48200.01");
        device.tap("btn_proceed");
        assertTrue(device.screen().contains("message: The amount is more than the available balance of "
                + rupees("48200.00") + " in account 50200234567892."));
        assertTrue(device.bank.sms().isEmpty());
        assertEquals("48200.00", balance(asha(), "2"));
    }

    @Test
    public void aScheduleNeedsADateAFrequencyAndMonthlyPayments() {
        signIn();
        transfer("To Other Banks", "Meera Iyer", "50200234567892", "5000");
        device.tap("switch_transfer");
        // With scheduling switched on but no date or frequency, proceed is refused. With a date
        // and Monthly but no count, it is refused again, since the count must lie between 1 and
        // 120.
        device.tap("btn_proceed");
        assertTrue(device.screen().contains("message: Please choose a date after today and a frequency for the schedule."));
        device.tap("Ok");
        device.tap("txtiedt_date");
        device.tap("OK");
        device.tap("txtiedt_frequency");
        device.tap("Monthly");
        device.tap("btn_proceed");
        assertTrue(device.screen().contains("message: Please enter the number of monthly payments (1 to 120)."));
        device.tap("Ok");
        // RTGS has no schedule: the same details go at once
        device.tap("RTGS");
        device.tap("btn_proceed");
        confirmWithOtp();
        assertTrue(top().contains("txt_payment_successfully: Transfer Successful"));
        // The RTGS transfer goes through at once: 48200.00 − 5000 = 43200.00.
        assertEquals("43200.00", balance(asha(), "2"));
    }

    @Test
    public void anEmiNeedsTheLoanAndStaysWithinItsOutstanding() {
        // A BAL of −10000.00 makes the outstanding 10000.00, so the 12000 below is 2000 over it.
        Ledger.account(asha(), "4").addProperty("BAL", "-10000.00");
        signIn();
        device.tap("EMI Payment");
        // Proceeding with nothing chosen asks for the loan account first.
        device.tap("btn_proceed");
        assertTrue(device.screen().contains("message: Please Select To Loan Account"));
        device.tap("OK");
        device.tap("txtiedt_to_loan_account");
        device.tap("70100234567894");
        device.tap("txtiedt_from_account");
        device.tap("50200234567892");
        device.type("txtiedt_transfer_amount", "12000");
        device.tap("btn_proceed");
        assertTrue(device.screen().contains("message: The amount is more than the outstanding of " + rupees("10000.00")
                + " on loan 70100234567894."));
        assertTrue(device.bank.sms().isEmpty());
    }

    @Test
    public void aBeneficiaryIsCheckedBeforeItsOtp() {
        signIn();
        manageBeneficiaries("Within Bank");
        device.tap("txt_add_payee");
        device.type("txtiedt_acc_no", "50200234567892");
        device.tap("txt_branch_search");
        // An own account is refused at lookup, and an account that is already a beneficiary is
        // refused at submit.
        assertTrue(device.screen().contains("message: Account 50200234567892 is your own account. Please use Transfer In Own Accounts."));
        device.tap("Ok");
        device.type("txtiedt_acc_no", "50100771234501");
        device.type("txtiedt_payee_name", "Vikram");
        device.tap("btn_submit");
        assertTrue(device.screen().contains("message: Account 50100771234501 is already your beneficiary Vikram Shah."));
        device.tap("Ok");

        device.tap("Other Bank");
        device.type("txtiedt_acc_no", "004512300987");
        device.type("txtiedt_payee_name", "Kavya Menon");
        device.tap("btn_submit");
        assertTrue(device.screen().contains("message: Enter IFSC"));
        device.tap("OK");
        // HRBR1003108 has 1 as its fifth character, where an IFSC has 0, so it fails the format
        // check before any lookup.
        device.type("txtiedt_ifsc", "HRBR1003108");
        device.tap("btn_submit");
        assertTrue(device.screen().contains("message: Enter Valid IFSC code"));
        device.tap("OK");
        // HRBR0009999 is well formed but matches no branch.
        device.type("txtiedt_ifsc", "HRBR0009999");
        device.tap("btn_submit");
        assertTrue(device.screen().contains("message: No branch has the IFSC HRBR0009999."));
        assertTrue(device.bank.sms().isEmpty());
        // None of the refused attempts sent an OTP or added an entry, so the three beneficiaries
        // remain.
        assertEquals(3, beneficiaries().size());
    }

    @Test
    public void aCustomerWithOneAccountAndNoOtherBankBeneficiaryIsToldSo() {
        // This customer signs in with MPIN 445566 and holds one account and no other-bank
        // beneficiary.
        device.signIn("10007730", "445566");
        device.tap("OK");
        device.tap("Transfer");
        device.tap("To Other Banks");
        assertTrue(top().contains("txt_empty: No beneficiary available. Add one under Manage Beneficiaries."));
        device.back();
        device.tap("Transfer In Own Accounts");
        device.tap("Savings Account");
        // With only one account there is nothing to pay from; after the message the app returns to
        // beneficiary selection.
        assertTrue(device.screen().contains("message: You have no other account to transfer from."));
        device.tap("OK");
        assertTrue(top().startsWith("txtHeading: Select Beneficiary"));
    }
}
