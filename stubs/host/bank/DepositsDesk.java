/*
 * Part of the bank server stand-in: opening term and recurring deposits (with their lookups:
 * common codes, branches, deposit types), the deposits' receipt advices, Form 15G/15H and the
 * interest certificates. A confirmed deposit becomes one of the customer's accounts, paid from the
 * chosen account through Ledger.post; the PDFs the bank sends are made here.
 */
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static bank.Desk.changedSince;
import static bank.Desk.find;
import static bank.Desk.kv;
import static bank.Desk.kvData;
import static bank.Desk.list;
import static bank.Desk.nextIndex;
import static bank.Desk.text;

import bank.BankServer.Reply;
import bank.BankServer.Request;

class DepositsDesk {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private final BankServer server;

    DepositsDesk(BankServer server) {
        this.server = server;
        server.onCustomer("CMN_TD_RD", this::commonCodes);
        server.onCustomer("CMN_BRCH", this::branches);
        server.onCustomer("TD_TYPE", this::depositTypes);
        server.onCustomer("TD_AC", r -> openingStep(r, false));
        server.onCustomer("RD_AC", r -> openingStep(r, true));
        server.onCustomer("TD_AC_CNF", r -> confirmOpening(r, false));
        server.onCustomer("RD_AC_CNF", r -> confirmOpening(r, true));
        server.onCustomer("TD_ACLST", this::depositList);
        server.onCustomer("FETCH_ADVICE_DTLS", this::advice);
        server.onCustomer("EMAIL_TD_ADVICE", this::emailAdvice);
        server.onCustomer("DNLD_TD_ADVICE", this::downloadAdvice);
        server.onCustomer("FETCH_15GH_DTLS", this::form15ghDetails);
        server.onCustomer("15GH_OTP", this::form15ghRequest);
        server.onCustomer("15GH_CNF", this::form15ghConfirm);
        server.onCustomer("DNLD_15GH", this::form15ghDownload);
        server.onCustomer("DNLD_TDA_CERT", r -> certificate(r, "TDA"));
        server.onCustomer("DNLD_SBA_CERT", r -> certificate(r, "SBA"));
        server.onCustomer("DNLD_LAA_CERT", r -> certificate(r, "LAA"));
    }

    // ---------------------------------------------------------------- lookups

    /** Common codes changed after LM_DT (all of them for a first call); nothing new gives an empty DATA. */
    private Reply commonCodes(Request r) {
        JsonArray codes = changedSince(server.state.getAsJsonArray("common_codes"), "modTime", r.get("LM_DT"));
        JsonObject data = new JsonObject();
        if (codes.size() > 0) {
            data.add("LST_CMN_COCD", codes);
        }
        return Reply.ok("", data);
    }

    private Reply branches(Request r) {
        JsonObject data = new JsonObject();
        data.add("LST_BRCH", changedSince(server.state.getAsJsonArray("branches"), "modTime", r.get("LM_DT")));
        return Reply.ok("", data);
    }

    private Reply depositTypes(Request r) {
        JsonObject data = new JsonObject();
        data.add("FD_SCHM_LST", server.state.getAsJsonArray("deposit_schemes").deepCopy());
        return Reply.ok("", data);
    }

    // ---------------------------------------------------------------- opening a deposit

    /**
     * One step of TD_AC (1 details, 2 nominee, 3 guardian, 4 maturity instructions) or RD_AC (1
     * details, 2 nominee, 3 guardian). Each step carries every field; the steps so far are checked.
     * The last step of the flow answers with the review (KV) and sends the OTP.
     */
    private Reply openingStep(Request r, boolean recurring) {
        Map<String, String> p = decoded(r);
        int step;
        try {
            step = Integer.parseInt(p.get("STEP"));
        } catch (NumberFormatException e) {
            return Reply.refused("This request is incomplete. Please start again.");
        }
        boolean nominee = "Y".equals(p.get("IS_NM"));
        boolean minor = nominee && "Y".equals(p.get("IS_NM_MNR"));
        boolean last = recurring ? (step == 1 && !nominee) || (step == 2 && !minor) || step == 3 : step == 4;
        String problem = check(r.session.customer, p, recurring, last ? 4 : step);
        if (problem != null) {
            return Reply.refused(problem);
        }
        if (!last) {
            return Reply.ok("", new JsonObject());
        }
        server.awaitOtp(r, recurring ? "RD_AC_CNF" : "TD_AC_CNF", recurring ? "opening your recurring deposit" : "opening your term deposit", p);
        return Reply.ok("An OTP has been sent to your registered mobile number.",
                kvData(recurring ? "Recurring Deposit" : "Term Deposit", review(r.session.customer, p, recurring)));
    }

