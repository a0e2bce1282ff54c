package com.valvorix.engage.quickmobil.jobs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

import bank.Ledger;
import device.Device;

/** Each job test runs on a fresh phone, with the bank stand-in started for it. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected Device device;

    @Before
    public void startBank() throws Exception {
        device = new Device();
    }

    @After
    public void stopBank() throws Exception {
        device.close();
    }

    /** An amount as the app shows money: ₹1,23,456.78. */
    protected static String rupees(String amount) {
        return NumberFormat.getCurrencyInstance(new Locale("en", "IN")).format(new BigDecimal(amount));
    }

    /** The customer with this customer id, as the bank keeps them. */
    protected JsonObject customer(String custId) {
        for (JsonElement c : device.bank.state.getAsJsonArray("customers")) {
            if (c.getAsJsonObject().get("CUST_ID").getAsString().equals(custId)) {
                return c.getAsJsonObject();
            }
        }
        throw new AssertionError("no customer " + custId);
    }

    /** Asha Rao as the bank keeps her. */
    protected JsonObject asha() {
        return device.bank.state.getAsJsonArray("customers").get(0).getAsJsonObject();
    }

    /** Asha Rao's account with this index (AC_IDX) or number, as the bank keeps it. */
    protected JsonObject account(String idxOrNo) {
        return Ledger.account(asha(), idxOrNo);
    }

    /** Logged in as this customer with MPIN 112233, the welcome read. */
    protected void signIn(String custId) {
        device.signIn(custId, "112233");
        device.tap("OK");
    }

    /** Asha Rao logged in, the dashboard's welcome closed. */
    protected void signIn() {
        signIn("10004521");
    }

    /** A field's list opened, and one of its items picked. */
    protected void pick(String field, String item) {
        device.tap(field);
        device.tap(item);
    }

    /** One of the accounts picked in the account field. */
    protected void pickAccount(String account) {
        pick("txtiedt_select_acc", account);
    }

    /** The OTP the bank sent is read from the SMS and submitted. */
    protected void confirmWithOtp() {
        device.sms();
        device.tap("btn_otp_submit");
    }

    /** What the topmost screen shows, from its heading down, with any dialog. */
    protected String top() {
        String screen = device.screen();
        return screen.substring(screen.lastIndexOf("txtHeading: "));
    }
}
