/*
 * Part of the bank server stand-in: settings and services. Change MPIN, the customer's registered
 * devices and their de-registration with an OTP, the KYC update with an OTP, and the reward-points
 * service (scratch-card history, redeem, points history), computed from the customers and devices
 * in the server's state.
 */
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import static bank.Desk.kv;
import static bank.Desk.text;

import bank.BankServer.Reply;
import bank.BankServer.Request;

class SettingsDesk {

    private final BankServer server;

    SettingsDesk(final BankServer server) {
        this.server = server;
        server.onCustomer("CHG_PIN", this::changeMpin);
        server.onCustomer("DE_REG1", this::devices);
        server.onCustomer("DE_REG2", this::deregisterOtp);
        server.onCustomer("DE_REG3", this::deregister);
        server.onCustomer("CNF_KYC", this::kycOtp);
        server.onCustomer("KYC_REQ_CNF", this::kyc);
        server.onPlain("/reward-points/scratchCard/history", r -> reward(r, "scratch_card_history_url"));
        server.onPlain("/reward-points/redeemReward/getRedeemUrl", r -> reward(r, "redeem_reward_url"));
        server.onPlain("/reward-points/history/fetchHistory", r -> reward(r, "total_points"));
    }

    private static String custId(JsonObject customer) {
        return customer.get("CUST_ID").getAsString();
    }

    /** CHG_PIN&OLD_MPIN&CONF_MPIN&NEW_MPIN: the current MPIN must be right, the new one six digits, twice. */
    private Reply changeMpin(Request r) {
        JsonObject customer = r.session.customer;
        String current = customer.get("MPIN").getAsString();
        String mpin = r.get("NEW_MPIN");
        if (!r.get("OLD_MPIN").equals(current)) {
            return Reply.refused("The current MPIN you entered is incorrect.");
        }
        if (!mpin.matches("\\d{6}") || !mpin.equals(r.get("CONF_MPIN"))) {
            return Reply.refused("The new MPIN must be six digits, entered the same twice.");
        }
        if (mpin.equals(current)) {
            return Reply.refused("The new MPIN must differ from the current one.");
        }
        customer.addProperty("MPIN", mpin);
        return Reply.ok("Your MPIN has been changed. Please use the new MPIN from your next login.", new JsonObject());
    }

    /**
     * The devices registered to this customer: the phones that talked to this bank (its devices,
     * by D_ID) and the phones registered before (the customer's PHONES). Each is given an index
     * (D_IDX) the first time it is listed, kept while it stays registered.
     */
    private JsonArray deviceList(Request r) {
        JsonObject customer = r.session.customer;
        Map<String, JsonObject> mine = new LinkedHashMap<>();
        if (customer.has("PHONES")) {
            for (JsonElement phone : customer.getAsJsonArray("PHONES")) {
                mine.put(phone.getAsJsonObject().get("D_ID").getAsString(), phone.getAsJsonObject());
            }
        }
        for (Map.Entry<String, JsonElement> d : server.state.getAsJsonObject("devices").entrySet()) {
            if (custId(customer).equals(text(d.getValue().getAsJsonObject(), "CUST_ID", ""))) {
                mine.put(d.getKey(), d.getValue().getAsJsonObject());
            }
        }
        int next = 1;
        for (JsonObject device : mine.values()) {
            if (device.has("D_IDX")) {
                next = Math.max(next, device.get("D_IDX").getAsInt() + 1);
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonObject> d : mine.entrySet()) {
            JsonObject device = d.getValue();
            if (!device.has("D_IDX")) {
                device.addProperty("D_IDX", String.valueOf(next++));
            }
            boolean thisPhone = d.getKey().equals(r.session.deviceId);
            JsonObject row = new JsonObject();
            row.addProperty("D_IDX", device.get("D_IDX").getAsString());
            row.addProperty("MODEL", text(device, "D_MDL", "Unknown device") + (thisPhone ? " (this phone)" : ""));
            row.addProperty("OS", text(device, "D_OS", "Android"));
            row.addProperty("VER", text(device, "D_OS_VER", ""));
            row.addProperty("REG_DT", text(device, "REG_DT", ""));
            row.addProperty("LGN_DT", thisPhone ? new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date())
                    : text(device, "LGN_DT", ""));
            row.addProperty("D_ID", d.getKey());
            list.add(row);
        }
        return list;
    }

    private Reply devices(Request r) {
        JsonArray list = deviceList(r);
        for (JsonElement row : list) {
            row.getAsJsonObject().remove("D_ID");
        }
        return Reply.ok("", list);
    }

    /** DE_REG2&D_IDX: an OTP for de-registering one of the customer's devices. */
    private Reply deregisterOtp(Request r) {
        for (JsonElement row : deviceList(r)) {
            if (row.getAsJsonObject().get("D_IDX").getAsString().equals(r.get("D_IDX"))) {
                server.awaitOtp(r, "DE_REG3", "de-registering a device",
                        Map.of("D_ID", row.getAsJsonObject().get("D_ID").getAsString()));
                return Reply.ok("An OTP has been sent to your registered mobile number to de-register "
                        + row.getAsJsonObject().get("MODEL").getAsString() + ".", new JsonObject());
            }
        }
        return Reply.refused("This device is not registered to you.");
    }

