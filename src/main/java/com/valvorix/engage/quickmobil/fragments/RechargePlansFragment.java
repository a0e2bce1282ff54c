/*
 * Shows the recharge plans for a mobile number as a horizontal row of category buttons above a
 * grid of plans grouped by category. On each onResume the presenter is asked to fetch plans.
 * onPlansLoaded then either shows an empty-state message or builds both lists from the same
 * plansList. Tapping a category smooth-scrolls the grid to where that category starts. Tapping a
 * plan leaves this screen and broadcasts the chosen amount, plan id and number under the
 * "jioplans" action.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.PlanCategoryAdapter;
import com.valvorix.engage.quickmobil.adapters.PlanListAdapter;
import com.valvorix.engage.quickmobil.presenters.JioPlansContract;
import com.valvorix.engage.quickmobil.presenters.JioPlansPresenterImpl;
import com.valvorix.engage.quickmobil.models.JioPlansData;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;
import com.valvorix.engage.quickmobil.utils.listeners.StringPairCallback;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class RechargePlansFragment extends ToolbarFragment implements JioPlansContract.JioPlansListener{
    private static final String TAG = "bb";
    JioPlansContract.JioPlansPresenter presenter;
    View rootView;

    @SuppressLint("ValidFragment")
    public RechargePlansFragment(String url, String fragmentName, String mcdCode, String mobileNumber) {
        Log.d(TAG,"ERechargePlansFragment...");
        Log.d(TAG,"ERechargePlansFragment strUrl: "+ url);
        Log.d(TAG,"ERechargePlansFragment fragmentName: "+ fragmentName);
        Log.d(TAG,"ERechargePlansFragment mcdCode: "+ mcdCode);
        Log.d(TAG,"ERechargePlansFragment mobileNumber: "+ mobileNumber);
        // The presenter receives mcdCode and mobileNumber on every resume, and fragmentName
        // becomes the header title in onCreateView.
        this.url = url;
        this.fragmentName = fragmentName;
        this.mcdCode = mcdCode;
        this.mobileNumber = mobileNumber;
    }

    String url;
    String fragmentName;
    String mcdCode;
    String mobileNumber;

    List<String> planNames;
    List<JioPlansData> plansList;
    private LinearLayout emptyPlansLayout;
    /**
     * Text placed in the empty-state layout when the fetch returns no plans.
     */
    String emptyMessage = "No Jio Recharge Plans are available";
    private TextView emptyPlansText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_erecharge_plans, container, false);
        emptyPlansLayout = rootView.findViewById(R.id.ll_empty_recharge_plans_list);
        emptyPlansText = rootView.findViewById(R.id.txt_recharge_plans_empty);
        // The presenter is created here but first used in onResume, which the lifecycle runs after
        // onCreateView.
        presenter = new JioPlansPresenterImpl(this,getBaseActivity());
        super.setupHeader(rootView,fragmentName);
        return rootView;
    }

    GridLayoutManager gridLayoutManager;
    LinearLayoutManager linearLayoutManager;
    // Start position of each plan section in the grid (plans plus one header per section)
    private List<Integer> buildIndexList(int buttonSelected) {
        List<Integer> indexList = new ArrayList<>();
        int listCounter = 0;
        // Each section takes its plan count plus one header row. For sections of 3 and 2 plans the
        // list is [0, 4], and a third section would start at 7.
        for (int each = 0; each < plansList.size(); each++) {
            indexList.add(listCounter);
            listCounter += plansList.get(each).getVALUE().length+1;
        }
        Log.d(TAG, "indexList : " + indexList.toString());
        return indexList;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume reloads the plans each time the screen comes back to the
        // foreground.
        presenter.fetchJioPlans(mcdCode,mobileNumber);
    }


    @Override
    public void onPlansLoaded(List<JioPlansData> jioPlansList) {
        Log.d(TAG, "populateJioPlansData jioPlansList..." + jioPlansList.toString());
        Log.d(TAG, "populateJioPlansData jioPlansList.size()..." + jioPlansList.size());
        // A null or empty result goes to the else branch, which shows the empty-state message
        // instead of the lists.
        if (jioPlansList != null && jioPlansList.size()!=0) {
            emptyPlansLayout.setVisibility(View.GONE);
            plansList=jioPlansList;
            RecyclerView recyclerView = rootView.findViewById(R.id.btns_recycler_view);
            planNames = new ArrayList<>();
            for (int i = 0; i < plansList.size(); i++){
                planNames.add(plansList.get(i).getNAME());
            }
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
                @Override
                protected int getVerticalSnapPreference() {
                    // SNAP_TO_START lines the target section's header up with the top of the grid,
                    // rather than scrolling it just into view.
                    return LinearSmoothScroller.SNAP_TO_START;
                }
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Returns milliseconds per pixel. At 440 dpi this is about 0.023 ms, so a
                    // 1000-pixel scroll takes roughly 23 ms, quicker than the library default of
                    // 25 divided by dpi.
                    return 10.0F / displayMetrics.densityDpi;
                }
            };
            recyclerView.setHasFixedSize(true);
            linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            PlanCategoryAdapter categoryAdapter = new PlanCategoryAdapter(planNames, new IndexCallback() {
                @Override
                public void onIndex(int position) {
                    int buttonSelected = position;
                    Log.d(TAG, "position... buttonSelected : " + buttonSelected);
                    List<Integer> indexList = buildIndexList(buttonSelected);
                    // The grid scrolls only when the tapped position matches an index in the list,
                    // so a position outside plansList does nothing.
                    for (int i = 0; i < indexList.size(); i++) {
                        if (i == buttonSelected) {
                            smoothScroller.setTargetPosition(indexList.get(i));
                            // gridLayoutManager is assigned further down in this method, before
                            // any category tap can reach this callback.
                            gridLayoutManager.startSmoothScroll(smoothScroller);
                        }
                    }
                }
            });
            recyclerView.setAdapter(categoryAdapter);

            RecyclerView sectionRecyclerView = rootView.findViewById(R.id.section_recycler_view);
            PlanListAdapter planListAdapter = new PlanListAdapter(plansList, new StringPairCallback() {
                @Override
                public void onPairReceived(int position, String selectedAmount, String selectedPlanId) {
                    int headerSelected = position;
                    Log.d(TAG, "position... headerSelected : " + headerSelected);
                    Log.d(TAG, "CLICKED....position: " + position);
                    Log.d(TAG, "CLICKED....selectedAmount: " + selectedAmount);
                    Log.d(TAG, "CLICKED....selectedPlanId: " + selectedPlanId);
                    // Every plan tap leaves this screen, whether or not an amount comes with it.
                    getBaseActivity().onBackPressed();
                    // The result is broadcast only when the amount is non-empty.
                    if (!selectedAmount.equals("")||!selectedAmount.equals("")){

                        // Receivers registered with LocalBroadcastManager for the "jioplans"
                        // action read the amount, planId and mobileNumber extras.
                        Intent intent = new Intent("jioplans");
                        intent.putExtra("amount", selectedAmount);
                        intent.putExtra("planId", selectedPlanId);
                        intent.putExtra("mobileNumber", mobileNumber);
                        LocalBroadcastManager.getInstance(getBaseActivity()).sendBroadcast(intent);
                    }
                }
            });
            // The span count comes from the grid_span_1 integer resource, so it can vary by device
            // configuration.
            gridLayoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.grid_span_1));
            sectionRecyclerView.setLayoutManager(gridLayoutManager);
            // The adapter gets the same manager that the category callback uses to scroll.
            planListAdapter.setGridLayoutManager(gridLayoutManager);
            sectionRecyclerView.setAdapter(planListAdapter);

        }else{
            // The else branch sets no adapters, so both lists stay empty beside the message.
            emptyPlansLayout.setVisibility(View.VISIBLE);
            emptyPlansText.setText(emptyMessage);
        }
    }


}