    /** What is wrong with the fields of the steps up to this one, or null. */
    private String check(JsonObject customer, Map<String, String> p, boolean recurring, int upTo) {
        JsonObject source = Ledger.account(customer, p.get("DBT_AC_IDX"));
        if (p.get("DBT_AC_IDX").isEmpty() || source == null || !AccountsDesk.operative(source)) {
            return "Please select the account to debit.";
        }
        JsonObject scheme = scheme(p, recurring);
        if (scheme == null) {
            return "Please select a deposit type.";
        }
        String what = recurring ? "monthly instalment" : "deposit amount";
        BigDecimal amount;
        try {
            amount = Ledger.amount(p.get("AMT"));
        } catch (NumberFormatException e) {
            return "Please enter the " + what + ".";
        }
        if (amount.compareTo(new BigDecimal(text(scheme, "MIN_AMT"))) < 0 || amount.compareTo(new BigDecimal(text(scheme, "MAX_AMT"))) > 0) {
            return "The " + what + " for a " + text(scheme, "PRDCT") + " must be from ₹" + text(scheme, "MIN_AMT")
                    + " to ₹" + text(scheme, "MAX_AMT") + ".";
        }
        if (amount.compareTo(Ledger.balance(source)) > 0) {
            return "The " + what + " is more than the balance of account " + text(source, "AC_NO") + ".";
        }
        String unit = text(scheme, "DUR_TYPE").equals("D") ? "days" : "months";
        int duration;
        try {
            duration = Integer.parseInt(p.get("DUR").trim());
        } catch (NumberFormatException e) {
            return "Please enter the duration in " + unit + ".";
        }
        if (duration < Integer.parseInt(text(scheme, "MIN_DUR")) || duration > Integer.parseInt(text(scheme, "MAX_DUR"))) {
            return "The duration of a " + text(scheme, "PRDCT") + " must be from " + text(scheme, "MIN_DUR") + " to "
                    + text(scheme, "MAX_DUR") + " " + unit + ".";
        }
        if (branch(p.get(recurring ? "RD_BRCH_ID" : "TD_BRCH_ID")) == null) {
            return "Please select a branch.";
        }
        boolean nominee = "Y".equals(p.get("IS_NM"));
        if (nominee && upTo >= 2) {
            if (p.get("NM_NAME").trim().isEmpty()) {
                return "Please enter the nominee's name.";
            }
            if (code("RLT", p.get("NM_RLT_CD")) == null) {
                return "Please select the nominee's relation.";
            }
            Date born = date(p.get("NM_DOB"), "dd/MM/yyyy");
            if (born == null || born.after(new Date())) {
                return "Please enter the nominee's date of birth.";
            }
            boolean underAge = age(born) < 18;
            if ("Y".equals(p.get("IS_NM_MNR")) && !underAge) {
                return "A nominee born on " + p.get("NM_DOB") + " is not a minor.";
            }
            if (!"Y".equals(p.get("IS_NM_MNR")) && underAge) {
                return "A nominee born on " + p.get("NM_DOB") + " is a minor: please add a guardian.";
            }
        }
        if (nominee && "Y".equals(p.get("IS_NM_MNR")) && upTo >= 3) {
            if (p.get("GD_NAME").trim().isEmpty()) {
                return "Please enter the guardian's name.";
            }
            if (code("GDT", p.get("GD_TYP_CD")) == null) {
                return "Please select the guardian type.";
            }
        }
        if (!recurring && upTo >= 4) {
            if (!p.get("PL_MAT").equals("Y") && !p.get("PL_MAT").equals("N")) {
                return "Please choose a maturity instruction.";
            }
            if (text(scheme, "PRDCT").contains("ATBS") && p.get("PL_MAT").equals("Y")) {
                return "A " + text(scheme, "PRDCT") + " is closed at maturity: please choose Auto Closure.";
            }
        }
        return null;
    }

