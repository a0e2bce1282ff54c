package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.JioPlansData;

import java.util.List;

/**
 * This class is jio plans interface
 * This is the contract approach between
 * Activity-Presenter-View(Interface)
 * - Presenter calls over View's method
 * - Activity implements that View's Interface and call through Presenter at the time of need,
 * here loading data
 */

public class JioPlansContract {

    /**
     * Interface through which the presenter delivers the loaded plans
     */

    public interface JioPlansListener {
        /**
         * JioPlansPresenterImpl calls this on the UI thread with the plans parsed from the
         * response DATA array. An empty array gives an empty list.
         */
        void onPlansLoaded(List<JioPlansData> jioplanslist);
    }

    /**
     * interface to be used by its corresponding presenter class implementation
     */

    public interface JioPlansPresenter {
        /**
         * mcd is placed in the URL query, while the request body always uses JIO_PLAN.
         */
        void fetchJioPlans(String mcd, String mobileNumber);
    }
}
