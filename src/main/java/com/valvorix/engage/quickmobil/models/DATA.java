/*
 * Wraps a single KV array; toString prints its elements through Arrays.toString inside bare
 * braces.
 */
package com.valvorix.engage.quickmobil.models;

import java.util.Arrays;

public class DATA {

    private KV[] KV;

    public KV[] getKV() {
        return KV;
    }

    public void setKV(KV[] value) {
        this.KV = value;
    }


    @Override
    public String toString() {
        return "{" +
                "KV=" + Arrays.toString(KV) +
                '}';
    }
}
