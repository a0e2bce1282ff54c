/*
 * Holds the two String values IMG and LNK. The fields have no access modifier, so classes in this
 * package can read them without the getters.
 */
package com.valvorix.engage.quickmobil.models;

public class BANNER {

    String IMG;
    String LNK;

    public String getIMG() {
        return IMG;
    }

    public void setIMG(String value) {
        this.IMG = value;
    }

    public String getLNK() {
        return LNK;
    }

    public void setLNK(String value) {
        this.LNK = value;
    }

    @Override
    public String toString() {
        return "BANNER{" +
                "IMG='" + IMG + '\'' +
                ", LNK='" + LNK + '\'' +
                '}';
    }
}
