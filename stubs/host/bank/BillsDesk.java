/*
 * Part of the bank server stand-in: bill payment, recharge and InstaPay. The bank's biller
 * catalogue (billerCatalogue), the InstaPay catalogue and the bills it can fetch (instaPayCatalogue,
 * instaPayBills) and the Jio plans (jioPlans) are the bank's; each customer has billers, bills and
 * schedules. Every step that moves money or changes a biller asks for an OTP first; the confirm
 * request (…_CNF, PAY_BILLS, STP_SCH) then carries it out.
 */
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import static bank.Desk.changedSince;
import static bank.Desk.find;
import static bank.Desk.kv;
import static bank.Desk.kvData;
import static bank.Desk.list;
import static bank.Desk.nextIndex;
import static bank.Desk.param;
import static bank.Desk.rupees;
import static bank.Desk.text;

import bank.BankServer.Reply;
import bank.BankServer.Request;

class BillsDesk {

    private final BankServer server;
    /** InstaPay bills fetched so far, by the IDX the app was given. */
    private final Map<String, JsonObject> fetched = new HashMap<>();
    private int nextFetch = 1;

    BillsDesk(BankServer server) {
        this.server = server;
        server.onCustomer("BIL_LST", r -> Reply.ok("", changedSince(server.state.getAsJsonArray("billerCatalogue"), "R_MOD_TM", r.get("BIL_DT"))));
        server.onCustomer("ADD_BILR", this::addBiller);
        server.onCustomer("ADD_BILR_CNF", this::addBillerConfirm);
        server.onCustomer("RCHRG", this::recharge);
        server.onCustomer("RCHRG_CNF", this::rechargeConfirm);
        server.onCustomer("JIO_PLAN", this::jioPlans);
        server.onCustomer("VIEW_BILR", this::billers);
        server.onCustomer("DL_BILR", this::deleteBiller);
        server.onCustomer("AUTO_PAY", this::autoPay);
        server.onCustomer("AUTO_PAY_CNF", this::autoPayConfirm);
        server.onCustomer("DL_AUTO_PAY", this::stopAutoPay);
        server.onCustomer("DL_AUTO_PAY_CNF", this::stopAutoPayConfirm);
        server.onCustomer("SCH_LST", this::schedules);
        server.onCustomer("STP_SCH_OTP", this::stopSchedule);
        server.onCustomer("STP_SCH", this::stopScheduleConfirm);
        server.onCustomer("VIEW_BILLS", this::bills);
        server.onCustomer("CNF_PAY_BILLS", this::payBill);
        server.onCustomer("PAY_BILLS", this::payBillConfirm);
        server.onCustomer("INST_PAY_BILR_LST", r -> Reply.ok("", changedSince(server.state.getAsJsonArray("instaPayCatalogue"), "R_MOD_TM", r.get("DT"))));
        server.onCustomer("INST_PAY_FTCH", this::fetchInstaPayBill);
    }

    // ---- helpers ----

    private JsonObject catalogued(String billerId) {
        return find(server.state.getAsJsonArray("billerCatalogue"), "BILR_ID", billerId);
    }

    /** A positive amount with at most two decimals, or null. */
    static BigDecimal amount(String text) {
        try {
            BigDecimal value = new BigDecimal(text.replace(",", ""));
            return value.signum() > 0 && value.scale() <= 2 ? Ledger.amount(text) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String[] labels(JsonObject biller) {
        return text(biller, "FLD_NM").split("\\|");
    }

    /** Null when every field the biller asks for passes its rule (choices split on "~", else a pattern), else that field's error. */
    static String fieldError(JsonObject biller, int count, Request r) {
        for (int n = 1; n <= count; n++) {
            String value = param(r, "FLD_" + n);
            String rule = text(biller, "VAL_" + n);
            String[] choices = rule.split("~");
            boolean ok = false;
            if (choices.length > 1) {
                for (String choice : choices) {
                    ok |= choice.equalsIgnoreCase(value);
                }
            } else {
                ok = value.matches(rule);
            }
            if (!ok) {
                return text(biller, "ERR_MSG_" + n);
            }
        }
        return null;
    }

    /** Null when the OTP confirms the step waiting under this code (it is used up), else the refusal. */
    private Reply checkOtp(Request r, String code) {
        return server.confirmOtp(r, code, "There is no request waiting for this OTP. Please start again.", true);
    }

    private static String reference() {
        return String.valueOf(System.currentTimeMillis() % 1000000000000L);
    }

    private static Date date(String ddMMyyyy) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            format.setLenient(false);
            return format.parse(ddMMyyyy);
        } catch (ParseException e) {
            return null;
        }
    }

