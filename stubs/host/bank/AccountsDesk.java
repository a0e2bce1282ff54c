/*
 * Part of the bank server stand-in: the account summaries and statements (mini statement, a
 * statement between two dates, the statement sent by e-mail), computed from the customer's
 * accounts and their postings.
 */
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static bank.Desk.kv;
import static bank.Desk.list;

import bank.BankServer.Reply;
import bank.BankServer.Request;

class AccountsDesk {

    AccountsDesk(BankServer server) {
        server.onCustomer("AC_SUM_DASH", r -> summary(r, false));
        server.onCustomer("ACLST", this::accounts);
        server.onCustomer("AC_SUM", r -> summary(r, true));
        server.onCustomer("MIN_STMT", this::statement);
    }

    /** How many postings a mini statement shows. */
    static final int MINI = 5;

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

    /** A loan as LOAN describes it: the balance is what is owed, kept negative. */
    static JsonObject loan(JsonObject account) {
        String outstanding = Ledger.money(Ledger.balance(account).negate());
        JsonObject row = new JsonObject();
        row.addProperty("AC_IDX", account.get("AC_IDX").getAsString());
        row.addProperty("AC_NO", account.get("AC_NO").getAsString());
        row.addProperty("BAL_TY", "Dr");
        row.addProperty("OUT_AMT", outstanding);
        row.addProperty("SAN_AMT", account.get("SAN_AMT").getAsString());
        row.addProperty("DUE_DT", account.get("DUE_DT").getAsString());
        JsonArray kv = new JsonArray();
        kv.add(kv("Account Number", account.get("AC_NO").getAsString(), null));
        kv.add(kv("Account Type", account.get("NAME").getAsString(), null));
        kv.add(kv("Sanctioned Amount", account.get("SAN_AMT").getAsString(), "currency"));
        kv.add(kv("Outstanding Amount", outstanding, "currency"));
        kv.add(kv("EMI", account.get("EMI").getAsString(), "currency"));
        kv.add(kv("Next Installment Due", account.get("DUE_DT").getAsString(), null));
        row.add("KV", kv);
        return row;
    }

    static boolean operative(JsonObject account) {
        String type = account.get("AC_TYPE").getAsString();
        return type.equals("SB") || type.equals("CA");
    }

    /** The customer's savings or current account with this AC_IDX, or null. */
    static JsonObject operative(JsonObject customer, String acIdx) {
        JsonObject account = acIdx.isEmpty() ? null : Ledger.account(customer, acIdx);
        return account != null && operative(account) ? account : null;
    }

    static boolean deposit(JsonObject account) {
        String type = account.get("AC_TYPE").getAsString();
        return type.equals("TD") || type.equals("RD");
    }

    static boolean lent(JsonObject account) {
        return account.get("AC_TYPE").getAsString().equals("LOAN");
    }

    /** The savings and current accounts, to pay from or link to (ACLST). */
    private Reply accounts(Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement a : Ledger.accounts(r.session.customer)) {
            JsonObject account = a.getAsJsonObject();
            if (operative(account)) {
                JsonObject row = new JsonObject();
                row.addProperty("AC_IDX", account.get("AC_IDX").getAsString());
                row.addProperty("AC_NO", account.get("AC_NO").getAsString());
                row.addProperty("AC_TYPE", account.get("NAME").getAsString());
                list.add(row);
            }
        }
        JsonObject data = new JsonObject();
        data.add("AC_LST", list);
        return Reply.ok("", data);
    }

    /** AC_SUM_DASH (withLoans false: the dashboard's operative accounts and deposits) and AC_SUM (the loans too). */
    private Reply summary(Request r, boolean withLoans) {
        JsonArray general = new JsonArray();
        JsonArray fixed = new JsonArray();
        JsonArray loans = new JsonArray();
        for (JsonElement a : Ledger.accounts(r.session.customer)) {
            JsonObject account = a.getAsJsonObject();
            if (operative(account)) {
                general.add(general(account));
            } else if (deposit(account)) {
                fixed.add(fixed(account));
            } else if (withLoans && lent(account)) {
                loans.add(loan(account));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("STS", "200");
        data.add("GENERAL", general);
        data.add("FIXED", fixed);
        if (withLoans) {
            data.add("LOAN", loans);
        }
        return Reply.ok("", data);
    }

    /** A date as the app and the bank write it (dd/MM/yyyy), strictly, or null. */
    static Date date(String text) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** A posting as STMT_LST shows it. */
    static JsonObject row(JsonObject txn) {
        boolean debit = txn.get("TYPE").getAsString().equals("DR");
        JsonObject row = new JsonObject();
        row.addProperty("TXN_DT", txn.get("DT").getAsString());
        row.addProperty("TXN_IMT", txn.has("IMT") ? txn.get("IMT").getAsString() : debit ? "Debit" : "Credit");
        row.addProperty("TXN_TYPE", debit ? "D" : "C");
        row.addProperty("TXN_AMT", txn.get("AMT").getAsString());
        row.addProperty("TXN_DESC", txn.get("NARR").getAsString());
        row.addProperty("TXN_BAL", txn.get("BAL").getAsString());
        return row;
    }

    /**
     * TYPE=MIN_STMT: the last postings. TYPE=STMT: the postings from FRM_DT to TO_DT, newest first
     * (SORT=D) or oldest first (SORT=A). TYPE=EMAIL_STMT: the same, also sent to the customer's e-mail.
     */
    private Reply statement(Request r) {
        JsonObject account = Ledger.account(r.session.customer, r.get("AC_IDX"));
        if (account == null) {
            return Reply.refused("Please select an account.");
        }
        JsonArray txns = account.getAsJsonArray("TXNS");
        JsonArray list = new JsonArray();
        JsonObject data = new JsonObject();
        data.add("STMT_LST", list);
        if (r.get("TYPE").equals("MIN_STMT")) {
            for (int i = 0; i < txns.size() && i < MINI; i++) {
                list.add(row(txns.get(i).getAsJsonObject()));
            }
            return Reply.ok("", data);
        }
        if (r.get("FRM_DT").isEmpty() || r.get("TO_DT").isEmpty()) {
            return Reply.refused("Please select the start date and the end date.");
        }
        Date from = date(r.get("FRM_DT"));
        Date to = date(r.get("TO_DT"));
        if (from == null || to == null) {
            return Reply.refused("Please enter the dates as dd/MM/yyyy.");
        }
        if (to.before(from)) {
            return Reply.refused("The end date cannot be before the start date.");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement t : txns) {
            Date day = date(t.getAsJsonObject().get("DT").getAsString());
            if (day != null && !day.before(from) && !day.after(to)) {
                rows.add(row(t.getAsJsonObject()));
            }
        }
        if (r.get("SORT").equals("A")) {
            Collections.reverse(rows);
        }
        rows.forEach(list::add);
        String period = r.get("FRM_DT") + " to " + r.get("TO_DT");
        if (r.get("TYPE").equals("EMAIL_STMT")) {
            JsonObject mail = new JsonObject();
            mail.addProperty("TO", r.session.customer.get("EMAIL").getAsString());
            mail.addProperty("AC_NO", account.get("AC_NO").getAsString());
            mail.addProperty("PERIOD", period);
            mail.addProperty("ROWS", rows.size());
            list(r.session.customer, "MAIL").add(mail);
            return Reply.ok("The statement of account " + account.get("AC_NO").getAsString() + " from " + period
                    + " has been sent to " + mail.get("TO").getAsString() + ".", data);
        }
        return Reply.ok(rows.isEmpty() ? "There are no transactions from " + period + "." : "", data);
    }
}
