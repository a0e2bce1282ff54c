/*
 * Part of the bank server stand-in: handshake, registration, login, forgot MPIN, logout and the
 * reward-points first-action check, computed from the customers and devices in the server's state.
 */
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Base64;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import bank.BankServer.Reply;
import bank.BankServer.Request;

class StartDesk {

    private final BankServer server;

    StartDesk(final BankServer server) {
        this.server = server;
        server.on("HS", this::handshake);
        server.on("UPDATE", this::softUpdate);
        server.on("LGN", this::login);
        server.on("FRGT_PIN", this::forgotMpin);
        server.on("REG", this::register);
        server.on("REG_OTP", this::registrationOtp);
        server.on("RSND_OTP", this::resendOtp);
        server.on("REG_CM", this::createMpin);
        server.onCustomer("LGT", this::logout);
        server.onPlain("/reward-points/scratchCard/checkFirstAction", this::firstAction);
    }

    JsonObject devices() {
        return server.state.getAsJsonObject("devices");
    }

    /** The customer this device is registered to, or null. */
    JsonObject registeredCustomer(String deviceId) {
        JsonObject device = devices().getAsJsonObject(deviceId);
        return device == null || !device.has("CUST_ID") ? null : server.customer(device.get("CUST_ID").getAsString());
    }

    /** Whether this is the customer's first action with this reward code; it is kept as done. */
    static boolean firstTime(JsonObject customer, String rewardCode) {
        JsonArray done = Desk.list(customer, "FIRST_ACTIONS");
        boolean first = !done.toString().contains("\"" + rewardCode + "\"");
        if (first) {
            done.add(rewardCode);
        }
        return first;
    }

    private Reply handshake(Request r) {
        JsonObject device = devices().getAsJsonObject(r.get("D_ID"));
        if (device == null) {
            device = new JsonObject();
            devices().add(r.get("D_ID"), device);
        }
        device.addProperty("D_NOT_ID", r.get("D_NOT_ID"));
        device.addProperty("D_MDL", r.get("D_MDL"));
        JsonObject update = server.state.getAsJsonObject("update");
        JsonObject data = new JsonObject();
        data.addProperty("UPDATE_TYPE", update.get("UPDATE_TYPE").getAsString());
        data.addProperty("URL", update.get("URL").getAsString());
        data.addProperty("U", update.get("U").getAsString());
        data.addProperty("isRegistered", registeredCustomer(r.get("D_ID")) != null ? "Y" : "N");
        data.addProperty("ROOT", server.state.get("ROOT").getAsString());
        data.add("BANNER", server.state.get("banners"));
        return Reply.ok(update.get("MSG").getAsString(), data);
    }

