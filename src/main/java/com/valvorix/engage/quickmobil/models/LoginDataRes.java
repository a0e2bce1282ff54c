/*
 * Maps a login response into session details such as S_ID, MENUS, MPIN_CHNG, contact and identity
 * fields, and a KV array, with Gson @SerializedName binding each JSON key to a field. Java names
 * may differ from the keys, as CUST_ID is bound to customerId, so renaming a field keeps working
 * only while its annotation keeps the key.
 */
package com.valvorix.engage.quickmobil.models;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class LoginDataRes {

    /**
     * BHARAT_QR is static, and Gson leaves static fields out by default, so parsing does not touch
     * it; it stays Y unless setBHARAT_QR changes it, and such a change is shared by every
     * instance.
     */
    @SerializedName("BHARAT_QR")
    public static String BHARAT_QR ="Y";
    @SerializedName("KV")
    private KV[] KV;

    public KV[] getKV() {
        return KV;
    }

    public void setKV(KV[] KV) {
        this.KV = KV;
    }

    @SerializedName("LAST_LOGIN")
    private String LAST_LOGIN;
    @SerializedName("NAME")
    private String NAME;

    public String getLAST_LOGIN() {
        return LAST_LOGIN;
    }

    public void setLAST_LOGIN(String LAST_LOGIN) {
        this.LAST_LOGIN = LAST_LOGIN;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }



    @SerializedName("MOB_NO")
    private String MOB_NO;
    public String getMOB_NO() {
        return MOB_NO;
    }

    public void setMOB_NO(String MOB_NO) {
        this.MOB_NO = MOB_NO;
    }

    public String getBHARAT_QR() {
        return BHARAT_QR;
    }

    /**
     * Writes the static field through this, so the new value is seen from every LoginDataRes and
     * from the class itself.
     */
    public void setBHARAT_QR(String BHARAT_QR) {
        this.BHARAT_QR = BHARAT_QR;
    }


    public String[] getMENUS() {
        return MENUS;
    }

    public void setMENUS(String[] MENUS) {
        this.MENUS = MENUS;
    }


    @SerializedName("MENUS")
    private String[] MENUS;

    public String getMPIN_CHNG() {
        return MPIN_CHNG;
    }

    public void setMPIN_CHNG(String MPIN_CHNG) {
        this.MPIN_CHNG = MPIN_CHNG;
    }

    @SerializedName("MPIN_CHNG")
    private String MPIN_CHNG;

    public String getS_ID() {
        return S_ID;
    }

    public void setS_ID(String S_ID) {
        this.S_ID = S_ID;
    }

    @SerializedName("S_ID")
    private String S_ID;

    @SerializedName("CUST_ID")
    private String customerId;
    @SerializedName("PAN")
    private String pan;
    @SerializedName("AADHAAR")
    private String aadhaar;
    @SerializedName("EMAIL")
    private String email;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getAadhaar() {
        return aadhaar;
    }

    public void setAadhaar(String aadhaar) {
        this.aadhaar = aadhaar;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The string leaves out LAST_LOGIN, NAME and BHARAT_QR but includes pan, aadhaar, email and
     * MOB_NO in plain text.
     */
    @Override
    public String toString() {
        return "LoginDataRes{" +
                "MOB_NO='" + MOB_NO + '\'' +
                ", customerId='" + customerId + '\'' +
                ", pan='" + pan + '\'' +
                ", aadhaar='" + aadhaar + '\'' +
                ", email='" + email + '\'' +
                ", MENUS=" + Arrays.toString(MENUS) +
                ", MPIN_CHNG='" + MPIN_CHNG + '\'' +
                ", S_ID='" + S_ID + '\'' +
                ", KV=" + Arrays.toString(KV) +
                '}';
    }
}
