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
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static bank.Desk.kv;
import static bank.Desk.kvData;
import static bank.Desk.list;
import static bank.Desk.param;
import static bank.Desk.prepend;
import static bank.Desk.text;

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
                rows.add(kv(row.group(1), row.group(2), null));
            }
        }
        return rows;
    }

    /** A card as the Bharat QR lists show it. */
    static JsonObject cardRow(JsonObject card) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"DBT_IDX", "DBT_NO", "DBT_TYPE", "DBT_NAME", "DBT_EXP"}) {
            row.addProperty(key, text(card, key));
        }
        return row;
    }

    /** The active cards of one of the customer's accounts (DTL=Y: with their details). */
    private Reply accountCards(Request r) {
        JsonObject account = AccountsDesk.operative(r.session.customer, r.get("AC_IDX"));
        if (account == null) {
            return Reply.refused("Please choose one of your savings or current accounts.");
        }
        JsonArray cards = new JsonArray();
        for (JsonElement c : list(r.session.customer, "cards")) {
            JsonObject card = c.getAsJsonObject();
            if (text(card, "AC_IDX").equals(text(account, "AC_IDX")) && text(card, "STATUS").equals("Active")) {
                cards.add(cardRow(card));
            }
        }
        JsonObject data = new JsonObject();
        data.add("DBT_LST", cards);
        return Reply.ok("", data);
    }

    private Reply registerRequest(Request r) {
        JsonObject customer = r.session.customer;
        JsonObject card = CardsDesk.card(customer, r.get("DBT_IDX"));
        if (card == null || !text(card, "AC_IDX").equals(r.get("AC_IDX"))) {
            return Reply.refused("Please choose an account and one of its debit cards.");
        }
        if (!text(card, "STATUS").equals("Active")) {
            return Reply.refused("Only an active card can be registered for Bharat QR.");
        }
        if (registered(customer, r.get("DBT_IDX"))) {
            return Reply.refused("This card is already registered for Bharat QR.");
        }
        server.awaitOtp(r, "BQR_DBT_CNF_AD", "Bharat QR card registration", Map.of("DBT_IDX", r.get("DBT_IDX")));
        return Reply.ok("An OTP has been sent to your registered mobile number.", new JsonObject());
    }

    private Reply registerConfirm(Request r) {
        Reply refused = server.confirmOtp(r, "BQR_DBT_CNF_AD");
        if (refused != null) {
            return refused;
        }
        JsonObject customer = r.session.customer;
        JsonObject card = CardsDesk.card(customer, r.session.pending.get("DBT_IDX"));
        r.session.pending.clear();
        JsonArray cards = list(customer, "BQR_CARDS");
        cards.add(text(card, "DBT_IDX"));
        if (cards.size() == 1) {
            customer.addProperty("BHARAT_QR", "Y");
            // the app turns Bharat QR on when it reads this sentence
            return Reply.ok("Your First Card Linked Successfully With BharatQR & You Are Enabled for BharatQR.", new JsonObject());
        }
        return Reply.ok("Your card " + text(card, "DBT_NO") + " is linked with Bharat QR.", new JsonObject());
    }

    /** The cards registered for Bharat QR; DATA is the list itself. */
    private Reply registeredCards(Request r) {
        JsonArray rows = new JsonArray();
        for (JsonElement idx : list(r.session.customer, "BQR_CARDS")) {
            rows.add(cardRow(CardsDesk.card(r.session.customer, idx.getAsString())));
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
        String message = "Card " + text(card, "DBT_NO") + " is removed from Bharat QR.";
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
        if (!text(card, "STATUS").equals("Active")) {
            return Reply.refused("Card " + text(card, "DBT_NO") + " is " + text(card, "STATUS") + " and cannot be used.");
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
        JsonObject account = Ledger.account(customer, text(card, "AC_IDX"));
        if (Ledger.balance(account).compareTo(total) < 0) {
            return Reply.refused("The balance of account " + text(account, "AC_NO") + " is not enough for " + rupees(total) + ".");
        }
        server.awaitOtp(r, "BQR_TX", "Bharat QR payment", Map.of("DBT_IDX", r.get("DBT_IDX"), "MRCNT_NAME", param(r, "MRCNT_NAME"),
                "AMT", Ledger.money(amount), "FEE", Ledger.money(fee), "DETAILS", details(param(r, "KV")).toString()));
        JsonArray kv = new JsonArray();
        kv.add(kv("Merchant Name", param(r, "MRCNT_NAME"), null));
        kv.add(kv("Merchant Address", param(r, "MRCNT_ADD"), null));
        kv.addAll(details(param(r, "KV")));
        kv.add(kv("Transaction Amount", Ledger.money(amount), "currency"));
        kv.add(kv("Convenience Fee", Ledger.money(fee), "currency"));
        kv.add(kv("Total Amount", Ledger.money(total), "currency"));
        kv.add(kv("Card", text(card, "DBT_NO"), null));
        return Reply.ok("Pay " + rupees(total) + " to " + param(r, "MRCNT_NAME") + " with card " + text(card, "DBT_NO")
                + "? An OTP has been sent to your registered mobile number.", kvData("Confirm Payment", kv));
    }

    private Reply payConfirm(Request r) {
        Reply refused = server.confirmOtp(r, "BQR_TX");
        if (refused != null) {
            return refused;
        }
        JsonObject customer = r.session.customer;
        JsonObject card = CardsDesk.card(customer, r.session.pending.get("DBT_IDX"));
        JsonObject account = Ledger.account(customer, text(card, "AC_IDX"));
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
        prepend(customer, "BQR_TXNS", txn);
        JsonArray kv = new JsonArray();
        kv.add(kv("Transaction Reference No", reference, null));
        kv.add(kv("Merchant Name", merchant, null));
        kv.addAll(details);
        kv.add(kv("Transaction Amount", Ledger.money(amount), "currency"));
        kv.add(kv("Convenience Fee", Ledger.money(fee), "currency"));
        kv.add(kv("Total Amount Debited", Ledger.money(amount.add(fee)), "currency"));
        kv.add(kv("Card", text(card, "DBT_NO"), null));
        kv.add(kv("Date", Ledger.today(), null));
        return Reply.ok("Payment of " + rupees(amount.add(fee)) + " to " + merchant + " is successful.", kvData("Payment Successful", kv));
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
