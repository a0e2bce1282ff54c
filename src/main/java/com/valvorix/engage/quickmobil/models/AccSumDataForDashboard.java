/*
 * Carries the same STS, General and Fixed fields as AccSumData but no Loan array; values pass
 * through the setters and getters unchanged, with no checks.
 */
package com.valvorix.engage.quickmobil.models;

public class AccSumDataForDashboard {
    // Account Summary Data

    private String STS;
    private General[] GENERAL;
    private Fixed[] FIXED;


    public String getSTS() {
        return STS;
    }
    public void setSTS(String value) {
        this.STS = value;
    }
    public General[] getGENERAL() {
        return GENERAL;
    }
    public void setGENERAL(General[] value) {
        this.GENERAL = value;
    }
    public Fixed[] getFIXED() {
        return FIXED;
    }
    public void setFIXED(Fixed[] value) {
        this.FIXED = value;
    }
}
