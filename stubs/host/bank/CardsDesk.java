/*
 * Part of the bank server stand-in: the customer's debit cards (the "cards" list under each
 * customer in seed.json: status, limits and usage per channel). My cards, block / unblock,
 * limits, usage and Green PIN, each computed from the cards and the request.
 */
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static bank.Desk.find;
import static bank.Desk.kv;
import static bank.Desk.kvData;
import static bank.Desk.text;

import bank.BankServer.Reply;
import bank.BankServer.Request;

class CardsDesk {

    static final List<String> TEMPORARY_REASONS = Arrays.asList("Card misplaced", "Suspicious transaction", "Not in use for now");
    static final List<String> PERMANENT_REASONS = Arrays.asList("Card lost", "Card stolen", "Card damaged");
    /** CH_STS holds one letter per channel, in this order. */
    static final String[] CHANNELS = {"ATM", "POS", "E-com", "Contactless"};
    /** The limit of each limit group: key prefix in the card, name in messages. */
    static final String[][] LIMITS = {{"ATM", "NEW_ATM_LMT", "ATM cash"}, {"POS", "NEW_POSECOM_LMT", "POS/E-com"},
            {"CONTXN", "NEW_CONTXN_LMT", "Contactless"}};

    private final BankServer server;

    CardsDesk(BankServer server) {
        this.server = server;
        server.onCustomer("MY_CARDS", this::myCards);
        server.onCustomer("CRD_LMT", this::limits);
        server.onCustomer("BLK_UNBLK_OTP", this::blockRequest);
        server.onCustomer("BLK_UNBLK_CNF", this::blockConfirm);
        server.onCustomer("CRD_MNG_LMT_OTP", this::limitRequest);
        server.onCustomer("CRD_MNG_LMT_CNF", this::limitConfirm);
        server.onCustomer("CRD_MNG_USG_OTP", this::usageRequest);
        server.onCustomer("CRD_MNG_USG_CNF", this::usageConfirm);
        server.onCustomer("CRD_VERIFY", this::verifyCard);
        server.onCustomer("OTP_VERIFY", this::greenPinOtp);
        server.onCustomer("PIN_RESET", this::pinReset);
    }

    /** The customer's card with this DBT_IDX, or null. */
    static JsonObject card(JsonObject customer, String dbtIdx) {
        return customer.has("cards") ? find(customer.getAsJsonArray("cards"), "DBT_IDX", dbtIdx) : null;
    }

    static boolean active(JsonObject card) {
        String status = text(card, "STATUS");
        return status.equals("Active") || status.equals("Temporary Block") || status.equals("Permanent Block");
    }

    static String rupees(long amount) {
        NumberFormat format = NumberFormat.getNumberInstance(new Locale("en", "IN"));
        return "\u20B9" + format.format(amount);
    }

    static String usage(char letter) {
        switch (letter) {
            case 'D': return "Domestic";
            case 'I': return "International";
            case 'B': return "Domestic and International";
            case 'R': return "Not available";
            default: return "Off";
        }
    }

    /** The rows a card's details page shows. */
    static JsonArray details(JsonObject customer, JsonObject card) {
        boolean usable = active(card) && !text(card, "STATUS").equals("Permanent Block");
        JsonArray kv = new JsonArray();
        kv.add(kv("Card Number", text(card, "DBT_NO"), null));
        kv.add(kv("Card Status", text(card, "STATUS"), null));
        if (!text(card, "BLK_RSN").isEmpty()) {
            kv.add(kv("Block Reason", text(card, "BLK_RSN"), null));
        }
        if (usable) {
            kv.add(kv("Daily Card ATM Cash Limit", text(card, "ATM_LMT"), "currency"));
            kv.add(kv("Daily Card POS/E-com Limit", text(card, "POS_LMT"), "currency"));
            kv.add(kv("Daily Card Contactless Transaction Limit", text(card, "CONTXN_LMT"), "currency"));
        }
        kv.add(kv("Card Type", text(card, "DBT_TYPE"), null));
        kv.add(kv("Name on Card", text(card, "DBT_NAME"), null));
        kv.add(kv("Valid Thru", text(card, "DBT_EXP"), null));
        kv.add(kv("Linked Account", text(Ledger.account(customer, text(card, "AC_IDX")), "AC_NO"), null));
        if (usable) {
            String channels = text(card, "CH_STS");
            for (int i = 0; i < CHANNELS.length; i++) {
                kv.add(kv(CHANNELS[i] + " Usage", usage(channels.charAt(i)), null));
            }
        }
        return kv;
    }

