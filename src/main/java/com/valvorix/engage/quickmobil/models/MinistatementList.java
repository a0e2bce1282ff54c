/*
 * Carries a statement response made of STS and MSG strings, an AccList array and a StatementList
 * array, with accessors that store and return the array references unchanged.
 */
package com.valvorix.engage.quickmobil.models;

import java.util.Arrays;

public class MinistatementList
{
    private String STS;


    private String MSG;

    public AccList[] getAC_LST() {
        return AC_LST;
    }

    public void setAC_LST(AccList[] AC_LST) {
        this.AC_LST = AC_LST;
    }

    /**
     * Brackets placed after the name declare the same AccList[] type the getter returns; STMT_LST
     * below uses the same form.
     */
    private AccList AC_LST[];



    public String getSTS() {
        return STS;
    }

    public void setSTS(String STS) {
        this.STS = STS;
    }

    public String getMSG() {
        return MSG;
    }

    public void setMSG(String MSG) {
        this.MSG = MSG;
    }

    public StatementList[] getSTMT_LST() {
        return STMT_LST;
    }

    public void setSTMT_LST(StatementList[] STMT_LST) {
        this.STMT_LST = STMT_LST;
    }

    private StatementList STMT_LST[];

    /**
     * A null array prints as null.
     */
    @Override
    public String toString() {
        return "MinistatementList{" +
                "STS='" + STS + '\'' +
                ", MSG='" + MSG + '\'' +
                ", AC_LST=" + Arrays.toString(AC_LST) +
                ", STMT_LST=" + Arrays.toString(STMT_LST) +
                '}';
    }
}
