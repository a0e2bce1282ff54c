/*
 * Pairs a presenter that submits recurring deposit form parameters with a view that shows the form
 * and its KV options.
 */
package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.models.RDReqParams;

public class RdFormContract {

    public interface RdFormView{
        void showRdForm();
        void showKvOptions(KV[] kv);
    }

    public interface RdFormPresenter{
        void submitRdParams(RDReqParams rdReqParams);
    }
}