    // ---- billers ----

    private JsonArray billerKv(JsonObject catalogue, String nick, JsonArray fields, Map<String, String> autoPay, JsonObject customer) {
        JsonArray kv = new JsonArray();
        kv.add(kv("Biller Name", text(catalogue, "BILR_SHRT_NM"), null));
        kv.add(kv("Nickname", nick, null));
        String[] labels = labels(catalogue);
        for (int i = 0; i < labels.length && i < fields.size(); i++) {
            kv.add(kv(labels[i], fields.get(i).getAsString(), null));
        }
        boolean on = "Y".equals(autoPay.get("AUTO_PAY_STS"));
        kv.add(kv("Auto Pay", on ? "Enabled" : "Disabled", null));
        if (on) {
            JsonObject account = Ledger.account(customer, autoPay.get("AC_IDX"));
            kv.add(kv("Debit Account", account == null ? "" : text(account, "AC_NO"), null));
            if (autoPay.get("MAX_LMT") != null && !autoPay.get("MAX_LMT").isEmpty()) {
                kv.add(kv("Maximum Auto Pay Limit", autoPay.get("MAX_LMT"), "currency"));
            }
            if (autoPay.get("END_DT") != null && !autoPay.get("END_DT").isEmpty()) {
                kv.add(kv("End Date", autoPay.get("END_DT"), null));
                kv.add(kv("Frequency", autoPay.get("FRQ"), null));
            }
        }
        return kv;
    }

    private static Map<String, String> autoPayOf(JsonObject biller) {
        Map<String, String> autoPay = new HashMap<>();
        for (String key : new String[]{"AUTO_PAY_STS", "AC_IDX", "MAX_LMT", "END_DT", "FRQ"}) {
            autoPay.put(key, text(biller, key));
        }
        return autoPay;
    }

    /** Null when the auto pay details suit the biller's type, else the refusal text. */
    private static String autoPayError(Request r, JsonObject catalogue, Map<String, String> autoPay) {
        if (AccountsDesk.operative(r.session.customer, autoPay.get("AC_IDX")) == null) {
            return "Please select the account to pay from.";
        }
        String limit = autoPay.get("MAX_LMT");
        boolean payee = text(catalogue, "BILR_TY").equals("PAYEE");
        if ((payee || !limit.isEmpty()) && amount(limit) == null) {
            return "Please enter a valid auto pay limit.";
        }
        if (payee) {
            Date end = date(autoPay.get("END_DT"));
            if (end == null || !end.after(new Date())) {
                return "Please choose an end date after today.";
            }
            if (!autoPay.get("FRQ").matches("MONTHLY|QUARTERLY|HALFYEARLY|YEARLY")) {
                return "Please select how often to pay.";
            }
        }
        return null;
    }

    private Reply addBiller(Request r) {
        JsonObject catalogue = catalogued(param(r, "BILR_ID"));
        if (catalogue == null || !text(catalogue, "IS_ACTIVE").equals("Y")) {
            return Reply.refused("This biller is not available.");
        }
        int count = labels(catalogue).length;
        String error = fieldError(catalogue, count, r);
        if (error != null) {
            return Reply.refused(error);
        }
        for (JsonElement e : list(r.session.customer, "billers")) {
            JsonObject known = e.getAsJsonObject();
            if (text(known, "BILR_ID").equals(text(catalogue, "BILR_ID"))
                    && known.getAsJsonArray("FLDS").get(0).getAsString().equalsIgnoreCase(param(r, "FLD_1"))) {
                return Reply.refused("This biller is already registered as " + text(known, "NICK") + ".");
            }
        }
        Map<String, String> details = new HashMap<>();
        details.put("BILR_ID", text(catalogue, "BILR_ID"));
        details.put("NICK", param(r, "BILR_NICKNAME").isEmpty() ? text(catalogue, "BILR_SHRT_NM") : param(r, "BILR_NICKNAME"));
        details.put("COUNT", String.valueOf(count));
        for (int n = 1; n <= count; n++) {
            details.put("FLD_" + n, param(r, "FLD_" + n));
        }
        details.put("AUTO_PAY_STS", param(r, "BILR_AUTO_PAY").equals("Y") ? "Y" : "N");
        for (String key : new String[]{"AC_IDX", "MAX_LMT", "END_DT", "FRQ"}) {
            details.put(key, param(r, key));
        }
        if (details.get("AUTO_PAY_STS").equals("Y")) {
            error = autoPayError(r, catalogue, details);
            if (error != null) {
                return Reply.refused(error);
            }
        }
        server.awaitOtp(r, "ADD_BILR_CNF", "adding a biller", details);
        return Reply.ok("An OTP has been sent to your registered mobile number.",
                kvData("Confirm Biller", billerKv(catalogue, details.get("NICK"), fields(details), details, r.session.customer)));
    }

