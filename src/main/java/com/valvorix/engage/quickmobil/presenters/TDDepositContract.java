/*
 * Pairs a TDDepositView, which is told only of success, with a presenter that submits TDReqParams.
 */
package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.TDReqParams;

public class TDDepositContract {

    public interface TDDepositView {

       void onSuccess();
    }

    public interface TDDepositPresenter {
        void submit(final TDReqParams tdReqParams);
    }
}
