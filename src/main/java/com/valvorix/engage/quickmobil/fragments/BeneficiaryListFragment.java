/*
 * Shows the payee list for one transfer flow and passes the tapped entry to the transfer detail
 * screen. onCreateView reads the navigation code, maps it to three step codes, builds the
 * presenter and wires the search box. onResume asks the presenter for the list, and the presenter
 * answers through onPayeeListResult. That method keeps the latest non-empty array and calls
 * showBeneficiaries, which either builds the adapter or shows the empty message. The search box
 * filters only after a non-empty array has been stored, because the adapter is created only then.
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
import android.widget.SearchView;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.GenericListAdapter;
import com.valvorix.engage.quickmobil.presenters.BeneficiaryListContract;
import com.valvorix.engage.quickmobil.presenters.BeneficiaryListPresenter;
import com.valvorix.engage.quickmobil.models.BNF_LST;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.DividerItemDecoration;
import com.valvorix.engage.quickmobil.utils.listeners.BnfListCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("ValidFragment")
public class BeneficiaryListFragment extends ToolbarFragment implements BeneficiaryListContract.PayeeListListener {
    RecyclerView beneficiaryList;
    LinearLayout emptyLayout;
    GenericListAdapter adapter;
    TextView emptyText;
    List<BNF_LST> beneficiaries;
    BeneficiaryListContract.PayeeListRequest presenter;
    /**
     * Filled in onCreateView from fragmentCode and passed unchanged to ETransferDetailFragment;
     * for an unmatched code all three entries stay null.
     */
    String[] transactionCodes = new String[3];// Codes for details, OTP and confirm steps
    View rootView;
    /**
     * Stays 0 when the no-argument constructor is used; it is only forwarded to the detail
     * fragment.
     */
    private int transferMode = 0;
    String fragmentCode;
    /**
     * Holds the last non-empty result; both the search filter and showBeneficiaries use it as the
     * guard for having data.
     */
    private BNF_LST[] beneficiaryArray;
    /**
     * Kept so the previous divider can be removed before a new one is added; otherwise each
     * rebuild would stack another divider on the list.
     */
    private DividerItemDecoration divider;
    /**
     * Replaced by the message of every result, including results that carry items.
     */
    String emptyMessage = "No beneficiary available";


    public BeneficiaryListFragment() {
    }

    @SuppressLint("ValidFragment")
    public BeneficiaryListFragment(int transferMode) {
        this.transferMode = transferMode;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(
                R.layout.fragment_eselect_beneficiary,
                container, false);
        SearchView searchView = rootView.findViewById(R.id.search);
        beneficiaryList = rootView.findViewById(R.id.reclv_beneficiary);
        emptyLayout = rootView.findViewById(R.id.ll_empty_list);
        emptyText = rootView.findViewById(R.id.txt_empty);
        // A switch on a null String throws NullPointerException, so the navigation data must be
        // set before this fragment is shown.
        fragmentCode = Navigate.getFragmentData(this);
        Log.d("TAG", "Navigate.getFragmentData code: " + fragmentCode);
        // For example, "WIB_BNF_LST" gives WIB_DTL, WIB_TX_OTP and WIB_TX_CNF; the default case
        // leaves the array untouched.
        switch (fragmentCode) {
            case "WIA_BNF_LST":
                transactionCodes[0] = "WIA_DTL";
                transactionCodes[1] = "WIA_TX_OTP";
                transactionCodes[2] = "WIA_TX_CNF";
                break;
            case "WIB_BNF_LST":
                transactionCodes[0] = "WIB_DTL";
                transactionCodes[1] = "WIB_TX_OTP";
                transactionCodes[2] = "WIB_TX_CNF";
                break;
            case "OB_BNF_LST":
                transactionCodes[0] = "OB_DTL";
                transactionCodes[1] = "OB_TX_OTP";
                transactionCodes[2] = "OB_TX_CNF";
                break;
            default:
                break;
        }
        //Request beneficiaries - bind presenter
        presenter = new BeneficiaryListPresenter(this, getBaseActivity(), fragmentCode);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Same condition as the non-empty branch of showBeneficiaries, which is the only
                // place the adapter is assigned, so adapter is non-null here.
                if (beneficiaryArray != null && beneficiaryArray.length != 0) {
                    adapter.getFilter().filter(newText);
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });
        super.setupHeader(rootView, "Select Beneficiary");
        return rootView;
    }


    private void showBeneficiaries() {
        if (beneficiaryArray != null && beneficiaryArray.length != 0) {
            emptyLayout.setVisibility(View.GONE);
            // Arrays.asList gives a fixed-size view, so it is wrapped in an ArrayList before being
            // handed to the adapter.
            beneficiaries = new ArrayList<>(Arrays.asList(beneficiaryArray));

            adapter = new GenericListAdapter(beneficiaries, getBaseActivity(), "beneficiary", new BnfListCallback() {
                @Override
                public void onBnfLoaded(int position, List<BNF_LST> list) {
                    Log.d("TAG", ".......position: " + position);
                    ETransferDetailFragment fragment = new ETransferDetailFragment(list.get(position),
                            transactionCodes, transferMode);
                    Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent,
                            "transfer details");
                }
            });

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            beneficiaryList.setLayoutManager(layoutManager);
            if (divider != null) {
                beneficiaryList.removeItemDecoration(divider);
            }
            divider = new DividerItemDecoration(getBaseActivity());
            beneficiaryList.addItemDecoration(divider);
            beneficiaryList.setAdapter(adapter);
        } else {
            // Only reached when no non-empty array has ever been stored.
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(emptyMessage);
        }
    }

    @Override
    public void onPayeeListResult(BNF_LST[] resArray, String message) {
        emptyMessage = message;
        // An empty result keeps the earlier array, so a previously loaded list is rebuilt and
        // shown again while emptyMessage still takes the new text.
        if (resArray.length != 0) {
            beneficiaryArray = resArray;
        }
        showBeneficiaries();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the detail screen fetches the list again.
        presenter.fetchPayeeList(fragmentCode);
    }
}
