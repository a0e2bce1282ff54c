/*
 * Shows one bank account picked from a list of fixed-deposit, loan or general accounts, with tabs
 * for account details, a mini statement and a date-range statement. The constructor chosen decides
 * which list is held and what accountType is. onCreateView binds the views, copies account numbers
 * into the matching array, selects the starting index and wires the tabs, account dropdown, date
 * pickers, sort switch and buttons. selectAccount sets the shared kvs, accountIdx and
 * accountBalance that the tabs and presenter requests read. The presenter answers through
 * showMiniStatement or showMiniStatementItems, which store statement_list and call showTabContent
 * to rebuild the RecyclerView.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.AccountHistoryAdapter;
import com.valvorix.engage.quickmobil.adapters.ItemClickHandler;
import com.valvorix.engage.quickmobil.presenters.MiniStatementContract;
import com.valvorix.engage.quickmobil.presenters.MinistatementPresenter;
import com.valvorix.engage.quickmobil.models.Fixed;
import com.valvorix.engage.quickmobil.models.General;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.models.Loan;
import com.valvorix.engage.quickmobil.models.MinistatementList;
import com.valvorix.engage.quickmobil.models.StatementList;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.DividerItemDecoration;
import com.valvorix.engage.quickmobil.utils.SegmentedButton;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Suppresses the lint warning raised because the class declares constructors with arguments
 * alongside the no-argument one.
 */
@SuppressLint("ValidFragment")
public class AccountDetailsFragment extends ToolbarFragment implements MiniStatementContract.MiniStatementView {
    Group ministatementGroup;
    RecyclerView accountsRecyclerView;
    ConstraintLayout ministatementLayout;
    SegmentedButton segmentedButton;
    TextView ministatementLabel;
    TextView balanceLabel;
    TextView balanceValue;
    LinearLayout balanceLayout;
    private Button emailStatementButton;
    TextInputEditText startDateField;
    TextInputEditText endDateField;
    RelativeLayout ministatementContainer;
    TextView totalAmountText;
    TextView accountTypeText;
    /**
     * Key/value rows for the details tab, replaced by selectAccount each time an account is
     * chosen.
     */
    KV[] kvs;
    /**
     * Most recent statement rows from the presenter, after CommonUtils.formatStatementAmounts has
     * run on them.
     */
    StatementList[] statement_list;
    /**
     * Last non-null filtered statement; the sort switch requests a new statement only while this
     * holds at least one row.
     */
    StatementList[] selected_statement_list;
    AccountHistoryAdapter statementAdapter;
    /**
     * "FIXED" unless a constructor changes it; any value other than "FIXED" or "LOAN" is handled
     * through the general account list.
     */
    String accountType = "FIXED";
    /**
     * True while tab 1 or 2 is shown; tells the dropdown handler to request a statement for the
     * newly picked account.
     */
    boolean showstatements = false;
    MiniStatementContract.MiniStatementPresenter mPresenter;
    private ListPopupWindow dropdownPopup;
    private LinearLayout recyclerLayout;
    private Calendar mCalendar;
    /**
     * Which date field the shared date listener writes: 0 for the start date, 1 for the end date.
     */
    private int dateTarget;
    private Switch sortOrderSwitch;
    private ConstraintLayout sortOrderLayout;
    private TextView sortOrderText;
    private Button viewStatementButton;
    /**
     * Index of the pushed tab (0 details, 1 mini statement, 2 statement); showTabContent and the
     * dropdown branch on it.
     */
    private int selected_tab = 0;
    /**
     * Today in dd/MM/yyyy, used as the default end date whenever the statement tab's form is
     * reset.
     */
    String todayDate = null;
    /**
     * "D" or "A", sent with each filtered request and read back in showMiniStatementItems to set
     * the switch.
     */
    private String sortOrder = "D";


