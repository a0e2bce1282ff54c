/*
 * Declares a presenter call that changes a debit card's usage status and a view callback that
 * shows the titled KV result.
 */
package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.KV;

public class CardUsageContract {
    public interface Presenter {
        void proceedWithCardUsage(String dbtIdx, String crdChSts);
    }

    public interface View2 {
        void showCardUsageKvs(String title, KV[] kvList);
    }
}
