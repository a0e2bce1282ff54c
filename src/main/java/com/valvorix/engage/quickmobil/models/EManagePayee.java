/*
 * Holds BNF_IDX, TIT, SUB_TIT and a KV array, which are the fields of BNF_LST without BNF_TYPE.
 * Each setter stores its value unchanged.
 */
package com.valvorix.engage.quickmobil.models;

import java.util.Arrays;

public class EManagePayee {

    private String BNF_IDX;
    private String TIT;
    private String SUB_TIT;
    private KV[] KV;



    public String getBNF_IDX() {
        return BNF_IDX;
    }
    public void setBNF_IDX(String value) {
        this.BNF_IDX = value;
    }


    public String getTIT() {
        return TIT;
    }
    public void setTIT(String value) {
        this.TIT = value;
    }


    public String getSUB_TIT() {
        return SUB_TIT;
    }
    public void setSUB_TIT(String value) {
        this.SUB_TIT = value;
    }


    public KV[] getKV() {
        return KV;
    }
    public void setKV(KV[] value) {
        this.KV = value;
    }


    @Override
    public String toString() {
        // Unlike BNF_LST, this output has a class name prefix; KV goes through Arrays.toString,
        // which gives 'null' for an unset array.
        return "EManagePayee{" +
                "BNF_IDX='" + BNF_IDX + '\'' +
                ", TIT='" + TIT + '\'' +
                ", SUB_TIT='" + SUB_TIT + '\'' +
                ", KV=" + Arrays.toString(KV) +
                '}';
    }
}
