/*
 * Part of the bank server stand-in: cheques of the operative accounts. Each account keeps its
 * cheque books (CHQ_BOOKS, ranges of leaves), the cheques paid from it (CHQ_PAID), the cheques
 * stopped (CHQ_STOPPED), the chequebooks asked for (CHQ_REQUESTS), its MICR code, and the cheques
 * entered for Positive Pay (CHQ_ISSUED). Chequebook requests and stop requests are confirmed by
 * OTP; cheque status and Positive Pay are answered at once.
 */
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import static bank.Desk.find;
import static bank.Desk.kv;
import static bank.Desk.kvData;
import static bank.Desk.list;
import static bank.Desk.param;

import bank.BankServer.Reply;
import bank.BankServer.Request;

class ChequesDesk {

    /** Positive Pay statuses: STATUS_IDX and what the customer sees. */
    static final String[][] PP_STATUSES = {{"P", "Pending"}, {"C", "Cleared"}, {"R", "Returned"}, {"S", "Stopped"}};

    private final BankServer server;

    ChequesDesk(BankServer server) {
        this.server = server;
        server.onCustomer("CHK_REQ", this::requestBook);
        server.onCustomer("CHK_REQ_CNF", this::confirmBook);
        server.onCustomer("STP_CHK_OTP", this::stop);
        server.onCustomer("STP_CHK_CNF", this::confirmStop);
        server.onCustomer("CHK_STS_CNF", this::status);
        server.onCustomer("FTCH_MICR", this::micr);
        server.onCustomer("CHEQUE_ISSUE_INPUT", this::issue);
        server.onCustomer("PP_STATUS_TYPES", this::statusTypes);
        server.onCustomer("CHEQUE_ISSUE_HISTORY", this::history);
    }

    /** The customer's savings or current account with this AC_IDX, or null. */
    private static JsonObject chequeAccount(Request r) {
        return AccountsDesk.operative(r.session.customer, r.get("AC_IDX"));
    }

