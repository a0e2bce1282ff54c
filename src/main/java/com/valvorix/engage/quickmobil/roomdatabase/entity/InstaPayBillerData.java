/*
 * Holds one biller record of a second kind, filled by Gson from JSON and read back through
 * getters. It mirrors BillerData but lacks BILR_SUB_CAT and FLD_NM and adds bbpsFlag and fetchPay.
 * It nests an InstaPayBillerFields rather than a BillerFields, so the two record types cannot
 * share slot objects. All state is mutable and equality is by identity.
 */
package com.valvorix.engage.quickmobil.roomdatabase.entity;

import com.google.gson.annotations.SerializedName;

public class InstaPayBillerData {

    private int insta_pay_biller_id = 0;

    private String BILR_ID;

    private String BILR_SHRT_NM;

    private String BILR_CAT;



    @SerializedName("IS_ACTIVE")
    private String isActive;


    @SerializedName("BILR_TY")
    private String billerType;

    @SerializedName("PAR_PAY")
    private String partialPayment;



    private InstaPayBillerFields billerField;

    /**
     * Both flags are kept as unparsed strings and are null when their key is absent, so callers
     * must test the text and the null case themselves.
     */
    @SerializedName("BBPS_FLG")
    private String bbpsFlag;

    @SerializedName("FTCH_PAY")
    private String fetchPay;



    /**
     * This is a primitive long, so a missing key leaves 0, not null, and a reader cannot tell a
     * zero time from no time.
     */
    @SerializedName("R_MOD_TM")
    private long modifiedTime;

    public int getInsta_pay_biller_id() {
        return insta_pay_biller_id;
    }

    public void setInsta_pay_biller_id(int insta_pay_biller_id) {
        this.insta_pay_biller_id = insta_pay_biller_id;
    }

    public String getBILR_ID() {
        return BILR_ID;
    }

    public void setBILR_ID(String BILR_ID) {
        this.BILR_ID = BILR_ID;
    }

    public String getBILR_SHRT_NM() {
        return BILR_SHRT_NM;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setBILR_SHRT_NM(String BILR_SHRT_NM) {
        this.BILR_SHRT_NM = BILR_SHRT_NM;
    }

    public String getBILR_CAT() {
        return BILR_CAT;
    }

    public void setBILR_CAT(String BILR_CAT) {
        this.BILR_CAT = BILR_CAT;
    }

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public String getBillerType() {
        return billerType;
    }

    public void setBillerType(String billerType) {
        this.billerType = billerType;
    }

    public String getPartialPayment() {
        return partialPayment;
    }

    public void setPartialPayment(String partialPayment) {
        this.partialPayment = partialPayment;
    }

    public InstaPayBillerFields getBillerField() {
        return billerField;
    }

    public void setBillerField(InstaPayBillerFields billerField) {
        this.billerField = billerField;
    }

    public String getBbpsFlag() {
        return bbpsFlag;
    }

    public void setBbpsFlag(String bbpsFlag) {
        this.bbpsFlag = bbpsFlag;
    }

    public String getFetchPay() {
        return fetchPay;
    }

    public void setFetchPay(String fetchPay) {
        this.fetchPay = fetchPay;
    }

    /**
     * The nested billerField is printed last through InstaPayBillerFields.toString, which leaves
     * out fieldId, and a missing one prints as null.
     */
    @Override
    public String toString() {
        return "InstaPayBillerData{" +
                "insta_pay_biller_id=" + insta_pay_biller_id +
                ", BILR_ID='" + BILR_ID + '\'' +
                ", BILR_SHRT_NM='" + BILR_SHRT_NM + '\'' +
                ", BILR_CAT='" + BILR_CAT + '\'' +
                ", isActive='" + isActive + '\'' +
                ", billerType='" + billerType + '\'' +
                ", partialPayment='" + partialPayment + '\'' +
                ", modifiedTime=" + modifiedTime +
                ", bbpsFlag='" + bbpsFlag + '\'' +
                ", fetchPay='" + fetchPay + '\'' +
                ", billerField=" + billerField +
                '}';
    }
}
