/*
 * Holds five String fields set and read through plain accessors, with toString printing them in
 * the order TT, PLAN_ID, VAL, DESC, AMT rather than the alphabetical declaration order.
 */
package com.valvorix.engage.quickmobil.models;

public class VALUE {
    private String AMT;
    private String DESC;
    private String PLAN_ID;
    private String TT;
    private String VAL;

    public String getTT() {
        return this.TT;
    }

    public void setTT(String value) {
        this.TT = value;
    }

    public String getPLAN_ID() {
        return this.PLAN_ID;
    }

    public void setPLAN_ID(String value) {
        this.PLAN_ID = value;
    }

    public String getVAL() {
        return this.VAL;
    }

    public void setVAL(String value) {
        this.VAL = value;
    }

    public String getDESC() {
        return this.DESC;
    }

    public void setDESC(String value) {
        this.DESC = value;
    }

    public String getAMT() {
        return this.AMT;
    }

    public void setAMT(String value) {
        this.AMT = value;
    }

    /**
     * Each value is wrapped in single quotes and a field never set prints as the text null, so an
     * object with only VAL set to 5 gives VALUE{TT='null', PLAN_ID='null', VAL='5', DESC='null',
     * AMT='null'}.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("VALUE{TT='");
        sb.append(this.TT);
        sb.append('\'');
        sb.append(", PLAN_ID='");
        sb.append(this.PLAN_ID);
        sb.append('\'');
        sb.append(", VAL='");
        sb.append(this.VAL);
        sb.append('\'');
        sb.append(", DESC='");
        sb.append(this.DESC);
        sb.append('\'');
        sb.append(", AMT='");
        sb.append(this.AMT);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }
}
