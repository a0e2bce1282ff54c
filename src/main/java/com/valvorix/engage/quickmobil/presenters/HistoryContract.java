/*
 * Groups the history interfaces: the presenter fetches a transaction list by code, or one
 * transaction's detail by code and reference, and the view shows either result.
 */
package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.DATA;

import org.json.JSONArray;

public class HistoryContract {

    public interface HistoryView {
        void showTransactionList(JSONArray jsonArray);

        void showTransactionDetail(String s, DATA parsedData, String kvTitle, String transferHistory);
    }

    public interface HistoryPresenter {
        void fetchTransactionList(String mCd);

        void fetchTransactionDetail(String mCd, String ref);
    }
}
