/*
 * Shows a tabbed list of branch and ATM locations fetched through a presenter, and opens the map
 * screen for one entry or for all branches. onCreateView wires the views and starts the branch
 * load. The presenter answers through showAtmLocations or showAtmMarkers, which store the array
 * and rebuild the list. Each array is requested only while it is still null, so switching tabs
 * later reuses the stored array. Tapping a row goes through the callback set in showList to
 * openMap, which hands that single entry to a MapFragment.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.GenericListAdapter;
import com.valvorix.engage.quickmobil.presenters.AtmLocationContract;
import com.valvorix.engage.quickmobil.presenters.AtmLocationPresenter;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.DividerItemDecoration;
import com.valvorix.engage.quickmobil.utils.SegmentedButton;
import com.valvorix.engage.quickmobil.utils.listeners.JsonArrayCallback;

import org.json.JSONArray;
import org.json.JSONException;

public class LocatorFragment extends ToolbarFragment implements AtmLocationContract.View2 {

    /**
     * Null until the presenter delivers it through showAtmLocations; tab 0, the search guard and
     * both map buttons read it.
     */
    JSONArray branches;
    /**
     * Null until showAtmMarkers runs, which first happens when tab 1 is selected.
     */
    JSONArray atms;

    /**
     * Replaced on every showList call, so the search filter acts on the list that was built last.
     */
    GenericListAdapter adapter;
    RecyclerView recyclerView;
    TextView mapText,mapIcon;
    AtmLocationContract.Presenter presenter;

    private SegmentedButton segmentedButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_emap_locator,container,false);
        recyclerView = view.findViewById(R.id.reclv_map);
        recyclerView.addItemDecoration(new DividerItemDecoration(getBaseActivity()));
        SearchView search = view.findViewById(R.id.atm_search);
        // The presenter is created before the loadAtmLocations call below and receives this
        // fragment as the view for its answers.
        presenter = new AtmLocationPresenter(this,getBaseActivity());
        mapText = view.findViewById(R.id.txt_map);
        mapIcon = view.findViewById(R.id.ic_map_locator);
        mapIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both map buttons pass the branch array whichever tab is selected.
                MapFragment fragment = new MapFragment(branches);
                Navigate.replaceFragment(getBaseActivity(),fragment,R.id.fragContent,"map");
            }
        });
        mapText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapFragment fragment = new MapFragment(branches);
                Navigate.replaceFragment(getBaseActivity(),fragment,R.id.fragContent,"map");
            }
        });
        segmentedButton = view.findViewById(R.id.segmented);
        segmentedButton.clearButtons();
        segmentedButton.addButtons(getString(R.string.branch_locator),getString(R.string.atm_locator));
        // Tab 0 is pushed to match the branch list that the load below shows when its answer
        // arrives.
        segmentedButton.setPushedButtonIndex(0);
        presenter.loadAtmLocations();

        segmentedButton.setOnClickListener(new SegmentedButton.OnSegmentSelectedListener() {
            @Override
            public void onSegmentSelected(int index) {

                // A tab requests its array only while that array is null. Afterwards showList
                // rebuilds the list from the stored array without a new request.
                if(index == 0){
                    if(branches == null){
                        presenter.loadAtmLocations();
                    }else{
                        showList("Branch");
                    }

                }else{
                    if(atms == null){
                        presenter.loadAtmMarkers();
                    }else{
                        showList("ATM");
                    }

                }

            }
        });

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // The guard checks only the branch array; when it passes, the adapter of whichever
                // list was shown last is filtered.
                if ((branches != null) && (!(branches.length()==0))) {
                    adapter.getFilter().filter(newText);
                }


                return false;
            }
        });

        super.setupHeader(view,"Locators");

        return view;

    }

    private void showList(String type){
        // Any type other than exactly "ATM" picks the branch array, and the type is also passed to
        // the adapter. The row callback returns the position and the array, which openMap reads.
        adapter = new GenericListAdapter(getBaseActivity(),"ATM".equals(type) ? atms : branches, type, new JsonArrayCallback() {
            @Override
            public void onJsonReceived(int position, JSONArray jsonArray) {
                openMap(position,jsonArray);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // A new vertical layout manager is set on every call, together with the new adapter.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void openMap(int position, JSONArray jsonArray){
        // A missing "name", "lat" or "lng" key throws JSONException, which is caught below, so
        // nothing opens.
        try{
            Log.d("TAG", "openMap: "+jsonArray.getJSONObject(position).getString("name"));
            String latText = jsonArray.getJSONObject(position).getString("lat");
            String lngText  = jsonArray.getJSONObject(position).getString("lng");

            // The map opens when at least one of the two strings is non-empty. For example, lat ""
            // and lng "" leave the user on the list.
            if(!latText.isEmpty() || !lngText.isEmpty()){
                // The single-object constructor wraps the entry in a one-element array, which
                // drawLocators handles as the zoomed single-location case.
                MapFragment fragment = new MapFragment(jsonArray.getJSONObject(position));
                Navigate.replaceFragment(getBaseActivity(),fragment,R.id.fragContent,"mapdetails");
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    @Override
    public void showAtmLocations(JSONArray branches){

        this.branches = branches;
        // Shows the branch tab as soon as the data arrives; this matches the index pushed in
        // onCreateView.
        showList("Branch");
    }

    @Override
    public void showAtmMarkers(JSONArray atmMarkers){

        atms = atmMarkers;
        // Reached after tab 1 was selected with no stored ATM array.
        showList("ATM");
    }

}
