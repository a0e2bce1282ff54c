package com.valvorix.engage.quickmobil.presenters;

import org.json.JSONArray;

/**
 * Holder for two chequebook interfaces. The class itself declares no fields or methods.
 */
public class ChequebookContract {

    public interface ChequebookActions {
        void submitRequest(String mCd, String channelId, String acIdx, String fromChkno, String chequeType, String toChkno);

        void loadAccounts();
    }

    public interface ChequebookView {
        void onAccountsLoaded(JSONArray allAccounts);

        void onRequestResult(JSONArray kvArray, String kvTitle);
    }
}
