/*
 * Carries three String fields that Android can pass between components as a Parcelable:
 * writeToParcel flattens them, and the Parcel constructor, reached through CREATOR, rebuilds them
 * in the same order.
 */
package com.valvorix.engage.quickmobil.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TDAccounts implements Parcelable {
    /**
     * Android calls createFromParcel to rebuild an instance and newArray to allocate a typed array
     * whose slots start out null.
     */
    public static final Creator<TDAccounts> CREATOR = new Creator<TDAccounts>() {
        public TDAccounts createFromParcel(Parcel parcel) {
            return new TDAccounts(parcel);
        }

        public TDAccounts[] newArray(int size) {
            return new TDAccounts[size];
        }
    };
    private String AC_IDX;
    private String AC_NO;
    private String AC_TYPE;

    /**
     * Zero signals that the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public TDAccounts() {
    }

    /**
     * Reads must follow the write order exactly because a Parcel stores no field names; a new
     * field has to go in at the same position here and in writeToParcel, or later values land in
     * the wrong fields.
     */
    public TDAccounts(Parcel parcel) {
        this.AC_IDX = parcel.readString();
        this.AC_NO = parcel.readString();
        this.AC_TYPE = parcel.readString();
    }

    public String getAC_IDX() {
        return this.AC_IDX;
    }

    public void setAC_IDX(String value) {
        this.AC_IDX = value;
    }

    public String getAC_NO() {
        return this.AC_NO;
    }

    public void setAC_NO(String value) {
        this.AC_NO = value;
    }

    public String getAC_TYPE() {
        return this.AC_TYPE;
    }

    public void setAC_TYPE(String value) {
        this.AC_TYPE = value;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TDAccounts{AC_IDX='");
        sb.append(this.AC_IDX);
        sb.append('\'');
        sb.append(", AC_NO='");
        sb.append(this.AC_NO);
        sb.append('\'');
        sb.append(", AC_TYPE='");
        sb.append(this.AC_TYPE);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Same order as the Parcel constructor reads
        parcel.writeString(this.AC_IDX);
        parcel.writeString(this.AC_NO);
        parcel.writeString(this.AC_TYPE);
    }
}