    private Reply myCards(Request r) {
        JsonObject customer = r.session.customer;
        JsonObject account = AccountsDesk.operative(customer, r.get("AC_IDX"));
        if (account == null) {
            return Reply.refused("Please choose one of your savings or current accounts.");
        }
        JsonArray list = new JsonArray();
        if (customer.has("cards")) {
            for (JsonElement c : customer.getAsJsonArray("cards")) {
                JsonObject card = c.getAsJsonObject();
                if (!text(card, "AC_IDX").equals(text(account, "AC_IDX"))) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.addProperty("ACT_INACT_FLG", active(card) ? "A" : "I");
                for (String key : new String[]{"DBT_IDX", "DBT_NO", "DBT_TYPE", "DBT_NAME", "DBT_EXP", "CH_STS"}) {
                    row.addProperty(key, text(card, key));
                }
                row.addProperty("STAUS", text(card, "STATUS"));
                row.addProperty("SP_INT_STS", text(card, "CH_STS").matches(".*[IB].*") ? "Y" : "N");
                row.add("KV", details(customer, card));
                list.add(row);
            }
        }
        JsonObject data = new JsonObject();
        data.add("DBT_LST", list);
        JsonArray types = new JsonArray();
        types.add("Temporary Block");
        types.add("Permanent Block");
        data.add("BLK_TYPE", types);
        JsonArray permanent = new JsonArray();
        PERMANENT_REASONS.forEach(permanent::add);
        data.add("PMT_BLK_RSNS", permanent);
        JsonArray temporary = new JsonArray();
        TEMPORARY_REASONS.forEach(temporary::add);
        data.add("TMP_BLK_RSNS", temporary);
        return Reply.ok("", data);
    }

    /** A card the customer may manage (limits, usage, PIN): theirs and active. */
    private JsonObject activeCard(Request r) {
        JsonObject card = card(r.session.customer, r.get("DBT_IDX"));
        return card != null && text(card, "STATUS").equals("Active") ? card : null;
    }

    private Reply limits(Request r) {
        JsonObject card = card(r.session.customer, r.get("DBT_IDX"));
        if (card == null || !active(card) || text(card, "STATUS").equals("Permanent Block")) {
            return Reply.refused("The limits of this card cannot be shown.");
        }
        JsonArray kv = new JsonArray();
        for (String[] limit : new String[][]{{"ATM", "ATM"}, {"POS", "POS"}, {"CONTXN", "CONTACTLESS"}}) {
            kv.add(kv("CURRENT_" + limit[1], text(card, limit[0] + "_LMT"), null));
            kv.add(kv("MAXIMUM_" + limit[1], text(card, limit[0] + "_MAX"), null));
        }
        JsonObject data = new JsonObject();
        data.addProperty("DBT_NO", text(card, "DBT_NO"));
        data.addProperty("DBT_TYPE", text(card, "DBT_TYPE"));
        data.add("KV", kv);
        return Reply.ok("", data);
    }

    /** Sends an OTP for a card request and keeps what it confirms; DATA shows the request. */
    private Reply askOtp(Request r, String purpose, String confirm, String title, JsonArray kv) {
        server.awaitOtp(r, confirm, purpose, r.params);
        return Reply.ok("An OTP has been sent to your registered mobile number.", kvData(title, kv));
    }

    /** DATA of a card request carried out: its rows, dated today. */
    private static JsonObject done(String title, JsonArray kv) {
        kv.add(kv("Date", Ledger.today(), null));
        return kvData(title, kv);
    }

