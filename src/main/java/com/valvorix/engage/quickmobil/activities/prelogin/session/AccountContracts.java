package com.valvorix.engage.quickmobil.activities.prelogin.session;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountContracts {

    /**
     * Presenter side of the accounts screen. login takes the MPIN and a type string.
     */
    public interface AccountPresenter {
        void onRefresh();

        void login(String mpin,String type);
    }

    /**
     * View side. Results arrive as raw JSON, and onDetailsLoaded also receives a uuid string.
     */
    public interface AccountView {

        void onError();

        void onAccountsLoaded(JSONArray accounts);

        void onTransactionsLoaded(JSONArray transactions);

        void onDetailsLoaded(JSONObject details,String uuid);

        void hideProgress();
    }
}
