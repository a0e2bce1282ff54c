/*
 * Pairs a request to fetch the account list with a listener that receives the list as a JSON
 * array.
 */
package com.valvorix.engage.quickmobil.presenters;

import org.json.JSONArray;

public class AccountListContract {

    public interface AccountListListener {
        void onAccountListResult(JSONArray accountList);
    }

    public interface AccountListRequest {
        void fetchAccountList();
    }
}
