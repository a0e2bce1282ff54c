/*
 * Holds six String values and a KV array for one entry and implements Parcelable, so the entry can
 * be put into an Intent or Bundle. writeToParcel writes the six Strings in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order. Only those six
 * Strings cross the parcel, so an instance rebuilt from one starts with KV unset.
 */
package com.valvorix.engage.quickmobil.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class Fixed implements Parcelable {

    private String DPT_AMT;
    private String AC_NO;
    private String MTR_DT;
    private String AC_IDX;
    private String MTR_AMT;
    private String AVAIL_BAL_AMT;
    private KV[] KV;

    public String getDPT_AMT() {
        return DPT_AMT;
    }

    public void setDPT_AMT(String value) {
        this.DPT_AMT = value;
    }

    public String getAC_NO() {
        return AC_NO;
    }

    public void setAC_NO(String value) {
        this.AC_NO = value;
    }

    public String getMTR_DT() {
        return MTR_DT;
    }

    public void setMTR_DT(String value) {
        this.MTR_DT = value;
    }

    public String getAC_IDX() {
        return AC_IDX;
    }

    public void setAC_IDX(String value) {
        this.AC_IDX = value;
    }

    public KV[] getKV() {
        return KV;
    }

    public void setKV(KV[] value) {
        this.KV = value;
    }

    public String getMTR_AMT() {
        return MTR_AMT;
    }

    public void setMTR_AMT(String value) {
        this.MTR_AMT = value;
    }

    public String getAVAIL_BAL_AMT() {
        return AVAIL_BAL_AMT;
    }

    public void setAVAIL_BAL_AMT(String value) {
        this.AVAIL_BAL_AMT = value;
    }

    @Override
    public String toString() {
        return "{" + "DPT_AMT='" + DPT_AMT + '\'' + ", AC_NO='" + AC_NO + '\'' + ", MTR_DT='" + MTR_DT + '\'' + ", AC_IDX='" + AC_IDX + '\'' + ", KV=" + Arrays.toString(KV) + ", MTR_AMT='" + MTR_AMT + '\'' + ", AVAIL_BAL_AMT='" + AVAIL_BAL_AMT + '\'' + '}';
    }

    /**
     * Android's Parcelable contract needs this public static field named CREATOR to rebuild
     * instances; newArray returns an array of the requested size filled with nulls.
     */
    public static final Creator<Fixed> CREATOR = new Creator<Fixed>() {
        @Override
        public Fixed createFromParcel(Parcel in) {
            return new Fixed(in);
        }

        @Override
        public Fixed[] newArray(int size) {
            return new Fixed[size];
        }
    };

    /**
     * The reads must match writeToParcel's order exactly, because a Parcel holds values by
     * position, not by name. Swapping two reads would, for example, put AC_NO's text into DPT_AMT
     * without any error.
     */
    protected Fixed(Parcel in) {
        DPT_AMT = in.readString();
        AC_NO = in.readString();
        MTR_DT = in.readString();
        AC_IDX = in.readString();
        MTR_AMT = in.readString();
        AVAIL_BAL_AMT = in.readString();
    }

    @Override
    public int describeContents() {
        // Returning 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must also be read at the same position in the Parcel constructor.
        dest.writeString(DPT_AMT);
        dest.writeString(AC_NO);
        dest.writeString(MTR_DT);
        dest.writeString(AC_IDX);
        dest.writeString(MTR_AMT);
        dest.writeString(AVAIL_BAL_AMT);
    }
}
