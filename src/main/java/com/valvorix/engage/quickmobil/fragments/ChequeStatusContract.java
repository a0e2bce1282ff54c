package com.valvorix.engage.quickmobil.fragments;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callbacks and requests for the cheque status screens.
 */
public class ChequeStatusContract {

    public interface View2 {

        void showAccounts(JSONArray data);

        void showDetails(JSONObject data);

        void showResults(JSONArray data, String title);
    }

    public interface Presenter {

        void loadAccounts();

        void fetchDetails(String accountIndex);

        /**
         * The cheque range, date range and clearance status are passed as plain strings.
         */
        void fetchStatus(String accountIndex, String fromCheque, String toCheque,
                         String fromDate, String toDate,
                         String clearanceStatus);
    }
}
