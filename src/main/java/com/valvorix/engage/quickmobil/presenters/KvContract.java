package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.KV;

import org.json.JSONArray;

/**
 * Contract for the KV list screen and its transfer form submission.
 */
public class KvContract {

    public interface KvView{
        void showKvList(JSONArray dataJsonArray);
        void showKvs(String kvTitle, KV[] kv);
    }

    public interface KvPresenter{
        void loadKvs();
        void proceed(String dataDBT_AC_IDX,
                     String totalAmount,
                     String txnDate,
                     String recName,
                     String ifsc,
                     String recAcNum,
                     String country,
                     String remarks,
                     String dbtAccCurrency);

        /**
         * All fields are plain strings, so callers must keep this positional order. Extra fields
         * go in the trailing varargs.
         */
        void submitForm(String postUrl,
                        int itemPosition,
                        String dataDBT_AC_IDX,
                        String totalAmount,
                        String transactionDate,
                        String recName,
                        String ifsc,
                        String recAcNum,
                        String currency,
                        String... others);
    }
}