    private Reply blockRequest(Request r) {
        JsonObject card = card(r.session.customer, r.get("DBT_IDX"));
        if (card == null) {
            return Reply.refused("This card is not linked to your profile.");
        }
        String status = text(card, "STATUS");
        String type = r.get("BLK_TYPE");
        String flag = r.get("BLK_UNBLK_FLG");
        // B blocks (temporarily or permanently), U unblocks: the flag must agree with the request
        boolean block = type.equals("Temporary Block") || type.equals("Permanent Block");
        if (!(flag.equals("B") && block) && !(flag.equals("U") && type.equals("Activate"))) {
            return Reply.refused("The request (" + flag + ", " + type + ") is not valid.");
        }
        if (!(type.equals("Permanent Block") ? status.equals("Active") || status.equals("Temporary Block")
                : status.equals(type.equals("Activate") ? "Temporary Block" : "Active"))) {
            return Reply.refused("A " + type + " request cannot be made for a card in " + status + ".");
        }
        if (block && !(type.equals("Temporary Block") ? TEMPORARY_REASONS : PERMANENT_REASONS).contains(r.get("BLK_RSN"))) {
            return Reply.refused("Please choose a reason for the block.");
        }
        JsonArray kv = new JsonArray();
        kv.add(kv("Card Number", text(card, "DBT_NO"), null));
        kv.add(kv("Request", type, null));
        if (!r.get("BLK_RSN").isEmpty()) {
            kv.add(kv("Reason", r.get("BLK_RSN"), null));
        }
        return askOtp(r, "card " + type.toLowerCase(Locale.ROOT), "BLK_UNBLK_CNF", "Confirm " + type, kv);
    }

    private Reply blockConfirm(Request r) {
        Reply refused = server.confirmOtp(r, "BLK_UNBLK_CNF");
        if (refused != null) {
            return refused;
        }
        JsonObject card = card(r.session.customer, r.session.pending.get("DBT_IDX"));
        String type = r.session.pending.get("BLK_TYPE");
        card.addProperty("STATUS", type.equals("Activate") ? "Active" : type);
        card.addProperty("BLK_RSN", r.session.pending.get("BLK_RSN"));
        r.session.pending.clear();
        JsonArray kv = new JsonArray();
        kv.add(kv("Card Number", text(card, "DBT_NO"), null));
        kv.add(kv("Card Status", text(card, "STATUS"), null));
        String title = type.equals("Activate") ? "Your card is active again" : "Your card is blocked (" + type + ")";
        return Reply.ok("", done(title, kv));
    }

    private Reply limitRequest(Request r) {
        JsonObject card = activeCard(r);
        if (card == null) {
            return Reply.refused("The limits of this card cannot be changed.");
        }
        String channels = text(card, "CH_STS");
        JsonArray kv = new JsonArray();
        kv.add(kv("Card Number", text(card, "DBT_NO"), null));
        boolean changed = false;
        for (String[] limit : LIMITS) {
            String value = r.get(limit[1]);
            if (!value.matches("\\d{1,9}")) {
                return Reply.refused("Please enter the " + limit[2] + " limit in whole rupees.");
            }
            long amount = Long.parseLong(value);
            long max = Long.parseLong(text(card, limit[0] + "_MAX"));
            if (amount > max) {
                return Reply.refused("The " + limit[2] + " limit cannot be more than " + rupees(max) + ".");
            }
            boolean off = limit[0].equals("ATM") ? "NR".indexOf(channels.charAt(0)) >= 0
                    : limit[0].equals("POS") ? "NR".indexOf(channels.charAt(1)) >= 0 && "NR".indexOf(channels.charAt(2)) >= 0
                    : "NR".indexOf(channels.charAt(3)) >= 0;
            long current = Long.parseLong(text(card, limit[0] + "_LMT"));
            if (off && amount != current) {
                return Reply.refused("The " + limit[2] + " limit cannot be changed while that use of the card is off.");
            }
            changed |= amount != current;
            kv.add(kv("New " + limit[2] + " Limit", value, "currency"));
        }
        if (!changed) {
            return Reply.refused("The new limits are the same as the current ones.");
        }
        return askOtp(r, "card limits", "CRD_MNG_LMT_CNF", "Confirm Card Limits", kv);
    }

    private Reply limitConfirm(Request r) {
        Reply refused = server.confirmOtp(r, "CRD_MNG_LMT_CNF");
        if (refused != null) {
            return refused;
        }
        JsonObject card = card(r.session.customer, r.session.pending.get("DBT_IDX"));
        JsonArray kv = new JsonArray();
        kv.add(kv("Card Number", text(card, "DBT_NO"), null));
        for (String[] limit : LIMITS) {
            card.addProperty(limit[0] + "_LMT", String.valueOf(Long.parseLong(r.session.pending.get(limit[1]))));
            kv.add(kv(limit[2] + " Limit", text(card, limit[0] + "_LMT"), "currency"));
        }
        r.session.pending.clear();
        return Reply.ok("", done("Your card limits are updated", kv));
    }

