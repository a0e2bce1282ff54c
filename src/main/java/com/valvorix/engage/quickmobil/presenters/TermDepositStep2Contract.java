/*
 * Pairs a view that is told when step 2 succeeds with a presenter that submits TDReqParams for it.
 */
package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.TDReqParams;

public class  TermDepositStep2Contract {

    public interface Step2View {
        void onStep2Success();
    }

    public interface Step2Presenter {
        void submitStep2(TDReqParams tdReqParams);
    }

}
