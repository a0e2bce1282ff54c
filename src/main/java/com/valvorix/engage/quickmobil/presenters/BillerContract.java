/*
 * Declares the pair of callback interfaces through which a biller list screen and its presenter
 * talk.
 */
package com.valvorix.engage.quickmobil.presenters;

import org.json.JSONArray;

public class BillerContract {

    public interface BillerListView {
        void showBillerList(JSONArray array);
    }

    public interface BillerListActions {
        void fetchBillers(String mcd);
    }
}