    /**
     * Index of the account to show first, read once in onCreateView.
     */
    int position;
    /**
     * Only the array matching the constructor used is allocated; it has one slot per account,
     * filled by fillAccountNumbers in list order.
     */
    private String[] fixedAccountNumbers;
    private String[] loanAccountNumbers;
    private String[] generalAccountNumbers;
    /**
     * Account key sent to the presenter for statement requests; set by selectAccount.
     */
    private String accountIdx;
    /**
     * Balance text shown on the mini statement tab; selectAccount sets it for loan and general
     * accounts only.
     */
    private String accountBalance;
    /**
     * Kept so showTabContent can remove the previous divider before adding a new one; without this
     * each rebuild would stack another decoration.
     */
    private RecyclerView.ItemDecoration listDivider;

    List<General> generalAccounts;
    List<Fixed> fixedAccounts;
    List<Loan> loanAccounts;


    public AccountDetailsFragment() {
    }

    @SuppressLint("ValidFragment")
    public AccountDetailsFragment(List<Fixed> data, int position) {
        this.fixedAccounts = data;
        this.position = position;
        fixedAccountNumbers = new String[data.size()];
    }

    @SuppressLint("ValidFragment")
    public AccountDetailsFragment(List<Loan> data, int position, int position2) { //position2 only distinguishes this overload from the fixed-deposit one
        this.loanAccounts = data;
        this.position = position;
        loanAccountNumbers = new String[data.size()];
        accountType = "LOAN";
    }

    @SuppressLint("ValidFragment")
    public AccountDetailsFragment(List<General> data, int position, String accType) {
        this.generalAccounts = data;
        this.position = position;
        accountType = accType;
        generalAccountNumbers = new String[data.size()];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_eaccounts_details, container, false);
        final LinearLayout accountDetailLayout = (LinearLayout) v.findViewById(R.id.ll_acc_detail);
        totalAmountText = (TextView) v.findViewById(R.id.txt_total_amnt);
        accountTypeText = (TextView) v.findViewById(R.id.txt_acc_type);
        ministatementGroup = (Group) v.findViewById(R.id.group_ministatement);
        ministatementLayout = (ConstraintLayout) v.findViewById(R.id.cl_ministatement);
        ministatementLabel = (TextView) v.findViewById(R.id.txt_ministatement_label);
        accountsRecyclerView = (RecyclerView) v.findViewById(R.id.reclv_accounts);
        sortOrderSwitch = (Switch) v.findViewById(R.id.sort_order_switch);
        sortOrderLayout = (ConstraintLayout) v.findViewById(R.id.cl_sort_order);
        sortOrderText = (TextView) v.findViewById(R.id.tv_sort_order);
        mCalendar = Calendar.getInstance();
        startDateField = (TextInputEditText) v.findViewById(R.id.txtiedt_start_date);
        endDateField = (TextInputEditText) v.findViewById(R.id.txtiedt_end_date);
        ministatementContainer = (RelativeLayout) v.findViewById(R.id.rl_ministatement);

        // A new presenter is made each time the view is created, with this fragment as the view it
        // calls back.
        mPresenter = new MinistatementPresenter(this, getBaseActivity());
        viewStatementButton = (Button) v.findViewById(R.id.btn_view_statement);
        emailStatementButton = (Button) v.findViewById(R.id.btn_email_statement);
        balanceLayout = (LinearLayout) v.findViewById(R.id.ll_acc_balance);
        balanceLabel = (TextView) v.findViewById(R.id.account_balance_lbl);
        balanceValue = (TextView) v.findViewById(R.id.account_balance_value);
        recyclerLayout = (LinearLayout) v.findViewById(R.id.ll_recyclerview);

        //get today's date
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        todayDate = sdf.format(new Date());

