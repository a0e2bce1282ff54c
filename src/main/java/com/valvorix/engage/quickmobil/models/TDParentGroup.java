package com.valvorix.engage.quickmobil.models;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/**
 * One expandable group of term deposit accounts; the caption (such as "TD (2 Accounts)") is the
 * group title.
 */
public class TDParentGroup extends ExpandableGroup<TDAccounts> {

    public TDParentGroup(String type, List<TDAccounts> items) {
        super(type, items);
    }

    public String getType() {
        return getTitle();
    }
}
