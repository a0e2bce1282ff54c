/*
 * Part of the bank server stand-in: Bharat QR. A customer's debit cards (the "cards" list) are
 * registered for Bharat QR by DBT_IDX in BQR_CARDS; BHARAT_QR turns "Y" with the first card and
 * "N" when the last one is removed. A QR payment debits the account linked to the card chosen,
 * after an OTP, and is kept, newest first, in BQR_TXNS, which the history pages through.
 */
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bank.BankServer.Reply;
import bank.BankServer.Request;

class BharatQrDesk {

    /** Rows per page of the transaction history. */
    static final int PAGE = 5;
    /** KV rows the payment shows in rows of its own. */
    static final List<String> OWN_ROWS = Arrays.asList("Merchant Name", "Merchant City", "Merchant City Pincode",
            "Transaction Amount", "Tip or Convenience Fee", "Convenience Fee");

    private final BankServer server;

    BharatQrDesk(BankServer server) {
        this.server = server;
        server.onCustomer("DBTLST", this::accountCards);
        server.onCustomer("BQR_AD_DBT", this::registerRequest);
        server.onCustomer("BQR_DBT_CNF_AD", this::registerConfirm);
        server.onCustomer("BQR_DBTLST", this::registeredCards);
        server.onCustomer("BQR_DL_DBT", this::remove);
        server.onCustomer("BQR_TXN_OTP", this::payRequest);
        server.onCustomer("BQR_TX", this::payConfirm);
        server.onCustomer("BQR_TX_LST", this::history);
    }

    static JsonArray list(JsonObject customer, String key) {
        if (!customer.has(key)) {
            customer.add(key, new JsonArray());
        }
        return customer.getAsJsonArray(key);
    }

    static boolean registered(JsonObject customer, String dbtIdx) {
        return list(customer, "BQR_CARDS").toString().contains("\"" + dbtIdx + "\"");
    }

    static String rupees(BigDecimal amount) {
        return "\u20B9" + Ledger.money(amount);
    }

