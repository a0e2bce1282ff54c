/*
 * Groups a view that shows bills given as a JSONArray with a presenter whose loadBills takes no
 * arguments.
 */
package com.valvorix.engage.quickmobil.presenters;

import org.json.JSONArray;

public class BillsContract {

    public interface BillsView {
        void showBills(JSONArray bNameAry);
    }

    public interface BillsPresenter {
        void loadBills();
    }
}
