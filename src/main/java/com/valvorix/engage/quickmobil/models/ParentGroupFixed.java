package com.valvorix.engage.quickmobil.models;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/**
 * One expandable group of deposit accounts on the accounts screen: the caption (such as
 * "Operative (3 Accounts)") is the group title, shown with the formatted total of its accounts.
 */
public class ParentGroupFixed extends ExpandableGroup<Fixed> {
    private String total;

    public ParentGroupFixed(String type, String total, List<Fixed> items) {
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
