/*
 * Lists the key-value rows of an inactive card in a vertical RecyclerView with dividers, under the
 * given title. All input comes from the constructor and is read once the view is created.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.AccountHistoryAdapter;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.utils.DividerItemDecoration;

/**
 * Details of an inactive card: its KV rows only. No block, limit, usage or PIN actions are
 * offered for an inactive card.
 */
@SuppressLint("ValidFragment")
public class InactiveCardDetailsFragment extends ToolbarFragment {

    private RecyclerView cardDetailsList;
    private KV cardDetails[];
    private String title;
    private String cardIndex;
    private String cardStatus;

    /**
     * Arguments arrive through this constructor instead of a Bundle, which is what the suppressed
     * ValidFragment check flags; they live only on this instance.
     */
    @SuppressLint("ValidFragment")
    public InactiveCardDetailsFragment(String title, KV[] cardDetails, String cardIndex, String cardStatus) {
        this.title = title;
        this.cardDetails = cardDetails;
        this.cardIndex = cardIndex;
        this.cardStatus = cardStatus;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inactive_debit_card_details, container, false);
        cardDetailsList = view.findViewById(R.id.reclv_kv_card_details);

        // An explicit vertical LinearLayoutManager lays out the rows one per line.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        cardDetailsList.setLayoutManager(layoutManager);
        cardDetailsList.addItemDecoration(new DividerItemDecoration(getBaseActivity())); //for divider in recyclerview
        // cardDetails is handed straight to AccountHistoryAdapter, with no null check in this
        // class.
        cardDetailsList.setAdapter(new AccountHistoryAdapter(cardDetails, getBaseActivity()));

        // The header is set after the list is wired, using the constructor's title.
        super.setupHeader(view, title);
        return view;
    }
}
