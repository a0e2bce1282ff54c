/*
 * Loads contact entries from the bundled contactUs.json asset and passes its contact array to the
 * view. The asset is read through CommonUtils.readAssetAndCheckSession, and no network call is
 * made.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.util.Log;

import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListPresenter implements ContactListContract.ContactListActions {
    ContactListContract.ContactListListener view;
    BaseActivity activity;

    public ContactListPresenter(ContactListContract.ContactListListener view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void loadContacts() {
        try {
            String json = CommonUtils.readAssetAndCheckSession("contactUs.json", activity);
            JSONArray contact = new JSONObject(json).getJSONArray("contact");
            Log.d("TAG", "getContctList: "+contact.length());
            view.onContacts(contact);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
