/*
 * Shows a Contact Us list built from rows that the presenter supplies, with the app's version
 * appended as a last row. The presenter is created with this fragment as its listener, and
 * loadContacts leads to onContacts, which adds the version row, stores the array and binds it to
 * the RecyclerView. A tap on a row is routed by index to openContactItem, which acts according to
 * the row's TIT text.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.GenericListAdapter;
import com.valvorix.engage.quickmobil.presenters.ContactListContract;
import com.valvorix.engage.quickmobil.presenters.ContactListPresenter;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.DeviceInfo;
import com.valvorix.engage.quickmobil.utils.DividerItemDecoration;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsFragment extends ToolbarFragment implements ContactListContract.ContactListListener {

    RecyclerView contactList;
    /**
     * Holds the array from onContacts with the version row already appended; the adapter and
     * openContactItem both index into this same array.
     */
    JSONArray contactItems;

    ContactListContract.ContactListActions presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_econtact_us, container, false);
        contactList = rootView.findViewById(R.id.reclv_contact_us);

        presenter = new ContactListPresenter(this, getBaseActivity());
        presenter.loadContacts();
        super.setupHeader(rootView, "Contact Us");
        return rootView;
    }

    /**
     * Mutates the array it receives by adding a row, then keeps that same array as contactItems.
     */
    @Override
    public void onContacts(JSONArray items) {
        String appVersionName = DeviceInfo.getAppVersionName(getBaseActivity());
        int appVersionCode = DeviceInfo.getAppVersionCode(getBaseActivity());
        JSONObject versionRow = new JSONObject();
        try {
            versionRow.put("TIT", "Your App Version Is");
            // For example, a version name of 2.4 and a version code of 31 give the subtitle
            // "2.4(31)".
            versionRow.put("SUB_TIT", appVersionName + "(" + String.valueOf(appVersionCode) + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The row is appended even if a put failed, so it may lack TIT or SUB_TIT.
        items.put(versionRow);
        contactItems = items;
        setupContactList();
    }

    private void setupContactList() {
        // The callback's index is a position in contactItems, so the appended version row is the
        // last index; its TIT matches none of the cases in openContactItem, so tapping it does
        // nothing.
        GenericListAdapter genericListAdapter = new GenericListAdapter(getBaseActivity(), contactItems, "Contact Us", new IndexCallback() {
            @Override
            public void onIndex(int idx) {
                openContactItem(idx);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contactList.setLayoutManager(layoutManager);
        contactList.addItemDecoration(new DividerItemDecoration(getBaseActivity(), 0));
        contactList.setAdapter(genericListAdapter);
    }

    /**
     * Matching is an exact, case-sensitive comparison of TIT; any row with a different title is
     * ignored.
     */
    private void openContactItem(int idx) {
        try {
            if (contactItems.getJSONObject(idx).getString("TIT").equals("Customer Care Number")) {
                Uri uri = Uri.parse("tel:" + contactItems.getJSONObject(idx).getString("SUB_TIT"));
                // ACTION_DIAL opens a dialer with the number filled in and leaves placing the call
                // to the user.
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);

                startActivity(Intent.createChooser(intent, "Choose an Dialor"));
            } else if (contactItems.getJSONObject(idx).getString("TIT").equals("Email")) {
                String uriText =
                        "mailto:" + contactItems.getJSONObject(idx).getString("SUB_TIT");

                Uri uri = Uri.parse(uriText);

                // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle email
                // addresses.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(uri);
                startActivity(Intent.createChooser(sendIntent, "Choose an Email client :"));
            } else if (contactItems.getJSONObject(idx).getString("TIT").equals("To Contact Our Branches")) {
                CommonUtils.openInBrowserDialog(getBaseActivity(), "https://www.lender.example/branch-locator.php");
            }
        } catch (JSONException e) {
            // Thrown when the row has no TIT, or a matched row has no SUB_TIT; the trace is
            // printed and nothing is opened.
            e.printStackTrace();
        }
    }
}
