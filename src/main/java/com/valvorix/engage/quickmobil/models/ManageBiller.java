/*
 * Wraps an array of BillerData room entities under DATA, exposed through getData and setData
 * without copying.
 */
package com.valvorix.engage.quickmobil.models;

import com.valvorix.engage.quickmobil.roomdatabase.entity.BillerData;

public class ManageBiller {

    private BillerData[] DATA;

    public BillerData[] getData() {
        return DATA;
    }

    public void setData(BillerData[] DATA) {
        this.DATA = DATA;
    }
}
