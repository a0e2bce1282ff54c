/*
 * Holds one statement entry as nine String fields that callers fill through setters and read
 * through getters, with toString giving a one-line dump of every field. Nothing is parsed or
 * checked, so amounts, balances and dates stay as whatever text was stored, and an unset field
 * reads back as null.
 */
package com.valvorix.engage.quickmobil.models;

public class StatementList {
    /**
     * Fields are declared in alphabetical order, which is not the order toString prints them in.
     */
    private String BNF_NIC_NAME;
    private String CHQ_NO;
    private String POST_DT;
    private String TXN_AMT;
    private String TXN_BAL;
    private String TXN_DESC;
    private String TXN_DT;
    private String TXN_IMT;
    private String TXN_TYPE;

    public String getBNF_NIC_NAME() {
        return this.BNF_NIC_NAME;
    }

    public void setBNF_NIC_NAME(String value) {
        this.BNF_NIC_NAME = value;
    }

    public String getCHQ_NO() {
        return this.CHQ_NO;
    }

    public void setCHQ_NO(String value) {
        this.CHQ_NO = value;
    }

    public String getTXN_IMT() {
        return this.TXN_IMT;
    }

    public void setTXN_IMT(String value) {
        this.TXN_IMT = value;
    }

    public String getTXN_TYPE() {
        return this.TXN_TYPE;
    }

    public void setTXN_TYPE(String value) {
        this.TXN_TYPE = value;
    }

    public String getTXN_DESC() {
        return this.TXN_DESC;
    }

    public void setTXN_DESC(String value) {
        this.TXN_DESC = value;
    }

    public String getTXN_DT() {
        return this.TXN_DT;
    }

    public void setTXN_DT(String value) {
        this.TXN_DT = value;
    }

    public String getTXN_BAL() {
        return this.TXN_BAL;
    }

    public void setTXN_BAL(String value) {
        this.TXN_BAL = value;
    }

    public String getTXN_AMT() {
        return this.TXN_AMT;
    }

    public void setTXN_AMT(String value) {
        this.TXN_AMT = value;
    }

    public String getPOST_DT() {
        return this.POST_DT;
    }

    public void setPOST_DT(String value) {
        this.POST_DT = value;
    }

    /**
     * Prints fields in getter order, each wrapped in single quotes; a null field appears as the
     * text null, so an entry with only CHQ_NO set to 1234 starts StatementList{CHQ_NO='1234',
     * TXN_IMT='null' and goes on the same way.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("StatementList{CHQ_NO='");
        sb.append(this.CHQ_NO);
        sb.append('\'');
        sb.append(", TXN_IMT='");
        sb.append(this.TXN_IMT);
        sb.append('\'');
        sb.append(", TXN_TYPE='");
        sb.append(this.TXN_TYPE);
        sb.append('\'');
        sb.append(", TXN_DESC='");
        sb.append(this.TXN_DESC);
        sb.append('\'');
        sb.append(", TXN_DT='");
        sb.append(this.TXN_DT);
        sb.append('\'');
        sb.append(", TXN_BAL='");
        sb.append(this.TXN_BAL);
        sb.append('\'');
        sb.append(", TXN_AMT='");
        sb.append(this.TXN_AMT);
        sb.append('\'');
        // BNF_NIC_NAME and POST_DT come last here even though they are declared first and third.
        sb.append(", BNF_NIC_NAME='");
        sb.append(this.BNF_NIC_NAME);
        sb.append('\'');
        sb.append(", POST_DT='");
        sb.append(this.POST_DT);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }
}
