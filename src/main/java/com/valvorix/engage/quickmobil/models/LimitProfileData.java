/*
 * Carries a card's DBT_NO and DBT_TYPE strings together with two separate KV arrays,
 * LIMIT_SCHEME_LST and KV, each with its own getter and setter. The array setters keep the
 * caller's reference without copying, so later changes to that array show through the getters.
 */
package com.valvorix.engage.quickmobil.models;

import java.util.Arrays;

public class LimitProfileData {

    private com.valvorix.engage.quickmobil.models.KV[] LIMIT_SCHEME_LST;
    private String DBT_NO;

    private String DBT_TYPE;

    public com.valvorix.engage.quickmobil.models.KV[] getKV() {
        return KV;
    }

    public void setKV(com.valvorix.engage.quickmobil.models.KV[] KV) {
        this.KV = KV;
    }

    private com.valvorix.engage.quickmobil.models.KV[] KV;

    public com.valvorix.engage.quickmobil.models.KV[] getLIMIT_SCHEME_LST() {
        return LIMIT_SCHEME_LST;
    }

    public void setLIMIT_SCHEME_LST(com.valvorix.engage.quickmobil.models.KV[] LIMIT_SCHEME_LST) {
        this.LIMIT_SCHEME_LST = LIMIT_SCHEME_LST;
    }

    public String getDBT_NO() {
        return DBT_NO;
    }

    public void setDBT_NO(String DBT_NO) {
        this.DBT_NO = DBT_NO;
    }

    public String getDBT_TYPE() {
        return DBT_TYPE;
    }

    public void setDBT_TYPE(String DBT_TYPE) {
        this.DBT_TYPE = DBT_TYPE;
    }

    /**
     * Both arrays go through Arrays.toString, so a null array prints as null and each KV element
     * is printed by its own toString.
     */
    @Override
    public String toString() {
        return "LimitProfileData{" +
                "LIMIT_SCHEME_LST=" + Arrays.toString(LIMIT_SCHEME_LST) +
                ", DBT_NO='" + DBT_NO + '\'' +
                ", DBT_TYPE='" + DBT_TYPE + '\'' +
                ", KV=" + Arrays.toString(KV) +
                '}';
    }
}