        //clicklisterner
        viewStatementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortOrder = "D";
                mPresenter.loadFilteredMiniStatement(accountIdx, startDateField.getText().toString().trim(), endDateField.getText().toString().trim(), "STMT", sortOrder);
                ministatementLabel.setText("Statement");
            }
        });

        // Same request as the view button but of type "EMAIL_STMT", and the label is left
        // unchanged.
        emailStatementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortOrder = "D";
                mPresenter.loadFilteredMiniStatement(accountIdx, startDateField.getText().toString().trim(), endDateField.getText().toString().trim(), "EMAIL_STMT", sortOrder);
            }
        });

        // Sets the arrow glyph and sort order, then requests the same date range again only if a
        // filtered statement is already shown. showMiniStatementItems calls setChecked, and
        // Android fires this listener only when that changes the checked state.
        sortOrderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton sortOrderSwitch, boolean isChecked) {
                if (isChecked) {
                    sortOrderText.setText("\ue82a");
                    sortOrder = "D";
                    if (selected_statement_list != null && selected_statement_list.length != 0) {
                        statement_list = selected_statement_list;
                        mPresenter.loadFilteredMiniStatement(accountIdx, startDateField.getText().toString().trim(), endDateField.getText().toString().trim(), "STMT", sortOrder);
                    }
                } else {
                    sortOrderText.setText("\ue82f");
                    sortOrder = "A";
                    if (selected_statement_list != null && selected_statement_list.length != 0) {
                        statement_list = selected_statement_list;
                        mPresenter.loadFilteredMiniStatement(accountIdx, startDateField.getText().toString().trim(), endDateField.getText().toString().trim(), "STMT", sortOrder);
                    }
                }
            }
        });


        segmentedButton = (SegmentedButton) v.findViewById(R.id.segmented);
        segmentedButton.clearButtons();
        segmentedButton.addButtons(getString(R.string.acc_details), getString(R.string.acc_mini_statement),
                getString(R.string.acc_statement));
        // The details tab starts pushed, so selected_tab and showstatements are reset to agree
        // with it.
        segmentedButton.setPushedButtonIndex(0);
        selected_tab = 0;
        showstatements = false;

        // Only "general" and "LOAN" accounts see the tabs; fixed deposits and other types get the
        // details view alone.
        if(accountType.equals("general") || accountType.equals("LOAN")){
            segmentedButton.setVisibility(View.VISIBLE);
        } else {
            segmentedButton.setVisibility(View.GONE);
        }

        // Must run before selectAccount, which reads the account-number arrays by index.
        fillAccountNumbers();

        selectAccount(this.position);

        segmentedButton.setOnClickListener(new SegmentedButton.OnSegmentSelectedListener() {
            @Override
            public void onSegmentSelected(int i) {
                // Each case sets the visibility of every section it uses so that switching tabs
                // never leaves a previous tab's views showing.
                switch (i) {
                    // Rebuilds the list from kvs of the current account.
                    case 0:
                        showstatements = false;
                        selected_tab = 0;
                        showTabContent("accountDetail");
                        ministatementGroup.setVisibility(View.GONE);
                        ministatementLayout.setVisibility(View.GONE);
                        recyclerLayout.setVisibility(View.VISIBLE);
                        ministatementLabel.setVisibility(View.GONE);
                        balanceLayout.setVisibility(View.GONE);
                        sortOrderLayout.setVisibility(View.GONE);
                        break;
                    // Shows the stored balance and requests the mini statement for accountIdx; the
                    // list stays hidden until showMiniStatement passes the rows to showTabContent.
                    case 1:
                        showstatements = true;
                        selected_tab = 1;
                        accountsRecyclerView.setVisibility(View.GONE);
                        ministatementGroup.setVisibility(View.GONE);
                        ministatementLayout.setVisibility(View.VISIBLE);
                        recyclerLayout.setVisibility(View.VISIBLE);
                        ministatementLabel.setVisibility(View.VISIBLE);
                        ministatementLabel.setText("Mini Statement");
                        balanceLayout.setVisibility(View.VISIBLE);
                        balanceLabel.setVisibility(View.VISIBLE);
                        balanceLabel.setText("Balance: ");
                        balanceValue.setVisibility(View.VISIBLE);
                        balanceValue.setText(accountBalance);
                        sortOrderLayout.setVisibility(View.GONE);
                        loadTab(accountIdx);
                        break;
                    // Shows the date form with an empty start date and today as the end date; no
                    // request is made until the view or email button is pressed.
                    case 2:
                        showstatements = true;
                        selected_tab = 2;
                        accountsRecyclerView.setVisibility(View.GONE);
                        ministatementGroup.setVisibility(View.VISIBLE);
                        ministatementLayout.setVisibility(View.VISIBLE);
                        recyclerLayout.setVisibility(View.GONE);
                        ministatementLabel.setVisibility(View.GONE);
                        ministatementLabel.setText("Statement");
                        sortOrderLayout.setVisibility(View.GONE);
                        balanceLayout.setVisibility(View.GONE);
                        startDateField.setText("");
                        endDateField.setText(todayDate);
                        break;
                }
            }
        });

        /*Dropdown toggle*/
        accountDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("TAG", "llAccDetail.setOnClickListener : " + accountType);
                if (accountType.equals("FIXED")) {
                    showAccountDropdown(view, fixedAccountNumbers, accountDetailLayout);
                } else if (accountType.equals("LOAN")) {
                    showAccountDropdown(view, loanAccountNumbers, accountDetailLayout);
                } else {
                    showAccountDropdown(view, generalAccountNumbers, accountDetailLayout);
                }

            }
        });

        /*Datepicker*/
        endDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateTarget = 1;
                Dialog dpd = CommonUtils.createDatePickerDialog(getBaseActivity(), dateSetListener, mCalendar);
                dpd.show();
            }
        });

        startDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateTarget = 0;
                Dialog dpd = CommonUtils.createDatePickerDialog(getBaseActivity(), dateSetListener, mCalendar);
                dpd.show();
            }
        });


        //change the title
        setupHeader(v, "Account Details");
        return v;
    }

    /**
     * Asks the presenter for the unfiltered mini statement; its answer comes back through
     * showMiniStatement.
     */
    private void loadTab(String accIdx) {
        mPresenter.loadMiniStatement(accIdx);
    }

    /**
     * Only the first non-null list is copied. Each constructor sets exactly one list, so only one
     * array gets filled.
     */
    private void fillAccountNumbers() {
        if (generalAccounts != null) {
            for (int i = 0; i < generalAccounts.size(); i++) {
                generalAccountNumbers[i] = generalAccounts.get(i).getAC_NO();
            }
        } else if (fixedAccounts != null) {
            for (int i = 0; i < fixedAccounts.size(); i++) {
                fixedAccountNumbers[i] = fixedAccounts.get(i).getAC_NO();
            }
        } else if (loanAccounts != null) {
            for (int i = 0; i < loanAccounts.size(); i++) {
                loanAccountNumbers[i] = loanAccounts.get(i).getAC_NO();
            }
        }

    }

    /**
     * Builds the popup from the numbers in list order, so a picked index also indexes the account
     * list. If a NullPointerException is thrown while building or showing it, the trace is printed
     * and no popup appears.
     */
    private void showAccountDropdown(final View anchor, String[] accountNumbers, LinearLayout anchorWith) {
        try {
            dropdownPopup = CommonUtils.createSpinnerPopup(getBaseActivity(),
                    Arrays.asList(accountNumbers), anchorWith);
            dropdownPopup.setOnItemClickListener(new ItemClickHandler(
                    new IndexCallback() {
                        @Override
                        public void onIndex(int index) {
                            // A 10 ms fade gives brief feedback on the header when an account is
                            // picked.
                            Animation animation = AnimationUtils.loadAnimation(anchor.getContext(), android.R.anim.fade_in);
                            animation.setDuration(10);
                            anchor.startAnimation(animation);

                            if (anchor.getId() == R.id.ll_acc_detail) {
                                Log.d("TAG", "Dropdown clicked: " + selected_tab);
                                // On the statement tab the previous rows and label are hidden
                                // until a new result arrives.
                                if (selected_tab == 2) {
                                    recyclerLayout.setVisibility(View.GONE);
                                    ministatementLabel.setVisibility(View.GONE);
                                }
                                // On a statement tab the new account's statement is requested at
                                // once, and for loan and general accounts the balance text is
                                // updated. On tab 2 that request ends in showTabContent's early
                                // return, which clears the start date and resets the end date to
                                // today.
                                if (showstatements) {
                                    if (fixedAccounts != null) {
                                        loadTab(fixedAccounts.get(index).getAC_IDX());
                                    } else if (loanAccounts != null) {
                                        Log.d("TAG", "Loan account : " + loanAccounts.get(index));
                                        loadTab(loanAccounts.get(index).getAC_IDX());
                                        accountBalance = loanAccounts.get(index).getOUT_AMT();
                                        Log.d("TAG", "accountBalance loan: " + accountBalance);
                                        balanceValue.setText(accountBalance);
                                        totalAmountText.setText(loanAccountNumbers[index]);
                                    } else {
                                        Log.d("TAG", "General account : " + generalAccounts.get(index));
                                        loadTab(generalAccounts.get(index).getAC_IDX());
                                        accountBalance = generalAccounts.get(index).getTOT_BAL();
                                        Log.d("TAG", "accountBalance gen: " + accountBalance);
                                        balanceValue.setText(accountBalance);
                                        totalAmountText.setText(generalAccountNumbers[index]);
                                    }
                                    // Updates accountIdx, kvs and balance for the new index and
                                    // fills the list with its details rows.
                                    selectAccount(index);
                                } else {
                                    // On the details tab only the header number and the selected
                                    // account change.
                                    if (accountType.equals("FIXED")) {
                                        totalAmountText.setText(fixedAccountNumbers[index]);
                                    } else {
                                        if (loanAccounts != null) {
                                            totalAmountText.setText(loanAccountNumbers[index]);
                                        } else {
                                            totalAmountText.setText(generalAccountNumbers[index]);
                                        }
                                    }
                                    selectAccount(index);
                                }
                            }
                            // Dismisses the popup after every pick, whatever branch ran.
                            dropdownPopup.dismiss();
                        }
                    }
            ));
            dropdownPopup.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the account at the given index from the list that matches accountType. It sets the
     * header number, the count label (three fixed accounts give "Deposit (3 Accounts)") and
     * accountIdx, then always shows the details rows, whatever tab is pushed. For fixed deposits
     * accountBalance keeps its earlier value.
     */
    private void selectAccount(int position) {
        // On the details tab the statement area stays hidden; on other tabs its visibility is left
        // as the tab set it.
        if (selected_tab == 0) {
            ministatementLayout.setVisibility(View.GONE);
        }
        if (accountType.equals("FIXED")) {
            kvs = fixedAccounts.get(position).getKV();
            totalAmountText.setText(fixedAccountNumbers[position]);
            String accountTypeArg = "Deposit (" + fixedAccounts.size() + " Accounts)";
            accountTypeText.setText(accountTypeArg);
            accountIdx = fixedAccounts.get(position).getAC_IDX();
        } else if (accountType.equals("LOAN")) {
            kvs = loanAccounts.get(position).getKV();
            totalAmountText.setText(loanAccountNumbers[position]);
            String accountTypeArg = "Loan (" + loanAccounts.size() + " Accounts)";
            accountTypeText.setText(accountTypeArg);
            accountIdx = loanAccounts.get(position).getAC_IDX();
            Log.d("TAG", "LOAN -> getSAN_AMT() : " + loanAccounts.get(position).getSAN_AMT());
            accountBalance = loanAccounts.get(position).getOUT_AMT();
        } else {
            kvs = generalAccounts.get(position).getKV();
            totalAmountText.setText(generalAccountNumbers[position]);
            String accountTypeArg = "Operative (" + generalAccounts.size() + " Accounts)";
            accountTypeText.setText(accountTypeArg);
            accountIdx = generalAccounts.get(position).getAC_IDX();
            accountBalance = generalAccounts.get(position).getTOT_BAL();
        }
        showTabContent("accountDetail");
    }

    /**
     * Copies the picked date into mCalendar and formats it into the field chosen by dateTarget,
     * then replaces mCalendar with a new instance so the next dialog opens at the current date.
     * The replacement must come after updateDateField, which reads the picked date.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, month);
            mCalendar.set(Calendar.DAY_OF_MONTH, day);
            updateDateField(dateTarget);
            mCalendar = Calendar.getInstance(); //restore Calendar
        }
    };

    /**
     * Writes the start field when dateTarget is 0 and the end field otherwise. DatePicker and
     * Calendar both count months from zero, so picking day 5 of month index 2 gives "05/03/"
     * followed by the year.
     */
    private void updateDateField(int target) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        if (dateTarget == 0)
            startDateField.setText(dateFormat.format(mCalendar.getTime()));
        else
            endDateField.setText(dateFormat.format(mCalendar.getTime()));
    }

    @Override
    public void showMiniStatement(MinistatementList statements) {
        statement_list = statements.getSTMT_LST();
        statement_list = CommonUtils.formatStatementAmounts(statement_list);
        if (statement_list == null) {
            accountsRecyclerView.setVisibility(View.GONE);
        } else {
            showTabContent("ministatement");
        }
    }

    @Override
    public void showMiniStatementItems(MinistatementList statements) { //filter applied
        Log.d("TAG", "showSelectedMinistatement........ ");

        if (sortOrder.equals("A")) {
            sortOrderSwitch.setChecked(false);
        } else if (sortOrder.equals("D")) {
            sortOrderSwitch.setChecked(true);
        }

        statement_list = statements.getSTMT_LST();
        statement_list = CommonUtils.formatStatementAmounts(statement_list);
        if (statement_list == null) {
            accountsRecyclerView.setVisibility(View.GONE);
        } else {
            // Only a non-null result is kept as selected_statement_list, which lets the sort
            // switch request the same range again in the other order.
            selected_statement_list = null;
            selected_statement_list = statement_list;
            Log.d("TAG", "statement_sList.length : " + selected_statement_list.length);
            recyclerLayout.setVisibility(View.VISIBLE);
            ministatementLabel.setVisibility(View.VISIBLE);
            sortOrderLayout.setVisibility(View.VISIBLE);
            showTabContent("selected_ministatement");

        }

    }


    /**
     * Rebuilds the list on every call: a new vertical layout manager, the previous divider
     * removed, then an adapter chosen by tab_type. "accountDetail" shows kvs; any other value
     * shows statement_list.
     */
    private void showTabContent(String tab_type) {
        Log.d("TAG", "tab_type : " + tab_type);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        accountsRecyclerView.setLayoutManager(llm);
        if (listDivider != null) {
            accountsRecyclerView.removeItemDecoration(listDivider);
        }

        if (tab_type.equals("accountDetail")) {
            Log.d("TAG", "showStatement accountDetail: mlist.length : " + tab_type + ": " + kvs.length);
            statementAdapter = new AccountHistoryAdapter(tab_type, kvs, getBaseActivity());
            listDivider = new DividerItemDecoration(getBaseActivity());
            accountsRecyclerView.addItemDecoration(listDivider);
            ministatementContainer.setBackgroundResource(R.drawable.acc_round_corner);
            accountsRecyclerView.setBackground(null);
        } else {
            Log.d("TAG", "selected_tab : " + selected_tab);
            Log.d("TAG", "tab_type : " + tab_type);
            // On the statement tab an unfiltered result is not shown: the date form is reset and
            // the method returns before the adapter is replaced, so the list stays hidden.
            if(selected_tab == 2 && !tab_type.equals("selected_ministatement")) {
                ministatementLayout.setVisibility(View.VISIBLE);
                sortOrderLayout.setVisibility(View.GONE);
                accountsRecyclerView.setVisibility(View.GONE);
                startDateField.setText("");
                endDateField.setText(todayDate);
                return;
            } else if((selected_tab == 2 && tab_type.equals("selected_ministatement"))) {
                Log.d("TAG", "selected_tab selected_ministatement: " + selected_tab);
                sortOrderSwitch.setVisibility(View.VISIBLE);
            }
            // Statement rows use the other adapter constructor, a divider made with 0 and a white
            // list background, instead of the rounded container used for details.
            statementAdapter = new AccountHistoryAdapter(statement_list, getBaseActivity(), "statement");
            listDivider = new DividerItemDecoration(getBaseActivity(), 0);
            accountsRecyclerView.addItemDecoration(listDivider);
            accountsRecyclerView.setBackgroundColor(Color.WHITE);
        }
        // Attaches the new adapter, makes the list visible and scrolls to the top so each rebuild
        // starts at the first row.
        accountsRecyclerView.setHasFixedSize(false);
        accountsRecyclerView.setNestedScrollingEnabled(false);
        accountsRecyclerView.setAdapter(statementAdapter);
        accountsRecyclerView.setVisibility(View.VISIBLE);
        accountsRecyclerView.scrollToPosition(0);
        statementAdapter.notifyItemRangeInserted(0, 1);

    }
}
