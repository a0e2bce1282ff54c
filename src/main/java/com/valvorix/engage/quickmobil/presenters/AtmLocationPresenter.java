/*
 * Reads the latlng.json asset through CommonUtils, using the activity, and takes the array under
 * its "ATM" key. It then hands that array to the view. The two presenter methods read and parse
 * the same content. They differ only in which view callback receives the array.
 */
package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtmLocationPresenter implements AtmLocationContract.Presenter {
    AtmLocationContract.View2 view;
    BaseActivity activity;

    public AtmLocationPresenter(AtmLocationContract.View2 view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void loadAtmLocations() {
        try {
            String json = CommonUtils.readAssetAndCheckSession("latlng.json", activity);
            // If the content has no "ATM" array, or is not a JSON object, a JSONException is
            // printed and the view gets no call.
            JSONArray placeLst = new JSONObject(json).getJSONArray("ATM");
            view.showAtmLocations(placeLst);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadAtmMarkers() {
        try {
            String json = CommonUtils.readAssetAndCheckSession("latlng.json", activity);
            JSONArray placeLst = new JSONObject(json).getJSONArray("ATM");
            view.showAtmMarkers(placeLst);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
