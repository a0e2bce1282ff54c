/*
 * Holds one reward history entry as nine strings, from txn_nature and txn_type through
 * txn_details, each with a getter and setter and all listed by toString. No field is parsed or
 * checked, so any date, point count or type value is kept exactly as set.
 */
package com.valvorix.engage.quickmobil.models;

public class RewardHistoryList {


    public String getTxn_nature() {
        return txn_nature;
    }

    public void setTxn_nature(String txn_nature) {
        this.txn_nature = txn_nature;
    }

    public String getTxn_type() {
        return txn_type;
    }

    public void setTxn_type(String txn_type) {
        this.txn_type = txn_type;
    }

    /**
     * points is a string, so summing or ordering entries needs a parse first; compared as strings,
     * "10" sorts before "9".
     */
    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * txn_date and expiry_date are also strings with no format enforced here, so any date logic
     * must parse them.
     */
    public String getTxn_date() {
        return txn_date;
    }

    public void setTxn_date(String txn_date) {
        this.txn_date = txn_date;
    }

    public String getExpiry_date() {
        return expiry_date;
    }

    public void setExpiry_date(String expiry_date) {
        this.expiry_date = expiry_date;
    }



    private String txn_nature;
    private String txn_type;
    private String points;
    private String channel;
    private String txn_date;
    private String expiry_date;

    public String getTxn_id() {
        return txn_id;
    }

    public void setTxn_id(String txn_id) {
        this.txn_id = txn_id;
    }

    public String getWebsite_name() {
        return website_name;
    }

    public void setWebsite_name(String website_name) {
        this.website_name = website_name;
    }

    public String getTxn_details() {
        return txn_details;
    }

    public void setTxn_details(String txn_details) {
        this.txn_details = txn_details;
    }

    private String txn_id;
    private String website_name;
    private String txn_details;

    /**
     * Prints all nine fields, with a null one shown as 'null' inside quotes.
     */
    @Override
    public String toString() {
        return "RewardHistoryList{" +
                "txn_nature='" + txn_nature + '\'' +
                ", txn_type='" + txn_type + '\'' +
                ", points='" + points + '\'' +
                ", channel='" + channel + '\'' +
                ", txn_date='" + txn_date + '\'' +
                ", expiry_date='" + expiry_date + '\'' +
                ", txn_id='" + txn_id + '\'' +
                ", website_name='" + website_name + '\'' +
                ", txn_details='" + txn_details + '\'' +
                '}';
    }
}
