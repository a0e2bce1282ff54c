package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.KV;

import org.json.JSONArray;

/**
 * Contract for the bill pay screen: its debit accounts, a bill payment and the biller form.
 */
public class KvContract {

    public interface KvView{
        void showAccounts(JSONArray dataJsonArray);
        void showKvs(String kvTitle, KV[] kv);
    }

    public interface KvPresenter{
        void loadAccounts();
        void proceed(String acIdx,
                     String idx,
                     String billerId,
                     String actionCode,
                     String paramPrefix,
                     String autopayLimit,
                     String endDate,
                     String frequencyCode,
                     String billAmount);

        /**
         * Values are taken by position, so callers must keep this order. Extra fields
         * go in the trailing varargs.
         */
        void submitForm(String pageName,
                        int fieldCount,
                        String billerId,
                        String nickName,
                        String autoPay,
                        String acIdx,
                        String autopayLimit,
                        String endDate,
                        String frequencyCode,
                        String... values);
    }
}
