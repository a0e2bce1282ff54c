/*
 * Part of the bank server stand-in: fund transfers (own accounts, within the bank, other banks by
 * NEFT, RTGS or IMPS, a NEFT schedule) confirmed by OTP, EMI payment to a loan, the transfer and
 * bill histories with the IMPS enquiry, the beneficiaries (list, delete, add after an account or
 * IFSC lookup and an OTP) and the IFSC directory, computed from the customer's accounts,
 * beneficiaries and transfers. A scheduled NEFT joins the customer's schedules (served by
 * BillsDesk's SCH_LST); the bill history reads the postings BillsDesk makes. The reward service's
 * first-transfer check is here too. ACLST (the EMI screen's accounts) is served by AccountsDesk.
 */
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static bank.Desk.find;
import static bank.Desk.kv;
import static bank.Desk.list;
import static bank.Desk.nextIndex;
import static bank.Desk.param;
import static bank.Desk.prepend;
import static bank.Desk.rupees;
import static bank.Desk.text;

import bank.BankServer.Reply;
import bank.BankServer.Request;

class TransferDesk {

    /**
     * The schedule frequencies a NEFT transfer can have (FRQ_LST): once, or monthly for a number
     * of payments. A schedule joins the customer's schedules (SCH_LST, BillsDesk), FRQ "O" or "R".
     */
    static final String[][] FREQUENCIES = {{"O", "Once"}, {"M", "Monthly"}};

    private final BankServer server;
    private final SecureRandom random = new SecureRandom();

    TransferDesk(BankServer server) {
        this.server = server;
        for (String kind : new String[]{"WIA", "WIB", "OB"}) {
            server.onCustomer(kind + "_BNF_LST", r -> payees(r, kind));
            server.onCustomer(kind + "_DTL", r -> sourceAccounts(r, kind));
            server.onCustomer(kind + "_TX_OTP", r -> transferRequest(r, kind));
            server.onCustomer(kind + "_TX_CNF", r -> transferConfirm(r, kind));
        }
        server.onCustomer("FETCH_BAL", this::balance);
        server.onCustomer("FETCH_LOAN_ACC", this::loans);
        server.onCustomer("LOAN_TRANSFER_OTP", this::emiRequest);
        server.onCustomer("LOAN_TRANSFER_CNF", this::emiConfirm);
        server.onCustomer("TXN_LST", this::transferHistory);
        server.onCustomer("TXN_ENQ", this::impsEnquiry);
        server.onCustomer("BILL_TXN_LST", this::billHistory);
        server.onCustomer("BNF_LST", this::beneficiaries);
        server.onCustomer("BNF_DL", this::deleteBeneficiary);
        server.onCustomer("BNF_WIB_AC_DTLS", this::accountLookup);
        server.onCustomer("FTCH_IFSC", this::ifsc);
        server.onCustomer("BNF_AD_OTP", this::addRequest);
        server.onCustomer("BNF_AD", this::addConfirm);
        server.onPlain("/reward-points/earnReward/firstTransaction", this::firstTransaction);
    }

    // ----------------------------------------------------------------- shared pieces

