/*
 * Pairs the String values DBT_NO and DBT_TYPE with a KV array; DebitListData also has these three
 * fields under the same names.
 */
package com.valvorix.engage.quickmobil.models;

import java.util.Arrays;

public class CardLimitData {
    private String DBT_NO;


    private String DBT_TYPE;
    private KV[] KV;


    public String getDBT_NO() {
        return DBT_NO;
    }

    public void setDBT_NO(String value) {
        this.DBT_NO = value;
    }

    public String getDBT_TYPE() {
        return DBT_TYPE;
    }

    public void setDBT_TYPE(String value) {
        this.DBT_TYPE = value;
    }

    public KV[] getKV() {
        return KV;
    }

    public void setKV(KV[] value) {
        this.KV = value;
    }

    @Override
    public String toString() {
        // Arrays.toString renders each KV element, or 'null' when the array has not been set.
        return "CardLimitData{" +
                "DBT_NO='" + DBT_NO + '\'' +
                ", DBT_TYPE='" + DBT_TYPE + '\'' +
                ", KV=" + Arrays.toString(KV) +
                '}';
    }
}
