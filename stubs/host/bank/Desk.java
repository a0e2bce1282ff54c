/*
 * Part of the bank server stand-in: the small pieces every desk uses to read its state and the
 * request and to write its replies (KV rows, lists kept under a key, amounts in rupees...).
 */
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.NumberFormat;
import java.util.Locale;

import bank.BankServer.Request;

final class Desk {

    private Desk() {
    }

    /** The value under key as text; otherwise when there is no object, no such key or a JSON null. */
    static String text(JsonObject object, String key, String otherwise) {
        return object == null || !object.has(key) || object.get(key).isJsonNull() ? otherwise : object.get(key).getAsString();
    }

    /** The value under key as text, "" when there is none. */
    static String text(JsonObject object, String key) {
        return text(object, key, "");
    }

    /** A KV row as the app shows it: label K, value V and, when given, its format F ("currency"). */
    static JsonObject kv(String key, String value, String format) {
        JsonObject row = new JsonObject();
        row.addProperty("K", key);
        row.addProperty("V", value);
        if (format != null) {
            row.addProperty("F", format);
        }
        return row;
    }

    /** DATA for a KV page: its title (KVTITLE) and its rows (KV). */
    static JsonObject kvData(String title, JsonArray kv) {
        JsonObject data = new JsonObject();
        data.addProperty("KVTITLE", title);
        data.add("KV", kv);
        return data;
    }

    /** The array kept under key (a customer's billers, an account's cheques...), made empty the first time. */
    static JsonArray list(JsonObject owner, String key) {
        if (!owner.has(key)) {
            owner.add(key, new JsonArray());
        }
        return owner.getAsJsonArray(key);
    }

    /** Puts entry first in the array kept under key: such records are kept newest first. */
    static void prepend(JsonObject owner, String key, JsonObject entry) {
        JsonArray entries = new JsonArray();
        entries.add(entry);
        entries.addAll(list(owner, key));
        owner.add(key, entries);
    }

    /** The first entry of rows whose key has this value, or null. */
    static JsonObject find(JsonArray rows, String key, String value) {
        for (JsonElement e : rows) {
            if (text(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The index after the largest one under key in rows (whole numbers as text): 1 for the first row. */
    static int nextIndex(JsonArray rows, String key) {
        int last = 0;
        for (JsonElement row : rows) {
            last = Math.max(last, Integer.parseInt(text(row.getAsJsonObject(), key)));
        }
        return last + 1;
    }

    /** The rows changed after since (a time in milliseconds; all of them when it is not a number), as copies. */
    static JsonArray changedSince(JsonArray rows, String timeKey, String since) {
        long after;
        try {
            after = Long.parseLong(since);
        } catch (NumberFormatException e) {
            after = 0;
        }
        JsonArray changed = new JsonArray();
        for (JsonElement row : rows) {
            if (row.getAsJsonObject().get(timeKey).getAsLong() > after) {
                changed.add(row.deepCopy());
            }
        }
        return changed;
    }

    /** An amount as the app shows money: ₹1,23,456.78. */
    static String rupees(BigDecimal amount) {
        return NumberFormat.getCurrencyInstance(new Locale("en", "IN")).format(amount);
    }

    /** A request parameter the app URL-encodes (biller fields, nicknames, the beneficiary form, the IFSC, a cheque's payee, a Bharat QR merchant), decoded and trimmed. */
    static String param(Request r, String name) {
        try {
            return URLDecoder.decode(r.get(name), "UTF-8").trim();
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return r.get(name).trim();
        }
    }
}
