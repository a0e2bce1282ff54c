/*
 * Holds six String values for one entry and parses none of them. TXN_DT and TXN_AMT stay as text,
 * so any date or number handling falls to the caller. Each setter stores its argument as given,
 * null included.
 */
package com.valvorix.engage.quickmobil.models;

public class BharatQRTransactionList {

    private String MRCNT_NAME;
    private String TXN_DT;
    private String TXN_REF_NO;
    /**
     * Kept as a String, so comparing or summing amounts needs a parse first.
     */
    private String TXN_AMT;
    private String TXN_TYPE;
    private String TXN_STATUS;


    public String getMRCNT_NAME() {
        return MRCNT_NAME;
    }

    public void setMRCNT_NAME(String value) {
        this.MRCNT_NAME = value;
    }

    public String getTXN_DT() {
        return TXN_DT;
    }

    public void setTXN_DT(String value) {
        this.TXN_DT = value;
    }

    public String getTXN_REF_NO() {
        return TXN_REF_NO;
    }

    public void setTXN_REF_NO(String value) {
        this.TXN_REF_NO = value;
    }

    public String getTXN_AMT() {
        return TXN_AMT;
    }

    public void setTXN_AMT(String value) {
        this.TXN_AMT = value;
    }

    public String getTXN_TYPE() {
        return TXN_TYPE;
    }

    public void setTXN_TYPE(String value) {
        this.TXN_TYPE = value;
    }

    public String getTXN_STATUS() {
        return TXN_STATUS;
    }

    public void setTXN_STATUS(String value) {
        this.TXN_STATUS = value;
    }

    @Override
    public String toString() {
        // Builds a one-line debug form in field declaration order with each value quoted, so null
        // fields show as 'null' and are not dropped.
        return "BharatQRTransactionList{" +
                "MRCNT_NAME='" + MRCNT_NAME + '\'' +
                ", TXN_DT='" + TXN_DT + '\'' +
                ", TXN_REF_NO='" + TXN_REF_NO + '\'' +
                ", TXN_AMT='" + TXN_AMT + '\'' +
                ", TXN_TYPE='" + TXN_TYPE + '\'' +
                ", TXN_STATUS='" + TXN_STATUS + '\'' +
                '}';
    }
}
