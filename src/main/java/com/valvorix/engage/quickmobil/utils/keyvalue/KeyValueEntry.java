/*
 * Holds one key/value pair plus a flag string, named K, V and F when Gson serializes it. Each
 * factory clones a shared empty prototype and fills fields through the chaining setters, so any
 * field not passed in starts as an empty string rather than null.
 */
package com.valvorix.engage.quickmobil.utils.keyvalue;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * A container for a key, a value and an optional flag, serialized by Gson as K, V and F.
 * Use the static factory methods withKey, withKeyValue, or withKeyValueFlag to obtain a container.
 */
public class KeyValueEntry implements Cloneable {
    @SerializedName("K")
    private String key;

    @SerializedName("V")
    private String value;

    @SerializedName("F")
    private String flag;

    /**
     * Nothing in the class changes it after the static block; it is only cloned, so its empty
     * strings are the starting values of every factory result.
     */
    private static final KeyValueEntry prototype;
    static {
        prototype = new KeyValueEntry();
    }

    static public KeyValueEntry withKey(String key) {

        try {
            // Object.clone makes a shallow copy, and sharing the String fields is harmless because
            // strings cannot change; since the class implements Cloneable, this call does not
            // throw, and the null below is only its catch path.
            KeyValueEntry kv = (KeyValueEntry)prototype.clone();
            return kv.setKey(key);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    static public KeyValueEntry withKeyValue(String key, String value) {

        KeyValueEntry kv = KeyValueEntry.withKey(key);

        // Passes a null from withKey through instead of dereferencing it.
        return (kv != null) ? kv.setValue(value) : null;
    }

    static public KeyValueEntry withKeyValueFlag(String key, String value, String flag) {

        KeyValueEntry kv = KeyValueEntry.withKeyValue(key, value);

        return (kv != null) ? kv.setFlag(flag) : null;
    }

    public String getKey() {
        return key;
    }

    public KeyValueEntry setKey(String key) {
        this.key = key;
        return this;
    }

    public String getValue() {
        return value;
    }

    public KeyValueEntry setValue(String value) {
        this.value = value;
        return this;
    }

    public String getFlag() {
        return flag;
    }

    public KeyValueEntry setFlag(String flag) {
        this.flag = flag;
        return this;
    }

    @Override
    public String toString() {
        // Drops the F part when the flag is null or empty, e.g. withKeyValueFlag("a", "b", "")
        // prints {K='a', V='b'}.
        if (TextUtils.isEmpty(flag))
            return "{K='" + key + '\'' + ", V='" + value + '\'' + '}';
        return "{K='" + key + '\'' + ", V='" + value + '\'' + ", F='" + flag + '\'' + '}';
    }

    /**
     * Gson uses a no-argument constructor when one exists, so K, V or F missing from the JSON stay
     * empty strings.
     */
    public KeyValueEntry() {
        key = "";
        value = "";
        flag = "";
    }
}
