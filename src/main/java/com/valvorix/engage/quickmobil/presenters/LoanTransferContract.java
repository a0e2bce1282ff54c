package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.KV;

public class LoanTransferContract {
    public interface LoanTransferView {
        void showTransferDetails(String kvTitle, KV[] kvs);
    }

    public interface LoanTransferActions {
        /**
         * All four values are Strings and are taken by position, so their order must not be
         * swapped.
         */
        void submitLoanTransfer(String dbtIdx,String newAtmLimit,String newPosLimit,String newContactlessLimit);
    }
}
