/*
 * Holds one card's DBT_NO, DBT_TYPE, DBT_NAME, DBT_EXP and DBT_IDX strings, with plain accessors
 * and a toString that lists all five.
 */
package com.valvorix.engage.quickmobil.models;

public class ManageCard {

    /**
     * These fields have package access, so other classes in this package can read or write them
     * directly without going through the setters.
     */
    String DBT_NO;
    String DBT_TYPE;
    String DBT_NAME;
    String DBT_EXP;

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

    public String getDBT_NAME() {
        return DBT_NAME;
    }

    public void setDBT_NAME(String DBT_NAME) {
        this.DBT_NAME = DBT_NAME;
    }

    public String getDBT_EXP() {
        return DBT_EXP;
    }

    public void setDBT_EXP(String DBT_EXP) {
        this.DBT_EXP = DBT_EXP;
    }

    public String getDBT_IDX() {
        return DBT_IDX;
    }

    public void setDBT_IDX(String DBT_IDX) {
        this.DBT_IDX = DBT_IDX;
    }

    String DBT_IDX;

    /**
     * A null field still appears in quotes, so a null DBT_EXP prints as DBT_EXP='null'.
     */
    @Override
    public String toString() {
        return "ManageCard{" +
                "DBT_NO='" + DBT_NO + '\'' +
                ", DBT_TYPE='" + DBT_TYPE + '\'' +
                ", DBT_NAME='" + DBT_NAME + '\'' +
                ", DBT_EXP='" + DBT_EXP + '\'' +
                ", DBT_IDX='" + DBT_IDX + '\'' +
                '}';
    }
}
