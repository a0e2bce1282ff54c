package com.valvorix.engage.quickmobil.presenters;

import org.json.JSONArray;

public class AccountListContract2 {

    public interface AccountListPresenter {
        void loadAccounts();
    }

    public interface AccountListView {
        void showAccounts(JSONArray account);
    }

}