    private Reply usageRequest(Request r) {
        JsonObject card = activeCard(r);
        if (card == null) {
            return Reply.refused("The usage of this card cannot be changed.");
        }
        String now = text(card, "CH_STS");
        String wanted = r.get("CRD_CH_STS");
        if (!wanted.matches("[DIBNR]{4}")) {
            return Reply.refused("The card usage is not valid.");
        }
        JsonArray kv = new JsonArray();
        kv.add(kv("Card Number", text(card, "DBT_NO"), null));
        for (int i = 0; i < CHANNELS.length; i++) {
            if ((now.charAt(i) == 'R') != (wanted.charAt(i) == 'R')) {
                return Reply.refused(CHANNELS[i] + " use is not available on this card.");
            }
            if (text(card, "DBT_TYPE").contains("Rupay") && "IB".indexOf(wanted.charAt(i)) >= 0) {
                return Reply.refused("International use is not available on a RuPay card.");
            }
            kv.add(kv(CHANNELS[i] + " Usage", usage(wanted.charAt(i)), null));
        }
        if (wanted.equals(now)) {
            return Reply.refused("The card usage is unchanged.");
        }
        return askOtp(r, "card usage", "CRD_MNG_USG_CNF", "Confirm Card Usage", kv);
    }

    private Reply usageConfirm(Request r) {
        Reply refused = server.confirmOtp(r, "CRD_MNG_USG_CNF");
        if (refused != null) {
            return refused;
        }
        JsonObject card = card(r.session.customer, r.session.pending.get("DBT_IDX"));
        card.addProperty("CH_STS", r.session.pending.get("CRD_CH_STS"));
        JsonArray kv = new JsonArray();
        kv.add(kv("Card Number", text(card, "DBT_NO"), null));
        for (int i = 0; i < CHANNELS.length; i++) {
            kv.add(kv(CHANNELS[i] + " Usage", usage(text(card, "CH_STS").charAt(i)), null));
        }
        r.session.pending.clear();
        return Reply.ok("", done("Your card usage is updated", kv));
    }

    /** Green PIN, step 1: the card's expiry (MMyy) and CVV, then an OTP. */
    private Reply verifyCard(Request r) {
        JsonObject card = activeCard(r);
        if (card == null) {
            return Reply.refused("A PIN cannot be set for this card.");
        }
        if (!r.get("CRD_EXP_DT").equals(text(card, "DBT_EXP").replace("/", "")) || !r.get("CRD_CVV").equals(text(card, "CVV"))) {
            return Reply.refused("The expiry date or CVV does not match this card.");
        }
        server.awaitOtp(r, "OTP_VERIFY", "Green PIN", Map.of("DBT_IDX", r.get("DBT_IDX")));
        return Reply.ok("An OTP has been sent to your registered mobile number.", new JsonObject());
    }

    /** Green PIN, step 2: the OTP. */
    private Reply greenPinOtp(Request r) {
        Reply refused = server.confirmOtp(r, "OTP_VERIFY");
        if (refused != null) {
            return refused;
        }
        r.session.pending.put("CODE", "PIN_RESET");
        r.session.pending.remove("PURPOSE");
        return Reply.ok("OTP verified.", new JsonObject());
    }

    /** Green PIN, step 3: the new PIN, for the card verified in this session. */
    private Reply pinReset(Request r) {
        if (!"PIN_RESET".equals(r.session.pending.get("CODE"))) {
            return Reply.refused("Please verify the card and the OTP first.");
        }
        String pin = r.get("NEW_PIN");
        if (!pin.matches("\\d{4}") || !pin.equals(r.get("NEW_PIN_CONF"))) {
            return Reply.refused("The PIN must be four digits, entered the same twice.");
        }
        JsonObject card = card(r.session.customer, r.session.pending.get("DBT_IDX"));
        card.addProperty("PIN", pin);
        card.addProperty("PIN_DT", Ledger.today());
        r.session.pending.clear();
        return Reply.ok("The new PIN of your card " + text(card, "DBT_NO") + " is set.", new JsonObject());
    }
}
