/*
 * Holds four Strings and a KV array for one entry; EManagePayeeData carries these entries as an
 * array. Each setter stores its value as given, null included.
 */
package com.valvorix.engage.quickmobil.models;

import java.util.Arrays;

public class BNF_LST {

    private String BNF_IDX;
    private String SUB_TIT;
    private String TIT;
    private String BNF_TYPE;
    private KV[] KV;


    public String getBNF_TYPE() {
        return BNF_TYPE;
    }

    public void setBNF_TYPE(String value) {
        this.BNF_TYPE = value;
    }

    public String getBNF_IDX() {
        return BNF_IDX;
    }

    public void setBNF_IDX(String value) {
        this.BNF_IDX = value;
    }

    public String getSUB_TIT() {
        return SUB_TIT;
    }

    public void setSUB_TIT(String value) {
        this.SUB_TIT = value;
    }

    public String getTIT() {
        return TIT;
    }

    public void setTIT(String value) {
        this.TIT = value;
    }

    public KV[] getKV() {
        return KV;
    }

    public void setKV(KV[] value) {
        this.KV = value;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each KV element through its own toString and gives 'null' when
        // the array is unset; the output opens with a bare brace and no class name.
        return "{" +
                "BNF_TYPE='" + BNF_TYPE + '\'' +
                ", BNF_IDX='" + BNF_IDX + '\'' +
                ", SUB_TIT='" + SUB_TIT + '\'' +
                ", TIT='" + TIT + '\'' +
                ", KV=" + Arrays.toString(KV) +
                '}';
    }
}
