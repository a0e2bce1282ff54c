/*
 * Lists a customer's billers or scheduled payments across two segments, for the page named in the
 * constructor. onCreateView sets the buttons and empty messages for that page name, creates the
 * presenter with this fragment as its view, and asks it to fetch with a request code. The result
 * arrives in showBillerList, the view callback, which sorts the rows into activeBillers and
 * inactiveBillers and draws the first segment. Selecting a segment or a row goes through
 * showBillerTab and openBillerDetails, and both read pageName to decide what appears or opens. The
 * two tab arrays and the message strings are shared state, written before showBillerTab reads
 * them.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.GenericListAdapter;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.presenters.BillerContract;
import com.valvorix.engage.quickmobil.presenters.BillerListPresenter;
import com.valvorix.engage.quickmobil.utils.DividerItemDecoration;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.SegmentedButton;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The add, tap and split behaviour needs pageName to be exactly "Manage Biller" or "Schedule
 * Payments". Any other name gets no segment buttons, and because showBillerList fills neither tab,
 * it shows the pending-bills message.
 */
@SuppressLint("ValidFragment")
public class BillerListFragment extends ToolbarFragment implements BillerContract.BillerListView {
    private static final String TAG = "am";
    TextView addButton;
    RecyclerView billerList;
    LinearLayout emptyLayout;
    TextView emptyText;
    GenericListAdapter adapter;
    BillerContract.BillerListActions presenter;
    /**
     * Holds the last array handed to showBillerList, kept as received; the tabs read the split
     * copies below instead.
     */
    JSONArray billerArray;
    JSONObject selectedBiller;
    /**
     * These hold the rows for segment 0 and segment 1. They start empty, so a tab switch before
     * the first result shows the empty message, and showBillerList replaces both on each result.
     */
    JSONArray activeBillers = new JSONArray();
    JSONArray inactiveBillers = new JSONArray();
    String emptyMessage, inactiveEmptyMessage;
    String pageName, requestCode;

