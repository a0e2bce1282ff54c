/*
 * Holds two String values, AC_NO and AC_IDX, behind plain getters and setters that apply no
 * checks, so either may be null or empty.
 */
package com.valvorix.engage.quickmobil.models;

public class AccList {

    private String AC_NO;
    private String AC_IDX;

    public String getAC_NO() {
        return AC_NO;
    }

    public void setAC_NO(String value) {
        this.AC_NO = value;
    }

    public String getAC_IDX() {
        return AC_IDX;
    }

    public void setAC_IDX(String value) {
        this.AC_IDX = value;
    }

    @Override
    public String toString() {
        // Each value is quoted, so an unset field prints as 'null'.
        return "AccList{" +
                "AC_NO='" + AC_NO + '\'' +
                ", AC_IDX='" + AC_IDX + '\'' +
                '}';
    }
}