    /** An account of any customer of the bank, with its holder, or null. */
    JsonObject[] bankAccount(String acNo) {
        for (JsonElement c : server.state.getAsJsonArray("customers")) {
            for (JsonElement a : Ledger.accounts(c.getAsJsonObject())) {
                if (text(a.getAsJsonObject(), "AC_NO").equals(acNo) && AccountsDesk.operative(a.getAsJsonObject())) {
                    return new JsonObject[]{c.getAsJsonObject(), a.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    static JsonObject beneficiary(JsonObject customer, String kind, String bnfIdx) {
        for (JsonElement b : list(customer, "beneficiaries")) {
            if (text(b.getAsJsonObject(), "BNF_IDX").equals(bnfIdx) && (kind == null || text(b.getAsJsonObject(), "BNF_TYPE").equals(kind))) {
                return b.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Whom a transfer of this kind goes to, as a beneficiary: for WIA the customer's own
     * operative account with AC_IDX bnfIdx, else the beneficiary of that type.
     */
    static JsonObject payee(JsonObject customer, String kind, String bnfIdx) {
        if (!kind.equals("WIA")) {
            return beneficiary(customer, kind, bnfIdx);
        }
        JsonObject account = AccountsDesk.operative(customer, bnfIdx);
        if (account == null) {
            return null;
        }
        JsonObject own = new JsonObject();
        own.addProperty("BNF_IDX", text(account, "AC_IDX"));
        own.addProperty("BNF_TYPE", "WIA");
        own.addProperty("NAME", text(account, "NAME"));
        own.addProperty("NICK", text(account, "NAME"));
        own.addProperty("AC_NO", text(account, "AC_NO"));
        own.addProperty("IFSC", text(account, "IFSC"));
        own.addProperty("BANK", "");
        own.addProperty("BRANCH", text(account, "BRANCH"));
        return own;
    }

    /** The list row (BNF_LST) of a beneficiary. */
    static JsonObject row(JsonObject payee) {
        String kind = text(payee, "BNF_TYPE");
        JsonObject row = new JsonObject();
        row.addProperty("BNF_IDX", text(payee, "BNF_IDX"));
        row.addProperty("BNF_TYPE", kind);
        row.addProperty("TIT", text(payee, "NAME"));
        row.addProperty("SUB_TIT", kind.equals("OB") ? text(payee, "AC_NO") + " | " + text(payee, "BANK") : text(payee, "AC_NO"));
        JsonArray kv = new JsonArray();
        kv.add(kv("Name", text(payee, "NAME"), null));
        kv.add(kv("Nickname", text(payee, "NICK"), null));
        kv.add(kv("Account Number", text(payee, "AC_NO"), null));
        if (kind.equals("OB")) {
            kv.add(kv("Bank", text(payee, "BANK"), null));
        }
        kv.add(kv("Branch", text(payee, "BRANCH"), null));
        kv.add(kv("IFSC", text(payee, "IFSC"), null));
        if (payee.has("ADDED")) {
            kv.add(kv("Added On", text(payee, "ADDED"), null));
        }
        row.add("KV", kv);
        return row;
    }

    /** Why this amount cannot leave the account (null when it can). */
    static String amountProblem(String text, JsonObject from) {
        if (text.trim().isEmpty()) {
            return "Please enter the amount.";
        }
        BigDecimal amount;
        try {
            amount = Ledger.amount(text);
        } catch (NumberFormatException e) {
            return "Please enter a valid amount.";
        }
        if (amount.signum() <= 0) {
            return "Please enter a valid amount.";
        }
        if (from != null && amount.compareTo(Ledger.balance(from)) > 0) {
            return "The amount is more than the available balance of " + rupees(Ledger.balance(from))
                    + " in account " + text(from, "AC_NO") + ".";
        }
        return null;
    }

    String digits(int count) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) {
            out.append(random.nextInt(10));
        }
        return out.toString();
    }

    // ----------------------------------------------------------------- fund transfer

    /** WIA_BNF_LST: the own operative accounts; WIB_/OB_BNF_LST: the beneficiaries of that type. */
    private Reply payees(Request r, String kind) {
        JsonArray rows = new JsonArray();
        if (kind.equals("WIA")) {
            for (JsonElement a : Ledger.accounts(r.session.customer)) {
                if (AccountsDesk.operative(a.getAsJsonObject())) {
                    rows.add(row(payee(r.session.customer, kind, text(a.getAsJsonObject(), "AC_IDX"))));
                }
            }
        } else {
            for (JsonElement b : list(r.session.customer, "beneficiaries")) {
                if (text(b.getAsJsonObject(), "BNF_TYPE").equals(kind)) {
                    rows.add(row(b.getAsJsonObject()));
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("BNF_LST", rows);
        return Reply.ok(rows.size() == 0 ? "No beneficiary available. Add one under Manage Beneficiaries." : "", data);
    }

    /** <X>_DTL: the accounts the money can come from, and the schedule frequencies. */
    private Reply sourceAccounts(Request r, String kind) {
        JsonObject payee = payee(r.session.customer, kind, r.get("BNF_IDX"));
        JsonArray accounts = new JsonArray();
        if (payee != null) {
            for (JsonElement a : Ledger.accounts(r.session.customer)) {
                JsonObject account = a.getAsJsonObject();
                if (AccountsDesk.operative(account) && !text(account, "AC_NO").equals(text(payee, "AC_NO"))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("AC_NO", text(account, "AC_NO"));
                    row.addProperty("AC_IDX", text(account, "AC_IDX"));
                    accounts.add(row);
                }
            }
        }
        JsonArray frequencies = new JsonArray();
        for (String[] f : FREQUENCIES) {
            JsonObject row = new JsonObject();
            row.addProperty("K", f[0]);
            row.addProperty("V", f[1]);
            frequencies.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("AC_LST", accounts);
        data.add("FRQ_LST", frequencies);
        String msg = payee == null ? "This beneficiary is no longer available."
                : accounts.size() == 0 ? "You have no other account to transfer from." : "";
        return Reply.ok(msg, data);
    }

    private Reply balance(Request r) {
        JsonObject account = Ledger.account(r.session.customer, r.get("AC_IDX"));
        if (account == null) {
            return Reply.refused("Please select an account.");
        }
        JsonObject data = new JsonObject();
        data.addProperty("AC_BAL", Ledger.money(Ledger.balance(account)));
        return Reply.ok("", data);
    }

    /** The transfer's type as the receipt names it. */
    static String mode(String kind, String obType) {
        return kind.equals("WIA") ? "Own Account Transfer" : kind.equals("WIB") ? "Within Bank Transfer" : obType;
    }

    /** <X>_TX_OTP: checks the transfer, keeps it for the OTP, sends the OTP and shows a summary. */
    private Reply transferRequest(Request r, String kind) {
        JsonObject customer = r.session.customer;
        JsonObject payee = payee(customer, kind, r.get("BNF_IDX"));
        if (payee == null) {
            return Reply.refused("This beneficiary is no longer available.");
        }
        JsonObject from = AccountsDesk.operative(customer, r.get("AC_IDX"));
        if (from == null) {
            return Reply.refused("Please select the account to transfer from.");
        }
        if (text(from, "AC_NO").equals(text(payee, "AC_NO"))) {
            return Reply.refused("Please choose two different accounts.");
        }
        String mode = mode(kind, r.get("OB_TXN_TYPE"));
        if (kind.equals("OB") && !(mode.equals("NEFT") || mode.equals("RTGS") || mode.equals("IMPS"))) {
            return Reply.refused("Please choose NEFT, RTGS or IMPS.");
        }
        if (kind.equals("WIB") && bankAccount(text(payee, "AC_NO")) == null) {
            return Reply.refused("Account " + text(payee, "AC_NO") + " is no longer open with the bank.");
        }
        boolean scheduled = r.get("SCH_STS").equals("Y") && mode.equals("NEFT");
        String problem = amountProblem(r.get("TXN_AMT"), scheduled ? null : from);
        if (problem != null) {
            return Reply.refused(problem);
        }
        String frequency = null;
        int payments = 1;
        if (scheduled) {
            Date day = AccountsDesk.date(r.get("SCH_DT"));
            Date today = AccountsDesk.date(Ledger.today());
            for (String[] f : FREQUENCIES) {
                if (f[0].equals(r.get("SCH_FRQ_IDX"))) {
                    frequency = f[1];
                }
            }
            if (day == null || !day.after(today) || frequency == null) {
                return Reply.refused("Please choose a date after today and a frequency for the schedule.");
            }
            if (r.get("SCH_FRQ_IDX").equals("M")) {
                payments = r.get("SCH_NO_PMTS").matches("\\d{1,3}") ? Integer.parseInt(r.get("SCH_NO_PMTS")) : 0;
                if (payments < 1 || payments > 120) {
                    return Reply.refused("Please enter the number of monthly payments (1 to 120).");
                }
            }
        }
        String amount = Ledger.money(Ledger.amount(r.get("TXN_AMT")));
        Map<String, String> pending = new HashMap<>();
        pending.put("BNF_IDX", r.get("BNF_IDX"));
        pending.put("AC_IDX", r.get("AC_IDX"));
        pending.put("AMT", amount);
        pending.put("MODE", mode);
        pending.put("RMKS", r.get("TXN_RMKS").trim());
        if (scheduled) {
            pending.put("SCH_DT", r.get("SCH_DT"));
            pending.put("SCH_FRQ", frequency);
            pending.put("SCH_NO_PMTS", String.valueOf(payments));
        }
        server.awaitOtp(r, kind + "_TX_CNF", "fund transfer", pending);

        JsonArray kv = new JsonArray();
        kv.add(kv("From Account", text(from, "AC_NO"), null));
        kv.add(kv("Beneficiary", text(payee, "NAME"), null));
        kv.add(kv("Beneficiary Account", text(payee, "AC_NO"), null));
        if (kind.equals("OB")) {
            kv.add(kv("IFSC", text(payee, "IFSC"), null));
        }
        kv.add(kv("Transaction Type", mode, null));
        kv.add(kv("Amount", amount, "currency"));
        if (scheduled) {
            kv.add(kv("Scheduled On", r.get("SCH_DT"), null));
            kv.add(kv("Frequency", frequency, null));
            kv.add(kv("Number of Payments", String.valueOf(payments), null));
        }
        if (!pending.get("RMKS").isEmpty()) {
            kv.add(kv("Remarks", pending.get("RMKS"), null));
        }
        JsonObject data = new JsonObject();
        data.add("KV", kv);
        return Reply.ok("An OTP has been sent to your registered mobile number. Please enter it to confirm the transfer.", data);
    }

    /** <X>_TX_CNF: with the right OTP, moves the money (or keeps the schedule) and gives the receipt. */
    private Reply transferConfirm(Request r, String kind) {
        Reply refused = server.otpRefusal(r, kind + "_TX_CNF", "There is no transfer waiting for an OTP. Please start the transfer again.", false);
        if (refused != null) {
            return refused;
        }
        Map<String, String> pending = r.session.pending;
        JsonObject customer = r.session.customer;
        JsonObject payee = payee(customer, kind, pending.get("BNF_IDX"));
        JsonObject from = AccountsDesk.operative(customer, pending.get("AC_IDX"));
        boolean scheduled = pending.containsKey("SCH_DT");
        String problem = payee == null || from == null || (kind.equals("WIB") && bankAccount(text(payee, "AC_NO")) == null)
                ? "This transfer can no longer be made." : amountProblem(pending.get("AMT"), scheduled ? null : from);
        if (problem != null) {
            return Reply.refused(problem);
        }
        Map<String, String> kept = new HashMap<>(pending);
        r.session.otp = null;
        pending.clear();
        String mode = kept.get("MODE");
        BigDecimal amount = Ledger.amount(kept.get("AMT"));
        String rmks = kept.get("RMKS");
        JsonObject transfer = new JsonObject();
        transfer.addProperty("TXN_ID", "TX" + digits(10));
        transfer.addProperty("RRN", mode.equals("IMPS") ? digits(12) : "");
        transfer.addProperty("DT", scheduled ? kept.get("SCH_DT") : Ledger.today());
        transfer.addProperty("MODE", mode);
        transfer.addProperty("AMT", Ledger.money(amount));
        transfer.addProperty("FROM", text(from, "AC_NO"));
        transfer.addProperty("TO_NAME", text(payee, "NAME"));
        transfer.addProperty("TO_AC", text(payee, "AC_NO"));
        transfer.addProperty("IFSC", text(payee, "IFSC"));
        transfer.addProperty("RMKS", rmks);
        if (scheduled) {
            // kept with the customer's other scheduled payments, where it can be stopped
            JsonArray schedules = list(customer, "schedules");
            boolean once = kept.get("SCH_FRQ").equals("Once");
            JsonObject schedule = new JsonObject();
            schedule.addProperty("IDX", String.valueOf(nextIndex(schedules, "IDX")));
            schedule.addProperty("PAYEE", text(payee, "NAME") + " (NEFT)");
            schedule.addProperty("AC_IDX", text(from, "AC_IDX"));
            schedule.addProperty("AMT", Ledger.money(amount));
            schedule.addProperty("FRQ", once ? "O" : "R");
            schedule.addProperty("FREQ", kept.get("SCH_FRQ"));
            schedule.addProperty("NEXT_DT", kept.get("SCH_DT"));
            schedule.addProperty("LEFT", Integer.parseInt(kept.get("SCH_NO_PMTS")));
            schedule.addProperty("SCH_STS", "Y");
            schedule.addProperty("BNF_IDX", text(payee, "BNF_IDX"));
            schedule.addProperty("TXN_ID", text(transfer, "TXN_ID"));
            schedules.add(schedule);
        } else {
            String narration = mode + " to " + text(payee, "NAME") + (rmks.isEmpty() ? "" : " - " + rmks);
            Ledger.post(from, amount.negate(), narration).addProperty("IMT", mode);
            if (kind.equals("WIA")) {
                Ledger.post(AccountsDesk.operative(customer, text(payee, "BNF_IDX")), amount, "Transfer from account " + text(from, "AC_NO"))
                        .addProperty("IMT", mode);
            } else if (kind.equals("WIB")) {
                Ledger.post(bankAccount(text(payee, "AC_NO"))[1], amount, "Transfer from " + text(customer, "NAME"))
                        .addProperty("IMT", mode);
            }
            transfer.addProperty("STATUS", "Success");
            transfer.addProperty("BAL", Ledger.money(Ledger.balance(from)));
            prepend(customer, "transfers", transfer);
        }

        JsonArray kv = new JsonArray();
        kv.add(kv("Transaction ID", text(transfer, "TXN_ID"), null));
        if (mode.equals("IMPS")) {
            kv.add(kv("RRN", text(transfer, "RRN"), null));
        }
        kv.add(kv("Transaction Type", mode, null));
        kv.add(kv("From Account", text(from, "AC_NO"), null));
        kv.add(kv("Beneficiary", text(payee, "NAME"), null));
        kv.add(kv("Beneficiary Account", text(payee, "AC_NO"), null));
        kv.add(kv("Amount", Ledger.money(amount), "currency"));
        kv.add(kv(scheduled ? "Scheduled On" : "Date", text(transfer, "DT"), null));
        if (scheduled) {
            kv.add(kv("Frequency", kept.get("SCH_FRQ"), null));
            kv.add(kv("Number of Payments", kept.get("SCH_NO_PMTS"), null));
        } else {
            kv.add(kv("Available Balance", text(transfer, "BAL"), "currency"));
        }
        JsonObject data = new JsonObject();
        data.add("KV", kv);
        data.addProperty("KVTITLE", scheduled ? "Transfer Scheduled" : "Transfer Successful");
        return Reply.ok("", data);
    }

    /** The reward service: the customer's first NEFT, RTGS or IMPS transfer earns reward points. */
    private Reply firstTransaction(Request r) {
        JsonObject reply = new JsonObject();
        JsonObject customer = server.customer(r.get("cif"));
        if (customer == null) {
            reply.addProperty("sts", "404");
            reply.addProperty("msg", "");
            return Reply.ok("", reply);
        }
        boolean first = StartDesk.firstTime(customer, r.get("rwd_code"));
        reply.addProperty("sts", "200");
        reply.addProperty("msg", first ? "Congratulations! Your first online transfer has earned you 100 reward points." : "");
        reply.add("data", new JsonObject());
        return Reply.ok("", reply);
    }

    // ----------------------------------------------------------------- EMI payment

    /** FETCH_LOAN_ACC: the customer's loans. */
    private Reply loans(Request r) {
        JsonArray loans = new JsonArray();
        for (JsonElement a : Ledger.accounts(r.session.customer)) {
            JsonObject account = a.getAsJsonObject();
            if (AccountsDesk.lent(account)) {
                JsonObject row = new JsonObject();
                row.addProperty("AC_NO", text(account, "AC_NO"));
                row.addProperty("AC_IDX", text(account, "AC_IDX"));
                loans.add(row);
            }
        }
        JsonObject data = new JsonObject();
        data.add("LOAN", loans);
        return Reply.ok("", data);
    }

    /** LOAN_TRANSFER_OTP: checks the payment, keeps it for the OTP and shows a summary. */
    private Reply emiRequest(Request r) {
        JsonObject customer = r.session.customer;
        JsonObject loan = r.get("LOAN_AC_IDX").isEmpty() ? null : Ledger.account(customer, r.get("LOAN_AC_IDX"));
        if (loan == null || !AccountsDesk.lent(loan)) {
            return Reply.refused("Please select the loan account.");
        }
        JsonObject from = AccountsDesk.operative(customer, r.get("AC_IDX"));
        if (from == null) {
            return Reply.refused("Please select the account to pay from.");
        }
        String problem = amountProblem(r.get("TXN_AMT"), from);
        if (problem != null) {
            return Reply.refused(problem);
        }
        BigDecimal amount = Ledger.amount(r.get("TXN_AMT"));
        BigDecimal outstanding = Ledger.balance(loan).negate();
        if (amount.compareTo(outstanding) > 0) {
            return Reply.refused("The amount is more than the outstanding of " + rupees(outstanding) + " on loan " + text(loan, "AC_NO") + ".");
        }
        server.awaitOtp(r, "LOAN_TRANSFER_CNF", "EMI payment",
                Map.of("LOAN_AC_IDX", r.get("LOAN_AC_IDX"), "AC_IDX", r.get("AC_IDX"), "AMT", Ledger.money(amount)));
        JsonArray kv = new JsonArray();
        kv.add(kv("Loan Account", text(loan, "AC_NO"), null));
        kv.add(kv("Outstanding Amount", Ledger.money(outstanding), "currency"));
        kv.add(kv("EMI", text(loan, "EMI"), "currency"));
        kv.add(kv("From Account", text(from, "AC_NO"), null));
        kv.add(kv("Amount", Ledger.money(amount), "currency"));
        JsonObject data = new JsonObject();
        data.add("KV", kv);
        return Reply.ok("An OTP has been sent to your registered mobile number.", data);
    }

    /** LOAN_TRANSFER_CNF: with the right OTP, pays the loan from the account. */
    private Reply emiConfirm(Request r) {
        Reply refused = server.otpRefusal(r, "LOAN_TRANSFER_CNF", "There is no EMI payment waiting for an OTP. Please start again.", false);
        if (refused != null) {
            return refused;
        }
        Map<String, String> pending = r.session.pending;
        JsonObject customer = r.session.customer;
        JsonObject loan = Ledger.account(customer, pending.get("LOAN_AC_IDX"));
        JsonObject from = AccountsDesk.operative(customer, pending.get("AC_IDX"));
        String problem = amountProblem(pending.get("AMT"), from);
        if (problem != null) {
            return Reply.refused(problem);
        }
        BigDecimal amount = Ledger.amount(pending.get("AMT"));
        r.session.otp = null;
        pending.clear();
        Ledger.post(from, amount.negate(), "EMI for loan " + text(loan, "AC_NO")).addProperty("IMT", "EMI");
        Ledger.post(loan, amount, "EMI paid from account " + text(from, "AC_NO")).addProperty("IMT", "EMI");
        JsonObject transfer = new JsonObject();
        transfer.addProperty("TXN_ID", "TX" + digits(10));
        transfer.addProperty("RRN", "");
        transfer.addProperty("DT", Ledger.today());
        transfer.addProperty("MODE", "EMI");
        transfer.addProperty("AMT", Ledger.money(amount));
        transfer.addProperty("FROM", text(from, "AC_NO"));
        transfer.addProperty("TO_NAME", text(loan, "NAME"));
        transfer.addProperty("TO_AC", text(loan, "AC_NO"));
        transfer.addProperty("IFSC", text(loan, "IFSC"));
        transfer.addProperty("RMKS", "");
        transfer.addProperty("STATUS", "Success");
        transfer.addProperty("BAL", Ledger.money(Ledger.balance(from)));
        prepend(customer, "transfers", transfer);

        JsonArray kv = new JsonArray();
        kv.add(kv("Transaction ID", text(transfer, "TXN_ID"), null));
        kv.add(kv("Loan Account", text(loan, "AC_NO"), null));
        kv.add(kv("From Account", text(from, "AC_NO"), null));
        kv.add(kv("Amount", Ledger.money(amount), "currency"));
        kv.add(kv("Outstanding Amount", Ledger.money(Ledger.balance(loan).negate()), "currency"));
        kv.add(kv("Date", Ledger.today(), null));
        JsonObject data = new JsonObject();
        data.add("KV", kv);
        data.addProperty("KVTITLE", "EMI Paid");
        return Reply.ok("", data);
    }

    // ----------------------------------------------------------------- histories

    /** TXN_LST: the transfers, newest first. */
    private Reply transferHistory(Request r) {
        JsonArray rows = new JsonArray();
        for (JsonElement t : list(r.session.customer, "transfers")) {
            JsonObject transfer = t.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("TXN_DT", text(transfer, "DT"));
            row.addProperty("TXN_IMT", text(transfer, "MODE"));
            row.addProperty("TXN_TYPE", "D");
            row.addProperty("TXN_AMT", text(transfer, "AMT"));
            row.addProperty("TXN_DESC", "To " + text(transfer, "TO_NAME") + " " + text(transfer, "TO_AC")
                    + (text(transfer, "STATUS").equals("Success") ? "" : " (" + text(transfer, "STATUS") + ")"));
            row.addProperty("TXN_BAL", text(transfer, "BAL"));
            row.addProperty("CHQ_NO", text(transfer, "RRN"));
            row.addProperty("BNF_NIC_NAME", text(transfer, "TO_NAME"));
            row.addProperty("POST_DT", text(transfer, "DT"));
            rows.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("TXN_LST", rows);
        return Reply.ok(rows.size() == 0 ? "There are no transfers yet." : "", data);
    }

    /** TXN_ENQ&RRN: the status of an IMPS transfer. */
    private Reply impsEnquiry(Request r) {
        for (JsonElement t : list(r.session.customer, "transfers")) {
            JsonObject transfer = t.getAsJsonObject();
            if (!r.get("RRN").isEmpty() && text(transfer, "RRN").equals(r.get("RRN"))) {
                JsonArray kv = new JsonArray();
                kv.add(kv("RRN", text(transfer, "RRN"), null));
                kv.add(kv("Transaction ID", text(transfer, "TXN_ID"), null));
                kv.add(kv("Date", text(transfer, "DT"), null));
                kv.add(kv("From Account", text(transfer, "FROM"), null));
                kv.add(kv("Beneficiary", text(transfer, "TO_NAME"), null));
                kv.add(kv("Beneficiary Account", text(transfer, "TO_AC"), null));
                kv.add(kv("IFSC", text(transfer, "IFSC"), null));
                kv.add(kv("Amount", text(transfer, "AMT"), "currency"));
                kv.add(kv("Status", text(transfer, "STATUS"), null));
                JsonObject data = new JsonObject();
                data.add("KV", kv);
                data.addProperty("KVTITLE", "IMPS Transaction " + text(transfer, "STATUS"));
                return Reply.ok("", data);
            }
        }
        return Reply.refused("No IMPS transfer has the reference " + r.get("RRN") + ".");
    }

    /**
     * BILL_TXN_LST: the bill payments and recharges, newest first, as the postings of the
     * customer's accounts name them (BillsDesk posts "Bill payment ..." and "Recharge ...").
     */
    private Reply billHistory(Request r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement a : Ledger.accounts(r.session.customer)) {
            for (JsonElement t : a.getAsJsonObject().getAsJsonArray("TXNS")) {
                JsonObject txn = t.getAsJsonObject();
                String narration = text(txn, "NARR").toLowerCase(Locale.US);
                boolean recharge = narration.startsWith("recharge");
                if (text(txn, "TYPE").equals("DR") && (recharge || narration.contains("bill") || narration.startsWith("instapay"))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("TXN_DT", text(txn, "DT"));
                    row.addProperty("TXN_IMT", recharge ? "Recharge" : narration.startsWith("instapay") ? "InstaPay" : "Bill Payment");
                    row.addProperty("TXN_TYPE", "D");
                    row.addProperty("TXN_AMT", text(txn, "AMT"));
                    row.addProperty("TXN_DESC", text(txn, "NARR"));
                    row.addProperty("TXN_BAL", text(txn, "BAL"));
                    rows.add(row);
                }
            }
        }
        // postings are newest first within an account; a stable sort keeps that order within a day
        rows.sort((x, y) -> AccountsDesk.date(text(y, "TXN_DT")).compareTo(AccountsDesk.date(text(x, "TXN_DT"))));
        JsonArray list = new JsonArray();
        rows.forEach(list::add);
        JsonObject data = new JsonObject();
        data.add("TXN_LST", list);
        return Reply.ok("", data);
    }

    // ----------------------------------------------------------------- beneficiaries

    /** BNF_LST: the within-bank and other-bank beneficiaries. */
    private Reply beneficiaries(Request r) {
        JsonArray rows = new JsonArray();
        for (JsonElement b : list(r.session.customer, "beneficiaries")) {
            rows.add(row(b.getAsJsonObject()));
        }
        JsonObject data = new JsonObject();
        data.add("BNF_LST", rows);
        return Reply.ok("", data);
    }

    /** BNF_DL&BNF_IDX: removes a beneficiary. */
    private Reply deleteBeneficiary(Request r) {
        JsonArray all = list(r.session.customer, "beneficiaries");
        JsonObject gone = beneficiary(r.session.customer, null, r.get("BNF_IDX"));
        if (gone == null) {
            return Reply.refused("This beneficiary is no longer available.");
        }
        all.remove(gone);
        return Reply.ok(text(gone, "NAME") + " has been removed from your beneficiaries.", new JsonObject());
    }

    /** Why this account of the bank cannot be added as a within-bank beneficiary (null when it can). */
    String wibProblem(JsonObject customer, String acNo) {
        JsonObject[] holder = acNo.isEmpty() ? null : bankAccount(acNo);
        if (holder == null) {
            return "There is no account " + acNo + " with the bank.";
        }
        if (holder[0] == customer) {
            return "Account " + acNo + " is your own account. Please use Transfer In Own Accounts.";
        }
        return null;
    }

    /** BNF_WIB_AC_DTLS&AC_NO: the holder and branch of an account of the bank. */
    private Reply accountLookup(Request r) {
        String acNo = param(r, "AC_NO");
        String problem = wibProblem(r.session.customer, acNo);
        if (problem != null) {
            return Reply.refused(problem);
        }
        JsonObject[] holder = bankAccount(acNo);
        JsonArray kv = new JsonArray();
        kv.add(kv("Account Holder", text(holder[0], "NAME"), null));
        kv.add(kv("Branch", text(holder[1], "BRANCH"), null));
        kv.add(kv("IFSC", text(holder[1], "IFSC"), null));
        JsonObject data = new JsonObject();
        data.add("KV", kv);
        return Reply.ok("", data);
    }

    /** The branch with this IFSC in the directory, as {bank, state, city, branch}, or null. */
    JsonObject[] branch(String ifsc) {
        for (JsonElement b : server.state.getAsJsonArray("ifsc_directory")) {
            for (JsonElement s : b.getAsJsonObject().getAsJsonArray("states")) {
                for (JsonElement c : s.getAsJsonObject().getAsJsonArray("cities")) {
                    for (JsonElement br : c.getAsJsonObject().getAsJsonArray("branches")) {
                        if (text(br.getAsJsonObject(), "IFSC").equalsIgnoreCase(ifsc)) {
                            return new JsonObject[]{b.getAsJsonObject(), s.getAsJsonObject(), c.getAsJsonObject(), br.getAsJsonObject()};
                        }
                    }
                }
            }
        }
        return null;
    }

    static JsonArray branchKv(JsonObject[] found) {
        JsonArray kv = new JsonArray();
        kv.add(kv("Bank", text(found[0], "BNK_NAME"), null));
        kv.add(kv("Branch", text(found[3], "BRANCH_NAME"), null));
        kv.add(kv("Address", text(found[3], "ADDRESS"), null));
        kv.add(kv("City", text(found[2], "CITY_NAME"), null));
        kv.add(kv("State", text(found[1], "STATE_NAME"), null));
        kv.add(kv("IFSC", text(found[3], "IFSC"), null));
        return kv;
    }

    /** The entry of array whose key has this value, or null. */
    static JsonObject pick(JsonArray array, String key, String value) {
        return value.isEmpty() ? null : find(array, key, value);
    }

    /** The entries of array with only the given keys. */
    static JsonArray names(JsonArray array, String idx, String name) {
        JsonArray out = new JsonArray();
        for (JsonElement e : array) {
            JsonObject row = new JsonObject();
            row.addProperty(idx, text(e.getAsJsonObject(), idx));
            row.addProperty(name, text(e.getAsJsonObject(), name));
            out.add(row);
        }
        return out;
    }

    /**
     * FTCH_IFSC: with IFSC, that branch. Else the IFSC search: the banks, and down the picked bank,
     * state, city and branch as far as they belong together, each level's list (STATE_LST,
     * CITY_LST, BRANCH_LST), and at the end the branch's IFSC and details.
     */
    private Reply ifsc(Request r) {
        JsonObject data = new JsonObject();
        String ifsc = param(r, "IFSC");
        if (!ifsc.isEmpty()) {
            JsonObject[] found = branch(ifsc);
            if (found == null) {
                return Reply.refused("No branch has the IFSC " + ifsc + ".");
            }
            data.addProperty("IFSC", text(found[3], "IFSC"));
            data.add("KV", branchKv(found));
            return Reply.ok("", data);
        }
        JsonArray banks = server.state.getAsJsonArray("ifsc_directory");
        data.add("BANK_LST", names(banks, "BNK_IDX", "BNK_NAME"));
        JsonObject bank = pick(banks, "BNK_IDX", r.get("BNK_IDX"));
        JsonObject state = bank == null ? null : pick(bank.getAsJsonArray("states"), "STATE_IDX", r.get("STATE_IDX"));
        JsonObject city = state == null ? null : pick(state.getAsJsonArray("cities"), "CITY_IDX", r.get("CITY_IDX"));
        JsonObject branch = city == null ? null : pick(city.getAsJsonArray("branches"), "BRANCH_IDX", r.get("BRANCH_IDX"));
        if (bank != null) {
            data.add("STATE_LST", names(bank.getAsJsonArray("states"), "STATE_IDX", "STATE_NAME"));
        }
        if (state != null) {
            data.add("CITY_LST", names(state.getAsJsonArray("cities"), "CITY_IDX", "CITY_NAME"));
        }
        if (city != null) {
            data.add("BRANCH_LST", names(city.getAsJsonArray("branches"), "BRANCH_IDX", "BRANCH_NAME"));
        }
        if (branch != null) {
            data.addProperty("IFSC", text(branch, "IFSC"));
            data.add("KV", branchKv(new JsonObject[]{bank, state, city, branch}));
        }
        return Reply.ok("", data);
    }

    /** BNF_AD_OTP: checks the new beneficiary, keeps it for the OTP and sends the OTP. */
    private Reply addRequest(Request r) {
        JsonObject customer = r.session.customer;
        String kind = param(r, "BNF_TYPE");
        String name = param(r, "BNF_NAME");
        String nick = param(r, "BNF_NICKNAME");
        String acNo = param(r, "BNF_AC_NO");
        String ifsc = param(r, "IFSC").toUpperCase(Locale.US);
        if (!kind.equals("WIB") && !kind.equals("OB")) {
            return Reply.refused("Please choose Within Bank or Other Bank.");
        }
        if (name.isEmpty()) {
            return Reply.refused("Please enter the beneficiary's name.");
        }
        if (!acNo.matches("\\d{9,18}")) {
            return Reply.refused("Please enter a valid account number.");
        }
        JsonObject[] branch = null;
        if (kind.equals("WIB")) {
            String problem = wibProblem(customer, acNo);
            if (problem != null) {
                return Reply.refused(problem);
            }
        } else {
            if (bankAccount(acNo) != null && ifsc.startsWith("QMBK")) {
                return Reply.refused("Account " + acNo + " is with this bank. Please add it under Within Bank.");
            }
            branch = branch(ifsc);
            if (branch == null) {
                return Reply.refused("No branch has the IFSC " + ifsc + ".");
            }
        }
        for (JsonElement b : list(customer, "beneficiaries")) {
            if (text(b.getAsJsonObject(), "AC_NO").equals(acNo) && text(b.getAsJsonObject(), "BNF_TYPE").equals(kind)) {
                return Reply.refused("Account " + acNo + " is already your beneficiary " + text(b.getAsJsonObject(), "NAME") + ".");
            }
        }
        JsonObject[] holder = kind.equals("WIB") ? bankAccount(acNo) : null;
        Map<String, String> pending = new HashMap<>();
        pending.put("BNF_TYPE", kind);
        pending.put("NAME", name);
        pending.put("NICK", nick.isEmpty() ? name : nick);
        pending.put("AC_NO", acNo);
        pending.put("IFSC", holder != null ? text(holder[1], "IFSC") : text(branch[3], "IFSC"));
        pending.put("BANK", holder != null ? "" : text(branch[0], "BNK_NAME"));
        pending.put("BRANCH", holder != null ? text(holder[1], "BRANCH")
                : text(branch[3], "BRANCH_NAME") + ", " + text(branch[2], "CITY_NAME"));
        server.awaitOtp(r, "BNF_AD", "adding a beneficiary", pending);
        return Reply.ok("An OTP has been sent to your registered mobile number.", new JsonObject());
    }

    /** BNF_AD: with the right OTP, adds the beneficiary kept by BNF_AD_OTP. */
    private Reply addConfirm(Request r) {
        Reply refused = server.confirmOtp(r, "BNF_AD", "There is no beneficiary waiting for an OTP. Please add it again.", false);
        if (refused != null) {
            return refused;
        }
        Map<String, String> pending = r.session.pending;
        JsonArray all = list(r.session.customer, "beneficiaries");
        JsonObject added = new JsonObject();
        added.addProperty("BNF_IDX", String.valueOf(nextIndex(all, "BNF_IDX")));
        for (String key : new String[]{"BNF_TYPE", "NAME", "NICK", "AC_NO", "IFSC", "BANK", "BRANCH"}) {
            added.addProperty(key, pending.get(key));
        }
        added.addProperty("ADDED", Ledger.today());
        all.add(added);
        pending.clear();
        return Reply.ok(text(added, "NAME") + " has been added to your beneficiaries.", new JsonObject());
    }
}
