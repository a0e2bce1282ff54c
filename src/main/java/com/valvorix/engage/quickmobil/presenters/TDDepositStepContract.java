/*
 * Pairs a view that shows arrays of KV details with a presenter whose proceed call takes a
 * TDReqParams.
 */
package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.models.TDReqParams;

public class TDDepositStepContract {

    public interface TDDepositStepView {
        void showDetails(KV kvArray[]);
    }

    public interface TDDepositStepPresenter {
        void proceed(final TDReqParams tdReqParams);
    }
}
