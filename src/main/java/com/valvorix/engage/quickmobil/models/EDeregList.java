/*
 * Holds six String values for one entry; the getters and setters pass them through unchanged and
 * apply no checks.
 */
package com.valvorix.engage.quickmobil.models;

public class EDeregList {

    /**
     * The fields have no access modifier, so other classes in this package can read or write them
     * directly and bypass the setters.
     */
    String D_IDX;
    String OS;
    String VER;
    String LGN_DT;
    String REG_DT;
    String MODEL;

    public String getD_IDX() {
        return D_IDX;
    }

    public void setD_IDX(String value) {
        this.D_IDX = value;
    }

    public String getOS() {
        return OS;
    }

    public void setOS(String value) {
        this.OS = value;
    }

    public String getVER() {
        return VER;
    }

    public void setVER(String value) {
        this.VER = value;
    }

    public String getLGN_DT() {
        return LGN_DT;
    }

    public void setLGN_DT(String value) {
        this.LGN_DT = value;
    }

    public String getREG_DT() {
        return REG_DT;
    }

    public void setREG_DT(String value) {
        this.REG_DT = value;
    }

    public String getMODEL() {
        return MODEL;
    }

    public void setMODEL(String value) {
        this.MODEL = value;
    }

    @Override
    public String toString() {
        // The output opens with a bare brace and no class name and quotes every value, so an unset
        // field prints as 'null'.
        return "{" +
                "D_IDX='" + D_IDX + '\'' +
                ", OS='" + OS + '\'' +
                ", VER='" + VER + '\'' +
                ", LGN_DT='" + LGN_DT + '\'' +
                ", REG_DT='" + REG_DT + '\'' +
                ", MODEL='" + MODEL + '\'' +
                '}';
    }
}
