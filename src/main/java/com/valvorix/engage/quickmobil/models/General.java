/*
 * Holds one account entry's balance strings and a KV array, and passes the five strings between
 * Android components through Parcelable. writeToParcel writes AC_COM_BAL, TOT_BAL, AC_NO, AC_TYPE
 * and AC_IDX in that order, and the Parcel constructor reads them back in that same order, so the
 * two must always change together. KV is not written, so an instance rebuilt from a Parcel has KV
 * null.
 */
package com.valvorix.engage.quickmobil.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class General implements Parcelable {

    /**
     * Android calls createFromParcel to rebuild one instance through the protected constructor,
     * and newArray to allocate an array whose slots are null.
     */
    public static final Creator<General> CREATOR = new Creator<General>() {
        @Override
        public General createFromParcel(Parcel in) {
            return new General(in);
        }

        @Override
        public General[] newArray(int size) {
            return new General[size];
        }
    };
    private String AC_COM_BAL;
    private KV[] KV;

    /**
     * The reads must keep writeToParcel's order; all five values are strings, so swapping two
     * lines silently swaps two values instead of failing.
     */
    protected General(Parcel in) {
        AC_COM_BAL = in.readString();
        TOT_BAL = in.readString();
        AC_NO = in.readString();
        AC_TYPE = in.readString();
        AC_IDX = in.readString();
    }

    public String getAC_COM_BAL() {
        return AC_COM_BAL;
    }

    public void setAC_COM_BAL(String AC_COM_BAL) {
        this.AC_COM_BAL = AC_COM_BAL;
    }

    public String getAC_NO() {
        return AC_NO;
    }

    public void setAC_NO(String AC_NO) {
        this.AC_NO = AC_NO;
    }

    public String getAC_TYPE() {
        return AC_TYPE;
    }

    public void setAC_TYPE(String AC_TYPE) {
        this.AC_TYPE = AC_TYPE;
    }

    public String getAC_IDX() {
        return AC_IDX;
    }

    public void setAC_IDX(String AC_IDX) {
        this.AC_IDX = AC_IDX;
    }

    public KV[] getKV() {
        return KV;
    }

    public void setKV(KV[] KV) {
        this.KV = KV;
    }

    public String getTOT_BAL() {
        return TOT_BAL;
    }

    public void setTOT_BAL(String TOT_BAL) {
        this.TOT_BAL = TOT_BAL;
    }

    /**
     * These initializers run in declaration order before any constructor body, while each getter
     * still returns its field's default null, so the fields start null until the constructor's
     * Parcel reads or the setters fill them.
     */
    private String TOT_BAL = getTOT_BAL();
    private String AC_NO = getAC_NO();
    private String AC_TYPE = getAC_TYPE();
    private String AC_IDX = getAC_IDX();

    @Override
    public String
    toString() {
        return "General{" +
                "AC_COM_BAL='" + AC_COM_BAL + '\'' +
                ", TOT_BAL='" + TOT_BAL + '\'' +
                ", AC_NO='" + AC_NO + '\'' +
                ", AC_TYPE='" + AC_TYPE + '\'' +
                ", AC_IDX='" + AC_IDX + '\'' +
                ", KV=" + Arrays.toString(KV) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(AC_COM_BAL);
        dest.writeString(TOT_BAL);
        dest.writeString(AC_NO);
        dest.writeString(AC_TYPE);
        dest.writeString(AC_IDX);
    }
}
