package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.KV;

import java.util.List;

import org.json.JSONObject;

/**
 * This class is rd step interface
 * This is the contract approach between
 * Activity-Presenter-View(Interface)
 * - Presenter calls over View's method
 * - Activity implements that View's Interface and call through Presenter at the time of need,
 * here loading data
 */

public class RdStepContract {

    /**
     * View callbacks for a recurring deposit step
     */
    public interface RdStepView {
        /**
         * Receives a whole response object, unlike onKvListLoaded, which gets only the KV entries.
         */
        void onObjectLoaded(JSONObject response);

        void onKvListLoaded(List<KV> kvList);
    }

    /**
     * Interface for use by its corresponding presenter class implementation
     */
    public interface RdStepPresenter {
        /**
         * showProgress and hideProgress let the presenter toggle the view's busy state around a
         * step.
         */
        void showProgress();

        void hideProgress();
    }
}
