/*
 * Groups a String STS with three arrays, of Loan, General and Fixed. Each getter returns the
 * stored array itself and each setter keeps the array it is given, so the caller and this object
 * share the same array.
 */
package com.valvorix.engage.quickmobil.models;

public class AccSumData {
    // Account Summary Data

    private Loan[] LOAN;
    /**
     * No toString is overridden here, so logging this object prints only Object's default form.
     */
    private String STS;
    private General[] GENERAL;
    private Fixed[] FIXED;

    public Loan[] getLOAN() {
        return LOAN;
    }
    public void setLOAN(Loan[] value) {
        this.LOAN = value;
    }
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
