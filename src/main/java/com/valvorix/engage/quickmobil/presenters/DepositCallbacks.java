package com.valvorix.engage.quickmobil.presenters;

import org.json.JSONArray;

/**
 * Holder for two callback interfaces. The class itself declares no fields or methods.
 */
public class DepositCallbacks {

    public interface RequestCallback {
        void showRequestState(String title, String action, String message, String accountNo, String balance, String screen);

        void onComplete();
    }

    public interface ListCallback {
        void onAccountsLoaded(JSONArray allAccounts);

        void onAccountsLoadedWithId(JSONArray allAccounts, String id);
    }
}
