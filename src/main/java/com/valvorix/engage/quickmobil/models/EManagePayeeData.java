/*
 * Wraps one array of BNF_LST entries; the getter returns the stored array itself.
 */
package com.valvorix.engage.quickmobil.models;

public class EManagePayeeData {

    private BNF_LST[] BNF_LST;

    public BNF_LST[] getBNF_LST() {
        return BNF_LST;
    }
    public void setBNF_LST(BNF_LST[] value) {
        this.BNF_LST = value;
    }

}
