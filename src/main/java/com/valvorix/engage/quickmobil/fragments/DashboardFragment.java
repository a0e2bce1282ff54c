/*
 * Builds the post-login dashboard: a toolbar, a three-column grid of feature menus, a welcome line
 * and balance totals. onCreateView assembles a fixed menu list and lets the application filter it.
 * It then wires each tap to a fragment replacement chosen by the menu's code. onResume creates an
 * AccSummaryPresenter and requests the summary, and animateOptions keeps scrolling the grid end to
 * end until onSummary arrives. onSummary sums operative and deposit balances into the text views
 * and sets totalBalance, the flag that ends the animation loop.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.DashboardMenuGridAdapter;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.presenters.AccSummaryContract;
import com.valvorix.engage.quickmobil.presenters.AccSummaryPresenter;
import com.valvorix.engage.quickmobil.models.AccSumDataForDashboard;
import com.valvorix.engage.quickmobil.models.DashboardMenus;
import com.valvorix.engage.quickmobil.models.Fixed;
import com.valvorix.engage.quickmobil.models.General;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.models.LoginDataRes;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.CertPinnedHashes;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

@SuppressLint("ValidFragment")
public class DashboardFragment extends ToolbarFragment implements AccSummaryContract.AccSummaryListener {
    /**
     * Stored at construction and only handed on to ProfileFragment when the profile menu is
     * tapped.
     */
    private KV[] kvItems;
    View rootView;
    /**
     * Column count of the grid; it also divides the screen width to size each cell.
     */
    private int menuColumns = 3;
    AccSummaryContract.AccSummaryActions presenter;
    TextView totalBalanceValue, operativeAccValue, operativeAccLabel, depositValue, depositLabel,usernameText, lastLoginText;
    List<General> genAcc;
    List<Fixed> fixAcc;
    /**
     * Running sums rebuilt from zero on every onSummary call.
     */
    double operativeTotal = 0;
    double depositTotal = 0;
    String operativeTotalStr;
    /**
     * Stays null until a summary has been processed, and animateOptions keeps looping only while
     * it is null. Once set it stays set on this instance, so later resumes skip the animation.
     */
    Double totalBalance = null;
    /**
     * Menu entries left after the application's filter; click indexes point into this list.
     */
    private List<DashboardMenus> dashboardMenusList;
    private String toolbarTitle = null;
    private RecyclerView optionsRecylerView;

    /**
     * The only constructor, so the key-value items must be supplied when the fragment is created.
     */
    @SuppressLint("ValidFragment")
    public DashboardFragment(KV[] kvItems)
    {
        this.kvItems = kvItems;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached by the fragment manager.
        rootView = inflater.inflate(R.layout.fragment_edashboard, container, false);



        // The toolbar sits inside the post_header layout, so it is looked up there and installed
        // as the activity's action bar; requireNonNull throws if the fragment has no activity.
        Toolbar toolbar = rootView.findViewById(R.id.post_header).findViewById(R.id.post_login_toolbar);
        ((AppCompatActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(toolbar);
        // Each menu carries a display name, an icon and a code; the code, not the grid position,
        // decides where a tap navigates.
        dashboardMenusList = new ArrayList<>();
        dashboardMenusList.add(new DashboardMenus("Profile", R.drawable.profile_icon,"PRF"));
        dashboardMenusList.add(new DashboardMenus("IMPS", R.drawable.ic_transactions,"IMPS"));
        dashboardMenusList.add(new DashboardMenus("Reward Points", R.drawable.ic_trophy,"SCR_HSTRY"));
        dashboardMenusList.add(new DashboardMenus("Open TD", R.drawable.ic_term_deposit_icon,"TD_AC"));
        dashboardMenusList.add(new DashboardMenus("Open RD", R.drawable.ic_recurring_deposit_icon,"RD_AC"));
        dashboardMenusList.add(new DashboardMenus("Cards", R.drawable.ic_debit_card_icon,"MY_CARDS"));
        dashboardMenusList.add(new DashboardMenus("Recharge", R.drawable.ic_recharge_icon,"RCHRG"));
        dashboardMenusList.add(new DashboardMenus("Services", R.drawable.service_icon,"SER_REQ"));
        dashboardMenusList.add(new DashboardMenus("Manage Beneficiaries", R.drawable.ic_payeemanage_icon,"BNF_LST"));
        dashboardMenusList.add(new DashboardMenus("Positive Pay", R.drawable.ic_positive_pay,"POSTV_PAY"));
        dashboardMenusList.add(new DashboardMenus("View / Pay Bills", R.drawable.ic_view_paybill,"PAY_BILLS"));
        dashboardMenusList.add(new DashboardMenus("EMI Payment", R.drawable.loan_account_icon,"LOAN_TNSFR_DASH"));
        dashboardMenusList.add(new DashboardMenus("Favorites", R.drawable.ic_favorite,"FAV"));

        final EApp app = (EApp) getActivity().getApplication();
        // The app may drop entries here. Click indexes refer to this filtered list, not the thirteen
        // entries added above.
        dashboardMenusList = app.filterDashboardMenus(dashboardMenusList);

        // dashboard options
        optionsRecylerView = rootView.findViewById(R.id.menus_recyclerview);

        // The grid's own size does not depend on its contents, so RecyclerView can skip relayout
        // of the grid itself when items change.
        optionsRecylerView.setHasFixedSize(true);
        // Overrides smoothScrollToPosition so every programmatic scroll, including the waiting
        // animation, uses the slower scroller below.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), menuColumns, GridLayoutManager.VERTICAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(app) {
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // This works out to 800 ms per inch. At 160 dpi that is 5 ms per pixel, so
                        // a 300-pixel scroll takes about 1.5 seconds.
                        return 800f / displayMetrics.densityDpi;
                    }
                };
                // The scroller is started through this layout manager so the scroll ends on the
                // requested position.
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };
        optionsRecylerView.setLayoutManager(layoutManager);

        Log.d("TAG", "onCreateView dashboardMenusList.size(): " + dashboardMenusList.size());
        int screenWidth = CommonUtils.getScreenWidth(getContext());
        Log.d("TAG", "onCreateView screenWidth: " + screenWidth);
        // Integer division: 1080 px across three columns gives 360 px per cell, and any remainder
        // pixels are dropped.
        int itemWidth = (screenWidth / menuColumns);
        Log.d("TAG", "onCreateView itemWidth: " + itemWidth);

        DashboardMenuGridAdapter menuGridAdapter = new DashboardMenuGridAdapter(getContext(), dashboardMenusList, itemWidth, new IndexCallback() {
            @Override
            public void onIndex(int index) {
                // An entry whose name is null is ignored. Otherwise its code picks the
                // destination, and a code not matched below makes the tap do nothing.
                if (dashboardMenusList.get(index).getMenuName() != null) {
                    Log.d("TAG", "clicked position if: " + index);
                    if (dashboardMenusList.get(index).getMcd().equals("PRF")) {
                        ProfileFragment profileFragment = new ProfileFragment(kvItems);
                        // Each branch replaces the content of R.id.fragContent under its own tag
                        // string, here "profile".
                        Navigate.replaceFragment(getBaseActivity(), profileFragment, R.id.fragContent, "profile");
                    }
                    else if (dashboardMenusList.get(index).getMcd().equals("RCHRG")) {
                        AddBillerFragment addBillerFragment = new AddBillerFragment("Recharge", "RCHRG_CNF");
                        Navigate.replaceFragment(getBaseActivity(), addBillerFragment, R.id.fragContent, "recharge");
                    }
                    else if (dashboardMenusList.get(index).getMcd().equals("SER_REQ")) {
                        MenuListFragment genServiceFrag = new MenuListFragment();
                        // The same MenuListFragment class serves services, reward points and
                        // positive pay, each given a different key through
                        // Navigate.setFragmentData.
                        Navigate.setFragmentData(genServiceFrag, "generalservice");
                        Navigate.replaceFragment(getBaseActivity(), genServiceFrag, R.id.fragContent, "services");
                    }
                    else if (dashboardMenusList.get(index).getMcd().equals("IMPS")) {
                        // IMPS opens the beneficiary list with the argument 2 and the key
                        // OB_BNF_LST.
                        BeneficiaryListFragment beneficiaryListFragment = new BeneficiaryListFragment(2);
                        Navigate.setFragmentData(beneficiaryListFragment, "OB_BNF_LST");
                        Navigate.replaceFragment(getBaseActivity(), beneficiaryListFragment, R.id.fragContent, "beneficiary");
                    }
                    else if (dashboardMenusList.get(index).getMcd().equals("BNF_LST")) {
                        ManagePayeeFragment managePayeeFragment = new ManagePayeeFragment();
                        Navigate.replaceFragment(getBaseActivity(), managePayeeFragment, R.id.fragContent, "managePayee");
                    }
                    else if (dashboardMenusList.get(index).getMcd().equals("FAV")) {
                        FavoritesFragment favoritesFragment = new FavoritesFragment();
                        Navigate.replaceFragment(getBaseActivity(), favoritesFragment, R.id.fragContent, "favorite");
                    }
                    else if (dashboardMenusList.get(index).getMcd().equals("TD_AC")) {
                        TermDepositFragment termDepositFragment = new TermDepositFragment("Term Deposit");
                        Navigate.replaceFragment(getBaseActivity(), termDepositFragment, R.id.fragContent, "td");
                    }
                    else if (dashboardMenusList.get(index).getMcd().equals("RD_AC")) {
                        RecurringDepositFragment recurringDepositFragment = new RecurringDepositFragment("Recurring Deposit");
                        Navigate.replaceFragment(getBaseActivity(), recurringDepositFragment, R.id.fragContent, "rd");
                    }
                    else if (dashboardMenusList.get(index).getMcd().equals("MY_CARDS")) {
                        // The card screen receives its title and the same MY_CARDS code as the
                        // menu entry.
                        DebitCardFragment debitCardFragment = new DebitCardFragment("My Cards","MY_CARDS");
                        Navigate.replaceFragment(getBaseActivity(), debitCardFragment, R.id.fragContent, "debitCards");
                    }
                    else if (dashboardMenusList.get(index).getMcd().equals("SCR_HSTRY")) {
                        MenuListFragment rewardsFrag = new MenuListFragment();
                        Navigate.setFragmentData(rewardsFrag, "rewardPoints");
                        Navigate.replaceFragment(getBaseActivity(), rewardsFrag, R.id.fragContent, "rewardPoints");

                    }
                    else if (dashboardMenusList.get(index).getMcd().equals("POSTV_PAY")) {
                        MenuListFragment posPayFrag = new MenuListFragment();
                        Navigate.setFragmentData(posPayFrag, "positivePay");
                        Navigate.replaceFragment(getBaseActivity(), posPayFrag, R.id.fragContent, "positivePay");

                    }
                    else if (dashboardMenusList.get(index).getMcd().equals("PAY_BILLS")) {
                        BillsFragment billsFrag = new BillsFragment();
                        Navigate.replaceFragment(getBaseActivity(), billsFrag, R.id.fragContent, "view bills");
                    }
                    else if (dashboardMenusList.get(index).getMcd().equals("LOAN_TNSFR_DASH")) {
                        LoanAccountsTransferFragment loanAccountsTransferFragment = new LoanAccountsTransferFragment("EMI Payment");
                        Navigate.replaceFragment(getBaseActivity(), loanAccountsTransferFragment, R.id.fragContent, "emiPayment");
                    }
                }
            }
        });
        optionsRecylerView.setAdapter(menuGridAdapter);

        totalBalanceValue = rootView.findViewById(R.id.txt_total_bal_val);
        operativeAccValue = rootView.findViewById(R.id.txt_operative_acc_val);
        depositValue = rootView.findViewById(R.id.txt_deposit_val);
        //labels
        operativeAccLabel = rootView.findViewById(R.id.txt_operative_acc);
        depositLabel = rootView.findViewById(R.id.txt_deposit);
        usernameText = rootView.findViewById(R.id.txt_username);
        lastLoginText = rootView.findViewById(R.id.txt_last_login);
        //set user name and last login value
        LoginDataRes loginDataRes = app.getLoginData();
        // The name from the login response fills the %s slot after "Welcome, ".
        usernameText.setText(String.format("Welcome, %s", loginDataRes.getNAME()));
        Log.d("TAG", "onCreateView: " + loginDataRes.getNAME());

        String lastLoginValue = null;
        // An empty LAST_LOGIN value is taken to mean there has been no earlier login.
        if (loginDataRes.getLAST_LOGIN().equals("")) {
            lastLoginValue = "This Is Your First Login";
        } else {
            lastLoginValue = "Last Login:  " + loginDataRes.getLAST_LOGIN();
        }
        // Wrapping the text in <u> tags makes the line render underlined.
        lastLoginText.setText(Html.fromHtml("<u>" + lastLoginValue + "</u>"));

        Log.d("TAG", "onCreateView: Dash");
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // A new presenter is made on every resume, with this fragment as the listener that
        // receives onSummary.
        presenter = new AccSummaryPresenter(this, getBaseActivity());
        presenter.loadSummary();
        // The waiting animation starts right after the request and stops on its own once onSummary
        // has set totalBalance.
        animateOptions();
        Log.d("TAG", "onResume: Dash");
    }

    // scrolls the menu grid back and forth until the balance summary has arrived
    private void animateOptions()
    {
        // Loops only while no summary has arrived and CertPinnedHashes.skipPinCheck is false;
        // otherwise nothing is scheduled and the chain ends.
        if(totalBalance==null && !CertPinnedHashes.skipPinCheck) {
            // One cycle scrolls to the last menu, scrolls back to the first after one second, and
            // checks again after another second, so each pass takes two seconds.
            optionsRecylerView.smoothScrollToPosition(dashboardMenusList.size() - 1);
            optionsRecylerView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    optionsRecylerView.smoothScrollToPosition(0);
                    optionsRecylerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Re-entering re-checks totalBalance, so a summary that arrives
                            // mid-cycle stops the loop at the end of that cycle.
                            animateOptions();
                        }
                    }, TimeUnit.SECONDS.toMillis(1));
                }
            }, TimeUnit.SECONDS.toMillis(1));
        } else {
            Log.d("TAG", "animateDashboardOptions totalBalance is NULL... ");
            return;
        }
    }


    @Override
    public void onSummary(AccSumDataForDashboard data) {

        try {
            // New lists are made on every call, so nothing carries over from an earlier summary.
            fixAcc = new ArrayList<>();
            genAcc = new ArrayList<>();
            fixAcc.clear();
            genAcc.clear();

            // Totals restart at zero so a second summary replaces the first rather than adding to
            // it.
            operativeTotal = 0;
            depositTotal = 0;
            // Indian English currency format with Indian digit grouping, so 123456.5 has its
            // digits grouped as 1,23,456.50.
            NumberFormat numberFormat = NumberFormat.getCurrencyInstance(new Locale("en", "IN"));
            // A missing array from the summary is treated as having no accounts of that kind.
            genAcc = data.getGENERAL() == null ? new ArrayList<General>() : new ArrayList<General>(Arrays.asList(data.getGENERAL()));
            fixAcc = data.getFIXED() == null ? new ArrayList<Fixed>() : new ArrayList<Fixed>(Arrays.asList(data.getFIXED()));
            // With no deposit accounts the whole deposit row is hidden instead of showing a zero.
            if (fixAcc.isEmpty()) {
                depositLabel.setVisibility(View.GONE);
                depositValue.setVisibility(View.GONE);
            } else {
                String dep = "";
                // The count includes accounts whose amount is null. For example, amounts "1000.50
                // " and null give the label Deposit (2 Accounts) and a total of 1000.5.
                dep = "Deposit (" + fixAcc.size() + " Accounts)";
                String depositTotalStr = null;
                for (int i = 0; i < fixAcc.size(); i++) {
                    String amt = fixAcc.get(i).getAVAIL_BAL_AMT();
                    if (amt != null) {
                        // Amounts arrive as strings and are trimmed of surrounding spaces before
                        // parsing. A non-numeric string throws NumberFormatException, which the
                        // catch below does not handle.
                        depositTotal += Double.parseDouble(amt.trim());
                    }
                    depositLabel.setText(dep);
                }
                depositTotalStr = numberFormat.format(depositTotal);
                depositValue.setText(depositTotalStr);
            }
            if (genAcc.isEmpty()) {
                operativeAccLabel.setVisibility(View.GONE);
                operativeAccValue.setVisibility(View.GONE);
            } else {
                String oper = "";
                oper = "Operative (" + genAcc.size() + " Accounts)";
                // Operative balances are read from AC_COM_BAL, while deposit balances above come
                // from AVAIL_BAL_AMT.
                for (int i = 0; i < genAcc.size(); i++) {
                    String amt = genAcc.get(i).getAC_COM_BAL();
                    if (amt != null) {
                        operativeTotal += Double.parseDouble(amt.trim());
                    }
                }
                operativeTotalStr = numberFormat.format(operativeTotal);
                String groupOperativeTotalStr = numberFormat.format(operativeTotal);
                // The total-balance view shows the operative sum only, and deposits appear just in
                // their own row. When there are no operative accounts this view is not set here at
                // all.
                totalBalanceValue.setText(operativeTotalStr);
                operativeAccValue.setText(groupOperativeTotalStr);
                operativeAccLabel.setText(oper);
            }
            // This is set even when both lists are empty (0.0), which is enough to end the
            // animation loop. Scrolling back to the first menu then leaves the grid at rest.
            totalBalance = operativeTotal + depositTotal;
            optionsRecylerView.smoothScrollToPosition(0);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

}
