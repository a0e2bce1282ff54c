/*
 * Pairs a presenter that sends recurring deposit parameters with a view that receives the KV array
 * that comes back.
 */
package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.models.RDReqParams;

public class RdContract {

    public interface RdView{
        void showRdKvs(KV[] kvs);
    }

    public interface RdPresenter{
        void proceed(RDReqParams rdReqParams);

    }
}
