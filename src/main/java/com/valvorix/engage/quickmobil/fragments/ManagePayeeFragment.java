/*
 * Lists the user's beneficiaries in two tabs, within-bank and other-bank, and leads to the add and
 * detail screens. The presenter's loadPayeeList runs on each resume, and also when this list is
 * back on top of the back stack. Its answer arrives in showPayeeList, which splits the array by
 * type into the two lists and calls showList for the selected tab. showList puts in a new adapter,
 * or shows the empty message when that tab's list is empty. The search box filters the adapter
 * that showList built last.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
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
import com.valvorix.engage.quickmobil.presenters.PayeeListContract;
import com.valvorix.engage.quickmobil.presenters.PayeeListPresenter;
import com.valvorix.engage.quickmobil.models.BNF_LST;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.DividerItemDecoration;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.SegmentedButton;
import com.valvorix.engage.quickmobil.utils.listeners.BnfListCallback;

import java.util.ArrayList;
import java.util.List;

public class ManagePayeeFragment extends ToolbarFragment implements PayeeListContract.View2 {

    private static final String TAG = ManagePayeeFragment.class.getSimpleName();

    GenericListAdapter adapter;
    RecyclerView recyclerView;
    LinearLayout emptyLayout;
    TextView emptyText;
    /**
     * The last array from the presenter. It is null until the first answer, and both the search
     * guard and backToList check for that.
     */
    BNF_LST [] beneficiaries;
    /**
     * Replaced by each showPayeeList call rather than cleared; showList reads this list and
     * otherBankList.
     */
    List<BNF_LST> withinBankList = new ArrayList<>();
    List<BNF_LST> otherBankList = new ArrayList<>();
    /**
     * Texts for the empty view, assigned in onCreateView and chosen per tab in showList.
     */
    String noWithinBankMessage, noOtherBankMessage;

    PayeeListContract.Presenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView EManagePayeeFragment: ");

        View view  = inflater.inflate(R.layout.fragment_emanage_payee,container,false);
        recyclerView = view.findViewById(R.id.rclv_manage_payee);
        recyclerView.addItemDecoration(new DividerItemDecoration(getBaseActivity()));
        TextView addPayeeButton = view.findViewById(R.id.txt_add_payee);
        emptyLayout = view.findViewById(R.id.ll_empty_list);
        emptyText = view.findViewById(R.id.txt_empty);
        SearchView searchView = view.findViewById(R.id.search_payee);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // adapter stays null until a non-empty tab has been shown, so the null check keeps
                // filtering off until then.
                if ((beneficiaries != null) && (!(beneficiaries.length == 0)) && (adapter != null)) {
                    adapter.getFilter().filter(newText);
                }

                return false;
            }
        });

        final SegmentedButton segmentedButton = view.findViewById(R.id.segmented);
        segmentedButton.clearButtons();
        segmentedButton.addButtons(getString(R.string.manage_payee_left_btn_name),getString(R.string.manage_payee_btn_name));
        // Index 0, the within-bank tab, is the one showPayeeList opens after the first load.
        segmentedButton.setPushedButtonIndex(0);
        // Created here but first used in onResume, which runs after onCreateView.
        presenter = new PayeeListPresenter(this,getBaseActivity());
        noWithinBankMessage = "No Beneficiary for Within In Bank";
        noOtherBankMessage = "No Beneficiary for Other Bank";

        segmentedButton.setOnClickListener(new SegmentedButton.OnSegmentSelectedListener() {
            @Override
            public void onSegmentSelected(int index) {
                // Switching tabs rebuilds the list from the stored lists; no new request is made.
                showList(index);
            }
        });

        addPayeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add screen receives the selected tab index, where 0 is the within-bank tab.
                AddPayeeFragment fragment = new AddPayeeFragment(segmentedButton.getSelectedButtonIndex());
                Navigate.replaceFragment(getBaseActivity(),fragment,R.id.fragContent,"addPayee");
            }
        });

        // Registered for each created view and removed again in onDestroyView.
        getFragmentManager().addOnBackStackChangedListener(backToList);
        super.setupHeader(view,"Manage Beneficiaries");

        return view;
    }

    /**
     * Coming back to this list (after a delete, or from the add screens) fetches it again: the
     * screens above are added on top of it, so it is not resumed again.
     */
    private final FragmentManager.OnBackStackChangedListener backToList = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            FragmentManager fm = getFragmentManager();
            // The entry at count minus one is the top of the back stack. The reload runs only when
            // that entry is named "managePayee" and a first list has already arrived.
            if (beneficiaries != null && fm != null && fm.getBackStackEntryCount() > 0
                    && "managePayee".equals(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName())) {
                presenter.loadPayeeList();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the listener stops it from calling the presenter once the view is gone. It also
        // keeps the next onCreateView from adding the same instance a second time.
        getFragmentManager().removeOnBackStackChangedListener(backToList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The load runs on every resume; returning from the add or details screen reloads it
        // through backToList.
        presenter.loadPayeeList();
    }

    private void showList(int tabIndex){
        try{

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            // The adapter is cleared first, so an empty tab shows no rows left over from the tab
            // shown before.
            recyclerView.setAdapter(null);

            // An index other than 0 or 1 leaves the list cleared and the empty view as it was.
            switch (tabIndex){
                case 0:
                    if (withinBankList.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyText.setText(noWithinBankMessage);
                    }else{
                        // The empty view is hidden only when it is currently shown, so it stays
                        // hidden after a non-empty list.
                        if(emptyLayout.isShown())
                            emptyLayout.setVisibility(View.GONE);
                        // The row callback gets the position and the list, so the tapped
                        // beneficiary is the list entry at that position.
                        adapter = new GenericListAdapter(withinBankList, getBaseActivity(), "beneficiary", new BnfListCallback() {
                            @Override
                            public void onBnfLoaded(int position, List<BNF_LST> arrayList) {
                                openPayeeDetails(arrayList.get(position));
                            }
                        });
                        adapter.notifyDataSetChanged();
                        recyclerView.setAdapter(adapter);
                    }
                    break;
                case 1:
                    if (otherBankList.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyText.setText(noOtherBankMessage);

                    }else {
                        if (emptyLayout.isShown())
                            emptyLayout.setVisibility(View.GONE);
                        // Same steps as tab 0, using the other-bank list and its message.
                        adapter = new GenericListAdapter(otherBankList, getBaseActivity(), "beneficiary", new BnfListCallback() {
                            @Override
                            public void onBnfLoaded(int position, List<BNF_LST> arrayList) {
                                openPayeeDetails(arrayList.get(position));
                            }
                        });
                        adapter.notifyDataSetChanged();
                        recyclerView.setAdapter(adapter);
                    }
                    break;
            }
        } catch (NullPointerException  e){
            Logger.logError(TAG,e.getMessage());
            e.printStackTrace();
        }
    }
    private void openPayeeDetails(BNF_LST beneficiary){
        // The detail screen receives the beneficiary, its getKV value, a title and fixed strings,
        // all passed as they are.
        PayeeDetailViewFragment fragment = new PayeeDetailViewFragment(beneficiary.getKV(),beneficiary,"Manage Payee","BNF_DL","M_CD=BNF_DL&BNF_IDX=");
        Navigate.replaceFragment(getBaseActivity(),fragment,R.id.fragContent,"payeeDetails");
    }

    /**
     * Replaces both lists with new ones and shows the tab that is selected. A
     * type of exactly "WIB" goes to within-bank; any other type goes to other-bank. A null array
     * or null type ends the loop, leaving the lists filled only up to that entry.
     */
    @Override
    public void showPayeeList(BNF_LST[] bnfLists){
        Log.d(TAG,"showPayee list: "+bnfLists);
        try {

            beneficiaries = bnfLists;
            // New lists are created before the loop, so each call replaces the earlier split
            // instead of adding to it.
            withinBankList = new ArrayList<>();
            otherBankList = new ArrayList<>();

            for (BNF_LST lst : bnfLists) {

                // Worked example: the types "WIB", "ABC", "WIB" give two within-bank entries and
                // one other-bank entry.
                if (lst.getBNF_TYPE().equals("WIB")) {
                    withinBankList.add(lst);

                } else {
                    otherBankList.add(lst);

                }
            }

            // The tab is read from the view, so a reload keeps the tab the user has open. A null
            // getView() lands in the catch below.
            showList(((SegmentedButton) getView().findViewById(R.id.segmented)).getSelectedButtonIndex());

        }catch (NullPointerException e){
            e.printStackTrace();

        }
    }

}
