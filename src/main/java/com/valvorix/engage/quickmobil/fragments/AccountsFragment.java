/*
 * Shows a summary of the user's accounts in three expandable sections: operative, deposit and
 * loan. onCreateView finds the three RecyclerViews and asks the presenter for the summary. The
 * presenter calls back into showAccountSummary, which copies the response arrays into lists, sums
 * each kind's amount strings, formats the sums as currency and wraps each non-empty list in a
 * single parent group. setupLists then builds one ExpandableMenuAdapter per non-empty section,
 * opens AccountDetailsFragment when a row is clicked, and links the adapters so that expanding one
 * section collapses the others. The fields are the state shared between these steps and are
 * rebuilt on every summary delivered.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.ExpandableMenuAdapter;
import com.valvorix.engage.quickmobil.presenters.AccountSummaryContract;
import com.valvorix.engage.quickmobil.presenters.AccountSummaryPresenterImpl;
import com.valvorix.engage.quickmobil.models.AccSumData;
import com.valvorix.engage.quickmobil.models.Fixed;
import com.valvorix.engage.quickmobil.models.General;
import com.valvorix.engage.quickmobil.models.Loan;
import com.valvorix.engage.quickmobil.models.ParentGroup;
import com.valvorix.engage.quickmobil.models.ParentGroupFixed;
import com.valvorix.engage.quickmobil.models.ParentGroupLoan;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the view side of the account summary contract; the presenter created in onCreateView is
 * its only source of data.
 */
public class AccountsFragment extends ToolbarFragment implements AccountSummaryContract.AccountSummaryView{
    /**
     * Shows totalBalance, but is written only in setupLists and only when the operative section
     * has accounts.
     */
    TextView totalBalanceView;

    View rootView;

    /**
     * Running sums for each kind of account, reset to zero at the start of every
     * showAccountSummary so a repeat delivery does not add onto old totals.
     */
    double generalTotal = 0;
    double fixedTotal = 0;
    double loanTotal = 0;

    //lists
    RecyclerView accountsRecycler;
    RecyclerView fixedRecycler;
    RecyclerView loanRecycler;
    /**
     * Stay null until a section has data, which is why every cross-collapse listener tests each
     * adapter for null before using it.
     */
    ExpandableMenuAdapter generalAdapter = null;
    ExpandableMenuAdapter fixedAdapter = null;
    ExpandableMenuAdapter loanAdapter = null;
    /**
     * Holds the formatted operative total only; the deposit and loan totals never feed into it.
     */
    String totalBalance;
    /**
     * Replaced as whole lists on each response, and again by the CommonUtils formatters; the click
     * callbacks read these fields when a row is clicked, so they see the latest lists.
     */
    List<General> generalAccounts = new ArrayList<>();
    List<Fixed> fixedAccounts = new ArrayList<>();
    /**
     * Each groups list holds at most one parent group, because showAccountSummary clears it and
     * then adds at most once.
     */
    List<ParentGroup> generalGroups = new ArrayList<>();
    List<ParentGroupFixed> fixedGroups = new ArrayList<>();
    List<ParentGroupLoan> loanGroups = new ArrayList<>();
    List<Loan> loanAccounts = new ArrayList<>();

