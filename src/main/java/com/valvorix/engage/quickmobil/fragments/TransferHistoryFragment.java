/*
 * Lists past transfers or bill payments for one enquiry key and opens a detail screen for IMPS
 * entries. onCreateView adjusts the labels for the title and asks the presenter for the list.
 * showTransactionList parses the JSON into StatementList objects with Gson, formats their amounts
 * and builds the adapter. A row tap either asks the presenter for the entry's detail, which
 * arrives in showTransactionDetail, or shows an alert for any entry whose TXN_IMT lacks "IMPS".
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.AccountHistoryAdapter;
import com.valvorix.engage.quickmobil.presenters.HistoryContract;
import com.valvorix.engage.quickmobil.presenters.HistoryPresenterImpl;
import com.valvorix.engage.quickmobil.models.DATA;
import com.valvorix.engage.quickmobil.models.StatementList;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.DividerItemDecoration;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import org.json.JSONArray;

public class TransferHistoryFragment extends ToolbarFragment implements HistoryContract.HistoryView {

    HistoryContract.HistoryPresenter presenter;
    private String title;
    private String enquiryKey;
    RecyclerView historyList;
    private TextView ministatementLabel;
    JSONArray statementArray;
    StatementList[] statements;
    TextView amountBalLabel;
    private TextView investmentLabel;
    AccountHistoryAdapter adapter;
    private View rootView;

    /**
     * This leaves title and enquiryKey null. onCreateView calls title.equals, so the view can only
     * be built on an instance made with the two-argument constructor.
     */
    public TransferHistoryFragment() {
    }

    @SuppressLint("ValidFragment")
    public TransferHistoryFragment(String title, String enquiryKey) {
        this.title = title;
        this.enquiryKey = enquiryKey;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_etransfer_history, container, false);
        historyList = rootView.findViewById(R.id.reclv_transfer_history);
        ministatementLabel = rootView.findViewById(R.id.txt_ministatement_label);
        amountBalLabel = rootView.findViewById(R.id.txt_amt_bal);
        investmentLabel = rootView.findViewById(R.id.txt_investement);
        // This is an exact, case-sensitive match. Any other title keeps the layout's amount and
        // ministatement labels and sets the investment label to "Transfer Type".
        if (title.equals("Bill History")){
            amountBalLabel.setText("Amount");
            ministatementLabel.setText("Bill Pay History");

        }else {
            investmentLabel.setText("Transfer Type");
        }
        presenter = new HistoryPresenterImpl(getBaseActivity(), this);
        presenter.fetchTransactionList(enquiryKey);
        setupHeader(rootView, title);
        return rootView;
    }



    @Override
    public void showTransactionList(JSONArray data) {
        this.statementArray = data;
        // Gson fills StatementList fields from the JSON keys of the same names. statementArray
        // keeps the raw JSON.
        statements = new Gson().fromJson(statementArray.toString(), StatementList[].class);
        // The adapter and the click handler both index this formatted array, so a reported
        // position picks the same entry that is displayed.
        statements = CommonUtils.formatStatementAmounts(statements);
        setupList();
    }

    @Override
    public void showTransactionDetail(String txnImt, DATA data, String type, String toolbarTitle) {
        // The detail is shown on a success-style screen built from the returned key-value pairs,
        // with type and txnImt passed through.
        EBharatQrPaySuccessFragment fragment = new EBharatQrPaySuccessFragment(data.getKV(), type, txnImt, false, null);
        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "success");
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        historyList.setLayoutManager(layoutManager);
        adapter = new AccountHistoryAdapter(statements, getBaseActivity(), title, new IndexCallback() {
            @Override
            public void onIndex(int position) {
                onStatementSelected(statements[position]);
            }
        });
        historyList.addItemDecoration(new DividerItemDecoration(getBaseActivity()));
        historyList.setAdapter(adapter);
    }

    private void onStatementSelected(StatementList statement) {
        // This is a substring test, so any TXN_IMT that contains "IMPS" anywhere qualifies. CHQ_NO
        // is sent with the "TXN_ENQ" key as the reference for the enquiry.
        if (statement.getTXN_IMT().contains("IMPS")) {
            presenter.fetchTransactionDetail("TXN_ENQ", statement.getCHQ_NO());
        } else {
            CommonUtils.showAlert(getBaseActivity(), "",
                    "Transaction enquiry is applicable for IMPS only");
        }
    }
}
