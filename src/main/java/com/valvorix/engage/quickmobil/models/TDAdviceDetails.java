/*
 * Holds eighteen String fields plus a list read from the JSON key KV, built as a Gson
 * deserialization target as the SerializedName annotation shows. Every value is kept as plain text
 * with no parsing, and any key missing from the JSON leaves its field null. toString dumps every
 * field on one line.
 */
package com.valvorix.engage.quickmobil.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TDAdviceDetails {
    /**
     * Unannotated fields are matched by their exact Java names under Gson's default naming, so
     * renaming one breaks its mapping unless a SerializedName is added.
     */
    private String ACC_CRNCY;
    private String ACC_NAME;
    private String ADVICE_DT;
    private String AUTO_CLOSURE_FLAG;
    private String BRANCH;
    private String CUST_ADDR1;
    private String CUST_ADDR2;
    private String CUST_ADDR3;
    private String CUST_ID;
    private String CUST_PAN;
    private String DEPST_ACC_NO;
    private String DEPST_PERIOD;
    private String DEPST_START_DT;
    private String INTRST_CRDT_ACC;
    private String INTRST_RATE;
    private String MATUR_DT;
    private String NM_FLAG;
    private String SCHM_DTLS;
    /**
     * The JSON key is KV while the Java field is kvList; only this annotation links them, and
     * without it Gson would look for a key named kvList.
     */
    @SerializedName(value = "KV")
    private List<KV> kvList;

    /**
     * Getters and setters below follow toString order rather than declaration order; each stores
     * or returns exactly the reference it is given.
     */
    public String getDEPST_ACC_NO() {
        return this.DEPST_ACC_NO;
    }

    /**
     * Gson fills fields directly by reflection, so these setters are not called during
     * deserialization and any logic added to them would be skipped.
     */
    public void setDEPST_ACC_NO(String value) {
        this.DEPST_ACC_NO = value;
    }

    public String getCUST_ID() {
        return this.CUST_ID;
    }

    public void setCUST_ID(String value) {
        this.CUST_ID = value;
    }

    public String getADVICE_DT() {
        return this.ADVICE_DT;
    }

    public void setADVICE_DT(String value) {
        this.ADVICE_DT = value;
    }

    public String getDEPST_START_DT() {
        return this.DEPST_START_DT;
    }

    public void setDEPST_START_DT(String value) {
        this.DEPST_START_DT = value;
    }

    public String getACC_CRNCY() {
        return this.ACC_CRNCY;
    }

    public void setACC_CRNCY(String value) {
        this.ACC_CRNCY = value;
    }

    public String getACC_NAME() {
        return this.ACC_NAME;
    }

    public void setACC_NAME(String value) {
        this.ACC_NAME = value;
    }

    public String getINTRST_CRDT_ACC() {
        return this.INTRST_CRDT_ACC;
    }

    public void setINTRST_CRDT_ACC(String value) {
        this.INTRST_CRDT_ACC = value;
    }

    public String getCUST_PAN() {
        return this.CUST_PAN;
    }

    public void setCUST_PAN(String value) {
        this.CUST_PAN = value;
    }

    public String getBRANCH() {
        return this.BRANCH;
    }

    public void setBRANCH(String value) {
        this.BRANCH = value;
    }

    public String getCUST_ADDR1() {
        return this.CUST_ADDR1;
    }

    public void setCUST_ADDR1(String value) {
        this.CUST_ADDR1 = value;
    }

    public String getCUST_ADDR2() {
        return this.CUST_ADDR2;
    }

    public void setCUST_ADDR2(String value) {
        this.CUST_ADDR2 = value;
    }

    public String getCUST_ADDR3() {
        return this.CUST_ADDR3;
    }

    public void setCUST_ADDR3(String value) {
        this.CUST_ADDR3 = value;
    }

    public String getMATUR_DT() {
        return this.MATUR_DT;
    }

    public void setMATUR_DT(String value) {
        this.MATUR_DT = value;
    }

    public String getINTRST_RATE() {
        return this.INTRST_RATE;
    }

    public void setINTRST_RATE(String value) {
        this.INTRST_RATE = value;
    }

    public String getSCHM_DTLS() {
        return this.SCHM_DTLS;
    }

    public void setSCHM_DTLS(String value) {
        this.SCHM_DTLS = value;
    }

    public String getNM_FLAG() {
        return this.NM_FLAG;
    }

    public void setNM_FLAG(String value) {
        this.NM_FLAG = value;
    }

    public String getAUTO_CLOSURE_FLAG() {
        return this.AUTO_CLOSURE_FLAG;
    }

    public void setAUTO_CLOSURE_FLAG(String value) {
        this.AUTO_CLOSURE_FLAG = value;
    }

    public String getDEPST_PERIOD() {
        return this.DEPST_PERIOD;
    }

    public void setDEPST_PERIOD(String value) {
        this.DEPST_PERIOD = value;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this object; it is null
     * when the JSON had no KV key.
     */
    public List<KV> getKvList() {
        return this.kvList;
    }

    /**
     * Keeps the caller's list reference without copying it, so later changes to that list show
     * through getKvList.
     */
    public void setKvList(List<KV> list) {
        this.kvList = list;
    }

    /**
     * Wraps each String field in single quotes and prints a null field as the text null, for
     * example DEPST_ACC_NO='null' when that field was never set.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TDAdviceDetails{DEPST_ACC_NO='");
        sb.append(this.DEPST_ACC_NO);
        sb.append('\'');
        sb.append(", CUST_ID='");
        sb.append(this.CUST_ID);
        sb.append('\'');
        sb.append(", ADVICE_DT='");
        sb.append(this.ADVICE_DT);
        sb.append('\'');
        sb.append(", DEPST_START_DT='");
        sb.append(this.DEPST_START_DT);
        sb.append('\'');
        sb.append(", ACC_CRNCY='");
        sb.append(this.ACC_CRNCY);
        sb.append('\'');
        sb.append(", ACC_NAME='");
        sb.append(this.ACC_NAME);
        sb.append('\'');
        sb.append(", INTRST_CRDT_ACC='");
        sb.append(this.INTRST_CRDT_ACC);
        sb.append('\'');
        sb.append(", CUST_PAN='");
        sb.append(this.CUST_PAN);
        sb.append('\'');
        sb.append(", BRANCH='");
        sb.append(this.BRANCH);
        sb.append('\'');
        sb.append(", CUST_ADDR1='");
        sb.append(this.CUST_ADDR1);
        sb.append('\'');
        sb.append(", CUST_ADDR2='");
        sb.append(this.CUST_ADDR2);
        sb.append('\'');
        sb.append(", CUST_ADDR3='");
        sb.append(this.CUST_ADDR3);
        sb.append('\'');
        sb.append(", MATUR_DT='");
        sb.append(this.MATUR_DT);
        sb.append('\'');
        sb.append(", INTRST_RATE='");
        sb.append(this.INTRST_RATE);
        sb.append('\'');
        sb.append(", SCHM_DTLS='");
        sb.append(this.SCHM_DTLS);
        sb.append('\'');
        sb.append(", NM_FLAG='");
        sb.append(this.NM_FLAG);
        sb.append('\'');
        sb.append(", AUTO_CLOSURE_FLAG='");
        sb.append(this.AUTO_CLOSURE_FLAG);
        sb.append('\'');
        sb.append(", DEPST_PERIOD='");
        sb.append(this.DEPST_PERIOD);
        sb.append('\'');
        // The list is appended unquoted through its own toString, so an unset list prints
        // kvList=null and a filled one prints bracketed elements whose text comes from the element
        // type.
        sb.append(", kvList=");
        sb.append(this.kvList);
        sb.append('}');
        return sb.toString();
    }
}
