/*
 * Shows the advice key-value rows that the options screen already loaded for one term deposit
 * account, as a vertical list with dividers. The three-argument constructor stores the chosen
 * position, the account list and the rows, and sizes an account-number array to match the list.
 * onCreateView then fills that array from each account's AC_NO and builds the list. The position
 * is used only to log that account's number, so it must lie inside the list.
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

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.AccountHistoryAdapter;
import com.valvorix.engage.quickmobil.presenters.TDAccountsAltContract;
import com.valvorix.engage.quickmobil.presenters.TDAccountsAltPresenterImpl;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.models.TDAccounts;
import com.valvorix.engage.quickmobil.utils.DividerItemDecoration;

import java.util.Arrays;
import java.util.List;

@SuppressLint("ValidFragment")
public class AdviceDetailsFragment extends ToolbarFragment implements TDAccountsAltContract.TDAccountsAltView {
    TDAccountsAltContract.TDAccountsAltPresenter presenter;
    private LinearLayout listContainer;
    private RecyclerView adviceRecyclerView;
    private AccountHistoryAdapter kvAdapter;
    private KV[] kvArray;
    private String[] accountNumbers;
    /**
     * Holds a position in tdAccounts, not an AC_IDX. setupRecyclerView reads accountNumbers at
     * this index, so a value outside the list throws.
     */
    private int accountIndex;
    private List<TDAccounts> tdAccounts;

    /**
     * With this constructor, accountNumbers and tdAccounts stay null, so onCreateView skips the
     * list and only sets the header.
     */
    public AdviceDetailsFragment() {
    }

    public AdviceDetailsFragment(int pos, List<TDAccounts> tdAccList, KV[] kvArray) {
        this.accountIndex = pos;
        this.tdAccounts = tdAccList;
        this.kvArray = kvArray;
        // This is sized before loadAccountNumbers fills it, so tdAccList must be non-null here.
        accountNumbers = new String[tdAccounts.size()];
        Log.d("ETDAdviceDtlsFragment", "ETDAdviceDetailsFragment kvArray: " + Arrays.toString(kvArray));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_etd_advice_details, container, false);
        listContainer = view.findViewById(R.id.ll_recyclerview);
        adviceRecyclerView = view.findViewById(R.id.reclv_advice_details);
        presenter = new TDAccountsAltPresenterImpl(this, getBaseActivity());
        loadAccountNumbers();
        if (accountNumbers != null) {
            setupRecyclerView(accountIndex);
        }
        setupHeader(view, "Advice Details");
        return view;
    }

    private void loadAccountNumbers() {
        if (tdAccounts != null) {
            for (int i = 0; i < tdAccounts.size(); i++) {
                accountNumbers[i] = tdAccounts.get(i).getAC_NO();
            }
        }
    }

    private void setupRecyclerView(int pos) {
        Log.d("ETDAdviceDtlsFragment", "pos : " + pos);
        // This value is only logged; for three accounts it reads "TD (3 Accounts)".
        String accTypeName = "TD" + " (" + accountNumbers.length + " Accounts)";
        Log.d("ETDAdviceDtlsFragment", "accTypeName : " + accTypeName);
        Log.d("ETDAdviceDtlsFragment", "txtTdAccNo : " + accountNumbers[pos]);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adviceRecyclerView.setLayoutManager(linearLayoutManager);
        kvAdapter = new AccountHistoryAdapter(kvArray, getBaseActivity());
        adviceRecyclerView.addItemDecoration(new DividerItemDecoration(getBaseActivity()));
        adviceRecyclerView.setBackground(null);
        adviceRecyclerView.setHasFixedSize(false);
        // Lets an enclosing scrolling parent handle scrolling instead of the list itself.
        adviceRecyclerView.setNestedScrollingEnabled(false);
        adviceRecyclerView.setAdapter(kvAdapter);
        adviceRecyclerView.setVisibility(View.VISIBLE);
        adviceRecyclerView.scrollToPosition(0);
        kvAdapter.notifyItemRangeInserted(0, 1);
    }
}
