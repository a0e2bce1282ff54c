package com.valvorix.engage.quickmobil.models;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/**
 * One expandable group of loan accounts on the accounts screen: the caption (such as
 * "Operative (3 Accounts)") is the group title, shown with the formatted total of its accounts.
 */
public class ParentGroupLoan extends ExpandableGroup<Loan> {
    private String total;

    public ParentGroupLoan(String type, String total, List<Loan> items) {
        super(type, items);
        this.total = total;
    }

    public String getType() {
        return getTitle();
    }

    public String getTotal() {
        return total;
    }
}
