/*
 * Groups a NAME string with an array of VALUE entries; the accessors store and return the array
 * reference as given, so a null or empty array comes back unchanged.
 */
package com.valvorix.engage.quickmobil.models;

public class JioPlansData {

    private String NAME;


    private VALUE[] VALUE;

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public com.valvorix.engage.quickmobil.models.VALUE[] getVALUE() {
        return VALUE;
    }

    public void setVALUE(com.valvorix.engage.quickmobil.models.VALUE[] VALUE) {
        this.VALUE = VALUE;
    }



}
