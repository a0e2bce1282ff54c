/*
 * Lists the customer's term deposit accounts inside one group. onCreateView creates the presenter
 * and requests the list. onAccountListResult turns each JSON entry's AC_IDX and AC_NO into a
 * TDAccounts object and calls buildList. buildList wraps the accounts in one TDParentGroup whose
 * header shows the count, then installs an adapter. A tap opens AdviceOptionsFragment with the
 * chosen account's numeric index and the full list.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.AccountGroupAdapter;
import com.valvorix.engage.quickmobil.presenters.AccountListContract;
import com.valvorix.engage.quickmobil.presenters.TDAccountsPresenterImpl;
import com.valvorix.engage.quickmobil.models.TDAccounts;
import com.valvorix.engage.quickmobil.models.TDParentGroup;
import com.valvorix.engage.quickmobil.navigation.Navigate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TdAccountsFragment extends ToolbarFragment implements
        AccountListContract.AccountListListener {
    AccountListContract.AccountListRequest presenter;
    private RecyclerView accountList;
    private List<TDAccounts> accounts;
    private AccountGroupAdapter adapter = null;
    View rootView;
    /**
     * Cleared on every build, so it always holds exactly one group.
     */
    List<TDParentGroup> groups = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_etd_accounts, container,
                false);

        /*
         * initialize the presenter class
         */
        presenter = new TDAccountsPresenterImpl(this, getBaseActivity());

        accountList = rootView.findViewById(R.id.reclv_td_acc);
        presenter.fetchAccountList();
        super.setupHeader(rootView, "TD/RD Accounts");

        return rootView;
    }

    @Override
    public void onAccountListResult(JSONArray resArray) {
        try {
            // Parsed into a temporary list, so a JSONException partway through leaves accounts
            // unchanged and skips buildList.
            List<TDAccounts> parsed = new ArrayList<>();
            for (int i = 0; i < resArray.length(); i++) {
                TDAccounts account = new TDAccounts();
                JSONObject item = resArray.getJSONObject(i);
                account.setAC_IDX(item.getString("AC_IDX"));
                account.setAC_NO(item.getString("AC_NO"));
                parsed.add(account);
            }
            accounts = parsed;
            buildList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void buildList() {
        // For example, three accounts give the header "TD (3 Accounts)".
        String header = "TD (" + accounts.size() + " Accounts)";
        groups.clear();
        TDParentGroup group = new TDParentGroup(header, accounts);
        groups.add(group);
        adapter = new AccountGroupAdapter(groups, index -> {
            // The adapter's index is one ahead of the account list, so index 1 maps to
            // accounts.get(0).
            index = index - 1;
            Log.d("ETDAccountsFragment", "clicked position: " + index);
            //Get account IDX to send further
            int acID = Integer.parseInt(accounts.get(index).getAC_IDX());
            AdviceOptionsFragment fragment = new AdviceOptionsFragment(acID, accounts);
            Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent,
                    "tdAdviceOptions");
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        accountList.setLayoutManager(layoutManager);
        accountList.setHasFixedSize(false);
        // Removes any background the RecyclerView had, such as one set in the layout.
        accountList.setBackground(null);
        accountList.setAdapter(adapter);
    }
}
