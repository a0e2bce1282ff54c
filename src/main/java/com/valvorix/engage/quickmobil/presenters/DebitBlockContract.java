/*
 * Declares the view callbacks and presenter requests shared by DebitBlockRequest and its screen,
 * with each result delivered to the view as a raw JSONArray.
 */
package com.valvorix.engage.quickmobil.presenters;

import org.json.JSONArray;

public class DebitBlockContract {
    public interface DebitBlockView{
        void showAccounts(JSONArray accountsInfo);
        void showDebits(JSONArray debitListArray);
        void showKeyValues(JSONArray keyValues);

    }
    public interface DebitBlockPresenter{
        void loadAccounts();
        void loadDebits(String accountIndex);
        void proceed(String type, String accountIndex, String debitIndex);
    }
}
