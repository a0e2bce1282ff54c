/*
 * Shows a cheque issue history list, or an "no history" panel, under a header that carries the
 * given title. The data arrives through the three-argument constructor and is kept only in fields,
 * not in a Bundle. onCreateView inflates the layout and picks which panel to show from the count
 * string. For a non-empty count, setupHistoryList formats the amounts and binds them to a vertical
 * RecyclerView with dividers.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.AccountHistoryAdapter;
import com.valvorix.engage.quickmobil.models.ChequeIssueHistoryList;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.DividerItemDecoration;

public class ChequeIssueHistoryFragment extends ToolbarFragment {

    private RecyclerView historyList;
    private AccountHistoryAdapter historyAdapter;
    private String title;
    /**
     * Set by the constructor, then replaced in setupHistoryList by the result of
     * CommonUtils.formatChequeAmounts before the adapter sees it.
     */
    private ChequeIssueHistoryList[] historyItems;
    private View rootView;
    private ConstraintLayout noHistoryLayout;
    private ConstraintLayout historyDetailsLayout;
    /**
     * The count as a string from the caller, kept apart from historyItems; only this value decides
     * which panel is shown.
     */
    private String historyCount;

    /**
     * Leaves title, historyItems and historyCount null, so a fragment built this way always shows
     * the empty panel.
     */
    public ChequeIssueHistoryFragment() {
    }

    @SuppressLint("ValidFragment")
    public ChequeIssueHistoryFragment(String title, ChequeIssueHistoryList[] historyItems, String historyCount) {
        this.title = title;
        this.historyItems = historyItems;
        this.historyCount = historyCount;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_echeque_issue_input_history, container, false);
        historyList = rootView.findViewById(R.id.reclv_cheque_issue_input_history);
        noHistoryLayout = rootView.findViewById(R.id.cl_chq_history_na);
        historyDetailsLayout = rootView.findViewById(R.id.cl_history_details);

        // The empty state depends on the count string being exactly "0" or missing (as after the
        // system recreates the fragment), not on the array length.
        // Any other string shows the list.
        if (historyCount == null || historyCount.equals("0")) {
            Log.d("EChqIssueHstryFragment", "showChequeIssueHistory: Empty List");
            historyDetailsLayout.setVisibility(View.GONE);
            noHistoryLayout.setVisibility(View.VISIBLE);
        } else {
            Log.d("EChqIssueHstryFragment", "showChequeIssueHistory: Not Empty List");
            noHistoryLayout.setVisibility(View.GONE);
            historyDetailsLayout.setVisibility(View.VISIBLE);
            setupHistoryList();
        }

        // Runs after either branch, so the header is set whether or not the list is shown; title
        // is null when the no-argument constructor was used.
        super.setupHeader(rootView, title);
        return rootView;
    }

    private void setupHistoryList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Formatting has to come before the adapter is built, because the adapter is handed
        // whatever array historyItems holds at that moment.
        historyItems = CommonUtils.formatChequeAmounts(historyItems);
        historyList.setLayoutManager(layoutManager);
        // The title is passed through to the adapter as well as to the header.
        historyAdapter = new AccountHistoryAdapter(historyItems, getBaseActivity(), title);
        historyList.addItemDecoration(new DividerItemDecoration(getBaseActivity()));
        historyList.setAdapter(historyAdapter);
    }
}
