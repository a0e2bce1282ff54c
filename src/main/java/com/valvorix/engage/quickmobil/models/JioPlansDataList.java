/*
 * Wraps an STS string and an array of JioPlansData, with accessors that pass the array reference
 * through.
 */
package com.valvorix.engage.quickmobil.models;

import java.util.Arrays;

public class JioPlansDataList {

    private String STS;

    public String getSTS() {
        return STS;
    }

    public void setSTS(String STS) {
        this.STS = STS;
    }

    public JioPlansData[] getJioPlansData() {
        return jioPlansData;
    }

    public void setJioPlansData(JioPlansData[] jioPlansData) {
        this.jioPlansData = jioPlansData;
    }

    private JioPlansData[] jioPlansData;

    /**
     * Arrays.toString prints null for a missing array and calls each element's toString, and
     * JioPlansData has no override, so entries show as default object strings.
     */
    @Override
    public String toString() {
        return "JioPlansDataList{" +
                "STS='" + STS + '\'' +
                ", jioPlansData=" + Arrays.toString(jioPlansData) +
                '}';
    }
}
