/*
 * Wraps a List of InstaPayBillerFields room entities; the setter keeps the caller's list
 * reference, so edits made to that list afterwards show through the getter.
 */
package com.valvorix.engage.quickmobil.models;

import com.valvorix.engage.quickmobil.roomdatabase.entity.InstaPayBillerFields;

import java.util.List;

public class ManageInstaPayBillerFields {

    private List<InstaPayBillerFields>  billerFieldsList;

    public List<InstaPayBillerFields> getBillerFieldsList() {
        return billerFieldsList;
    }

    public void setBillerFieldsList(List<InstaPayBillerFields> billerFieldsList) {
        this.billerFieldsList = billerFieldsList;
    }
}
