/*
 * UI tests for the debit-card screens. A device object taps views by id or label, types into
 * fields and returns the screen as text lines of the form "id: text". The tests check that text
 * and then read the customer's JSON from the bank side to confirm what was stored. Every test
 * begins with myCards, which signs in, opens Cards and picks an account. blockAction runs the
 * whole block flow through OTP confirmation. card and status look a card up by its masked number
 * after an action.
 */
package com.valvorix.engage.quickmobil.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** Debit cards (My Cards, block, limits, usage, Green PIN), from the dashboard, against the bank stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class CardsJobsTest extends JobTestBase {

    /**
     * An active card of customer 10004521 on account 50100234567891. The strings must match both
     * the list row label that is tapped and the DBT_NO in the bank's card record, including the
     * spaces and X mask.
     */
    private static final String VISA = "4591 XXXX XXXX 2231";
    /**
     * Starts out blocked, but not permanently: one test activates it, and another permanently
     * blocks it from that earlier block.
     */
    private static final String RUPAY_BLOCKED = "6521 XXXX XXXX 7788";

    /** Logged in as this customer, on My Cards (the dashboard's Cards tile), the account picked. */
    private void myCards(String custId, String account) {
        // Sign-in has to come first, because the Cards tile is on the dashboard it lands on. The
        // account has to be picked before any card rows appear.
        signIn(custId);
        device.tap("Cards");
        pickAccount(account);
    }

    /** The card with this number in the bank's state. */
    private JsonObject card(String custId, String number) {
        // Scans the customer's cards in order and returns the first whose DBT_NO equals the masked
        // number exactly. If none match, it throws AssertionError naming the number, so a typo
        // fails clearly instead of with a null error.
        for (JsonElement card : customer(custId).getAsJsonArray("cards")) {
            if (card.getAsJsonObject().get("DBT_NO").getAsString().equals(number)) {
                return card.getAsJsonObject();
            }
        }
        throw new AssertionError("no card " + number);
    }

    private String status(String number) {
        // The customer is fixed as 10004521, so this only serves tests signed in as that customer.
        return card("10004521", number).get("STATUS").getAsString();
    }

    /** On the card's page, a block action and its reason picked, then the SMS OTP sent. */
    private void blockAction(String number, String action, String reason) {
        // Expects the card list to be on screen. It opens the card, then the block button, then
        // the action label.
        device.tap(number);
        device.tap("btn_card_block");
        device.tap(action);
        // Activate passes null because that path asks no reason. A reason label tapped there would
        // not exist.
        if (reason != null) {
            device.tap(reason);
        }
        confirmWithOtp();
    }

    @Test
    public void aTurnedPhoneOnACardsPageStartsAgainAtTheDashboard() {
        myCards("10004521", "50100234567891");
        device.tap(VISA);
        // After the rotation, a dialog's OK leads back to the dashboard, not to the card details
        // that were open.
        device.rotate();
        device.tap("OK");
        assertTrue(device.screen().contains("txt_username: Welcome, Asha Rao"));
        assertFalse(device.screen().contains("txtHeading: Details"));
    }

    @Test
    public void myCardsListsActiveAndInactiveCardsWithTheirDetails() {
        myCards("10004521", "50100234567891");
        String list = device.screen();
        assertTrue(list.contains("txt_card_number: " + VISA));
        assertTrue(list.contains("txt_card_number: " + RUPAY_BLOCKED));
        device.tap(VISA);
        String details = device.screen();
        assertTrue(details.contains("txtHeading: Details"));
        // the limits come from the card's limits (CRD_LMT)
        assertTrue(details.contains("txt_k: Daily Card ATM Cash Limit\ntxt_v: ₹25,000.00"));
        assertTrue(details.contains("btn_green_pin: Green PIN"));
        device.back();

        // The Inactive tab is reached only after the account is picked again, because back leaves
        // the details page.
        pickAccount("50100234567891");
        device.tap("Inactive");
        device.tap("4591 XXXX XXXX 0934");
        assertTrue(device.screen().contains("txt_k: Card Status\ntxt_v: Expired"));
        device.back();
        // The current account has no inactive cards, so the list shows its empty message instead
        // of rows.
        pickAccount("50200234567892");
        device.tap("Inactive");
        assertTrue(device.screen().contains("txt_empty: No Inactive Cards Available"));
    }

    @Test
    public void aCardIsBlockedForAWhileWithAnOtp() {
        myCards("10004521", "50100234567891");
        // Both the status and the chosen reason are written to the card record as the labels
        // picked, e.g. STATUS "Temporary Block" and BLK_RSN "Suspicious transaction".
        blockAction(VISA, "Temporary Block", "Suspicious transaction");
        assertTrue(device.screen().contains("txt_payment_successfully: Your card is blocked (Temporary Block)"));
        assertEquals("Temporary Block", status(VISA));
        assertEquals("Suspicious transaction", card("10004521", VISA).get("BLK_RSN").getAsString());

        // Opening the card again from the dashboard reloads it. A temporarily blocked card still
        // offers the block/activate button, but no limit management.
        device.back();
        device.tap("Cards");
        pickAccount("50100234567891");
        device.tap(VISA);
        assertTrue(device.screen().contains("btn_card_block: Activate or Block Card"));
        assertFalse(device.screen().contains("btn_manage_card_limit"));
    }

    @Test
    public void aBlockedCardIsActivatedAgain() {
        myCards("10004521", "50100234567891");
        // Activating needs only the OTP. Afterwards STATUS reads "Active" again.
        blockAction(RUPAY_BLOCKED, "Activate", null);
        assertTrue(device.screen().contains("txt_payment_successfully: Your card is active again"));
        assertEquals("Active", status(RUPAY_BLOCKED));
    }

    @Test
    public void aBlockedCardIsBlockedForGoodAndThenOffersNothing() {
        myCards("10004521", "50100234567891");
        // from a temporary block, a permanent block goes out as a block ("B"), not an unblock
        blockAction(RUPAY_BLOCKED, "Permanent Block", "Card stolen");
        assertEquals("Permanent Block", status(RUPAY_BLOCKED));

        // After a permanent block, the details page shows neither the block button nor Green PIN,
        // so nothing more can be done with the card.
        device.back();
        device.tap("Cards");
        pickAccount("50100234567891");
        device.tap(RUPAY_BLOCKED);
        String details = device.screen();
        assertTrue(details.contains("txt_k: Card Status\ntxt_v: Permanent Block"));
        assertFalse(details.contains("btn_card_block"));
        assertFalse(details.contains("btn_green_pin"));
    }

    @Test
    public void newCardLimitsShowNextTime() {
        myCards("10004521", "50100234567891");
        device.tap(VISA);
        device.tap("btn_manage_card_limit");
        // The new ATM limit field shows its ceiling of 50000 as a hint. The
        // aLimitAboveTheMaximumIsRefused test relies on the same ceiling.
        assertTrue(device.screen().contains("txtiedt_atm_nw_lmt_amnt: (Max. Limit: 50000)"));
        device.type("txtiedt_atm_nw_lmt_amnt", "30000");
        // Only ATM and contactless get new values, and the POS/e-commerce field is left blank on
        // purpose.
        device.type("txtiedt_conTxn_nw_lmt_amnt", "3000");
        device.tap("btn_proceed");
        device.sms();
        device.tap("btn_otp_submit");
        assertTrue(device.screen().contains("txt_payment_successfully: Your card limits are updated"));

        device.back();
        pickAccount("50100234567891");
        device.tap(VISA);
        device.tap("btn_manage_card_limit");
        String limits = device.screen();
        // Seen on the next visit: ATM 30000 and contactless 3000 as typed, while POS/e-commerce
        // stays at 50000.
        assertTrue(limits.contains("txt_atm_cr_lmt_amnt: 30000"));
        // a blank field keeps the current limit
        assertTrue(limits.contains("txt_posecom_cr_lmt_amnt: 50000"));
        assertTrue(limits.contains("txt_conTxn_cr_lmt_amnt: 3000"));
    }

    @Test
    public void cardUsageIsChangedPerChannel() {
        myCards("10004521", "50100234567891");
        device.tap(VISA);
        device.tap("btn_manage_card_usage");
        // Two switches flip, ATM international and contactless domestic. The details then show
        // contactless as Off, and the card's CH_STS string changes to the value asserted below.
        device.tap("switch_atm_int_usg");
        device.tap("switch_conTxn_dom_usg");
        device.tap("btn_proceed");
        device.sms();
        device.tap("btn_otp_submit");
        assertTrue(device.screen().contains("txt_k: Contactless Usage\ntxt_v: Off"));
        assertEquals("DBDN", card("10004521", VISA).get("CH_STS").getAsString());
    }

    @Test
    public void greenPinSetsANewPinAfterTheCardAndOtpChecks() {
        myCards("10004521", "50100234567891");
        device.tap(VISA);
        device.tap("btn_green_pin");
        device.tap("txtiedt_card_exp_dt");
        // The picker's month and year are written as MMYY: month 8 becomes "08" and year 2029
        // becomes "29", giving "0829".
        device.type("picker_month", "8");
        device.type("picker_year", "2029");
        device.tap("OK");
        assertTrue(device.screen().contains("txtiedt_card_exp_dt: 0829"));
        device.type("txtiedt_card_cvv_no", "123");
        device.tap("btn_proceed");
        // The OTP is read from the last SMS the bank sent, and it is checked before the PIN fields
        // appear.
        device.type("txtiedt_otp", device.lastOtp());
        device.tap("btn_otp_submit");
        device.type("txtiedt_pin", "4821");
        device.type("txtiedt_confirm_pin", "4821");
        device.tap("btn_submit");
        assertTrue(device.screen().contains("The new PIN of your card " + VISA + " is set."));
        // The card record's PIN field holds the digits that were set.
        assertEquals("4821", card("10004521", VISA).get("PIN").getAsString());
        // OK goes back to the card where Green PIN began, not to the spent OTP
        device.tap("OK");
        assertTrue(top().contains("btn_green_pin: Green PIN"));
    }

    @Test
    public void greenPinRefusesWrongCardDetailsAWrongOtpAndUnequalPins() {
        myCards("10004521", "50100234567891");
        device.tap(VISA);
        device.tap("btn_green_pin");
        // Proceeding with no expiry date is stopped before anything else is checked.
        device.tap("btn_proceed");
        assertTrue(device.screen().contains("Please Select Card Expiry Date"));
        device.tap("OK");
        device.tap("txtiedt_card_exp_dt");
        // Month 9 does not match this card's expiry, so it is refused. No SMS is sent, so a failed
        // card check never issues an OTP.
        device.type("picker_month", "9");
        device.type("picker_year", "2029");
        device.tap("OK");
        device.type("txtiedt_card_cvv_no", "123");
        device.tap("btn_proceed");
        assertTrue(device.screen().contains("The expiry date or CVV does not match this card."));
        assertTrue(device.bank.sms().isEmpty());
        device.tap("Ok");

        device.tap("txtiedt_card_exp_dt");
        // The CVV typed earlier stays in its field, so only the date is corrected here.
        device.type("picker_month", "8");
        device.type("picker_year", "2029");
        device.tap("OK");
        device.tap("btn_proceed");
        // A wrong OTP shows an error but keeps the OTP screen open, so the right code can still be
        // entered after Ok.
        device.type("txtiedt_otp", "000000");
        device.tap("btn_otp_submit");
        assertTrue(device.screen().contains("The OTP you entered is incorrect."));
        device.tap("Ok");
        device.type("txtiedt_otp", device.lastOtp());
        device.tap("btn_otp_submit");
        device.type("txtiedt_pin", "4821");
        // The two PIN entries differ by their last two digits, so the submit is refused. PIN_DT
        // keeps its seeded value, which shows no PIN was set.
        device.type("txtiedt_confirm_pin", "4812");
        device.tap("btn_submit");
        assertTrue(device.screen().contains("PIN and Confirm PIN does not match"));
        assertEquals("20/08/2024", card("10004521", VISA).get("PIN_DT").getAsString());
    }

    @Test
    public void aWrongOtpLeavesTheCardAsItWasAndAResentOneConfirms() {
        myCards("10004521", "50100234567891");
        device.tap(VISA);
        // The steps are done by hand instead of with blockAction, so that wrong OTPs can be
        // entered between sending and confirming.
        device.tap("btn_card_block");
        device.tap("Permanent Block");
        device.tap("Card lost");
        // The first code is saved before resending. After txt_resend_otp it must be refused, and
        // only the latest code blocks the card.
        String first = device.lastOtp();
        device.type("txtiedt_otp", "000000");
        device.tap("btn_otp_submit");
        assertTrue(device.screen().contains("The OTP you entered is incorrect."));
        // A refused OTP leaves the card unchanged, still Active.
        assertEquals("Active", status(VISA));
        device.tap("Ok");
        device.tap("txt_resend_otp");
        device.type("txtiedt_otp", first);
        device.tap("btn_otp_submit");
        assertTrue(device.screen().contains("The OTP you entered is incorrect."));
        device.tap("Ok");
        device.type("txtiedt_otp", device.lastOtp());
        device.tap("btn_otp_submit");
        assertEquals("Permanent Block", status(VISA));
    }

    @Test
    public void aLimitAboveTheMaximumIsRefused() {
        myCards("10004521", "50100234567891");
        device.tap(VISA);
        device.tap("btn_manage_card_limit");
        // 60000 is above the 50000 ceiling, so the request is refused before any OTP. No SMS is
        // sent, and ATM_LMT stays at 25000, the same limit the details page shows as ₹25,000.00.
        device.type("txtiedt_atm_nw_lmt_amnt", "60000");
        device.tap("btn_proceed");
        assertTrue(device.screen().contains("The ATM cash limit cannot be more than ₹50,000."));
        assertTrue(device.bank.sms().isEmpty());
        assertEquals("25000", card("10004521", VISA).get("ATM_LMT").getAsString());
    }

    @Test
    public void aChannelThatIsOffHasItsLimitLockedAndARupayCardNoInternationalUse() {
        // A different customer, whose RuPay card has its contactless channel off. On that card the
        // contactless limit field is disabled and a note is shown.
        myCards("10007730", "50100771234501");
        device.tap("6521 XXXX XXXX 3390");
        device.tap("btn_manage_card_limit");
        assertTrue(device.screen().contains("This channel is off for the card."));
        assertFalse(device.find("txtiedt_conTxn_nw_lmt_amnt").isEnabled());
        device.back();
        // The usage screen for this card offers the ATM domestic switch but no international one.
        device.tap("btn_manage_card_usage");
        String usage = device.screen();
        assertTrue(usage.contains("switch_atm_dom_usg: Domestic"));
        assertFalse(usage.contains("switch_atm_int_usg"));
    }
}
