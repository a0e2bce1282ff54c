/*
 * Interfaces for a report screen. The view shows a KV array and JSON arrays of transactions and
 * data, and the presenter loads, requests reports for a date range and refreshes.
 */
package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.KV;

import org.json.JSONArray;

public class ReportContract {

    public interface ReportView {
        void showKvs(KV[] kv);
        void showTransactions(JSONArray transactions);
        void showData(JSONArray data);
    }

    public interface ReportPresenter {
        void loadData();
        void requestReport(String str, String fromDate, String toDate);
        void refresh();
    }
}
