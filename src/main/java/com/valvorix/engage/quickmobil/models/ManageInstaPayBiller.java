/*
 * Wraps an array of InstaPayBillerData room entities under DATA, exposed through getData and
 * setData without copying.
 */
package com.valvorix.engage.quickmobil.models;

import com.valvorix.engage.quickmobil.roomdatabase.entity.InstaPayBillerData;

public class ManageInstaPayBiller {

    private InstaPayBillerData[] DATA;

    public InstaPayBillerData[] getData() {
        return DATA;
    }

    public void setData(InstaPayBillerData[] DATA) {
        this.DATA = DATA;
    }
}
