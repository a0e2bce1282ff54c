/*
 * Shows the user's bills in a list and opens a detail screen for the bill that is tapped.
 * onCreateView creates the presenter and asks it to load the bills. The presenter answers through
 * showBills, which rewrites each bill's SUB_TIT as currency text and then builds the list. A row
 * tap reads the bill at that position from the same billsArray and replaces the content fragment
 * with a PayeeDetailViewFragment.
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
import com.valvorix.engage.quickmobil.adapters.GenericListAdapter;
import com.valvorix.engage.quickmobil.presenters.BillsContract;
import com.valvorix.engage.quickmobil.presenters.BillsPresenterImpl;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.DividerItemDecoration;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillsFragment extends ToolbarFragment implements BillsContract.BillsView {

    BillsContract.BillsPresenter presenter;
    RecyclerView billsList;
    GenericListAdapter adapter;
    JSONArray billsArray;
    JSONObject selectedBill;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_eview_and_pay_bills, container, false);
        // billsList is found before loadBills runs, so setupList has a view to bind to whenever
        // showBills arrives.
        billsList = rootView.findViewById(R.id.rclv_view_bills);
        presenter = new BillsPresenterImpl(this, getBaseActivity());
        presenter.loadBills();
        setupHeader(rootView, "My Bills");
        return rootView;
    }

    private void setupList() {
        // The adapter and this callback share billsArray, so the position the adapter reports is a
        // valid index into the same array.
        adapter = new GenericListAdapter(getBaseActivity(), billsArray, "My Bills", new IndexCallback() {
            @Override
            public void onIndex(int position) {
                // JSONArray.get throws JSONException for a position with no entry, and getString
                // throws it when BILR_ID is missing. In either case openBillDetails is skipped and
                // only a stack trace is printed.
                try {
                    selectedBill = (JSONObject) billsArray.get(position);
                    Log.d("TAG", "EManagePayeeAdapter initialised billsArray: " + billsArray);
                    Log.d("TAG", "EManagePayeeAdapter initialised bills: " + selectedBill);
                    Log.d("TAG", "EManagePayeeAdapter bills.getString(BILR_ID): " + selectedBill.getString("BILR_ID"));
                    openBillDetails(selectedBill);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        billsList.setLayoutManager(layoutManager);
        billsList.addItemDecoration(new DividerItemDecoration(getBaseActivity()));
        billsList.setAdapter(adapter);
    }
    private void openBillDetails(JSONObject bill) {
        PayeeDetailViewFragment fragment = new PayeeDetailViewFragment(bill, "View Bills", "CNF_PAY_BILLS", "M_CD=CNF_PAY_BILLS&IDX=");
        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "billDetails");
    }

    @Override
    public void showBills(JSONArray bills) {
        // formatAmounts edits the passed array in place and returns it, so bills and billsArray
        // are the same object.
        this.billsArray = formatAmounts(bills);
        setupList();
    }

    /**
     * Each SUB_TIT is parsed as a double and formatted for the en-IN locale. For example,
     * "123456.5" becomes 1,23,456.50 with the locale's rupee symbol. The formatted text replaces
     * the number, so a second pass over the same array would feed currency text to parseDouble.
     */
    public static JSONArray formatAmounts(JSONArray bills) {
        try {
            NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("en", "IN"));
            for (int i = 0; i < bills.length(); i++) {
                String amount = format.format(Double.parseDouble(bills.getJSONObject(i).getString("SUB_TIT")));
                bills.getJSONObject(i).putOpt("SUB_TIT", amount);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bills;
    }
}
