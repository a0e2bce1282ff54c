/*
 * Holds one loan account's strings, BAL_TY, AC_NO, OUT_AMT, AC_IDX, SAN_AMT and DUE_DT, plus a KV
 * array, and passes the six strings through Parcelable. The Parcel constructor and writeToParcel
 * use the same field order, which is the whole serialized layout, so a field added to one must be
 * added at the same position in the other. KV is not parceled and comes back null.
 */
package com.valvorix.engage.quickmobil.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Loan implements Parcelable {
    /**
     * Android uses CREATOR to rebuild a Loan from a Parcel and to allocate typed Loan arrays.
     */
    public static final Creator<Loan> CREATOR = new Creator<Loan>() {
        @Override
        public Loan createFromParcel(Parcel in) {
            return new Loan(in);
        }

        @Override
        public Loan[] newArray(int size) {
            return new Loan[size];
        }
    };
    private String BAL_TY;
    private String AC_NO;


    /**
     * Amounts and the due date are kept as strings exactly as received; nothing here parses or
     * checks them.
     */
    private String OUT_AMT;

    private com.valvorix.engage.quickmobil.models.KV[] KV;
    private String AC_IDX;
    private String SAN_AMT;
    private String DUE_DT;

    protected Loan(Parcel in) {
        BAL_TY = in.readString();
        AC_NO = in.readString();
        OUT_AMT = in.readString();
        AC_IDX = in.readString();
        SAN_AMT = in.readString();
        DUE_DT = in.readString();
    }


    public String getBAL_TY() {
        return BAL_TY;
    }

    public void setBAL_TY(String BAL_TY) {
        this.BAL_TY = BAL_TY;
    }

    public com.valvorix.engage.quickmobil.models.KV[] getKV() {
        return KV;
    }

    public void setKV(com.valvorix.engage.quickmobil.models.KV[] KV) {
        this.KV = KV;
    }

    public String getAC_NO() {
        return AC_NO;
    }

    public void setAC_NO(String AC_NO) {
        this.AC_NO = AC_NO;
    }

    public String getOUT_AMT() {
        return OUT_AMT;
    }

    public void setOUT_AMT(String OUT_AMT) {
        this.OUT_AMT = OUT_AMT;
    }

    public String getAC_IDX() {
        return AC_IDX;
    }

    public void setAC_IDX(String AC_IDX) {
        this.AC_IDX = AC_IDX;
    }

    public String getSAN_AMT() {
        return SAN_AMT;
    }

    public void setSAN_AMT(String SAN_AMT) {
        this.SAN_AMT = SAN_AMT;
    }

    public String getDUE_DT() {
        return DUE_DT;
    }

    public void setDUE_DT(String DUE_DT) {
        this.DUE_DT = DUE_DT;
    }


    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(BAL_TY);
        dest.writeString(AC_NO);
        dest.writeString(OUT_AMT);
        dest.writeString(AC_IDX);
        dest.writeString(SAN_AMT);
        dest.writeString(DUE_DT);
    }
}