    private JsonArray review(JsonObject customer, Map<String, String> p, boolean recurring) {
        JsonObject scheme = scheme(p, recurring);
        BigDecimal amount = Ledger.amount(p.get("AMT"));
        int duration = Integer.parseInt(p.get("DUR").trim());
        JsonArray kv = new JsonArray();
        kv.add(kv("Debit Account", text(Ledger.account(customer, p.get("DBT_AC_IDX")), "AC_NO"), null));
        kv.add(kv("Deposit Type", text(scheme, "PRDCT"), null));
        kv.add(kv(recurring ? "Monthly Instalment" : "Deposit Amount", Ledger.money(amount), "currency"));
        kv.add(kv("Duration", duration + (text(scheme, "DUR_TYPE").equals("D") ? " Days" : " Months"), null));
        kv.add(kv("Rate of Interest", text(scheme, "ROI") + " % p.a.", null));
        kv.add(kv("Maturity Date", maturityDate(new Date(), duration, text(scheme, "DUR_TYPE")), null));
        kv.add(kv("Maturity Amount", Ledger.money(maturity(amount, scheme, duration, recurring)), "currency"));
        kv.add(kv("Branch", text(branch(p.get(recurring ? "RD_BRCH_ID" : "TD_BRCH_ID")), "branchLocation"), null));
        kv.add(kv("Nominee", nomineeText(p), null));
        if ("Y".equals(p.get("IS_NM")) && "Y".equals(p.get("IS_NM_MNR"))) {
            kv.add(kv("Guardian", p.get("GD_NAME").trim() + " (" + text(code("GDT", p.get("GD_TYP_CD")), "desc") + ")", null));
        }
        if (!recurring) {
            kv.add(kv("Maturity Instruction", p.get("PL_MAT").equals("Y") ? "Auto Renew" : "Auto Closure", null));
        }
        if (!p.get("RMKS").trim().isEmpty()) {
            kv.add(kv("Remarks", p.get("RMKS").trim(), null));
        }
        return kv;
    }

    /** TD_AC_CNF / RD_AC_CNF: the OTP opens the deposit reviewed, paid from the chosen account. */
    private Reply confirmOpening(Request r, boolean recurring) {
        Reply refused = server.otpRefusal(r, recurring ? "RD_AC_CNF" : "TD_AC_CNF",
                "There is no deposit waiting for confirmation. Please start again.", false);
        if (refused != null) {
            return refused;
        }
        Map<String, String> p = fields(r.session.pending);
        JsonObject customer = r.session.customer;
        String problem = check(customer, p, recurring, 4);
        if (problem != null) {
            return Reply.refused(problem);
        }
        r.session.otp = null;
        r.session.pending.clear();

        JsonObject scheme = scheme(p, recurring);
        JsonObject source = Ledger.account(customer, p.get("DBT_AC_IDX"));
        BigDecimal amount = Ledger.amount(p.get("AMT"));
        int duration = Integer.parseInt(p.get("DUR").trim());
        JsonObject branch = branch(p.get(recurring ? "RD_BRCH_ID" : "TD_BRCH_ID"));

        int idx = nextIndex(Ledger.accounts(customer), "AC_IDX");
        String first = text(Ledger.accounts(customer).get(0).getAsJsonObject(), "AC_NO");
        String number = (recurring ? "602" : "601") + first.substring(3, 14 - String.valueOf(idx).length()) + idx;

        JsonObject deposit = new JsonObject();
        deposit.addProperty("AC_IDX", String.valueOf(idx));
        deposit.addProperty("AC_NO", number);
        deposit.addProperty("AC_TYPE", recurring ? "RD" : "TD");
        deposit.addProperty("NAME", recurring ? "Recurring Deposit" : "Term Deposit");
        deposit.addProperty("BRANCH", text(branch, "branchLocation"));
        deposit.addProperty("IFSC", text(source, "IFSC"));
        deposit.addProperty("CCY", "INR");
        deposit.addProperty("BAL", "0.00");
        deposit.addProperty("OPEN_DT", Ledger.today());
        deposit.addProperty("MTR_DT", maturityDate(new Date(), duration, text(scheme, "DUR_TYPE")));
        deposit.addProperty("MTR_AMT", Ledger.money(maturity(amount, scheme, duration, recurring)));
        deposit.addProperty("ROI", text(scheme, "ROI"));
        deposit.addProperty("SCHEME", text(scheme, "PRDCT"));
        deposit.addProperty("PERIOD", duration + (text(scheme, "DUR_TYPE").equals("D") ? " Days" : " Months"));
        if (recurring) {
            deposit.addProperty("INST_AMT", Ledger.money(amount));
        } else {
            deposit.addProperty("PL_MAT", p.get("PL_MAT"));
        }
        deposit.addProperty("NOMINEE", nomineeText(p));
        if ("Y".equals(p.get("IS_NM")) && "Y".equals(p.get("IS_NM_MNR"))) {
            deposit.addProperty("GUARDIAN", p.get("GD_NAME").trim() + " (" + text(code("GDT", p.get("GD_TYP_CD")), "desc") + ")");
        }
        deposit.addProperty("RMKS", p.get("RMKS").trim());
        deposit.add("TXNS", new JsonArray());
        Ledger.post(source, amount.negate(), (recurring ? "RD " + number + " first instalment" : "TD " + number + " opened"));
        Ledger.post(deposit, amount, recurring ? "First instalment from " + text(source, "AC_NO") : "Deposit from " + text(source, "AC_NO"));
        Ledger.accounts(customer).add(deposit);

        JsonArray kv = new JsonArray();
        kv.add(kv(recurring ? "RD Account Number" : "TD Account Number", number, null));
        kv.add(kv("Deposit Type", text(scheme, "PRDCT"), null));
        kv.add(kv(recurring ? "Monthly Instalment" : "Deposit Amount", Ledger.money(amount), "currency"));
        kv.add(kv("Rate of Interest", text(scheme, "ROI") + " % p.a.", null));
        kv.add(kv("Maturity Date", text(deposit, "MTR_DT"), null));
        kv.add(kv("Maturity Amount", text(deposit, "MTR_AMT"), "currency"));
        kv.add(kv("Debited From", text(source, "AC_NO"), null));
        return Reply.ok("Your " + (recurring ? "recurring" : "term") + " deposit " + number + " is open.",
                kvData(recurring ? "Recurring Deposit Opened" : "Term Deposit Opened", kv));
    }