    /** An amount the app sent, or null when it is not a number. */
    static BigDecimal amount(String text) {
        try {
            return Ledger.amount(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The QR's other rows (IFSC, bill number...) from KV as the app sends it: [{K='..', V='..'}, ...]. */
    static JsonArray details(String kv) {
        JsonArray rows = new JsonArray();
        Matcher row = Pattern.compile("\\{K='([^']*)', V='([^']*)'(?:, F='[^']*')?\\}").matcher(kv);
        while (row.find()) {
            if (!OWN_ROWS.contains(row.group(1))) {
                rows.add(AccountsDesk.kv(row.group(1), row.group(2), null));
            }
        }
        return rows;
    }

    /** The active cards of one of the customer's accounts (DTL=Y: with their details). */
    private Reply accountCards(Request r) {
        JsonObject account = Ledger.account(r.session.customer, r.get("AC_IDX"));
        if (account == null || !AccountsDesk.operative(account)) {
            return Reply.refused("Please choose one of your savings or current accounts.");
        }
        JsonArray cards = new JsonArray();
        for (JsonElement c : list(r.session.customer, "cards")) {
            JsonObject card = c.getAsJsonObject();
            if (CardsDesk.text(card, "AC_IDX").equals(CardsDesk.text(account, "AC_IDX")) && CardsDesk.text(card, "STATUS").equals("Active")) {
                JsonObject row = new JsonObject();
                for (String key : new String[]{"DBT_IDX", "DBT_NO", "DBT_TYPE", "DBT_NAME", "DBT_EXP"}) {
                    row.addProperty(key, CardsDesk.text(card, key));
                }
                cards.add(row);
            }
        }
        JsonObject data = new JsonObject();
        data.add("DBT_LST", cards);
        return Reply.ok("", data);
    }

    private Reply registerRequest(Request r) {
        JsonObject customer = r.session.customer;
        JsonObject card = CardsDesk.card(customer, r.get("DBT_IDX"));
        if (card == null || !CardsDesk.text(card, "AC_IDX").equals(r.get("AC_IDX"))) {
            return Reply.refused("Please choose an account and one of its debit cards.");
        }
        if (!CardsDesk.text(card, "STATUS").equals("Active")) {
            return Reply.refused("Only an active card can be registered for Bharat QR.");
        }
        if (registered(customer, r.get("DBT_IDX"))) {
            return Reply.refused("This card is already registered for Bharat QR.");
        }
        r.session.pending.clear();
        r.session.pending.put("CNF", "BQR_DBT_CNF_AD");
        r.session.pending.put("DBT_IDX", r.get("DBT_IDX"));
        r.session.pending.put("PURPOSE", "Bharat QR card registration");
        server.sendOtp(r.session, "Bharat QR card registration");
        return Reply.ok("An OTP has been sent to your registered mobile number.", new JsonObject());
    }

    /** null when the OTP confirms the pending request confirm, else the refusal. */
    private Reply checkOtp(Request r, String confirm) {
        if (!confirm.equals(r.session.pending.get("CNF"))) {
            return Reply.refused("There is no request to confirm. Please start again.");
        }
        if (r.session.otp == null || !r.get("OTP").equals(r.session.otp)) {
            return Reply.refused("The OTP you entered is incorrect.");
        }
        r.session.otp = null;
        return null;
    }

    private Reply registerConfirm(Request r) {
        Reply refused = checkOtp(r, "BQR_DBT_CNF_AD");
        if (refused != null) {
            return refused;
        }
        JsonObject customer = r.session.customer;
        JsonObject card = CardsDesk.card(customer, r.session.pending.get("DBT_IDX"));
        r.session.pending.clear();
        JsonArray cards = list(customer, "BQR_CARDS");
        cards.add(CardsDesk.text(card, "DBT_IDX"));
        if (cards.size() == 1) {
            customer.addProperty("BHARAT_QR", "Y");
            // the app turns Bharat QR on when it reads this sentence
            return Reply.ok("Your First Card Linked Successfully With BharatQR & You Are Enabled for BharatQR.", new JsonObject());
        }
        return Reply.ok("Your card " + CardsDesk.text(card, "DBT_NO") + " is linked with Bharat QR.", new JsonObject());
    }

    /** The cards registered for Bharat QR; DATA is the list itself. */
    private Reply registeredCards(Request r) {
        JsonArray rows = new JsonArray();
        for (JsonElement idx : list(r.session.customer, "BQR_CARDS")) {
            JsonObject card = CardsDesk.card(r.session.customer, idx.getAsString());
            JsonObject row = new JsonObject();
            for (String key : new String[]{"DBT_IDX", "DBT_NO", "DBT_TYPE", "DBT_NAME", "DBT_EXP"}) {
                row.addProperty(key, CardsDesk.text(card, key));
            }
            rows.add(row);
        }
        return Reply.ok("", rows);
    }

    private Reply remove(Request r) {
        JsonObject customer = r.session.customer;
        JsonArray cards = list(customer, "BQR_CARDS");
        JsonObject card = CardsDesk.card(customer, r.get("DBT_IDX"));
        if (card == null || !cards.remove(new JsonPrimitive(r.get("DBT_IDX")))) {
            return Reply.refused("This card is not registered for Bharat QR.");
        }
        String message = "Card " + CardsDesk.text(card, "DBT_NO") + " is removed from Bharat QR.";
        if (cards.size() == 0) {
            customer.addProperty("BHARAT_QR", "N");
            message += " Register a card to pay with Bharat QR again.";
        }
        return Reply.ok(message, new JsonObject());
    }

    /**
     * A QR payment: the amount the QR or the customer gave, and the convenience fee (TXN_TIP),
     * which is a percentage of the amount when USR_TXN_AMT is "Y".
     */
    private Reply payRequest(Request r) {
        JsonObject customer = r.session.customer;
        JsonObject card = CardsDesk.card(customer, r.get("DBT_IDX"));
        if (card == null || !registered(customer, r.get("DBT_IDX"))) {
            return Reply.refused("This card is not registered for Bharat QR.");
        }
        if (!CardsDesk.text(card, "STATUS").equals("Active")) {
            return Reply.refused("Card " + CardsDesk.text(card, "DBT_NO") + " is " + CardsDesk.text(card, "STATUS") + " and cannot be used.");
        }
        BigDecimal amount = amount(r.get("TXN_AMT"));
        if (amount == null || amount.signum() <= 0) {
            return Reply.refused("Please enter a valid transaction amount.");
        }
        String tip = r.get("TXN_TIP").isEmpty() || r.get("TXN_TIP").equals("null") ? "0" : r.get("TXN_TIP");
        BigDecimal fee = amount(tip);
        if (fee == null || fee.signum() < 0) {
            return Reply.refused("Please enter a valid convenience fee.");
        }
        if (r.get("USR_TXN_AMT").equals("Y")) {
            fee = amount.multiply(new BigDecimal(tip)).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        }
        BigDecimal total = amount.add(fee);
        JsonObject account = Ledger.account(customer, CardsDesk.text(card, "AC_IDX"));
        if (Ledger.balance(account).compareTo(total) < 0) {
            return Reply.refused("The balance of account " + CardsDesk.text(account, "AC_NO") + " is not enough for " + rupees(total) + ".");
        }
        r.session.pending.clear();
        r.session.pending.put("CNF", "BQR_TX");
        r.session.pending.put("PURPOSE", "Bharat QR payment");
        r.session.pending.put("DBT_IDX", r.get("DBT_IDX"));
        r.session.pending.put("MRCNT_NAME", r.get("MRCNT_NAME"));
        r.session.pending.put("AMT", Ledger.money(amount));
        r.session.pending.put("FEE", Ledger.money(fee));
        r.session.pending.put("DETAILS", details(r.get("KV")).toString());
        server.sendOtp(r.session, "Bharat QR payment");
        JsonArray kv = new JsonArray();
        kv.add(AccountsDesk.kv("Merchant Name", r.get("MRCNT_NAME"), null));
        kv.add(AccountsDesk.kv("Merchant Address", r.get("MRCNT_ADD"), null));
        kv.addAll(details(r.get("KV")));
        kv.add(AccountsDesk.kv("Transaction Amount", Ledger.money(amount), "currency"));
        kv.add(AccountsDesk.kv("Convenience Fee", Ledger.money(fee), "currency"));
        kv.add(AccountsDesk.kv("Total Amount", Ledger.money(total), "currency"));
        kv.add(AccountsDesk.kv("Card", CardsDesk.text(card, "DBT_NO"), null));
        JsonObject data = new JsonObject();
        data.addProperty("KVTITLE", "Confirm Payment");
        data.add("KV", kv);
        return Reply.ok("Pay " + rupees(total) + " to " + r.get("MRCNT_NAME") + " with card " + CardsDesk.text(card, "DBT_NO")
                + "? An OTP has been sent to your registered mobile number.", data);
    }

    private Reply payConfirm(Request r) {
        Reply refused = checkOtp(r, "BQR_TX");
        if (refused != null) {
            return refused;
        }
        JsonObject customer = r.session.customer;
        JsonObject card = CardsDesk.card(customer, r.session.pending.get("DBT_IDX"));
        JsonObject account = Ledger.account(customer, CardsDesk.text(card, "AC_IDX"));
        String merchant = r.session.pending.get("MRCNT_NAME");
        BigDecimal amount = Ledger.amount(r.session.pending.get("AMT"));
        BigDecimal fee = Ledger.amount(r.session.pending.get("FEE"));
        JsonArray details = new JsonParser().parse(r.session.pending.get("DETAILS")).getAsJsonArray();
        r.session.pending.clear();
        Ledger.post(account, amount.add(fee).negate(), "Bharat QR " + merchant);
        String reference = String.valueOf(100000000000L + (long) (Math.random() * 899999999999L));
        JsonObject txn = new JsonObject();
        txn.addProperty("MRCNT_NAME", merchant);
        txn.addProperty("TXN_DT", Ledger.today());
        txn.addProperty("TXN_REF_NO", reference);
        txn.addProperty("TXN_AMT", Ledger.money(amount.add(fee)));
        txn.addProperty("TXN_TYPE", "Paid to " + merchant);
        txn.addProperty("TXN_STATUS", "Success");
        JsonArray txns = new JsonArray();
        txns.add(txn);
        txns.addAll(list(customer, "BQR_TXNS"));
        customer.add("BQR_TXNS", txns);
        JsonArray kv = new JsonArray();
        kv.add(AccountsDesk.kv("Transaction Reference No", reference, null));
        kv.add(AccountsDesk.kv("Merchant Name", merchant, null));
        kv.addAll(details);
        kv.add(AccountsDesk.kv("Transaction Amount", Ledger.money(amount), "currency"));
        kv.add(AccountsDesk.kv("Convenience Fee", Ledger.money(fee), "currency"));
        kv.add(AccountsDesk.kv("Total Amount Debited", Ledger.money(amount.add(fee)), "currency"));
        kv.add(AccountsDesk.kv("Card", CardsDesk.text(card, "DBT_NO"), null));
        kv.add(AccountsDesk.kv("Date", Ledger.today(), null));
        JsonObject data = new JsonObject();
        data.addProperty("KVTITLE", "Payment Successful");
        data.add("KV", kv);
        return Reply.ok("Payment of " + rupees(amount.add(fee)) + " to " + merchant + " is successful.", data);
    }

    /** A page of the history from row SRT_IDX (1 for the newest); an empty page after the last. */
    private Reply history(Request r) {
        int start;
        try {
            start = Math.max(1, Integer.parseInt(r.get("SRT_IDX")));
        } catch (NumberFormatException e) {
            return Reply.refused("The history cannot be shown.");
        }
        JsonArray all = list(r.session.customer, "BQR_TXNS");
        JsonArray page = new JsonArray();
        for (int i = start - 1; i < all.size() && i < start - 1 + PAGE; i++) {
            page.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("TXN_LST", page);
        return Reply.ok("", data);
    }
}
