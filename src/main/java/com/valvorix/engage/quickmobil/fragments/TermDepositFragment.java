/*
 * Builds the first step of a term-deposit request: a form with a debit account, an amount, a
 * branch, a deposit type, a duration and a nominee switch. On creation it starts a presenter load
 * chain in which each callback starts the next fetch: common codes, then accounts, then branches
 * (read from the local Room database once the presenter signals), then TD types. Dropdown picks
 * fill the visible fields and also store hidden values such as the account index, the branch id
 * and the type's limits. submitTdRequest copies all of these into the shared requestParams. When
 * the presenter accepts them, nomineeFlag decides which follow-up fragment receives the same
 * requestParams and prematureClosureBlocked.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListPopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.ItemClickHandler;
import com.valvorix.engage.quickmobil.models.TDReqParams;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.presenters.DataFetchPresenter;
import com.valvorix.engage.quickmobil.presenters.TermDepositContract;
import com.valvorix.engage.quickmobil.roomdatabase.database.EAppDatabase;
import com.valvorix.engage.quickmobil.roomdatabase.entity.BankBranch;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class TermDepositFragment extends ToolbarFragment implements View.OnClickListener, TermDepositContract.AccountView {

    /**
     * Created in onCreateView. Every fetch and the submit go through it, and it answers through
     * the AccountView callbacks below.
     */
    TermDepositContract.AccountPresenter presenter;
    View rootView;
    private static final String TAG = "bo";
    private TextView headingLabel, interestIcon, interestRateLabel;
    private TextInputEditText debitAccountInput, depositAmountInput, branchInput, tdTypeInput, durationInput;
    private TextInputLayout durationLayout;
    private Button proceedButton;
    private ListPopupWindow dropdownPopup;
    /**
     * Each list stays null until its data arrives, and the load methods use that null to skip a
     * repeat fetch. accountNumbers and tdTypeNames line up index for index with accountsJson and
     * tdTypesJson, so a dropdown index reads both.
     */
    List<String> accountNumbers, branchNames, tdTypeNames;
    JSONArray accountsJson, tdTypesJson;
    private Switch nomineeSwitch;
    /**
     * Holds "Y" or "N". onCreateView overwrites the "N" default with "Y" to match the switch.
     */
    String nomineeFlag = "N";
    EAppDatabase database;
    /**
     * Set only by dropdown picks. They stay null until the user chooses, and are sent in that
     * state if nothing was picked.
     */
    String branchId, debitAccountIdx;
    /**
     * The branch dropdown shows branchNames, but the click handler reads branches at the same
     * index. Both DAO lists must therefore keep the same row order.
     */
    List<BankBranch> branches;
    /**
     * Raw strings copied from the chosen TD type's MIN_AMT, MAX_AMT, MIN_DUR and MAX_DUR. The
     * duration pair decides whether the duration field is fixed or editable.
     */
    String minAmount, maxAmount, minDuration, maxDuration;
    /**
     * Set by the TD type pick and handed to whichever follow-up fragment onDepositAccepted opens.
     */
    private boolean prematureClosureBlocked = false;
    /**
     * One instance serves every submit from this fragment and is passed on to the next screen,
     * which continues the same request.
     */
    TDReqParams requestParams = new TDReqParams();
    String title;

    @SuppressLint("ValidFragment")
    public TermDepositFragment(String title) {
        // Kept until onCreateView passes it to setupHeader.
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_eterm_deposit, container, false);

        Log.d(TAG, "ETermDepositFragment onCreateView... ");

        headingLabel = rootView.findViewById(R.id.txt_heading_label);
        debitAccountInput = rootView.findViewById(R.id.txtiedt_debit_account);
        depositAmountInput = rootView.findViewById(R.id.txtiedt_deposit_amount);
        interestIcon = rootView.findViewById(R.id.icon_interest_rate);
        interestIcon.setOnClickListener(this);
        interestRateLabel = rootView.findViewById(R.id.txt_interest_rate);
        interestRateLabel.setOnClickListener(this);
        branchInput = rootView.findViewById(R.id.txtiedt_bank_branch);
        tdTypeInput = rootView.findViewById(R.id.txtiedt_td_types);
        tdTypeInput.setOnClickListener(this);
        durationLayout = rootView.findViewById(R.id.txtil_duration);
        durationInput = rootView.findViewById(R.id.txtiedt_duration);

        nomineeSwitch = rootView.findViewById(R.id.switch_nominee_detail);
        proceedButton = rootView.findViewById(R.id.btn_proceed);
        //by default nominee_details_switch should be ON
        nomineeSwitch.setChecked(true);
        nomineeFlag = "Y";
        nomineeSwitch.setText(R.string.switch_nominee_details_yes);
        proceedButton.setText(R.string.button_proceed_with_nominee_details);

        nomineeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Keeps nomineeFlag, the switch text and the proceed button text in step. Later,
                // onDepositAccepted routes on that flag.
                if (isChecked) {
                    Log.d(TAG, "onCheckedChanged if : " + isChecked);
                    nomineeFlag = "Y";
                    nomineeSwitch.setText(R.string.switch_nominee_details_yes);
                    proceedButton.setText(R.string.button_proceed_with_nominee_details);

                } else {
                    Log.d(TAG, "onCheckedChanged else : " + isChecked);
                    nomineeFlag = "N";
                    nomineeSwitch.setText(R.string.switch_nominee_details_no);
                    proceedButton.setText(R.string.button_proceed);
                }
            }
        });

        // Used by onBranchesLoaded to read the branch rows the presenter has stored.
        database = EAppDatabase.getInstance(getBaseActivity());
        // Starting the presenter begins the load chain: common codes, accounts, branches, TD types,
        // each step started from the previous callback.
        presenter = new DataFetchPresenter(this, getBaseActivity());
        presenter.loadCommonCodes();

        debitAccountInput.setOnClickListener(this);
        branchInput.setOnClickListener(this);
        proceedButton.setOnClickListener(this);
        headingLabel.setText(R.string.text_td);

        super.setupHeader(rootView, title);
        return rootView;
    }

    @Override
    public void onResume() {
        // Runs each time the fragment resumes, for example on returning from the next step. Only
        // the type and duration text is cleared; the stored limits, ids and
        // prematureClosureBlocked keep their last values.
        super.onResume();
        tdTypeInput.setText("");
        durationInput.setText("");
    }

    @Override
    public void onCommonCodesLoaded() {
        Log.d(TAG, " void showCOCDData...");
        // Every codes callback re-enters the load chain. The null checks below stop a list that is
        // already loaded from being fetched again.
        loadAccounts();
    }

    private void loadAccounts() {
        // Skips the fetch once showAccounts has built the list, so a repeated codes callback does
        // not reload accounts.
        if (accountNumbers == null)
            presenter.loadAccounts();
    }

    @Override
    public void showAccounts(JSONArray jsonArray) {
        Log.d(TAG, "showAccList: " + jsonArray);
        try {
            accountNumbers = new ArrayList<>();
            accountsJson = jsonArray;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                accountNumbers.add(jsonObject.getString("AC_NO"));
            }
            Log.d(TAG, "accList: " + accountNumbers);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        loadBankBranches();
    }

    private void loadBankBranches() {
        // Guarded on branches rather than branchNames, because branches is the list the click
        // handler indexes.
        Log.d(TAG, "callGetBankBranchService: ");
        if (branches == null)
            presenter.loadBranches();
    }

    @Override
    public void onBranchesLoaded() {
        // Both lists are read straight from the Room tables that the presenter's branch load has
        // filled.
        branchNames = database.bankBranchDao().getBranchLocations();
        branches = database.bankBranchDao().getAll();
        loadTdTypes();
    }

    private void loadTdTypes() {
        if (tdTypeNames == null)
            presenter.loadTdTypes();
    }

    @Override
    public void showTdTypes(JSONArray jsonArray) {
        Log.d(TAG, "tdTypesJsonArray: " + jsonArray);
        try {
            tdTypeNames = new ArrayList<>();
            tdTypesJson = jsonArray;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                tdTypeNames.add(jsonObject.getString("PRDCT"));
            }
            Log.d(TAG, "tdTypesProductList: " + tdTypeNames);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        Log.d(TAG, "onClick in main fragment : ");

        // Routes by view id. The interest icon and its label share one case and open the same
        // browser dialog.
        switch (view.getId()) {
            case R.id.btn_proceed:
                submitTdRequest();
                break;
            case R.id.icon_interest_rate:
            case R.id.txt_interest_rate:
                CommonUtils.openInBrowserDialog(getBaseActivity(), "https://www.bank.example/term-deposit.php");
                break;
            case R.id.txtiedt_bank_branch:
                showDropdown(view, branchNames, branchInput);
                break;
            case R.id.txtiedt_debit_account:
                showDropdown(view, accountNumbers, debitAccountInput);
                break;
            case R.id.txtiedt_td_types:
                showDropdown(view, tdTypeNames, tdTypeInput);
                break;
        }
    }

    private void submitTdRequest() {

        // Values are taken as typed, together with the hidden ids from the dropdown picks, and
        // STEP "1" marks this request as the first step.
        String amount = depositAmountInput.getText().toString();
        String tdType = tdTypeInput.getText().toString();
        String duration = durationInput.getText().toString();

        requestParams.setDBT_AC_IDX(debitAccountIdx);
        requestParams.setAMT(amount);
        requestParams.setTD_BRCH_ID(branchId);
        requestParams.setTD_TYP(tdType);
        requestParams.setDUR(duration);
        requestParams.setIS_NM(nomineeFlag);
        requestParams.setSTEP("1");

        presenter.submitDeposit(requestParams);
    }

    @Override
    public void onDepositAccepted() {
        // "Y" opens nominee details and "N" opens maturity instructions. Any other value would
        // navigate nowhere, but the shown code only ever sets those two.
        if (nomineeFlag.equals("Y")) {
            Log.d(TAG, "if...");
            TermDepositNomineeDetailsFragment termDepositNomineeDetailsFragment = new TermDepositNomineeDetailsFragment("Nominee Details",
                    requestParams, prematureClosureBlocked);
            Navigate.replaceFragment(getBaseActivity(), termDepositNomineeDetailsFragment, R.id.fragContent, "tdNomineeDetails");
        } else if (nomineeFlag.equals("N")) {
            Log.d(TAG, "else...");
            TermDepositMaturityInstructionsFragment termDepositMaturityInstructionsFragment = new TermDepositMaturityInstructionsFragment("Maturity Instructions",
                    requestParams, prematureClosureBlocked);
            Navigate.replaceFragment(getBaseActivity(), termDepositMaturityInstructionsFragment, R.id.fragContent, "tdMaturityInstructions");
        }
    }

    /**
     * A new popup is built on every click and replaces dropdownPopup. The picked index comes back
     * through IndexCallback, and the tapped view's id chooses which fields to fill. A
     * NullPointerException, for example from a list not yet loaded, is caught and only logged.
     */
    private void showDropdown(final View view, final List list, final TextInputEditText textInputEditText) {
        Log.d(TAG, "setAdapterData view : " + view);
        Log.d(TAG, "setAdapterData list : " + list);
        Log.d(TAG, "setAdapterData txtedtview : " + textInputEditText);
        try {
            dropdownPopup = CommonUtils.createSpinnerPopup(getBaseActivity(), list, textInputEditText);
            dropdownPopup.setOnItemClickListener(new ItemClickHandler(new IndexCallback() {
                @Override
                public void onIndex(int index) {
                    Log.d(TAG, "clicked position: " + index);
                    // A 10 ms fade on the tapped field acts as brief visual feedback for the pick.
                    Animation anim = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                    anim.setDuration(10);
                    view.startAnimation(anim);
                    switch (view.getId()) {
                        case R.id.txtiedt_debit_account:
                            debitAccountInput.setText(accountNumbers.get(index));
                            try {
                                // Uses the same index as the displayed AC_NO. If the lookup
                                // throws, debitAccountIdx keeps its previous value while the field
                                // already shows the new account.
                                debitAccountIdx = accountsJson.getJSONObject(index).getString("AC_IDX");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case R.id.txtiedt_bank_branch:
                            String branchLocation = branches.get(index).getBranchLocation();
                            Log.d(TAG, "clicked branchLocation: " + branchLocation);
                            branchInput.setText(branchLocation);
                            branchId = branches.get(index).getBranchId();
                            Log.d(TAG, "clicked branchId: " + branchId);
                            break;
                        case R.id.txtiedt_td_types:
                            try {
                                String tdType = tdTypesJson.getJSONObject(index).getString("PRDCT");
                                String durationType = tdTypesJson.getJSONObject(index).getString("DUR_TYPE");
                                tdTypeInput.setText(tdType);
                                // A product name containing that marker blocks premature closure
                                // and shows the alert. Any other pick resets the flag, so changing
                                // the type clears an earlier block.
                                if (tdType.contains("ATBS")) {
                                    prematureClosureBlocked = true;
                                    CommonUtils.showAlert(getContext(), "", "* 5 years Locking period," +
                                            "\n* Premature closure is not allowed," +
                                            "\n* Loan facility is not available");
                                } else {
                                    prematureClosureBlocked = false;
                                }

                                Log.d(TAG, "clicked TD Type: " + tdType);
                                Log.d(TAG, "clicked durationType: " + durationType);

                                minAmount = tdTypesJson.getJSONObject(index).getString("MIN_AMT");
                                maxAmount = tdTypesJson.getJSONObject(index).getString("MAX_AMT");
                                minDuration = tdTypesJson.getJSONObject(index).getString("MIN_DUR");
                                maxDuration = tdTypesJson.getJSONObject(index).getString("MAX_DUR");

                                Log.d(TAG, "clicked minimumAmount: " + minAmount);
                                Log.d(TAG, "clicked maximumAmount: " + maxAmount);
                                Log.d(TAG, "clicked minimumDuration: " + minDuration);
                                Log.d(TAG, "clicked maximumDuration: " + maxDuration);

                                // DUR_TYPE "M" or "D" picks the unit in the hint, and the focus
                                // listener sets that same hint again on every focus change. Any
                                // other DUR_TYPE leaves the previous hint and listener in place.
                                if (durationType.equals("M")) {
                                    durationLayout.setHint("Duration (Months)");
                                    durationInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                        @Override
                                        public void onFocusChange(View view, boolean b) {
                                            durationLayout.setHint("Duration (Months)");
                                        }
                                    });
                                } else if (durationType.equals("D")) {
                                    durationLayout.setHint("Duration (Days)");
                                    durationInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                        @Override
                                        public void onFocusChange(View view, boolean b) {
                                            durationLayout.setHint("Duration (Days)");
                                        }
                                    });
                                }

                                // This is a string comparison: MIN_DUR "12" with MAX_DUR "12"
                                // fills in 12 and locks the field, while "6" and "60" clear it and
                                // leave it editable. "12" and "012" would count as different.
                                if (minDuration.equals(maxDuration)) {
                                    Log.d(TAG, "minimumDuration.equals(maximumDuration)...: " + minDuration.equals(maxDuration));
                                    durationInput.setText(minDuration);
                                    durationInput.setEnabled(false);
                                } else {
                                    durationInput.setText("");
                                    durationInput.setEnabled(true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                    }
                    // Closes the popup after every pick, whichever field was filled.
                    if (dropdownPopup.isShowing())
                        dropdownPopup.dismiss();
                }
            }));
            dropdownPopup.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
