/*
 * Declares a transfer screen's contract, in which the presenter loads accounts and frequencies for
 * a beneficiary, fetches one account's balance and proceeds with a transfer. The view callbacks
 * take the accounts and frequencies as JSONArrays, the balance as a JSONObject and the transfer
 * result as KV rows.
 */
package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.KV;

import org.json.JSONArray;
import org.json.JSONObject;

public class ETransferContract {

    public interface ETransferView {
        void showAccountsAndFrequencies(JSONArray accounts, JSONArray frequencies);

        void showTransferResult(KV[] data);

        void showAvailableBalance(JSONObject data);
    }

    public interface ETransferPresenter {
        void loadAccountsAndFrequencies(String bnfIndex, String mCd);

        /**
         * All ten values are Strings and are taken by position, so their order must not be
         * swapped.
         */
        void proceed(String mCd, String bnfIndex, String acIndex, String amount, String remarks, String txType, String schStatus, String schDate, String schFrqIndex, String schNoPmts);

        void fetchBalance(String acIndex);
    }
}
