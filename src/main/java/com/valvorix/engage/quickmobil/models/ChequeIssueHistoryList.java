/*
 * Holds seven String values for one entry, each passed through its getter and setter unchanged and
 * with no checks.
 */
package com.valvorix.engage.quickmobil.models;

public class ChequeIssueHistoryList {

    private String ISSUE_INPUT_ID;
    private String PAYEE_NAME;
    private String ACC_NO;
    private String CHQ_NO;
    /**
     * The amount is kept as text, so callers must parse it before doing any arithmetic.
     */
    private String CHQ_AMT;
    /**
     * Kept as text in whatever form it was set; no format is checked here.
     */
    private String CHQ_ISSUE_DT;
    private String CHQ_STS;


    public String getISSUE_INPUT_ID() {
        return ISSUE_INPUT_ID;
    }

    public void setISSUE_INPUT_ID(String value) {
        this.ISSUE_INPUT_ID = value;
    }

    public String getPAYEE_NAME() {
        return PAYEE_NAME;
    }

    public void setPAYEE_NAME(String value) {
        this.PAYEE_NAME = value;
    }

    public String getACC_NO() {
        return ACC_NO;
    }

    public void setACC_NO(String value) {
        this.ACC_NO = value;
    }

    public String getCHQ_NO() {
        return CHQ_NO;
    }

    public void setCHQ_NO(String value) {
        this.CHQ_NO = value;
    }

    public String getCHQ_AMT() {
        return CHQ_AMT;
    }

    public void setCHQ_AMT(String value) {
        this.CHQ_AMT = value;
    }

    public String getCHQ_ISSUE_DT() {
        return CHQ_ISSUE_DT;
    }

    public void setCHQ_ISSUE_DT(String value) {
        this.CHQ_ISSUE_DT = value;
    }

    public String getCHQ_STS() {
        return CHQ_STS;
    }

    public void setCHQ_STS(String value) {
        this.CHQ_STS = value;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order with its value quoted, so null fields print as
        // 'null'.
        return "ChequeIssueHistoryList{" +
                "ISSUE_INPUT_ID='" + ISSUE_INPUT_ID + '\'' +
                ", PAYEE_NAME='" + PAYEE_NAME + '\'' +
                ", ACC_NO='" + ACC_NO + '\'' +
                ", CHQ_NO='" + CHQ_NO + '\'' +
                ", CHQ_AMT='" + CHQ_AMT + '\'' +
                ", CHQ_ISSUE_DT='" + CHQ_ISSUE_DT + '\'' +
                ", CHQ_STS='" + CHQ_STS + '\'' +
                '}';
    }
}