    /** The soft update: a zip of the update's files, Base64 in DATA. */
    private Reply softUpdate(Request r) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("update.json"));
            out.write(server.state.getAsJsonObject("update").toString().getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return Reply.ok("The update has been downloaded.", new JsonPrimitive(Base64.getEncoder().encodeToString(zip.toByteArray())));
    }

    private Reply login(Request r) {
        JsonObject customer = registeredCustomer(r.get("D_ID"));
        if (customer == null) {
            return Reply.refused("This device is not registered. Please register first.");
        }
        boolean biometric = r.get("BIO").equals("Y");
        if (!biometric && !r.get("MPIN_PWD").equals(customer.get("MPIN").getAsString())) {
            return Reply.refused("The MPIN you entered is incorrect.");
        }
        r.session.customer = customer;
        r.session.loggedIn = true;

        JsonObject data = new JsonObject();
        data.addProperty("BHARAT_QR", customer.get("BHARAT_QR").getAsString());
        data.addProperty("S_ID", r.session.id);
        data.addProperty("CUST_ID", customer.get("CUST_ID").getAsString());
        data.addProperty("NAME", customer.get("NAME").getAsString());
        data.addProperty("MOB_NO", customer.get("MOB_NO").getAsString());
        data.addProperty("PAN", customer.get("PAN").getAsString());
        data.addProperty("AADHAAR", customer.get("AADHAAR").getAsString());
        data.addProperty("EMAIL", customer.get("EMAIL").getAsString());
        data.addProperty("MPIN_CHNG", "N");
        data.addProperty("LAST_LOGIN", customer.has("LAST_LOGIN") ? customer.get("LAST_LOGIN").getAsString() : "");
        data.add("MENUS", server.state.get("menus"));
        JsonArray kv = new JsonArray();
        for (String key : new String[]{"NAME", "CUST_ID", "MOB_NO", "EMAIL", "PAN"}) {
            JsonObject row = new JsonObject();
            row.addProperty("K", key.equals("CUST_ID") ? "Customer ID" : key.equals("MOB_NO") ? "Mobile Number"
                    : key.equals("EMAIL") ? "E-mail" : key.equals("PAN") ? "PAN" : "Name");
            row.addProperty("V", customer.get(key).getAsString());
            kv.add(row);
        }
        data.add("KV", kv);
        customer.addProperty("LAST_LOGIN", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date()));
        return Reply.ok("Welcome, " + customer.get("NAME").getAsString() + ".", data);
    }

    private Reply forgotMpin(Request r) {
        JsonObject device = devices().getAsJsonObject(r.get("D_ID"));
        if (device != null) {
            device.remove("CUST_ID");
        }
        return Reply.ok("Your MPIN is reset. Please register this device again.", new JsonObject());
    }

    private Reply register(Request r) {
        JsonObject customer = server.customer(r.get("CUST_ID"));
        if (customer == null) {
            return Reply.refused("Customer ID " + r.get("CUST_ID") + " is not known to the bank.");
        }
        if (!r.get("TYPE").equals("CIF") || !r.get("MOB_NO").equals(customer.get("MOB_NO").getAsString())
                || !r.get("DOB").equals(customer.get("DOB").getAsString())
                || !r.get("PAN").equalsIgnoreCase(customer.get("PAN").getAsString())) {
            return Reply.refused("The details you entered do not match the bank's records.");
        }
        r.session.pending.clear();
        r.session.pending.put("CUST_ID", r.get("CUST_ID"));
        r.session.pending.put("PURPOSE", "registration");
        server.sendOtp(r.session, "registration");
        return Reply.ok("An OTP has been sent to your registered mobile number.", new JsonObject());
    }

    private Reply registrationOtp(Request r) {
        if (r.session.otp == null || !r.get("OTP").equals(r.session.otp)) {
            return Reply.refused(BankServer.WRONG_OTP);
        }
        r.session.otp = null;
        r.session.pending.put("VERIFIED", "Y");
        return Reply.ok("OTP verified.", new JsonObject());
    }

    private Reply resendOtp(Request r) {
        if (!r.session.pending.containsKey("PURPOSE")) {
            return Reply.refused("There is no OTP to resend.");
        }
        server.sendOtp(r.session, r.session.pending.get("PURPOSE"));
        return Reply.ok("The OTP has been sent again.", new JsonObject());
    }

    private Reply createMpin(Request r) {
        if (!"Y".equals(r.session.pending.get("VERIFIED"))) {
            return Reply.refused("Please verify the OTP first.");
        }
        String mpin = r.get("N_MPIN_PWD");
        if (!mpin.matches("\\d{6}") || !mpin.equals(r.get("N_PIN_CONF_PWD"))) {
            return Reply.refused("The MPIN must be six digits, entered the same twice.");
        }
        JsonObject customer = server.customer(r.session.pending.get("CUST_ID"));
        customer.addProperty("MPIN", mpin);
        JsonObject device = devices().getAsJsonObject(r.get("D_ID"));
        device.addProperty("CUST_ID", customer.get("CUST_ID").getAsString());
        device.addProperty("REG_DT", Ledger.today());
        r.session.pending.clear();
        return Reply.ok("Your MPIN is set and this device is registered.", new JsonObject());
    }

    private Reply logout(Request r) {
        r.session.loggedIn = false;
        r.session.customer = null;
        return Reply.ok("You have been logged out.", new JsonObject());
    }

    /** The reward-points service: the first time a customer does an action, a scratch card. */
    private Reply firstAction(Request r) {
        JsonObject reply = new JsonObject();
        JsonObject data = new JsonObject();
        JsonObject customer = server.customer(r.get("cif"));
        if (customer == null) {
            reply.addProperty("sts", "404");
            reply.addProperty("msg", "No customer " + r.get("cif") + ".");
            return Reply.ok("", reply);
        }
        boolean first = firstTime(customer, r.get("rwd_code"));
        if (first) {
            data.addProperty("scratch_card_url", "https://mobile.bank.example/reward-points/scratchCard/"
                    + customer.get("CUST_ID").getAsString() + "/" + r.get("rwd_code"));
        }
        data.addProperty("is_first_action", first ? "Y" : "N");
        reply.addProperty("sts", "200");
        reply.addProperty("msg", first ? "You have won a scratch card." : "");
        reply.add("data", data);
        return Reply.ok("", reply);
    }
}