    AccountSummaryContract.AccountSummaryPresenter presenter;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_eaccounts, container, false);
        // The presenter gets this fragment as its view, so the result of loadAccountSummary comes
        // back through showAccountSummary.
        presenter = new AccountSummaryPresenterImpl(this, getBaseActivity());
        


        //recyclers
        accountsRecycler = rootView.findViewById(R.id.reclv_acc);
        fixedRecycler = rootView.findViewById(R.id.reclv_fix_acc);
        loanRecycler = rootView.findViewById(R.id.reclv_loan_acc);

        //total balance
        totalBalanceView = rootView.findViewById(R.id.txt_total_bal_val);

        //load account summary
        presenter.loadAccountSummary();

        setupHeaderNoUp(rootView,"Accounts");

        return rootView;
    }

    /**
     * Must run after showAccountSummary has filled the groups lists. A section whose list is empty
     * gets no new adapter, and its adapter field keeps its previous value.
     */
    private void setupLists(){
        final String TAG = "TAG";
        //accounts
        if(!generalGroups.isEmpty()) {
            generalAdapter = new ExpandableMenuAdapter(generalGroups, "general", new IndexCallback() {
                @Override
                public void onIndex(int index) {
                    // The callback's index is reduced by one before it is used as a position in
                    // generalAccounts, so index 1 opens the first account. Each section uses a
                    // different AccountDetailsFragment constructor: a "general" string here, no
                    // extra argument for deposits and an int 0 for loans.
                    AccountDetailsFragment accountsDetailsFragment = new AccountDetailsFragment(generalAccounts,index - 1, "general");
                    Navigate.replaceFragment(getBaseActivity(), accountsDetailsFragment, R.id.fragContent, "accountDetailsFragment");
                }
            });

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(RecyclerView.VERTICAL);

            accountsRecycler.setLayoutManager(layoutManager);
            // false tells RecyclerView that changes to the adapter's content can alter its size,
            // so it measures again when groups expand or collapse.
            accountsRecycler.setHasFixedSize(false);
            accountsRecycler.setBackground(null);
            accountsRecycler.setAdapter(generalAdapter);

            // This is the only place the total label is written, so with no operative accounts it
            // keeps whatever text the layout gave it.
            totalBalanceView.setText(totalBalance);
        }

        //fixed
        if(!fixedGroups.isEmpty()) {
            fixedAdapter = new ExpandableMenuAdapter(fixedGroups, "fixed", new IndexCallback() {
                @Override
                public void onIndex(int index) {
                    Log.d(TAG, "clicked: " + fixedAccounts.get(index-1));
                    AccountDetailsFragment fAccountsDetailsFragment = new AccountDetailsFragment(fixedAccounts, index - 1);
                    Navigate.replaceFragment(getBaseActivity(), fAccountsDetailsFragment, R.id.fragContent, "accountDetailsFragment");
                }
            });

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(RecyclerView.VERTICAL);

            fixedRecycler.setLayoutManager(layoutManager);
            fixedRecycler.setHasFixedSize(false);
            fixedRecycler.setBackground(null);
            fixedRecycler.setAdapter(fixedAdapter);
        }

        //loan
        if(!loanGroups.isEmpty()) {
            loanAdapter = new ExpandableMenuAdapter(loanGroups, "loan", new IndexCallback() {
                @Override
                public void onIndex(int index) {
                    Log.d(TAG, "clicked: " + loanAccounts.get(index-1));
                    AccountDetailsFragment lAccountsDetailsFragment = new AccountDetailsFragment(loanAccounts,index - 1, 0);
                    Navigate.replaceFragment(getBaseActivity(), lAccountsDetailsFragment, R.id.fragContent, "accountDetailsFragment");
                }
            });

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(RecyclerView.VERTICAL);

            loanRecycler.setLayoutManager(layoutManager);
            loanRecycler.setHasFixedSize(false);
            loanRecycler.setBackground(null);
            loanRecycler.setAdapter(loanAdapter);
        }
        
        // Each adapter that exists gets a listener. When its first callback fires, every other
        // existing adapter is checked with isGroupExpanded(0), and toggleGroup(0) is called where that holds. The second
        // callback does nothing.
        if (generalAdapter != null) {
            generalAdapter.setOnGroupExpandCollapseListener(new com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener() {
                @Override
                public void onGroupExpanded(com.thoughtbot.expandablerecyclerview.models.ExpandableGroup event) {
                    // Only index 0 is checked because each adapter was built from a list holding a
                    // single group.
                    if (fixedAdapter !=null && fixedAdapter.isGroupExpanded(0)) {
                        fixedAdapter.toggleGroup(0);
                    }
                    if (loanAdapter!=null && loanAdapter.isGroupExpanded(0)) {
                        loanAdapter.toggleGroup(0);
                    }
                }

                @Override
                public void onGroupCollapsed(com.thoughtbot.expandablerecyclerview.models.ExpandableGroup event) {

                }
            });
        }
        
        if (fixedAdapter != null){
            fixedAdapter.setOnGroupExpandCollapseListener(new com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener() {
                @Override
                public void onGroupExpanded(com.thoughtbot.expandablerecyclerview.models.ExpandableGroup event) {
                    if (generalAdapter!=null && generalAdapter.isGroupExpanded(0)) {
                        generalAdapter.toggleGroup(0);
                    }
                    if ( loanAdapter!=null && loanAdapter.isGroupExpanded(0)){
                        loanAdapter.toggleGroup(0);
                    }
                }

                @Override
                public void onGroupCollapsed(com.thoughtbot.expandablerecyclerview.models.ExpandableGroup event) {

                }
            });
        }
        
        if (loanAdapter != null){
            loanAdapter.setOnGroupExpandCollapseListener(new com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener() {
                @Override
                public void onGroupExpanded(com.thoughtbot.expandablerecyclerview.models.ExpandableGroup event) {
                    if (generalAdapter!=null && generalAdapter.isGroupExpanded(0)) {
                        generalAdapter.toggleGroup(0);
                    }
                    if ( fixedAdapter!=null && fixedAdapter.isGroupExpanded(0)){
                        fixedAdapter.toggleGroup(0);
                    }
                }
                @Override
                public void onGroupCollapsed(com.thoughtbot.expandablerecyclerview.models.ExpandableGroup event) {
                }
            });
        }
    }

    @Override
    public void showAccountSummary(AccSumData accSumData) {

        // The try also covers setupLists, so an exception while the adapters are being built is
        // caught the same way.
        try{
            //clear list before using
            generalGroups.clear();
            fixedGroups.clear();
            loanGroups.clear();

            generalTotal = 0;
            fixedTotal = 0;
            loanTotal = 0;

            // A single formatter for the Indian English locale formats all three totals.
            NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("en", "IN"));

            //map response data to models
            // A missing array from the response is treated as having no accounts of that kind.
            generalAccounts = accSumData.getGENERAL() == null ? new ArrayList<General>() : new ArrayList<General>(Arrays.asList(accSumData.getGENERAL()));
            fixedAccounts = accSumData.getFIXED() == null ? new ArrayList<Fixed>() : new ArrayList<Fixed>(Arrays.asList(accSumData.getFIXED()));
            loanAccounts = accSumData.getLOAN() == null ? new ArrayList<Loan>() : new ArrayList<Loan>(Arrays.asList(accSumData.getLOAN()));

            //parent titles
            String operative = "Operative (" + String.valueOf(generalAccounts.size()) + " Accounts)";
            String fixedDeposit = "Deposit (" + String.valueOf(fixedAccounts.size()) + " Accounts)";
            String loan = "Loan (" + String.valueOf(loanAccounts.size()) + " Accounts)";

            //get totals
            for (int i = 0; i < generalAccounts.size(); i++){
                // Null amounts are skipped and surrounding spaces are trimmed. For example "
                // 1500.50" and "250" give generalTotal 1750.5. A non-numeric amount throws
                // NumberFormatException, which is caught below.
                String amount = generalAccounts.get(i).getAC_COM_BAL();
                if (amount != null) {
                    generalTotal += Double.parseDouble(amount.trim());
                }
            }
            for (int i = 0; i < fixedAccounts.size(); i++){
                String amount = fixedAccounts.get(i).getAVAIL_BAL_AMT();
                if (amount != null) {
                    fixedTotal += Double.parseDouble(amount.trim());
                }
            }
            for (int i = 0; i < loanAccounts.size(); i++){
                String amount = loanAccounts.get(i).getOUT_AMT();
                if (amount != null) {
                    loanTotal += Double.parseDouble(amount.trim());
                }
            }

            totalBalance = formatter.format(generalTotal);

            String generalTotalTxt = formatter.format(generalTotal);
            String fixedTotalTxt = formatter.format(fixedTotal);
            String loanTotalTxt = formatter.format(loanTotal);

            //format amounts
            generalAccounts = CommonUtils.formatGeneralAmounts(generalAccounts);
            fixedAccounts = CommonUtils.formatFixedAmounts(fixedAccounts);
            loanAccounts = CommonUtils.formatLoanAmounts(loanAccounts);

            // All three groups are built, but only those with accounts are added below, and that
            // is what decides in setupLists whether a section gets an adapter.
            ParentGroup generalGroup = new ParentGroup(operative, generalTotalTxt, generalAccounts);
            ParentGroupFixed fixedGroup = new ParentGroupFixed(fixedDeposit, fixedTotalTxt, fixedAccounts);
            ParentGroupLoan loanGroup = new ParentGroupLoan(loan, loanTotalTxt, loanAccounts);

            //adding to groups
            if(!generalAccounts.isEmpty())
                generalGroups.add(generalGroup);
            if(!fixedAccounts.isEmpty())
                fixedGroups.add(fixedGroup);
            if(!loanAccounts.isEmpty())
                loanGroups.add(loanGroup);


            //set list adapters
            setupLists();
        }catch (NullPointerException | NumberFormatException e){
            // Only NullPointerException and NumberFormatException are handled, and they are just
            // printed. Nothing is shown to the user.
            e.printStackTrace();
        }

    }
}