    /** Every value as the servlet would see it: the app URL-encodes some steps and not others. */
    private static Map<String, String> decoded(Request r) {
        Map<String, String> p = fields(new HashMap<String, String>());
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            String value = e.getValue();
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception ignored) {
                // a raw value with a lone % stays as it came
            }
            p.put(e.getKey(), value);
        }
        return p;
    }

    /** A copy of these fields in which a missing one reads as "". */
    private static Map<String, String> fields(Map<String, String> values) {
        Map<String, String> p = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                String value = super.get(key);
                return value == null ? "" : value;
            }
        };
        p.putAll(values);
        return p;
    }

    private JsonObject scheme(Map<String, String> p, boolean recurring) {
        return recurring ? server.state.getAsJsonObject("rd_scheme") : find(server.state.getAsJsonArray("deposit_schemes"), "PRDCT", p.get("TD_TYP"));
    }

    private JsonObject branch(String id) {
        return find(server.state.getAsJsonArray("branches"), "branchId", id);
    }

    private JsonObject code(String type, String code) {
        for (JsonElement c : server.state.getAsJsonArray("common_codes")) {
            if (text(c.getAsJsonObject(), "type").equals(type) && text(c.getAsJsonObject(), "code").equals(code)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private String nomineeText(Map<String, String> p) {
        if (!"Y".equals(p.get("IS_NM"))) {
            return "None";
        }
        return p.get("NM_NAME").trim() + " (" + text(code("RLT", p.get("NM_RLT_CD")), "desc") + ")";
    }

    /** Term deposits compound quarterly (simple interest under a quarter); RD instalments each compound quarterly. */
    static BigDecimal maturity(BigDecimal amount, JsonObject scheme, int duration, boolean recurring) {
        double rate = Double.parseDouble(text(scheme, "ROI"));
        double p = amount.doubleValue();
        double value;
        if (recurring) {
            value = 0;
            for (int k = 1; k <= duration; k++) {
                value += p * Math.pow(1 + rate / 400, k / 3.0);
            }
        } else if (text(scheme, "DUR_TYPE").equals("D") || duration < 3) {
            int days = text(scheme, "DUR_TYPE").equals("D") ? duration : duration * 30;
            value = p * (1 + rate * days / 36500);
        } else {
            value = p * Math.pow(1 + rate / 400, duration / 3.0);
        }
        return new BigDecimal(value, MathContext.DECIMAL64).setScale(2, RoundingMode.HALF_UP);
    }

    private static String maturityDate(Date from, int duration, String type) {
        Calendar c = Calendar.getInstance();
        c.setTime(from);
        c.add(type.equals("D") ? Calendar.DAY_OF_MONTH : Calendar.MONTH, duration);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(c.getTime());
    }

    // ---------------------------------------------------------------- receipt advice

    private Reply depositList(Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement a : Ledger.accounts(r.session.customer)) {
            if (AccountsDesk.deposit(a.getAsJsonObject())) {
                JsonObject row = new JsonObject();
                row.addProperty("AC_IDX", text(a.getAsJsonObject(), "AC_IDX"));
                row.addProperty("AC_NO", text(a.getAsJsonObject(), "AC_NO"));
                list.add(row);
            }
        }
        JsonObject data = new JsonObject();
        data.add("AC_LST", list);
        return Reply.ok("", data);
    }

    /** The customer's deposit with this AC_IDX, or null. */
    private static JsonObject deposit(JsonObject customer, String idx) {
        JsonObject account = idx.isEmpty() ? null : Ledger.account(customer, idx);
        return account != null && AccountsDesk.deposit(account) ? account : null;
    }

    private Reply advice(Request r) {
        JsonObject account = deposit(r.session.customer, r.get("AC_IDX"));
        if (account == null) {
            return Reply.refused("Please choose one of your deposits.");
        }
        r.session.pending.put("ADVICE_AC_IDX", text(account, "AC_IDX"));
        JsonArray kv = new JsonArray();
        for (String[] row : adviceRows(r.session.customer, account)) {
            kv.add(kv(row[0], row[1], row[2]));
        }
        return Reply.ok("", kv);
    }

    /** The advice's rows: label, value, format. */
    private static List<String[]> adviceRows(JsonObject customer, JsonObject account) {
        boolean recurring = text(account, "AC_TYPE").equals("RD");
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"Name", text(customer, "NAME"), null});
        rows.add(new String[]{"Deposit Number", text(account, "AC_NO"), null});
        rows.add(new String[]{"Deposit Type", account.has("SCHEME") ? text(account, "SCHEME") : text(account, "NAME"), null});
        rows.add(new String[]{"Branch", text(account, "BRANCH"), null});
        rows.add(new String[]{"Date of Deposit", text(account, "OPEN_DT"), null});
        if (recurring) {
            rows.add(new String[]{"Monthly Instalment", text(account, "INST_AMT"), "currency"});
        }
        rows.add(new String[]{recurring ? "Balance" : "Deposit Amount", text(account, "BAL"), "currency"});
        rows.add(new String[]{"Rate of Interest", text(account, "ROI") + " % p.a.", null});
        rows.add(new String[]{"Maturity Date", text(account, "MTR_DT"), null});
        rows.add(new String[]{"Maturity Amount", text(account, "MTR_AMT"), "currency"});
        if (account.has("NOMINEE")) {
            rows.add(new String[]{"Nominee", text(account, "NOMINEE"), null});
        }
        if (account.has("GUARDIAN")) {
            rows.add(new String[]{"Guardian", text(account, "GUARDIAN"), null});
        }
        return rows;
    }

    /** The deposit whose advice the customer opened last (FETCH_ADVICE_DTLS), or null. */
    private static JsonObject adviceAccount(Request r) {
        String idx = r.session.pending.get("ADVICE_AC_IDX");
        return idx == null ? null : deposit(r.session.customer, idx);
    }

    private Reply emailAdvice(Request r) {
        JsonObject account = adviceAccount(r);
        if (account == null) {
            return Reply.refused("Please choose one of your deposits.");
        }
        JsonObject customer = r.session.customer;
        JsonObject mail = new JsonObject();
        mail.addProperty("TO", text(customer, "EMAIL"));
        mail.addProperty("AC_NO", text(account, "AC_NO"));
        mail.addProperty("ATTACHMENT", adviceFileName(account));
        mail.addProperty("DT", Ledger.today());
        list(server.state, "advice_mails").add(mail);
        return Reply.ok("The advice of deposit " + text(account, "AC_NO") + " has been sent to " + text(customer, "EMAIL") + ".",
                new JsonObject());
    }

    private Reply downloadAdvice(Request r) {
        JsonObject account = adviceAccount(r);
        if (account == null) {
            return Reply.refused("Please choose one of your deposits.");
        }
        List<String> lines = new ArrayList<>();
        for (String[] row : adviceRows(r.session.customer, account)) {
            if (!row[1].isEmpty()) {
                lines.add(row[0] + ": " + (row[2] != null ? "Rs. " + row[1] : row[1]));
            }
        }
        JsonArray kv = new JsonArray();
        kv.add(kv("ADVICE_FILE_NAME", adviceFileName(account), null));
        kv.add(kv("ADVICE_FILE_BASE64", Base64.getEncoder().encodeToString(pdf("Deposit Receipt Advice", lines)), null));
        return Reply.ok("", kv);
    }

    private static String adviceFileName(JsonObject account) {
        return "Advice_" + text(account, "AC_NO") + ".pdf";
    }

    // ---------------------------------------------------------------- Form 15G/15H

    /** The financial year (April to March) today falls in, as 2026-27. */
    static String financialYear() {
        Calendar c = Calendar.getInstance();
        int start = c.get(Calendar.MONTH) >= Calendar.APRIL ? c.get(Calendar.YEAR) : c.get(Calendar.YEAR) - 1;
        return start + "-" + String.format("%02d", (start + 1) % 100);
    }

    private static Date yearStart() {
        return date("01/04/" + financialYear().substring(0, 4), "dd/MM/yyyy");
    }

    private JsonObject submittedForm(JsonObject customer) {
        for (JsonElement f : server.state.getAsJsonArray("forms_15gh")) {
            if (text(f.getAsJsonObject(), "CUST_ID").equals(text(customer, "CUST_ID")) && text(f.getAsJsonObject(), "FY").equals(financialYear())) {
                return f.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<JsonObject> deposits(JsonObject customer) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement a : Ledger.accounts(customer)) {
            if (AccountsDesk.deposit(a.getAsJsonObject())) {
                list.add(a.getAsJsonObject());
            }
        }
        return list;
    }

    /** "" (no deposits: not allowed), "Form Already Submitted", or G (under 60) / H (60 and over). */
    private String formType(JsonObject customer) {
        if (deposits(customer).isEmpty()) {
            return "";
        }
        if (submittedForm(customer) != null) {
            return "Form Already Submitted";
        }
        return age(date(text(customer, "DOB"), "dd/MM/yyyy")) >= 60 ? "H" : "G";
    }

    /** The interest the customer's deposits earn in this financial year. */
    private static BigDecimal yearInterest(JsonObject account) {
        Date start = yearStart();
        Calendar end = Calendar.getInstance();
        end.setTime(start);
        end.add(Calendar.YEAR, 1);
        end.add(Calendar.DAY_OF_MONTH, -1);
        return interest(account, start, end.getTime());
    }

    private Reply form15ghDetails(Request r) {
        JsonObject customer = r.session.customer;
        JsonArray cust = new JsonArray();
        cust.add(kv("Name", text(customer, "NAME"), null));
        cust.add(kv("Customer ID", text(customer, "CUST_ID"), null));
        cust.add(kv("PAN", text(customer, "PAN"), null));
        cust.add(kv("Date of Birth", text(customer, "DOB"), null));
        cust.add(kv("Financial Year", financialYear(), null));
        JsonArray acc = new JsonArray();
        for (JsonObject deposit : deposits(customer)) {
            acc.add(kv(text(deposit, "AC_NO"), Ledger.money(yearInterest(deposit)), "currency"));
        }
        JsonObject data = new JsonObject();
        data.add("CUST_DTLS", cust);
        data.add("ACC_DTLS", acc);
        data.addProperty("FORM_TYPE", formType(customer));
        return Reply.ok("", data);
    }

    private Reply form15ghRequest(Request r) {
        JsonObject customer = r.session.customer;
        String type = formType(customer);
        if (type.isEmpty()) {
            return Reply.refused("Form 15G/15H is for customers with deposits.");
        }
        if (!type.equals("G") && !type.equals("H")) {
            return Reply.refused("Your Form 15G/15H for " + financialYear() + " is already submitted.");
        }
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject deposit : deposits(customer)) {
            total = total.add(yearInterest(deposit));
        }
        server.awaitOtp(r, "15GH_CNF", "submitting Form 15" + type, Map.of("FORM", type, "INTEREST", Ledger.money(total)));
        JsonArray kv = new JsonArray();
        kv.add(kv("Form", "15" + type, null));
        kv.add(kv("Financial Year", financialYear(), null));
        kv.add(kv("Name", text(customer, "NAME"), null));
        kv.add(kv("PAN", text(customer, "PAN"), null));
        kv.add(kv("Deposits", String.valueOf(deposits(customer).size()), null));
        kv.add(kv("Estimated Interest", Ledger.money(total), "currency"));
        return Reply.ok("An OTP has been sent to your registered mobile number.", kvData("Form 15" + type, kv));
    }

    private Reply form15ghConfirm(Request r) {
        Reply refused = server.otpRefusal(r, "15GH_CNF", "There is no form waiting for confirmation. Please start again.", false);
        if (refused != null) {
            return refused;
        }
        Map<String, String> p = r.session.pending;
        JsonObject customer = r.session.customer;
        if (submittedForm(customer) != null) {
            return Reply.refused("Your Form 15G/15H for " + financialYear() + " is already submitted.");
        }
        r.session.otp = null;
        JsonObject form = new JsonObject();
        form.addProperty("CUST_ID", text(customer, "CUST_ID"));
        form.addProperty("FORM", p.get("FORM"));
        form.addProperty("FY", financialYear());
        form.addProperty("DT", Ledger.today());
        form.addProperty("INTEREST", p.get("INTEREST"));
        form.addProperty("ACK_NO", "15" + p.get("FORM") + financialYear().substring(2, 4) + text(customer, "CUST_ID")
                + String.format("%02d", server.state.getAsJsonArray("forms_15gh").size() + 1));
        server.state.getAsJsonArray("forms_15gh").add(form);
        p.clear();
        JsonArray kv = new JsonArray();
        kv.add(kv("Acknowledgement Number", text(form, "ACK_NO"), null));
        kv.add(kv("Form", "15" + text(form, "FORM"), null));
        kv.add(kv("Financial Year", text(form, "FY"), null));
        kv.add(kv("Submitted On", text(form, "DT"), null));
        return Reply.ok("Your Form 15" + text(form, "FORM") + " is submitted.", kvData("Form 15" + text(form, "FORM") + " Submitted", kv));
    }

    private Reply form15ghDownload(Request r) {
        JsonObject customer = r.session.customer;
        JsonObject form = submittedForm(customer);
        if (form == null) {
            return Reply.refused("No Form 15G/15H has been submitted for " + financialYear() + ".");
        }
        List<String> lines = new ArrayList<>();
        lines.add("Financial Year: " + text(form, "FY"));
        lines.add("Acknowledgement Number: " + text(form, "ACK_NO"));
        lines.add("Name: " + text(customer, "NAME"));
        lines.add("PAN: " + text(customer, "PAN"));
        lines.add("Date of Birth: " + text(customer, "DOB"));
        lines.add("Estimated interest on deposits: Rs. " + text(form, "INTEREST"));
        lines.add("Submitted on: " + text(form, "DT"));
        lines.add("I declare that no tax is payable on my estimated total income for this year.");
        JsonArray kv = new JsonArray();
        kv.add(kv("CERT_FILE_NAME", "Form15" + text(form, "FORM") + "_" + text(form, "FY") + "_" + text(customer, "CUST_ID") + ".pdf", null));
        kv.add(kv("CERT_FILE_BASE64", Base64.getEncoder().encodeToString(pdf("Form 15" + text(form, "FORM"), lines)), null));
        return Reply.ok("", kv);
    }

    // ---------------------------------------------------------------- interest certificates

    /** DNLD_TDA_CERT, DNLD_SBA_CERT, DNLD_LAA_CERT: interest over FROM_DT..TO_DT (dd-MM-yyyy). */
    private Reply certificate(Request r, String kind) {
        Date from = date(r.get("FROM_DT"), "dd-MM-yyyy");
        Date to = date(r.get("TO_DT"), "dd-MM-yyyy");
        if (from == null || to == null) {
            return Reply.refused("Please give the period as dd-MM-yyyy.");
        }
        if (from.after(to)) {
            return Reply.refused("The from date is after the to date.");
        }
        String what = kind.equals("TDA") ? "deposit" : kind.equals("SBA") ? "savings" : "loan";
        JsonObject customer = r.session.customer;
        List<String> lines = new ArrayList<>();
        lines.add("Name: " + text(customer, "NAME") + "    Customer ID: " + text(customer, "CUST_ID") + "    PAN: " + text(customer, "PAN"));
        lines.add("Period: " + r.get("FROM_DT") + " to " + r.get("TO_DT"));
        lines.add("");
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement a : Ledger.accounts(customer)) {
            JsonObject account = a.getAsJsonObject();
            String type = text(account, "AC_TYPE");
            boolean fits = kind.equals("TDA") ? AccountsDesk.deposit(account) : kind.equals("SBA") ? type.equals("SB") : type.equals("LOAN");
            if (fits) {
                BigDecimal interest = kind.equals("SBA") ? credited(account, from, to) : interest(account, from, to);
                total = total.add(interest);
                lines.add(text(account, "NAME") + " " + text(account, "AC_NO") + ": interest " + (kind.equals("LAA") ? "charged" : "earned")
                        + " Rs. " + Ledger.money(interest));
            }
        }
        if (lines.size() == 3) {
            return Reply.refused("You have no " + what + " account.");
        }
        lines.add("");
        lines.add("Total interest: Rs. " + Ledger.money(total));
        String title = kind.equals("TDA") ? "Interest Certificate - Term Deposits" : kind.equals("SBA") ? "Interest Certificate - Savings"
                : "Interest Certificate - Loans";
        JsonArray kv = new JsonArray();
        kv.add(kv("CERT_FILE_NAME", "Interest_Certificate_" + kind + "_" + r.get("FROM_DT") + "_" + r.get("TO_DT") + ".pdf", null));
        kv.add(kv("CERT_FILE_BASE64", Base64.getEncoder().encodeToString(pdf(title, lines)), null));
        return Reply.ok("", kv);
    }

    /** Simple interest at the account's rate on its balance, over the days the period and the account share. */
    static BigDecimal interest(JsonObject account, Date from, Date to) {
        if (!account.has("ROI")) {
            return BigDecimal.ZERO.setScale(2);
        }
        Date start = account.has("OPEN_DT") ? later(from, date(text(account, "OPEN_DT"), "dd/MM/yyyy")) : from;
        Date end = account.has("MTR_DT") ? earlier(to, date(text(account, "MTR_DT"), "dd/MM/yyyy")) : to;
        long days = (end.getTime() - start.getTime()) / DAY + 1;
        if (days <= 0) {
            return BigDecimal.ZERO.setScale(2);
        }
        return Ledger.balance(account).abs().multiply(new BigDecimal(text(account, "ROI"))).multiply(BigDecimal.valueOf(days))
                .divide(BigDecimal.valueOf(36500), 2, RoundingMode.HALF_UP);
    }

    /** Interest credited to a savings account within the period. */
    private static BigDecimal credited(JsonObject account, Date from, Date to) {
        BigDecimal sum = BigDecimal.ZERO.setScale(2);
        for (JsonElement t : account.getAsJsonArray("TXNS")) {
            JsonObject txn = t.getAsJsonObject();
            Date on = date(text(txn, "DT"), "dd/MM/yyyy");
            if (text(txn, "TYPE").equals("CR") && text(txn, "NARR").toLowerCase(Locale.US).contains("interest")
                    && on != null && !on.before(from) && !on.after(to)) {
                sum = sum.add(Ledger.amount(text(txn, "AMT")));
            }
        }
        return sum;
    }

    // ---------------------------------------------------------------- helpers

    /** A one-page PDF (Helvetica) with a title and lines of text, built by hand. */
    static byte[] pdf(String title, List<String> lines) {
        StringBuilder content = new StringBuilder("BT\n/F1 16 Tf\n50 790 Td\n(QuickMobil Bank) Tj\n0 -24 Td\n(" + pdfText(title) + ") Tj\n/F1 11 Tf\n16 TL\n0 -30 Td\n");
        for (String line : lines) {
            content.append('(').append(pdfText(line)).append(") Tj T*\n");
        }
        content.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    /** PDF string text: ASCII only (₹ as Rs.), with ( ) \ escaped. */
    private static String pdfText(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.replace("₹", "Rs. ").toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') {
                out.append('\\').append(c);
            } else {
                out.append(c < 32 || c > 126 ? '?' : c);
            }
        }
        return out.toString();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        out.write(bytes, 0, bytes.length);
    }

    /** A date in this pattern, strictly, or null. */
    static Date date(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        try {
            return text == null || text.length() != pattern.length() ? null : format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    static int age(Date born) {
        Calendar birth = Calendar.getInstance();
        birth.setTime(born);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    private static Date later(Date a, Date b) {
        return b != null && b.after(a) ? b : a;
    }

    private static Date earlier(Date a, Date b) {
        return b != null && b.before(a) ? b : a;
    }
}
