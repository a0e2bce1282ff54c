package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.models.RDReqParams;

import org.json.JSONArray;

/**
 * This class holds the view and presenter interfaces of the recurring deposit flow
 */

public class RecurringDepositContract {

    /**
     * View callbacks of the recurring deposit flow
     */
    public interface RdResultView {
        /**
         * Delivers a raw JSON array, while onKvArrayLoaded delivers parsed KV entries.
         */
        void onArrayLoaded(JSONArray array);

        void onKvArrayLoaded(KV[] listKv);

        void onCommonCodesLoaded();

        void onBranchesLoaded();

        void onDepositAccepted();
    }

    /**
     * Presenter actions of the recurring deposit flow
     */
    public interface RdPresenterContract {
        void loadCommonCodes();

        /**
         * Takes the same RDReqParams model that RecurringDepositPresenter sends in step 2.
         */
        void proceed(RDReqParams rdReqParams);

        void loadAccounts();

        void loadBranches();
    }
}
