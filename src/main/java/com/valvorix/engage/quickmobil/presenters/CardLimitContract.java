/*
 * Pairs a view that shows card limit details as a title with KV rows and an action that submits
 * new ATM, POS and contactless limits.
 */
package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.KV;

public class CardLimitContract {
    public interface CardLimitView {
        void showLimitDetails(String kvTitle, KV[] kvs);
    }

    public interface CardLimitActions {
        void submitCardLimits(String dbtIdx,String newAtmLimit,String newPosLimit,String newContactlessLimit);
    }
}
