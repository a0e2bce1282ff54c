/*
 * Part of the bank server stand-in: the account summaries, computed from the customer's accounts.
 */
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import bank.BankServer.Reply;
import bank.BankServer.Request;

class AccountsDesk {

    AccountsDesk(BankServer server) {
        server.onCustomer("AC_SUM_DASH", this::dashboardSummary);
    }

    static JsonObject kv(String key, String value, String format) {
        JsonObject row = new JsonObject();
        row.addProperty("K", key);
        row.addProperty("V", value);
        if (format != null) {
            row.addProperty("F", format);
        }
        return row;
    }

    /** An operative account (savings, current) as GENERAL describes it. */
    static JsonObject general(JsonObject account) {
        JsonObject row = new JsonObject();
        row.addProperty("AC_IDX", account.get("AC_IDX").getAsString());
        row.addProperty("AC_NO", account.get("AC_NO").getAsString());
        row.addProperty("AC_TYPE", account.get("NAME").getAsString());
        row.addProperty("AC_COM_BAL", account.get("BAL").getAsString());
        row.addProperty("TOT_BAL", account.get("BAL").getAsString());
        JsonArray kv = new JsonArray();
        kv.add(kv("Account Number", account.get("AC_NO").getAsString(), null));
        kv.add(kv("Account Type", account.get("NAME").getAsString(), null));
        kv.add(kv("Branch", account.get("BRANCH").getAsString(), null));
        kv.add(kv("Available Balance", account.get("BAL").getAsString(), "currency"));
        row.add("KV", kv);
        return row;
    }

    /** A deposit as FIXED describes it. */
    static JsonObject fixed(JsonObject account) {
        JsonObject row = new JsonObject();
        row.addProperty("AC_IDX", account.get("AC_IDX").getAsString());
        row.addProperty("AC_NO", account.get("AC_NO").getAsString());
        row.addProperty("DPT_AMT", account.get("BAL").getAsString());
        row.addProperty("AVAIL_BAL_AMT", account.get("BAL").getAsString());
        row.addProperty("MTR_DT", account.get("MTR_DT").getAsString());
        row.addProperty("MTR_AMT", account.get("MTR_AMT").getAsString());
        JsonArray kv = new JsonArray();
        kv.add(kv("Account Number", account.get("AC_NO").getAsString(), null));
        kv.add(kv("Deposit Amount", account.get("BAL").getAsString(), "currency"));
        kv.add(kv("Rate of Interest", account.get("ROI").getAsString() + " %", null));
        kv.add(kv("Maturity Date", account.get("MTR_DT").getAsString(), null));
        kv.add(kv("Maturity Amount", account.get("MTR_AMT").getAsString(), "currency"));
        row.add("KV", kv);
        return row;
    }

    static boolean operative(JsonObject account) {
        String type = account.get("AC_TYPE").getAsString();
        return type.equals("SB") || type.equals("CA");
    }

    static boolean deposit(JsonObject account) {
        String type = account.get("AC_TYPE").getAsString();
        return type.equals("TD") || type.equals("RD");
    }

    private Reply dashboardSummary(Request r) {
        JsonArray general = new JsonArray();
        JsonArray fixed = new JsonArray();
        for (JsonElement a : Ledger.accounts(r.session.customer)) {
            JsonObject account = a.getAsJsonObject();
            if (operative(account)) {
                general.add(general(account));
            } else if (deposit(account)) {
                fixed.add(fixed(account));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("STS", "200");
        data.add("GENERAL", general);
        data.add("FIXED", fixed);
        return Reply.ok("", data);
    }
}
