/*
 * Part of the bank server stand-in: a customer's accounts and their postings. Amounts are kept as
 * text with two decimals, as the app shows them; each posting moves the balance and is kept,
 * newest first, in the account's TXNS.
 */
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Ledger {

    public static JsonArray accounts(JsonObject customer) {
        return customer.getAsJsonArray("accounts");
    }

    /** The customer's account with this index (AC_IDX) or number (AC_NO), or null. */
    public static JsonObject account(JsonObject customer, String idxOrNo) {
        for (JsonElement a : accounts(customer)) {
            JsonObject account = a.getAsJsonObject();
            if (account.get("AC_IDX").getAsString().equals(idxOrNo) || account.get("AC_NO").getAsString().equals(idxOrNo)) {
                return account;
            }
        }
        return null;
    }

    public static BigDecimal amount(String text) {
        return new BigDecimal(text.replace(",", "").trim()).setScale(2, RoundingMode.HALF_UP);
    }

    public static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static BigDecimal balance(JsonObject account) {
        return amount(account.get("BAL").getAsString());
    }

    public static String today() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
    }

    /** Moves the balance by amount (negative for a debit) and records the posting. */
    public static JsonObject post(JsonObject account, BigDecimal amount, String narration) {
        BigDecimal balance = balance(account).add(amount);
        account.addProperty("BAL", money(balance));
        JsonObject txn = new JsonObject();
        txn.addProperty("DT", today());
        txn.addProperty("NARR", narration);
        txn.addProperty("AMT", money(amount.abs()));
        txn.addProperty("TYPE", amount.signum() < 0 ? "DR" : "CR");
        txn.addProperty("BAL", money(balance));
        Desk.prepend(account, "TXNS", txn);
        return txn;
    }
}
