package com.valvorix.engage.quickmobil.fragments;

import org.json.JSONArray;

/**
 * Pairs the view callbacks and presenter requests for the cheque issue history search: the
 * presenter loads accounts and statuses, then fetches history for the chosen filters, reporting
 * the rows and a count back.
 */
public class ChequeIssueHistoryContract {

    public interface View2 {

        void onAccountsLoaded(JSONArray data);

        void onStatusesLoaded(JSONArray data);

        void onHistoryLoaded(JSONArray data, String count);
    }

    public interface Presenter {

        void loadAccounts();

        void loadStatuses();

        void fetchHistory(String accountIndex, String statusIndex,
                          String fromAmount, String toAmount,
                          String fromChequeNo, String toChequeNo,
                          String fromDate, String toDate);
    }
}
