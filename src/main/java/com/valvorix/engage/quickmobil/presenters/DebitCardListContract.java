/*
 * Pairs a request to load debit cards with a view callback that receives them as a JSONArray.
 */
package com.valvorix.engage.quickmobil.presenters;

import org.json.JSONArray;

public class DebitCardListContract {

    public interface DebitCardListPresenter {
        void loadDebitCards();
    }

    public interface DebitCardListView {
        void showDebitCards(JSONArray debitCards);
    }

}
