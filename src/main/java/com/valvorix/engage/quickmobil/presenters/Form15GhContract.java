package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.KV;

import java.util.List;

import org.json.JSONObject;

/**
 * This class is the Form 15G/15H screen interface
 * This is the contract approach between
 * Activity-Presenter-View(Interface)
 * - Presenter calls over View's method
 * - Activity implements that View's Interface and call through Presenter at the time of need,
 * here loading data
 */

public class Form15GhContract {

    /**
     * View callbacks for the Form 15G/15H screen
     */
    public interface Form15GhView {
        /**
         * Receives a whole response object, unlike onKvListLoaded, which gets only the KV entries.
         */
        void onObjectLoaded(JSONObject response);

        void onKvListLoaded(List<KV> kvList);
    }

    /**
     * Interface for use by its corresponding presenter class implementation
     */
    public interface Form15GhActions {
        /**
         * fetchDetails requests the 15G/15H details (FETCH_15GH_DTLS) and downloadForm requests
         * the form file (DNLD_15GH).
         */
        void fetchDetails();

        void downloadForm();
    }
}