    @SuppressLint("ValidFragment")
    public BillerListFragment(String pageName, String requestCode) {
        this.pageName = pageName;
        this.requestCode = requestCode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_emanage_biller, container, false);
        addButton = rootView.findViewById(R.id.txt_plus);
        billerList = rootView.findViewById(R.id.rclv_manage_biller);
        billerList.addItemDecoration(new DividerItemDecoration(getBaseActivity()));
        emptyLayout = rootView.findViewById(R.id.ll_empty_list);
        emptyText = rootView.findViewById(R.id.txt_empty);
        SegmentedButton segmentedButton = rootView.findViewById(R.id.segmented);
        segmentedButton.clearButtons();
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddBiller();
            }
        });
        // The page name must match exactly. "Manage Biller" and any unmatched name force the
        // request code to VIEW_BILR, while "Schedule Payments" keeps the code passed to the
        // constructor and hides the add button.
        switch (pageName) {
            case "Manage Biller":
                requestCode = "VIEW_BILR";
                segmentedButton.addButtons(getString(R.string.manage_biller_left_btn_name), getString(R.string.manage_biller_right_btn_name));
                emptyMessage = "No Billers present" + ", ," + "\n kindly add to continue.";
                inactiveEmptyMessage = "No Auto Pay Billers present" + ", " + "\n Kindly add to continue.";
                break;
            case "Schedule Payments":
                addButton.setVisibility(View.GONE);
                segmentedButton.addButtons(getString(R.string.stop_shedular_left_btn_name), getString(R.string.stop_shedular_right_btn_name));
                emptyMessage = "No Active Scheduled Payments";
                inactiveEmptyMessage = "No Inactive Scheduled Payments";
                break;
            default:
                requestCode = "VIEW_BILR";
                emptyMessage = "No pending bills are present.";
        }
        // Segment 0 is the active list, the same segment that showBillerList draws when a result
        // arrives.
        segmentedButton.setPushedButtonIndex(0);
        // The presenter gets this fragment as its view, so the fetch result comes back through
        // showBillerList.
        presenter = new BillerListPresenter(this, getBaseActivity(), pageName);
        presenter.fetchBillers(requestCode);
        segmentedButton.setOnClickListener(new SegmentedButton.OnSegmentSelectedListener() {
            @Override
            public void onSegmentSelected(int index) {
                showBillerTab(index);
            }
        });
        super.setupHeader(rootView, pageName);
        return rootView;
    }

    private void openAddBiller() {
        // Only the biller page opens the add screen; on other pages the button is hidden or a tap
        // does nothing.
        if (pageName.equals("Manage Biller")) {
            AddBillerFragment addBillerFragment = new AddBillerFragment("Add Biller", "ADD_BILR_CNF");
            Navigate.replaceFragment(getBaseActivity(), addBillerFragment, R.id.fragContent, "addBiller");
        }
    }

    /**
     * The detail screen and its request code are chosen by page: DL_BILR for a biller and
     * STP_SCH_OTP for a scheduled payment. On any other page a tapped row opens nothing.
     */
    private void openBillerDetails(JSONObject selectedBiller) {
        if (pageName.equals("Manage Biller")) {
            PayeeDetailViewFragment payeeDetailViewFragment = new PayeeDetailViewFragment(selectedBiller, pageName, "DL_BILR", "M_CD=DL_BILR&IDX=");
            Navigate.replaceFragment(getBaseActivity(), payeeDetailViewFragment, R.id.fragContent, "billerDetails");
        } else if (pageName.equals("Schedule Payments")) {
            PayeeDetailViewFragment payeeDetailViewFragment = new PayeeDetailViewFragment(selectedBiller, pageName, "STP_SCH_OTP", "M_CD=STP_SCH_OTP&IDX=");
            Navigate.replaceFragment(getBaseActivity(), payeeDetailViewFragment, R.id.fragContent, "stopPaymentDetails");
        }
    }

    /**
     * The result is split by page. On "Manage Biller", a row with AUTO_PAY_STS "N" goes to segment
     * 0 and any other value goes to segment 1, so rows with N, Y, N give two rows in segment 0 and
     * one in segment 1. A row without the status key throws JSONException, which is logged; the
     * tabs then hold only the rows before it, and the screen is not redrawn.
     */
    @Override
    public void showBillerList(JSONArray billerArray) {
        try {
            this.billerArray = billerArray;
            Log.d(TAG, "showBillerList billerArray: " + billerArray);
            activeBillers = new JSONArray();
            inactiveBillers = new JSONArray();
            if (pageName.equals("Manage Biller")) {
                for (int i = 0; i < billerArray.length(); i++) {
                    if (billerArray.getJSONObject(i).getString("AUTO_PAY_STS").equals("N")) {
                        activeBillers.put(billerArray.getJSONObject(i));
                    } else {
                        inactiveBillers.put(billerArray.getJSONObject(i));
                    }
                }
            } else if (pageName.equals("Schedule Payments")) {
                // On "Schedule Payments" the test is reversed in sense: a row with SCH_STS "Y" is
                // active (segment 0) and anything else goes to segment 1.
                for (int i = 0; i < billerArray.length(); i++) {
                    if (billerArray.getJSONObject(i).getString("SCH_STS").equals("Y")) {
                        activeBillers.put(billerArray.getJSONObject(i));
                    } else {
                        inactiveBillers.put(billerArray.getJSONObject(i));
                    }
                }
            }
            // Redraws segment 0 regardless of which segment was last selected.
            showBillerTab(0);
        } catch (JSONException e) {
            Logger.logError(TAG, e.getMessage());
        }
    }

    /**
     * Index 0 shows activeBillers and any other index shows inactiveBillers. A new adapter is
     * built on each non-empty call, so switching segments rebuilds the list from that tab's array.
     */
    private void showBillerTab(int tab) {
        try {
            JSONArray tabBillers;
            if (tab == 0) {
                emptyText.setText(emptyMessage);
                tabBillers = activeBillers;
            } else {
                emptyText.setText(inactiveEmptyMessage);
                tabBillers = inactiveBillers;
            }
            final JSONArray billers;
            if (tabBillers.length() == 0) {
                // Visibility is flipped only when the other view is currently shown, so repeated
                // calls for the same state leave the views as they are.
                if (billerList.isShown()) {
                    billerList.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                if (tab == 0) {
                    emptyText.setText(emptyMessage);
                } else {
                    emptyText.setText(inactiveEmptyMessage);
                }
            } else {
                if (emptyLayout.isShown()) {
                    billerList.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
                billers = tabBillers;
                Log.d(TAG, "initialised biilerArray: " + tabBillers);
                Log.d(TAG, "initialised pageName: " + pageName);
                // billers is the tab's array, captured for the click callback, so a row position
                // indexes that tab and not billerArray.
                adapter = new GenericListAdapter(getBaseActivity(), tabBillers, pageName, new IndexCallback() {
                    @Override
                    public void onIndex(int position) {
                        try {
                            // A position outside the array throws JSONException, which is printed,
                            // and nothing opens.
                            selectedBiller = (JSONObject) billers.get(position);
                            openBillerDetails((JSONObject) billers.get(position));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                LinearLayoutManager billerLayoutManager = new LinearLayoutManager(getActivity());
                billerLayoutManager.setOrientation(RecyclerView.VERTICAL);
                billerList.setLayoutManager(billerLayoutManager);
                billerList.setAdapter(adapter);
            }
        } catch (NullPointerException npe) {
            // A NullPointerException during the redraw is logged and printed rather than thrown,
            // leaving the views as far as they got.
            Logger.logError(TAG, npe.getMessage());
            npe.printStackTrace();
        }
    }
}
