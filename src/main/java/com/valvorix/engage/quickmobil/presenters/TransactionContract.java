/*
 * Declares the load request, which takes a request code and a start index, and the callback that
 * receives the resulting array.
 */
package com.valvorix.engage.quickmobil.presenters;

import org.json.JSONArray;

public class TransactionContract {
    public interface TransactionView {
        void showTransactions(JSONArray transactions);
    }

    public interface TransactionPresenter {
        void loadTransactions(String mCd, int srtIndex);
    }
}
