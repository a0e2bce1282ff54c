/*
 * Holds the hex hashes of the pinned server certificates as a fixed list of seven entries. It
 * exposes them joined into one display string and keeps a process-wide flag beside them.
 */
package com.valvorix.engage.quickmobil.utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Hashes of the pinned server certificates.
 */
public class CertPinnedHashes {
    /**
     * Hashes can only contain characters of Hex: 0-9, a-f
     */
    private static final List<String> PIN_HASHES = Arrays.asList(
            "ac36c9f7453d5682823b0b397c814ecb792108ef2a180afa24ee1e73a6b8f09eb7ddab1580e9aa25c28c5d8f61c7804a9a36112beff4a786e01330b9136419b4",
            "1339f9221c972104891c38efe04f1609e020c5caeb328058e375bba43a028b8552c2ae102347ca02c504e4acce2bdb35bc9218068dcf8e56c10892edbdf9711d",
            "6bed1a8d5c6c0eae215adaac96533a35992bdbc7114eca7f677b762207d83bbd4b79403785ddacab73e40fbf167b618a4730ae9fb83d689bd888ad7d4df3a187",
            "47e0dd8385aba0ac5b5697fbefc7ff61beef9345975c94b4177c585ac5e5ba5f6338855130167c4d97661a39fab7bb222030c59714e57d2180b8b80f2c42b029",
            "7f5749b5d1b88e5abc84edc599bcf332fff18c611797d8f83c895cb310afd4f4ca7049e77993ea8c5155cb91fdd556e6b721644cd86363b25a2b522ca5a3e669",
            "5d3e81442c7416b09136b39c6f9551df16e442d5b5b2420fd7c690b17c1f4296bb024171ad0bd1f381fff28e28d05a89085335c693c38294bb03ea2d64335420",
            "dccb74b18e98a49dc8c9979eb621cd06a577c6b2d515e2c023b1d72ffb1269f35bc42f25091f14ba4252f01ef87af17cb313cf6509b62bf900f3e121633ec4e0"
    );

    /**
     * Built once when the class loads by joining the seven entries in list order with a comma and
     * a space, so the text holds six separators.
     */
    public static final String PIN_HASHES_TEXT = TextUtils.join(", ", PIN_HASHES);

    /**
     * Public, static and not final, so any code in the process can change it; it starts as false.
     */
    public static boolean skipPinCheck = false ;

}
