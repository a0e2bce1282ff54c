/*
 * Declares the view callbacks and presenter requests that AccountRequest and its screen use to
 * pass account lists, debit lists and a confirmation between them.
 */
package com.valvorix.engage.quickmobil.presenters;

import org.json.JSONArray;

public class AccountContract {
    public interface AccountView{
        void showDebits(String debitListNum[], JSONArray debits);
        void showAccounts(String[] accountList, JSONArray accountsInfos);
        void onMessageConfirmed();
    }
    public interface AccountPresenter{
        void loadAccounts();
        void loadDebits(String account);
        void proceed(String accountIndex, String debitIndex);
    }
}