    /** Whether a leaf with this number was given to the account in one of its cheque books. */
    static boolean leafOf(JsonObject account, long number) {
        for (JsonElement b : list(account, "CHQ_BOOKS")) {
            JsonObject book = b.getAsJsonObject();
            if (Long.parseLong(book.get("FROM").getAsString()) <= number && number <= Long.parseLong(book.get("TO").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Six digits, as printed on the leaf. */
    static String leaf(long number) {
        return String.format("%06d", number);
    }

    static long number(String text) {
        return text.trim().matches("\\d{1,9}") ? Long.parseLong(text.trim()) : -1;
    }

    /** Null when the OTP confirms the request waiting under code (it is used up), else the refusal. */
    private Reply checkOtp(Request r, String code) {
        return server.confirmOtp(r, code, "There is no request waiting for an OTP. Please start again.", true);
    }

    private static int leaves(JsonObject account) {
        return account.get("AC_TYPE").getAsString().equals("CA") ? 50 : 25;
    }

    private Reply requestBook(Request r) {
        JsonObject account = chequeAccount(r);
        if (account == null) {
            return Reply.refused("Please select a savings or current account.");
        }
        for (JsonElement q : list(account, "CHQ_REQUESTS")) {
            if (q.getAsJsonObject().get("STS").getAsString().equals("In process")) {
                return Reply.refused("A chequebook request for account " + account.get("AC_NO").getAsString()
                        + " is already in process (reference " + q.getAsJsonObject().get("REF_NO").getAsString() + ").");
            }
        }
        server.awaitOtp(r, "CHK_REQ_CNF", "a chequebook request", Map.of("AC_IDX", r.get("AC_IDX")));
        JsonArray kv = new JsonArray();
        kv.add(kv("Account Number", account.get("AC_NO").getAsString(), null));
        kv.add(kv("Number of Leaves", String.valueOf(leaves(account)), null));
        kv.add(kv("Delivery", "Registered address", null));
        return Reply.ok("An OTP has been sent to your registered mobile number.", kvData("Request Chequebook", kv));
    }

    private Reply confirmBook(Request r) {
        Reply refusal = checkOtp(r, "CHK_REQ_CNF");
        if (refusal != null) {
            return refusal;
        }
        JsonObject account = Ledger.account(r.session.customer, r.session.pending.get("AC_IDX"));
        r.session.pending.clear();
        JsonObject request = new JsonObject();
        request.addProperty("REF_NO", "CB" + server.newId(8));
        request.addProperty("DT", Ledger.today());
        request.addProperty("LEAVES", String.valueOf(leaves(account)));
        request.addProperty("STS", "In process");
        list(account, "CHQ_REQUESTS").add(request);
        JsonArray kv = new JsonArray();
        kv.add(kv("Reference Number", request.get("REF_NO").getAsString(), null));
        kv.add(kv("Account Number", account.get("AC_NO").getAsString(), null));
        kv.add(kv("Number of Leaves", request.get("LEAVES").getAsString(), null));
        kv.add(kv("Request Date", request.get("DT").getAsString(), null));
        return Reply.ok("", kvData("Your chequebook request has been placed.", kv));
    }

    /** Why the leaf cannot be stopped, or null when it can. */
    private static String unstoppable(JsonObject account, long number) {
        String no = leaf(number);
        if (!leafOf(account, number)) {
            return "Cheque " + no + " was not issued to account " + account.get("AC_NO").getAsString() + ".";
        }
        if (find(list(account, "CHQ_PAID"), "NO", no) != null) {
            return "Cheque " + no + " has already been paid and cannot be stopped.";
        }
        if (find(list(account, "CHQ_STOPPED"), "NO", no) != null) {
            return "Cheque " + no + " is already stopped.";
        }
        return null;
    }

    private Reply stop(Request r) {
        JsonObject account = chequeAccount(r);
        if (account == null) {
            return Reply.refused("Please select a savings or current account.");
        }
        boolean range = r.get("STOP_CHK_TYPE").equals("M");
        long from = number(r.get("BGN_CHK_NO"));
        long to = range ? number(r.get("END_CHK_NO")) : from;
        if (r.get("BGN_CHK_NO").trim().isEmpty() || (range && r.get("END_CHK_NO").trim().isEmpty())) {
            return Reply.refused(range ? "Please enter the start and end cheque numbers." : "Please enter the cheque number.");
        }
        if (from < 0 || to < 0) {
            return Reply.refused("Please enter a valid cheque number.");
        }
        if (to < from) {
            return Reply.refused("The end cheque number must not be lower than the start cheque number.");
        }
        for (long n = from; n <= to; n++) {
            String why = unstoppable(account, n);
            if (why != null) {
                return Reply.refused(why);
            }
        }
        server.awaitOtp(r, "STP_CHK_CNF", "stopping a cheque", Map.of("AC_IDX", r.get("AC_IDX"), "FROM", leaf(from), "TO", leaf(to)));
        JsonArray kv = new JsonArray();
        kv.add(kv("Account Number", account.get("AC_NO").getAsString(), null));
        if (range) {
            kv.add(kv("Start Cheque Number", leaf(from), null));
            kv.add(kv("End Cheque Number", leaf(to), null));
            kv.add(kv("Number of Cheques", String.valueOf(to - from + 1), null));
        } else {
            kv.add(kv("Cheque Number", leaf(from), null));
        }
        return Reply.ok("An OTP has been sent to your registered mobile number.", kvData("Stop Cheque", kv));
    }

    private Reply confirmStop(Request r) {
        Reply refusal = checkOtp(r, "STP_CHK_CNF");
        if (refusal != null) {
            return refusal;
        }
        JsonObject account = Ledger.account(r.session.customer, r.session.pending.get("AC_IDX"));
        long from = Long.parseLong(r.session.pending.get("FROM"));
        long to = Long.parseLong(r.session.pending.get("TO"));
        r.session.pending.clear();
        String ref = "SC" + server.newId(8);
        for (long n = from; n <= to; n++) {
            JsonObject stopped = new JsonObject();
            stopped.addProperty("NO", leaf(n));
            stopped.addProperty("DT", Ledger.today());
            stopped.addProperty("REF_NO", ref);
            list(account, "CHQ_STOPPED").add(stopped);
            JsonObject issued = find(list(account, "CHQ_ISSUED"), "CHQ_NO", leaf(n));
            if (issued != null) {
                issued.addProperty("CHQ_STS", "Stopped");
            }
        }
        JsonArray kv = new JsonArray();
        kv.add(kv("Reference Number", ref, null));
        kv.add(kv("Account Number", account.get("AC_NO").getAsString(), null));
        kv.add(kv(from == to ? "Cheque Number" : "Cheque Numbers", from == to ? leaf(from) : leaf(from) + " - " + leaf(to), null));
        kv.add(kv("Status", "Stopped", null));
        return Reply.ok("", kvData("Stop Cheque Details", kv));
    }

    private Reply status(Request r) {
        JsonObject account = chequeAccount(r);
        if (account == null) {
            return Reply.refused("Please select a savings or current account.");
        }
        long number = number(r.get("CHK_NO"));
        if (number < 0 || !leafOf(account, number)) {
            return Reply.refused("Cheque " + r.get("CHK_NO") + " was not issued to account " + account.get("AC_NO").getAsString() + ".");
        }
        String no = leaf(number);
        JsonArray kv = new JsonArray();
        kv.add(kv("Account Number", account.get("AC_NO").getAsString(), null));
        kv.add(kv("Cheque Number", no, null));
        JsonObject stopped = find(list(account, "CHQ_STOPPED"), "NO", no);
        JsonObject paid = find(list(account, "CHQ_PAID"), "NO", no);
        if (stopped != null) {
            kv.add(kv("Status", "Stopped", null));
            kv.add(kv("Stopped On", stopped.get("DT").getAsString(), null));
        } else if (paid != null) {
            kv.add(kv("Status", "Paid", null));
            kv.add(kv("Amount", paid.get("AMT").getAsString(), "currency"));
            kv.add(kv("Paid On", paid.get("DT").getAsString(), null));
        } else {
            kv.add(kv("Status", "Not presented", null));
        }
        return Reply.ok("", kvData("Cheque Status", kv));
    }

    private Reply micr(Request r) {
        JsonObject account = chequeAccount(r);
        if (account == null) {
            return Reply.refused("Please select a savings or current account.");
        }
        JsonObject data = new JsonObject();
        data.addProperty("ACC_NO", account.get("AC_NO").getAsString());
        data.addProperty("MICR_NO", account.get("MICR").getAsString());
        return Reply.ok("", data);
    }

    /** Positive Pay: the customer tells the bank of a cheque issued, before it is presented. */
    private Reply issue(Request r) {
        JsonObject account = chequeAccount(r);
        if (account == null) {
            return Reply.refused("Please select a savings or current account.");
        }
        long number = number(r.get("CHK_NO"));
        String no = number < 0 ? r.get("CHK_NO") : leaf(number);
        if (number < 0 || !leafOf(account, number)) {
            return Reply.refused("Cheque " + no + " was not issued to account " + account.get("AC_NO").getAsString() + ".");
        }
        if (find(list(account, "CHQ_PAID"), "NO", no) != null) {
            return Reply.refused("Cheque " + no + " has already been paid.");
        }
        if (find(list(account, "CHQ_STOPPED"), "NO", no) != null) {
            return Reply.refused("Cheque " + no + " is stopped.");
        }
        if (find(list(account, "CHQ_ISSUED"), "CHQ_NO", no) != null) {
            return Reply.refused("The details of cheque " + no + " have already been submitted.");
        }
        Date issued = AccountsDesk.date(r.get("CHK_ISSUE_DT"));
        Calendar oldest = Calendar.getInstance();
        oldest.add(Calendar.MONTH, -3);
        if (issued == null) {
            return Reply.refused("Please enter the issue date as dd/MM/yyyy.");
        }
        if (issued.after(new Date())) {
            return Reply.refused("The issue date cannot be later than today.");
        }
        if (issued.before(oldest.getTime())) {
            return Reply.refused("A cheque is valid for three months from its issue date; this one has expired.");
        }
        BigDecimal amount;
        try {
            amount = Ledger.amount(r.get("CHK_AMT"));
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0) {
            return Reply.refused("Please enter a valid cheque amount.");
        }
        if (!r.get("MICR_NO").trim().equals(account.get("MICR").getAsString())) {
            return Reply.refused("The MICR number does not match the cheques of account " + account.get("AC_NO").getAsString() + ".");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("ISSUE_INPUT_ID", "PP" + server.newId(8));
        entry.addProperty("CHQ_NO", no);
        entry.addProperty("CHQ_AMT", Ledger.money(amount));
        entry.addProperty("CHQ_ISSUE_DT", r.get("CHK_ISSUE_DT").trim());
        entry.addProperty("PAYEE_NAME", param(r, "PAYEE_NM"));
        entry.addProperty("CHQ_STS", "Pending");
        list(account, "CHQ_ISSUED").add(entry);
        JsonArray kv = new JsonArray();
        kv.add(kv("Reference Number", entry.get("ISSUE_INPUT_ID").getAsString(), null));
        kv.add(kv("Account Number", account.get("AC_NO").getAsString(), null));
        kv.add(kv("Cheque Number", no, null));
        kv.add(kv("Issue Date", entry.get("CHQ_ISSUE_DT").getAsString(), null));
        kv.add(kv("Amount", entry.get("CHQ_AMT").getAsString(), "currency"));
        kv.add(kv("Payee Name", entry.get("PAYEE_NAME").getAsString(), null));
        kv.add(kv("MICR Number", account.get("MICR").getAsString(), null));
        return Reply.ok("", kvData("Cheque details submitted successfully.", kv));
    }

    private Reply statusTypes(Request r) {
        JsonArray list = new JsonArray();
        for (String[] s : PP_STATUSES) {
            JsonObject row = new JsonObject();
            row.addProperty("STATUS_IDX", s[0]);
            row.addProperty("STATUS_VAL", s[1]);
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("STATUS_LST", list);
        return Reply.ok("", data);
    }

    /** An empty bound, or "null" for a status never picked, filters nothing. */
    private static boolean given(String value) {
        return !value.trim().isEmpty() && !value.equals("null");
    }

    private Reply history(Request r) {
        JsonObject account = chequeAccount(r);
        if (account == null) {
            return Reply.refused("Please select a savings or current account.");
        }
        String status = null;
        for (String[] s : PP_STATUSES) {
            if (s[0].equals(r.get("STATUS_IDX"))) {
                status = s[1];
            }
        }
        BigDecimal fromAmt = null, toAmt = null;
        Date fromDt = null, toDt = null;
        long fromNo = given(r.get("FROM_CHK_NO")) ? number(r.get("FROM_CHK_NO")) : 0;
        long toNo = given(r.get("TO_CHK_NO")) ? number(r.get("TO_CHK_NO")) : Long.MAX_VALUE;
        try {
            fromAmt = given(r.get("FROM_AMT")) ? Ledger.amount(r.get("FROM_AMT")) : null;
            toAmt = given(r.get("TO_AMT")) ? Ledger.amount(r.get("TO_AMT")) : null;
        } catch (NumberFormatException e) {
            return Reply.refused("Please enter a valid amount.");
        }
        if (fromAmt != null && toAmt != null && fromAmt.compareTo(toAmt) > 0) {
            return Reply.refused("The from amount must not be more than the to amount.");
        }
        if (fromNo < 0 || toNo < 0) {
            return Reply.refused("Please enter a valid cheque number.");
        }
        if (fromNo > toNo) {
            return Reply.refused("The from cheque number must not be higher than the to cheque number.");
        }
        if (given(r.get("FROM_DT"))) {
            fromDt = AccountsDesk.date(r.get("FROM_DT"));
        }
        if (given(r.get("TO_DT"))) {
            toDt = AccountsDesk.date(r.get("TO_DT"));
        }
        if ((given(r.get("FROM_DT")) && fromDt == null) || (given(r.get("TO_DT")) && toDt == null)) {
            return Reply.refused("Please enter the dates as dd/MM/yyyy.");
        }
        if (fromDt != null && toDt != null && fromDt.after(toDt)) {
            return Reply.refused("The from date must not be later than the to date.");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : list(account, "CHQ_ISSUED")) {
            JsonObject entry = e.getAsJsonObject();
            BigDecimal amount = Ledger.amount(entry.get("CHQ_AMT").getAsString());
            long no = Long.parseLong(entry.get("CHQ_NO").getAsString());
            Date dt = AccountsDesk.date(entry.get("CHQ_ISSUE_DT").getAsString());
            if ((status == null || status.equals(entry.get("CHQ_STS").getAsString()))
                    && (fromAmt == null || amount.compareTo(fromAmt) >= 0) && (toAmt == null || amount.compareTo(toAmt) <= 0)
                    && fromNo <= no && no <= toNo
                    && (fromDt == null || !dt.before(fromDt)) && (toDt == null || !dt.after(toDt))) {
                JsonObject row = entry.deepCopy();
                row.addProperty("ACC_NO", account.get("AC_NO").getAsString());
                rows.add(row);
            }
        }
        JsonObject data = new JsonObject();
        data.add("ISSUE_LST", rows);
        data.addProperty("COUNT", String.valueOf(rows.size()));
        return Reply.ok("", data);
    }
}
