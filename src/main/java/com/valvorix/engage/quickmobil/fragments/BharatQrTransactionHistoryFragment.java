/*
 * Shows a paged list of QR transaction records for the code passed in, loading more rows as the
 * user scrolls. onCreateView asks the presenter for the first page, and the presenter answers
 * through showTransactions. That method appends the page to transactionsJson, rebuilds the typed
 * array from all rows so far and installs a fresh adapter. The adapter's end-of-list callback
 * calls loadNextPage, whose reply comes back through showTransactions again. transactionsJson is
 * the state those calls share, and it grows with each page.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.AccountHistoryAdapter;
import com.valvorix.engage.quickmobil.presenters.TransactionContract;
import com.valvorix.engage.quickmobil.presenters.TransactionRequest;
import com.valvorix.engage.quickmobil.models.BharatQRTransactionList;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.DividerItemDecoration;
import com.valvorix.engage.quickmobil.utils.listeners.IntCallback;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class BharatQrTransactionHistoryFragment extends ToolbarFragment implements TransactionContract.TransactionView {

    private static final String TAG = "l";

    RecyclerView recyclerView;
    TextView amountLabel;
    BharatQRTransactionList[] transactionList;
    /**
     * Holds every row received so far across pages. It starts empty and this class only appends to
     * it, never clearing it within one instance.
     */
    JSONArray transactionsJson = new JSONArray();
    TransactionContract.TransactionPresenter presenter;
    AccountHistoryAdapter adapter;

    private View rootView;
    /**
     * Starting row for the first request only; later requests take their start from the adapter
     * position instead of from this field.
     */
    private int pageIndex = 1;
    private TextView historyLabel;
    private TextView typeLabel;
    private String mcdCode;
    private String pageName;

    public BharatQrTransactionHistoryFragment() {
    }

    @SuppressLint("ValidFragment")
    public BharatQrTransactionHistoryFragment(String pageName, String mcdCode) {
        Log.d(TAG, "EBharatQrTransactionHistoryFragment pageName: " + pageName);
        Log.d(TAG, "EBharatQrTransactionHistoryFragment mcdCode: " + mcdCode);

        // pageName is the toolbar title and is also passed to the adapter; mcdCode is sent with
        // each load request.
        this.pageName = pageName;
        this.mcdCode = mcdCode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ebharatqr_transaction_history, container, false);
        recyclerView = rootView.findViewById(R.id.reclv_transfer_history);
        recyclerView.addItemDecoration(new DividerItemDecoration(getBaseActivity()));
        historyLabel = rootView.findViewById(R.id.txt_ministatement_label);

        amountLabel = rootView.findViewById(R.id.txt_amt_bal);
        typeLabel = rootView.findViewById(R.id.txt_investement);
        historyLabel.setText("Transaction History");
        typeLabel.setText("Transaction Type");
        amountLabel.setText("Amount");

        // The presenter must exist before the load on the next lines, and it reports back through
        // this fragment as its view.
        presenter = new TransactionRequest(getBaseActivity(), this);

        presenter.loadTransactions(mcdCode, pageIndex);
        super.setupHeader(rootView, pageName);

        return rootView;
    }

    @Override
    public void showTransactions(JSONArray data) {
        Log.d(TAG, "showTransactionHistoryList data: " + data);
        Log.d(TAG, "showTransactionHistoryList data.length(): " + data.length());
        // An empty page is past the last row: the list stays as it is and no more pages are asked.
        if (data.length() == 0) {
            return;
        }
        JSONArray changedData = new JSONArray();
        for (int i = 0; i < data.length(); i++) {
            try {
                // An element that cannot be read is logged and skipped, and the loop goes on with
                // the next one.
                transactionsJson.put(data.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Gson gson = new Gson();
        // The full accumulated array is parsed again each time, not just the new page.
        transactionList = gson.fromJson(transactionsJson.toString(), BharatQRTransactionList[].class);
        // The formatted array replaces the parsed one and is what the adapter receives.
        transactionList = CommonUtils.formatBharatQrAmounts(transactionList);
        Log.d(TAG, "showTransactionHistoryList tList: " + Arrays.toString(transactionList));
        Log.d(TAG, "showTransactionHistoryList tList.length: " + transactionList.length);

        // Runs for every non-empty page, so each page builds a new layout manager and adapter over
        // the whole accumulated array instead of adding to the existing adapter.
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter reports when the end of the list is reached, which loads the next page
        adapter = new AccountHistoryAdapter(transactionList, getBaseActivity(), pageName, new IntCallback() {
            @Override
            public void onLastPosition(int lastPosition) {
                Log.d(BharatQrTransactionHistoryFragment.getLogTag(), "onBottomReached.....: ");
                Log.d(BharatQrTransactionHistoryFragment.getLogTag(), "onBottomReached..... position: " + lastPosition);
                // The adapter reports the last row's position; the next page starts at the 1-based
                // row after it. For example, position 4 (five rows) requests SRT_IDX 6.
                loadNextPage(lastPosition + 2);
            }
        });
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
    }

    private void loadNextPage(int nextIndex) {
        Log.v("TAG", "performPegination! nextIndex: " + nextIndex);
        // The reply arrives in showTransactions, where an empty reply leaves the list unchanged
        // and requests no further page.
        presenter.loadTransactions(mcdCode, nextIndex);
    }

    /**
     * Lets the anonymous callback log under the same tag as the fragment.
     */
    static String getLogTag() {
        return TAG;
    }

}