    private static JsonArray fields(Map<String, String> details) {
        JsonArray fields = new JsonArray();
        for (int n = 1; n <= Integer.parseInt(details.get("COUNT")); n++) {
            fields.add(details.get("FLD_" + n));
        }
        return fields;
    }

    private Reply addBillerConfirm(Request r) {
        Reply refused = checkOtp(r, "ADD_BILR_CNF");
        if (refused != null) {
            return refused;
        }
        Map<String, String> details = r.session.pending;
        JsonArray billers = list(r.session.customer, "billers");
        JsonObject biller = new JsonObject();
        biller.addProperty("IDX", String.valueOf(nextIndex(billers, "IDX")));
        biller.addProperty("BILR_ID", details.get("BILR_ID"));
        biller.addProperty("NICK", details.get("NICK"));
        biller.add("FLDS", fields(details));
        biller.addProperty("AUTO_PAY_STS", details.get("AUTO_PAY_STS"));
        if (details.get("AUTO_PAY_STS").equals("Y")) {
            for (String key : new String[]{"AC_IDX", "MAX_LMT", "END_DT", "FRQ"}) {
                biller.addProperty(key, details.get(key));
            }
        }
        billers.add(biller);
        r.session.pending.clear();
        JsonObject catalogue = catalogued(text(biller, "BILR_ID"));
        return Reply.ok("", kvData("Biller Added Successfully",
                billerKv(catalogue, text(biller, "NICK"), biller.getAsJsonArray("FLDS"), autoPayOf(biller), r.session.customer)));
    }

