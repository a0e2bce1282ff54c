package com.valvorix.engage.quickmobil.fragments;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callbacks and requests for the cheque issue input screen.
 */
public class ChequeIssueInputContract {

    public interface View2 {

        void showAccounts(JSONArray data);

        void showDetails(JSONObject data);

        void showResults(JSONArray data, String title);
    }

    public interface Presenter {

        void loadAccounts();

        void fetchDetails(String accountIndex);

        /**
         * The cheque number, issue date, amount, payee name and MICR number are passed as plain strings.
         */
        void submitChequeIssue(String accountIndex, String chequeNo, String issueDate,
                               String amount, String payeeName,
                               String micrNo);
    }
}
