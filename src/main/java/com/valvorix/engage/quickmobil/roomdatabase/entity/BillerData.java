/*
 * Holds one biller record as plain mutable state. Gson fills the fields from JSON, using the
 * @SerializedName key where one is given and the field's own name otherwise, and callers read the
 * values back through the getters. The nested billerField holds a BillerFields object, so a full
 * record is a two-level tree that toString prints on one line. Only Object's equals and hashCode
 * apply, so two records with the same values still compare as different objects.
 */
package com.valvorix.engage.quickmobil.roomdatabase.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Class representing a Biller Data for bill payment type bill providers
 */
public class BillerData {


    /**
     * Starts at 0 and is separate from the string BILR_ID. Nothing here ties the two together, so
     * setting one leaves the other unchanged.
     */
    private int billerId = 0;

    private String BILR_ID;

    private String BILR_SUB_CAT;

    private String BILR_SHRT_NM;

    private String FLD_NM;

    private String BILR_CAT;

    /**
     * This and the other flag values stay as raw strings and are never parsed to boolean here.
     * Callers compare the text themselves and must allow for null when the key is missing.
     */
    @SerializedName("IS_ACTIVE")
    private String isActive;

    @SerializedName("BILR_TY")
    private String billerType;

    private BillerFields billerField;

    @SerializedName("PAR_PAY")
    private String partialPayment;

    /**
     * This is a primitive long, so a record built without this key reads 0 rather than null.
     */
    @SerializedName("R_MOD_TM")
    private long modifiedTime;


    public BillerFields getBillerField() {
        return billerField;
    }



    public void setBillerField(BillerFields billerField) {
        this.billerField = billerField;
    }

    public String getBILR_ID() {
        return BILR_ID;
    }

    public void setBILR_ID(String BILR_ID) {
        this.BILR_ID = BILR_ID;
    }

    public String getBILR_SUB_CAT() {
        return BILR_SUB_CAT;
    }

    public void setBILR_SUB_CAT(String BILR_SUB_CAT) {
        this.BILR_SUB_CAT = BILR_SUB_CAT;
    }

    public String getBILR_SHRT_NM() {
        return BILR_SHRT_NM;
    }

    public void setBILR_SHRT_NM(String BILR_SHRT_NM) {
        this.BILR_SHRT_NM = BILR_SHRT_NM;
    }

    public String getFLD_NM() {
        return FLD_NM;
    }

    public void setFLD_NM(String FLD_NM) {
        this.FLD_NM = FLD_NM;
    }

    public String getBILR_CAT() {
        return BILR_CAT;
    }

    public void setBILR_CAT(String BILR_CAT) {
        this.BILR_CAT = BILR_CAT;
    }

    public int getBillerId() {
        return billerId;
    }

    public void setBillerId(int billerId) {
        this.billerId = billerId;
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

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    /**
     * The nested billerField is printed last through BillerFields.toString, and a missing one
     * prints as null.
     */
    @Override
    public String toString() {
        return "BillerData{" +
                "billerId=" + billerId +
                ", BILR_ID='" + BILR_ID + '\'' +
                ", BILR_SUB_CAT='" + BILR_SUB_CAT + '\'' +
                ", BILR_SHRT_NM='" + BILR_SHRT_NM + '\'' +
                ", FLD_NM='" + FLD_NM + '\'' +
                ", BILR_CAT='" + BILR_CAT + '\'' +
                ", isActive='" + isActive + '\'' +
                ", billerType='" + billerType + '\'' +
                ", partialPayment='" + partialPayment + '\'' +
                ", modifiedTime=" + modifiedTime +
                ", billerField=" + billerField +
                '}';
    }
}
