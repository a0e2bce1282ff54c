/*
 * Lists the user's registered devices and opens one for de-registration. A
 * RegisteredDevicesPresenterImpl built in onCreateView delivers a JSONArray to
 * showRegisteredDevices, which maps each object to an EDeregList, stores the list and builds a new
 * adapter. Tapping a row passes that item, as a string, to a new DeregisterFragment. A back-stack
 * listener is added in onCreateView and removed in onDestroyView. It builds a fresh presenter when
 * the top entry is named "deregisterlist" and a list has already been loaded.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.DeregListAdapter;
import com.valvorix.engage.quickmobil.presenters.RegisteredDevicesContract;
import com.valvorix.engage.quickmobil.presenters.RegisteredDevicesPresenterImpl;
import com.valvorix.engage.quickmobil.models.EDeregList;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.DividerItemDecoration;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists registered devices. The RecyclerView has no adapter until showRegisteredDevices delivers data.
 */
public class DeregisterListFragment extends ToolbarFragment implements RegisteredDevicesContract.RegisteredDevicesView {

    /**
     * Stays null until the first successful parse in showRegisteredDevices. The back-stack
     * listener uses that null to skip changes that happen before any list has arrived.
     */
    List<EDeregList> deregList;
    DeregListAdapter adapter;
    RegisteredDevicesContract.RegisteredDevicesPresenter presenter;
    RecyclerView recyclerView;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_ederegister, container, false);

        presenter = new RegisteredDevicesPresenterImpl(this, getBaseActivity());

        // setupRecyclerView uses this field, so showRegisteredDevices must run only after onCreateView
        // has returned.
        recyclerView = rootView.findViewById(R.id.rclv_dereglist);
        // Added to the same manager it is removed from in onDestroyView, so each created view adds
        // one listener and takes it away again.
        getFragmentManager().addOnBackStackChangedListener(backToList);
        super.setupHeader(rootView, "Settings");
        return rootView;
    }

    /**
     * Coming back to this list (after a de-registration, or from a device's screen) fetches it
     * again: the screens above are added on top of it, so its view is not built again.
     */
    private final FragmentManager.OnBackStackChangedListener backToList = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            FragmentManager fm = getFragmentManager();
            // The count check comes before getBackStackEntryAt because with an empty stack the
            // index would be -1. fm is null once the fragment is detached.
            if (deregList != null && fm != null && fm.getBackStackEntryCount() > 0
                    && "deregisterlist".equals(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName())) {
                // The new presenter replaces the previous one, and the old instance is simply
                // dropped.
                presenter = new RegisteredDevicesPresenterImpl(DeregisterListFragment.this, getBaseActivity());
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getFragmentManager().removeOnBackStackChangedListener(backToList);
    }


    private void setupRecyclerView() {
        adapter = new DeregListAdapter(deregList, getBaseActivity(), new IndexCallback() {
            @Override
            public void onIndex(int index) {
                // Reads the field at click time. Each parse stores the list and builds an adapter
                // over that same list, so the row index points into the list the adapter shows.
                openDeregister(deregList.get(index));
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        if (recyclerView.getItemDecorationCount() == 0) {
            // the list is set up again each time it is fetched again
            recyclerView.addItemDecoration(
                    new DividerItemDecoration(getBaseActivity()));
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showRegisteredDevices(JSONArray data) {
        // Rows are built into a local list and stored only after every object has parsed. A
        // missing key makes getString throw JSONException, which is only printed, so the earlier
        // list and adapter stay in place. An empty array yields an adapter with no rows. LGN_DT
        // and VER are stored but are not shown by DeregisterFragment.
        List<EDeregList> list = new ArrayList<>();
        try {
            for (int i = 0; i < data.length(); i++) {
                EDeregList item = new EDeregList();
                item.setD_IDX(data.getJSONObject(i).getString("D_IDX"));
                item.setLGN_DT(data.getJSONObject(i).getString("LGN_DT"));
                item.setMODEL(data.getJSONObject(i).getString("MODEL"));
                item.setOS(data.getJSONObject(i).getString("OS"));
                item.setVER(data.getJSONObject(i).getString("VER"));
                item.setREG_DT(data.getJSONObject(i).getString("REG_DT"));
                list.add(item);
            }
            deregList = list;
            setupRecyclerView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void openDeregister(EDeregList item) {

        DeregisterFragment deregisterFragment = new DeregisterFragment();
        // DeregisterFragment decodes this string with Gson into an EDeregList, so the item's
        // toString must give JSON with the same field names.
        Navigate.setFragmentData(deregisterFragment, item.toString());
        Navigate.replaceFragment(
                getBaseActivity(),
                deregisterFragment,
                R.id.fragContent,
                "deregister");
    }

}
