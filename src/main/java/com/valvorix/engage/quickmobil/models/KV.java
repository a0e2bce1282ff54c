package com.valvorix.engage.quickmobil.models;

/**
 * One key/value row of a server reply: K is the label, V the value, F an optional format
 * ("currency") and S an optional style ("bold").
 */
public class KV {
    private String K;
    private String V;
    private String F;
    private String S;

    public String getK() {
        return K;
    }

    public String getV() {
        return V;
    }

    public void setV(String value) {
        this.V = value;
    }

    public String getF() {
        return F;
    }

    public String getS() {
        return S;
    }

    public String toString() {
        return "KV{K='" + K + "', V='" + V + "', F='" + F + "', S='" + S + "'}";
    }
}
