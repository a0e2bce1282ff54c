package com.valvorix.engage.quickmobil.presenters;

import org.json.JSONArray;

/**
 * Holder for two callback interfaces. The class itself declares no fields or methods.
 */
public class DepositCallbacks {

    public interface RequestCallback {
        void showRequestState(String mCd, String acType, String acIdx, String fromChkno, String status, String toChkno);

        void onComplete();
    }

    public interface ListCallback {
        void onAccountsLoaded(JSONArray allAccounts);

        void onAccountsLoadedWithId(JSONArray kvArray, String kvTitle);
    }
}