    /** The customer's billers, as Manage Billers lists them (tab by AUTO_PAY_STS). */
    private Reply billers(Request r) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : list(r.session.customer, "billers")) {
            JsonObject biller = e.getAsJsonObject();
            JsonObject catalogue = catalogued(text(biller, "BILR_ID"));
            JsonObject row = new JsonObject();
            row.addProperty("TIT", text(biller, "NICK"));
            row.addProperty("SUB_TIT", text(catalogue, "BILR_SHRT_NM") + " - " + biller.getAsJsonArray("FLDS").get(0).getAsString());
            row.addProperty("AUTO_PAY_STS", text(biller, "AUTO_PAY_STS"));
            row.addProperty("IDX", text(biller, "IDX"));
            row.addProperty("BILR_ID", text(biller, "BILR_ID"));
            row.addProperty("BILR_TY", text(catalogue, "BILR_TY"));
            row.add("KV", billerKv(catalogue, text(biller, "NICK"), biller.getAsJsonArray("FLDS"), autoPayOf(biller), r.session.customer));
            rows.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("BILR_LST", rows);
        return Reply.ok("", data);
    }

    private Reply deleteBiller(Request r) {
        JsonArray billers = list(r.session.customer, "billers");
        JsonObject biller = find(billers, "IDX", param(r, "IDX"));
        if (biller == null) {
            return Reply.refused("This biller is not registered.");
        }
        billers.remove(biller);
        Iterator<JsonElement> bills = list(r.session.customer, "bills").iterator();
        while (bills.hasNext()) {
            if (text(bills.next().getAsJsonObject(), "BILR_IDX").equals(text(biller, "IDX"))) {
                bills.remove();
            }
        }
        return Reply.ok("Biller " + text(biller, "NICK") + " has been deleted.", new JsonObject());
    }

    private Reply autoPay(Request r) {
        JsonObject biller = find(list(r.session.customer, "billers"), "IDX", param(r, "IDX"));
        if (biller == null || !text(biller, "BILR_ID").equals(param(r, "BILR_ID"))) {
            return Reply.refused("This biller is not registered.");
        }
        if (text(biller, "AUTO_PAY_STS").equals("Y")) {
            return Reply.refused("Auto pay is already enabled for " + text(biller, "NICK") + ".");
        }
        JsonObject catalogue = catalogued(text(biller, "BILR_ID"));
        Map<String, String> details = new HashMap<>();
        details.put("AUTO_PAY_STS", "Y");
        for (String key : new String[]{"AC_IDX", "MAX_LMT", "END_DT", "FRQ"}) {
            details.put(key, param(r, key));
        }
        String error = autoPayError(r, catalogue, details);
        if (error != null) {
            return Reply.refused(error);
        }
        details.put("IDX", text(biller, "IDX"));
        server.awaitOtp(r, "AUTO_PAY_CNF", "enabling auto pay", details);
        return Reply.ok("An OTP has been sent to your registered mobile number.",
                kvData("Confirm Auto Pay", billerKv(catalogue, text(biller, "NICK"), biller.getAsJsonArray("FLDS"), details, r.session.customer)));
    }

    private Reply autoPayConfirm(Request r) {
        Reply refused = checkOtp(r, "AUTO_PAY_CNF");
        if (refused != null) {
            return refused;
        }
        Map<String, String> details = r.session.pending;
        JsonObject biller = find(list(r.session.customer, "billers"), "IDX", details.get("IDX"));
        if (biller == null) {
            return Reply.refused("This biller is not registered.");
        }
        for (String key : new String[]{"AUTO_PAY_STS", "AC_IDX", "MAX_LMT", "END_DT", "FRQ"}) {
            biller.addProperty(key, details.get(key));
        }
        r.session.pending.clear();
        return Reply.ok("", kvData("Auto Pay Enabled Successfully",
                billerKv(catalogued(text(biller, "BILR_ID")), text(biller, "NICK"), biller.getAsJsonArray("FLDS"), autoPayOf(biller), r.session.customer)));
    }

    private Reply stopAutoPay(Request r) {
        JsonObject biller = find(list(r.session.customer, "billers"), "IDX", param(r, "IDX"));
        if (biller == null || !text(biller, "AUTO_PAY_STS").equals("Y")) {
            return Reply.refused("Auto pay is not enabled for this biller.");
        }
        Map<String, String> details = new HashMap<>();
        details.put("IDX", text(biller, "IDX"));
        server.awaitOtp(r, "DL_AUTO_PAY_CNF", "disabling auto pay", details);
        return Reply.ok("", kvData("Disable Auto Pay", billerKv(catalogued(text(biller, "BILR_ID")), text(biller, "NICK"),
                biller.getAsJsonArray("FLDS"), autoPayOf(biller), r.session.customer)));
    }

    private Reply stopAutoPayConfirm(Request r) {
        Reply refused = checkOtp(r, "DL_AUTO_PAY_CNF");
        if (refused != null) {
            return refused;
        }
        JsonObject biller = find(list(r.session.customer, "billers"), "IDX", r.session.pending.get("IDX"));
        r.session.pending.clear();
        if (biller == null) {
            return Reply.refused("This biller is not registered.");
        }
        biller.addProperty("AUTO_PAY_STS", "N");
        for (String key : new String[]{"AC_IDX", "MAX_LMT", "END_DT", "FRQ"}) {
            biller.remove(key);
        }
        return Reply.ok("", kvData("Auto Pay Disabled Successfully", billerKv(catalogued(text(biller, "BILR_ID")), text(biller, "NICK"),
                biller.getAsJsonArray("FLDS"), autoPayOf(biller), r.session.customer)));
    }

    // ---- recharge ----

    private Reply recharge(Request r) {
        JsonObject catalogue = catalogued(param(r, "BILR_ID"));
        if (catalogue == null || !text(catalogue, "IS_ACTIVE").equals("Y") || !text(catalogue, "BILR_CAT").equals("Utility")) {
            return Reply.refused("Recharge is not available for this operator.");
        }
        String error = fieldError(catalogue, labels(catalogue).length, r);
        if (error != null) {
            return Reply.refused(error);
        }
        BigDecimal amount = amount(param(r, "AMT"));
        if (amount == null) {
            return Reply.refused("Please enter a valid amount.");
        }
        JsonObject plan = null;
        if (text(catalogue, "BILR_ID").equals("JIOPRE")) {
            for (JsonElement group : server.state.getAsJsonArray("jioPlans")) {
                JsonObject found = find(group.getAsJsonObject().getAsJsonArray("VALUE"), "PLAN_ID", param(r, "FLD_2"));
                plan = found != null ? found : plan;
            }
            if (plan == null || Ledger.amount(text(plan, "AMT")).compareTo(amount) != 0) {
                return Reply.refused("Please select a recharge plan.");
            }
        }
        JsonObject account = AccountsDesk.operative(r.session.customer, param(r, "AC_IDX"));
        if (account == null) {
            return Reply.refused("Please select the account to pay from.");
        }
        if (Ledger.balance(account).compareTo(amount) < 0) {
            return Reply.refused("Insufficient balance in account " + text(account, "AC_NO") + ".");
        }
        Map<String, String> details = new HashMap<>();
        details.put("BILR_ID", text(catalogue, "BILR_ID"));
        details.put("NUMBER", param(r, "FLD_1"));
        details.put("PLAN", plan == null ? "" : text(plan, "PLAN_ID") + " (" + text(plan, "TT") + ", " + text(plan, "VAL") + ")");
        details.put("AMT", Ledger.money(amount));
        details.put("AC_IDX", text(account, "AC_IDX"));
        server.awaitOtp(r, "RCHRG_CNF", "a recharge", details);
        return Reply.ok("An OTP has been sent to your registered mobile number.", kvData("Confirm Recharge", rechargeKv(catalogue, details, account)));
    }

    private static JsonArray rechargeKv(JsonObject catalogue, Map<String, String> details, JsonObject account) {
        JsonArray kv = new JsonArray();
        kv.add(kv("Operator", text(catalogue, "BILR_SHRT_NM"), null));
        kv.add(kv(labels(catalogue)[0], details.get("NUMBER"), null));
        if (!details.get("PLAN").isEmpty()) {
            kv.add(kv("Plan", details.get("PLAN"), null));
        }
        kv.add(kv("Amount", details.get("AMT"), "currency"));
        kv.add(kv("Debit Account", text(account, "AC_NO"), null));
        return kv;
    }

    private Reply rechargeConfirm(Request r) {
        Reply refused = checkOtp(r, "RCHRG_CNF");
        if (refused != null) {
            return refused;
        }
        Map<String, String> details = new HashMap<>(r.session.pending);
        r.session.pending.clear();
        JsonObject account = AccountsDesk.operative(r.session.customer, details.get("AC_IDX"));
        BigDecimal amount = Ledger.amount(details.get("AMT"));
        if (Ledger.balance(account).compareTo(amount) < 0) {
            return Reply.refused("Insufficient balance in account " + text(account, "AC_NO") + ".");
        }
        JsonObject catalogue = catalogued(details.get("BILR_ID"));
        Ledger.post(account, amount.negate(), "Recharge " + text(catalogue, "BILR_SHRT_NM") + " " + details.get("NUMBER"));
        JsonArray kv = rechargeKv(catalogue, details, account);
        JsonArray out = new JsonArray();
        out.add(kv("Recharge Status", "SUCCESS", null));
        out.addAll(kv);
        out.add(kv("Reference Number", reference(), null));
        return Reply.ok("", kvData("Recharge Successful", out));
    }

    private Reply jioPlans(Request r) {
        if (!param(r, "MOB_NO").matches("[6-9][0-9]{9}")) {
            return Reply.refused("Please enter a valid 10 digit Jio Mobile Number.");
        }
        return Reply.ok("", server.state.getAsJsonArray("jioPlans"));
    }

    // ---- scheduled payments ----

    private static JsonArray scheduleKv(JsonObject schedule, JsonObject customer) {
        JsonArray kv = new JsonArray();
        kv.add(kv("Pay To", text(schedule, "PAYEE"), null));
        kv.add(kv("Amount", text(schedule, "AMT"), "currency"));
        kv.add(kv("Frequency", text(schedule, "FREQ"), null));
        boolean active = text(schedule, "SCH_STS").equals("Y");
        kv.add(kv("Next Payment", active ? text(schedule, "NEXT_DT") : "-", null));
        if (text(schedule, "FRQ").equals("R")) {
            kv.add(kv("Payments Left", String.valueOf(schedule.get("LEFT").getAsInt()), null));
        }
        JsonObject account = Ledger.account(customer, text(schedule, "AC_IDX"));
        kv.add(kv("Debit Account", account == null ? "" : text(account, "AC_NO"), null));
        kv.add(kv("Status", active ? "Active" : "Stopped", null));
        return kv;
    }

    private Reply schedules(Request r) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : list(r.session.customer, "schedules")) {
            JsonObject schedule = e.getAsJsonObject();
            boolean active = text(schedule, "SCH_STS").equals("Y");
            JsonObject row = new JsonObject();
            row.addProperty("TIT", text(schedule, "PAYEE"));
            row.addProperty("SUB_TIT", rupees(Ledger.amount(text(schedule, "AMT"))) + " " + text(schedule, "FREQ")
                    + (active ? ", next on " + text(schedule, "NEXT_DT") : ", stopped"));
            row.addProperty("SCH_STS", text(schedule, "SCH_STS"));
            row.addProperty("IDX", text(schedule, "IDX"));
            row.addProperty("FRQ", text(schedule, "FRQ"));
            row.add("KV", scheduleKv(schedule, r.session.customer));
            rows.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("SCH_LST", rows);
        return Reply.ok("", data);
    }

    private Reply stopSchedule(Request r) {
        JsonObject schedule = find(list(r.session.customer, "schedules"), "IDX", param(r, "IDX"));
        if (schedule == null || !text(schedule, "SCH_STS").equals("Y")) {
            return Reply.refused("This scheduled payment is not active.");
        }
        String type = param(r, "TYP");
        if (!type.equals("N") && !type.equals("A")) {
            return Reply.refused("Please choose whether to stop the next payment or all of them.");
        }
        Map<String, String> details = new HashMap<>();
        details.put("IDX", text(schedule, "IDX"));
        details.put("TYP", type);
        server.awaitOtp(r, "STP_SCH", "stopping a scheduled payment", details);
        JsonArray kv = scheduleKv(schedule, r.session.customer);
        kv.add(kv("Stop", type.equals("A") || text(schedule, "FRQ").equals("O") ? "All remaining payments"
                : "The payment on " + text(schedule, "NEXT_DT"), null));
        return Reply.ok("", kvData("Stop Scheduled Payment", kv));
    }

    private Reply stopScheduleConfirm(Request r) {
        Reply refused = checkOtp(r, "STP_SCH");
        if (refused != null) {
            return refused;
        }
        JsonObject schedule = find(list(r.session.customer, "schedules"), "IDX", r.session.pending.get("IDX"));
        String type = r.session.pending.get("TYP");
        r.session.pending.clear();
        int left = schedule.get("LEFT").getAsInt() - 1;
        if (type.equals("A") || text(schedule, "FRQ").equals("O") || left == 0) {
            schedule.addProperty("SCH_STS", "N");
            schedule.addProperty("LEFT", 0);
            schedule.addProperty("NEXT_DT", "");
        } else {
            Calendar next = Calendar.getInstance();
            next.setTime(date(text(schedule, "NEXT_DT")));
            next.add(Calendar.MONTH, 1);
            schedule.addProperty("NEXT_DT", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(next.getTime()));
            schedule.addProperty("LEFT", left);
        }
        return Reply.ok("", kvData(type.equals("N") && text(schedule, "SCH_STS").equals("Y") ? "Next Payment Stopped" : "Scheduled Payment Stopped",
                scheduleKv(schedule, r.session.customer)));
    }

    // ---- bills ----

    private static String yyyyMMdd(String ddMMyyyy) {
        return ddMMyyyy.substring(6) + ddMMyyyy.substring(3, 5) + ddMMyyyy.substring(0, 2);
    }

    private Reply bills(Request r) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : list(r.session.customer, "bills")) {
            JsonObject bill = e.getAsJsonObject();
            JsonObject biller = find(list(r.session.customer, "billers"), "IDX", text(bill, "BILR_IDX"));
            if (biller == null) {
                continue;
            }
            JsonObject catalogue = catalogued(text(biller, "BILR_ID"));
            JsonObject row = new JsonObject();
            row.addProperty("TIT", text(biller, "NICK"));
            row.addProperty("SUB_TIT", text(bill, "AMT"));
            row.addProperty("BILL_NO", text(bill, "BILL_NO"));
            row.addProperty("DESC", yyyyMMdd(text(bill, "DUE_DT")));
            row.addProperty("IDX", text(bill, "IDX"));
            row.addProperty("BILR_ID", text(biller, "BILR_ID"));
            JsonArray kv = new JsonArray();
            kv.add(kv("Biller Name", text(catalogue, "BILR_SHRT_NM"), null));
            kv.add(kv("Nickname", text(biller, "NICK"), null));
            kv.add(kv(labels(catalogue)[0], biller.getAsJsonArray("FLDS").get(0).getAsString(), null));
            kv.add(kv("Bill Number", text(bill, "BILL_NO"), null));
            kv.add(kv("Bill Date", text(bill, "BILL_DT"), null));
            kv.add(kv("Due Date", text(bill, "DUE_DT"), null));
            kv.add(kv("Amount Due", text(bill, "AMT"), "currency"));
            row.add("KV", kv);
            rows.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("BILL_LST", rows);
        return Reply.ok(rows.size() == 0 ? "You have no bills due." : "", data);
    }

    /**
     * What CNF_PAY_BILLS pays: a bill of one of the customer's billers, or an InstaPay bill
     * fetched before: KIND, BILLER_NAME, BILL_NO and its label NO_LABEL, DUE ("" when the biller
     * takes any amount) and PAR_PAY; null when there is no such bill.
     */
    private Map<String, String> payable(Request r, String idx, String billerId) {
        Map<String, String> payable = new HashMap<>();
        JsonObject bill = find(list(r.session.customer, "bills"), "IDX", idx);
        JsonObject biller = bill == null ? null : find(list(r.session.customer, "billers"), "IDX", text(bill, "BILR_IDX"));
        if (biller != null && text(biller, "BILR_ID").equals(billerId)) {
            JsonObject catalogue = catalogued(billerId);
            payable.put("KIND", "BILL");
            payable.put("BILLER_NAME", text(catalogue, "BILR_SHRT_NM"));
            payable.put("BILL_NO", text(bill, "BILL_NO"));
            payable.put("NO_LABEL", "Bill Number");
            payable.put("DUE", text(bill, "AMT"));
            payable.put("PAR_PAY", text(catalogue, "PAR_PAY"));
            return payable;
        }
        JsonObject fetch = fetched.get(idx);
        if (fetch != null && text(fetch, "CUST_ID").equals(text(r.session.customer, "CUST_ID")) && text(fetch, "BILR_ID").equals(billerId)) {
            JsonObject catalogue = find(server.state.getAsJsonArray("instaPayCatalogue"), "BILR_ID", billerId);
            JsonObject instaBill = fetch.has("BILL") ? fetch.getAsJsonObject("BILL") : null;
            if (instaBill != null && text(instaBill, "PAID").equals("Y")) {
                return null;
            }
            payable.put("KIND", "INSTA");
            payable.put("BILLER_NAME", text(catalogue, "BILR_SHRT_NM"));
            payable.put("BILL_NO", instaBill == null ? text(fetch, "FLD_1") : text(instaBill, "BILL_NO"));
            payable.put("NO_LABEL", instaBill == null ? text(catalogue, "LBL_1") : "Bill Number");
            payable.put("DUE", instaBill == null ? "" : text(instaBill, "AMT"));
            payable.put("PAR_PAY", text(catalogue, "PAR_PAY"));
            return payable;
        }
        return null;
    }

    private Reply payBill(Request r) {
        String idx = param(r, "IDX");
        Map<String, String> payable = payable(r, idx, param(r, "BILR_ID"));
        if (payable == null) {
            return Reply.refused("This bill is no longer due.");
        }
        JsonObject account = AccountsDesk.operative(r.session.customer, param(r, "AC_IDX"));
        if (account == null) {
            return Reply.refused("Please select the account to pay from.");
        }
        BigDecimal amount = amount(param(r, "AMT"));
        if (amount == null) {
            return Reply.refused("Please enter a valid amount.");
        }
        if (!payable.get("DUE").isEmpty()) {
            BigDecimal due = Ledger.amount(payable.get("DUE"));
            if (!payable.get("PAR_PAY").equals("Y") && amount.compareTo(due) != 0) {
                return Reply.refused(payable.get("BILLER_NAME") + " accepts only the full bill amount of " + rupees(due) + ".");
            }
            if (amount.compareTo(due) > 0) {
                return Reply.refused("The amount is more than the " + rupees(due) + " due.");
            }
        }
        if (Ledger.balance(account).compareTo(amount) < 0) {
            return Reply.refused("Insufficient balance in account " + text(account, "AC_NO") + ".");
        }
        Map<String, String> details = new HashMap<>(payable);
        details.put("IDX", idx);
        details.put("AMT", Ledger.money(amount));
        details.put("AC_IDX", text(account, "AC_IDX"));
        server.awaitOtp(r, "PAY_BILLS", "paying a bill", details);
        return Reply.ok("An OTP has been sent to your registered mobile number.", kvData("Confirm Bill Payment", paymentKv(details, account)));
    }

    private static JsonArray paymentKv(Map<String, String> details, JsonObject account) {
        JsonArray kv = new JsonArray();
        kv.add(kv("Biller Name", details.get("BILLER_NAME"), null));
        kv.add(kv(details.get("NO_LABEL"), details.get("BILL_NO"), null));
        kv.add(kv("Amount", details.get("AMT"), "currency"));
        kv.add(kv("Debit Account", text(account, "AC_NO"), null));
        return kv;
    }

    private Reply payBillConfirm(Request r) {
        Reply refused = checkOtp(r, "PAY_BILLS");
        if (refused != null) {
            return refused;
        }
        Map<String, String> details = new HashMap<>(r.session.pending);
        r.session.pending.clear();
        JsonObject account = AccountsDesk.operative(r.session.customer, details.get("AC_IDX"));
        BigDecimal amount = Ledger.amount(details.get("AMT"));
        if (Ledger.balance(account).compareTo(amount) < 0) {
            return Reply.refused("Insufficient balance in account " + text(account, "AC_NO") + ".");
        }
        Ledger.post(account, amount.negate(), "Bill payment " + details.get("BILLER_NAME") + " " + details.get("BILL_NO"));
        BigDecimal left = details.get("DUE").isEmpty() ? BigDecimal.ZERO : Ledger.amount(details.get("DUE")).subtract(amount);
        if (details.get("KIND").equals("BILL")) {
            JsonArray bills = list(r.session.customer, "bills");
            JsonObject bill = find(bills, "IDX", details.get("IDX"));
            if (left.signum() == 0) {
                bills.remove(bill);
            } else {
                bill.addProperty("AMT", Ledger.money(left));
            }
        } else if (fetched.get(details.get("IDX")).has("BILL")) {
            JsonObject bill = fetched.get(details.get("IDX")).getAsJsonObject("BILL");
            bill.addProperty("AMT", Ledger.money(left));
            bill.addProperty("PAID", left.signum() == 0 ? "Y" : "N");
        }
        JsonArray kv = paymentKv(details, account);
        if (left.signum() > 0) {
            kv.add(kv("Amount Still Due", Ledger.money(left), "currency"));
        }
        kv.add(kv("Reference Number", reference(), null));
        return Reply.ok("", kvData("Bill Paid Successfully", kv));
    }

    // ---- InstaPay ----

    private Reply fetchInstaPayBill(Request r) {
        JsonObject catalogue = find(server.state.getAsJsonArray("instaPayCatalogue"), "BILR_ID", param(r, "BILR_ID"));
        if (catalogue == null || !text(catalogue, "IS_ACTIVE").equals("Y")) {
            return Reply.refused("This biller is not available.");
        }
        int count = 0;
        while (count < 5 && !text(catalogue, "LBL_" + (count + 1)).equals("NA")) {
            count++;
        }
        String error = fieldError(catalogue, count, r);
        if (error != null) {
            return Reply.refused(error);
        }
        JsonObject fetch = new JsonObject();
        fetch.addProperty("CUST_ID", text(r.session.customer, "CUST_ID"));
        fetch.addProperty("BILR_ID", text(catalogue, "BILR_ID"));
        fetch.addProperty("FLD_1", param(r, "FLD_1"));
        JsonArray kv = new JsonArray();
        kv.add(kv("Biller Name", text(catalogue, "BILR_SHRT_NM"), null));
        String amount = "";
        String title;
        if (text(catalogue, "FTCH_PAY").equals("Only Pay")) {
            kv.add(kv(text(catalogue, "LBL_1"), param(r, "FLD_1"), null));
            title = "Pay " + text(catalogue, "BILR_SHRT_NM");
        } else {
            JsonObject bill = null;
            for (JsonElement e : server.state.getAsJsonArray("instaPayBills")) {
                JsonObject b = e.getAsJsonObject();
                if (text(b, "BILR_ID").equals(text(catalogue, "BILR_ID")) && text(b, "FLD_1").equals(param(r, "FLD_1")) && !text(b, "PAID").equals("Y")) {
                    bill = b;
                }
            }
            if (bill == null) {
                return Reply.refused("There is no bill due for " + text(catalogue, "LBL_1") + " " + param(r, "FLD_1") + ".");
            }
            fetch.add("BILL", bill);
            amount = text(bill, "AMT");
            kv.add(kv("Customer Name", text(bill, "NAME"), null));
            kv.add(kv(text(catalogue, "LBL_1"), param(r, "FLD_1"), null));
            kv.add(kv("Bill Number", text(bill, "BILL_NO"), null));
            kv.add(kv("Bill Date", text(bill, "BILL_DT"), null));
            kv.add(kv("Due Date", text(bill, "DUE_DT"), null));
            kv.add(kv("Amount Due", amount, "currency"));
            title = "Bill Details";
        }
        String idx = "IP" + nextFetch++;
        fetched.put(idx, fetch);
        JsonObject data = kvData(title, kv);
        data.addProperty("IDX", idx);
        data.addProperty("BILR_ID", text(catalogue, "BILR_ID"));
        data.addProperty("SUB_TIT", amount);
        return Reply.ok("", data);
    }
}
