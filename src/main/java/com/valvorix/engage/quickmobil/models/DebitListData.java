/*
 * Holds nine String values and a KV array for one entry, all stored and returned unchanged with no
 * checks. DBT_NO, DBT_TYPE and KV also appear under the same names in CardLimitData.
 */
package com.valvorix.engage.quickmobil.models;

import java.util.Arrays;

public class DebitListData {
    /**
     * Declared apart from the other Strings, yet toString lists it sixth, after STAUS.
     */
    private String ACT_INACT_FLG;

    private String DBT_IDX;
    private String DBT_NO;
    private String DBT_TYPE;
    private String SP_INT_STS;
    private String STAUS;
    private String DBT_NAME;
    private String DBT_EXP;
    private String CH_STS;

    private KV[] KV;

    public String getDBT_IDX() {
        return DBT_IDX;
    }

    public void setDBT_IDX(String value) {
        this.DBT_IDX = value;
    }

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

    public String getSP_INT_STS() {
        return SP_INT_STS;
    }

    public void setSP_INT_STS(String value) {
        this.SP_INT_STS = value;
    }

    public String getSTAUS() {
        return STAUS;
    }

    public void setSTAUS(String value) {
        this.STAUS = value;
    }


    public String getACT_INACT_FLG() {
        return ACT_INACT_FLG;
    }

    public void setACT_INACT_FLG(String value) {
        this.ACT_INACT_FLG = value;
    }

    public String getDBT_NAME() {
        return DBT_NAME;
    }

    public void setDBT_NAME(String value) {
        this.DBT_NAME = value;
    }

    public String getDBT_EXP() {
        return DBT_EXP;
    }

    public void setDBT_EXP(String value) {
        this.DBT_EXP = value;
    }

    public String getCH_STS() {
        return CH_STS;
    }

    public void setCH_STS(String value) {
        this.CH_STS = value;
    }

    /**
     * Returns the held array itself, so changes a caller makes to its elements show in this
     * object.
     */
    public KV[] getKV() {
        return KV;
    }

    public void setKV(KV[] value) {
        this.KV = value;
    }


    @Override
    public String toString() {
        // Prints the fields in a different order from their declaration, with KV last through
        // Arrays.toString; null values show as 'null'.
        return "DebitListData{" +
                "DBT_IDX='" + DBT_IDX + '\'' +
                ", DBT_NO='" + DBT_NO + '\'' +
                ", DBT_TYPE='" + DBT_TYPE + '\'' +
                ", SP_INT_STS='" + SP_INT_STS + '\'' +
                ", STAUS='" + STAUS + '\'' +
                ", ACT_INACT_FLG='" + ACT_INACT_FLG + '\'' +
                ", DBT_NAME='" + DBT_NAME + '\'' +
                ", DBT_EXP='" + DBT_EXP + '\'' +
                ", CH_STS='" + CH_STS + '\'' +
                ", KV=" + Arrays.toString(KV) +
                '}';
    }
}
