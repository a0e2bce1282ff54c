/*
 * Declares the presenter calls that load ATM data and the view callbacks that receive it as
 * JSONArrays.
 */
package com.valvorix.engage.quickmobil.presenters;

import org.json.JSONArray;

public class AtmLocationContract {
    public interface Presenter {
        void loadAtmLocations();
        void loadAtmMarkers();
    }

    public interface View2 {
        void showAtmLocations(JSONArray array);
        void showAtmMarkers(JSONArray array);
    }
}