    /** DE_REG3&OTP: the device leaves the customer's devices. */
    private Reply deregister(Request r) {
        Reply refused = server.confirmOtp(r, "DE_REG3", BankServer.WRONG_OTP, false);
        if (refused != null) {
            return refused;
        }
        String id = r.session.pending.get("D_ID");
        JsonObject device = server.state.getAsJsonObject("devices").getAsJsonObject(id);
        if (device != null) {
            device.remove("CUST_ID");
            device.remove("D_IDX");
        }
        JsonArray phones = r.session.customer.getAsJsonArray("PHONES");
        for (int i = phones == null ? -1 : phones.size() - 1; i >= 0; i--) {
            if (phones.get(i).getAsJsonObject().get("D_ID").getAsString().equals(id)) {
                phones.remove(i);
            }
        }
        r.session.pending.clear();
        return Reply.ok("The device has been de-registered.", new JsonObject());
    }

    /** The KYC values asked for: an empty field keeps the value the bank has. */
    private static String kycValue(Request r, String param, JsonObject customer, String key) {
        return r.get(param).trim().isEmpty() ? customer.get(key).getAsString() : r.get(param).trim();
    }

    /** CNF_KYC&AC_IDX&PAN_NO&AADHAR_NO&EMAIL_ID: the new values are checked and held until the OTP confirms them. */
    private Reply kycOtp(Request r) {
        JsonObject customer = r.session.customer;
        String pan = kycValue(r, "PAN_NO", customer, "PAN").toUpperCase(Locale.US);
        String aadhaar = kycValue(r, "AADHAR_NO", customer, "AADHAAR");
        String email = kycValue(r, "EMAIL_ID", customer, "EMAIL");
        if (!pan.matches("[A-Z]{5}[0-9]{4}[A-Z]") || !aadhaar.matches("[2-9][0-9]{11}") || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Reply.refused("Please check the PAN, Aadhaar number and e-mail you entered.");
        }
        if (pan.equals(customer.get("PAN").getAsString()) && aadhaar.equals(customer.get("AADHAAR").getAsString())
                && email.equals(customer.get("EMAIL").getAsString())) {
            return Reply.refused("These are the KYC details the bank already has.");
        }
        server.awaitOtp(r, "KYC_REQ_CNF", "updating your KYC details", Map.of("PAN", pan, "AADHAAR", aadhaar, "EMAIL", email));
        JsonArray rows = new JsonArray();
        rows.add(kv("Customer ID", custId(customer), null));
        rows.add(kv("PAN", pan, null));
        rows.add(kv("Aadhaar Number", aadhaar, null));
        rows.add(kv("E-mail", email, null));
        JsonObject data = new JsonObject();
        data.add("KV", rows);
        return Reply.ok("An OTP has been sent to your registered mobile number.", data);
    }

    /** KYC_REQ_CNF&OTP: the bank keeps the new values. */
    private Reply kyc(Request r) {
        Reply refused = server.confirmOtp(r, "KYC_REQ_CNF", BankServer.WRONG_OTP, false);
        if (refused != null) {
            return refused;
        }
        JsonObject customer = r.session.customer;
        Map<String, String> p = r.session.pending;
        customer.addProperty("PAN", p.get("PAN"));
        customer.addProperty("AADHAAR", p.get("AADHAAR"));
        customer.addProperty("EMAIL", p.get("EMAIL"));
        JsonArray rows = new JsonArray();
        rows.add(kv("Customer ID", custId(customer), null));
        rows.add(kv("PAN", p.get("PAN"), null));
        rows.add(kv("Aadhaar Number", p.get("AADHAAR"), null));
        rows.add(kv("E-mail", p.get("EMAIL"), null));
        rows.add(kv("Reference No.", "KYC" + server.newId(8), null));
        JsonObject data = new JsonObject();
        data.add("KV", rows);
        data.addProperty("KVTITLE", "KYC details updated");
        r.session.pending.clear();
        return Reply.ok("Your KYC details have been updated.", data);
    }

    /**
     * The reward-points service (plain JSON, keyed by the customer id "cif"): the link to the
     * scratch-card history, the link to redeem points, or the points and scratch cards held. A
     * scratch card is won by each first action (see StartDesk) besides those the customer had.
     */
    private Reply reward(Request r, String asked) {
        JsonObject reply = new JsonObject();
        JsonObject customer = server.customer(r.get("cif"));
        if (customer == null) {
            reply.addProperty("sts", "404");
            reply.addProperty("msg", "No customer " + r.get("cif") + ".");
            return Reply.ok("", reply);
        }
        long points = customer.has("REWARD_POINTS") ? customer.get("REWARD_POINTS").getAsLong() : 0;
        int cards = (customer.has("SCRATCH_CARDS") ? customer.get("SCRATCH_CARDS").getAsInt() : 0)
                + customer.getAsJsonArray("FIRST_ACTIONS").size();
        JsonObject data = new JsonObject();
        String base = "https://mobile.bank.example/reward-points/";
        if (asked.equals("total_points")) {
            data.addProperty("total_points", String.valueOf(points));
            data.addProperty("scratch_card_count", String.valueOf(cards));
        } else if (asked.equals("redeem_reward_url")) {
            if (points == 0) {
                reply.addProperty("sts", "204");
                reply.addProperty("msg", "You have no reward points to redeem yet.");
                return Reply.ok("", reply);
            }
            data.addProperty(asked, base + "redeem/" + custId(customer) + "?points=" + points);
        } else {
            if (cards == 0) {
                reply.addProperty("sts", "204");
                reply.addProperty("msg", "You have not won any scratch cards yet.");
                return Reply.ok("", reply);
            }
            data.addProperty(asked, base + "scratchCard/history/" + custId(customer));
        }
        reply.addProperty("sts", "200");
        reply.addProperty("msg", "");
        reply.add("data", data);
        return Reply.ok("", reply);
    }
}
