/*
 * Collects the inputs for opening a recurring deposit and submits them through the presenter. The
 * inputs are debit account, amount, branch, duration, remarks and whether nominee details follow.
 * Setup runs as a chain: common codes load, then accounts, then branches, and the branch data is
 * read back from the local database. Proceed builds an RDReqParams from the form and sends it.
 * Once the presenter accepts it, the request goes on either to a nominee-details screen or back to
 * the presenter. Key-value results then open a post-login OTP screen for the RD_AC_CNF code.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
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
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.presenters.DepositPresenter;
import com.valvorix.engage.quickmobil.presenters.RecurringDepositContract;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.models.RDReqParams;
import com.valvorix.engage.quickmobil.roomdatabase.database.EAppDatabase;
import com.valvorix.engage.quickmobil.roomdatabase.entity.BankBranch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class RecurringDepositFragment extends ToolbarFragment implements View.OnClickListener, RecurringDepositContract.RdResultView {
    private static final String TAG = "bc";
    private TextView headingLabel;
    private TextInputEditText debitAccountInput;
    private TextInputEditText depositAmountInput;
    private TextView interestRateIcon;
    private TextView interestRateText;
    private TextInputEditText bankBranchInput;
    private TextInputEditText durationInput;
    private TextInputEditText remarksInput;
    private Switch nomineeSwitch;
    private Button proceedButton;
    private ListPopupWindow dropDownPopup;
    String fragmentName;
    RecurringDepositContract.RdPresenterContract presenter;
    View rootView;

    @SuppressLint("ValidFragment")
    public RecurringDepositFragment(String strTitle) {
        // The title is passed to setupHeader for the toolbar.
        this.fragmentName = strTitle;
    }

    KV[] kvParams;
    // Key : Value pairs come here

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_erecurring_deposit, container, false);
        Log.d(TAG, "ERecurringDepositFragment onCreateView... " );
        headingLabel = rootView.findViewById(R.id.txt_heading_label);
        debitAccountInput = rootView.findViewById(R.id.txtiedt_debit_account);
        depositAmountInput = rootView.findViewById(R.id.txtiedt_deposit_amount);
        interestRateIcon = rootView.findViewById(R.id.icon_interest_rate);
        interestRateIcon.setOnClickListener(this);
        interestRateText = rootView.findViewById(R.id.txt_interest_rate);
        interestRateText.setOnClickListener(this);
        bankBranchInput = rootView.findViewById(R.id.txtiedt_bank_branch);
        durationInput = rootView.findViewById(R.id.txtiedt_duration);
        remarksInput = rootView.findViewById(R.id.txtiedt_remarks);
        nomineeSwitch = rootView.findViewById(R.id.switch_nominee_detail);
        proceedButton = rootView.findViewById(R.id.btn_proceed);


        // The switch is checked before its listener is attached, so no change event fires. That is
        // why the flag, switch text and button text are set here by hand to match.
        nomineeSwitch.setChecked(true);
        nomineeDetailsFlag = "Y";
        nomineeSwitch.setText(R.string.switch_nominee_details_yes);
        proceedButton.setText(R.string.button_proceed_with_nominee_details);
        nomineeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Checked means nominee details will follow, and the proceed button label changes
                // to say so.
                if (isChecked){
                    Log.d(TAG, "onCheckedChanged if : " + isChecked);
                    nomineeDetailsFlag = "Y";
                    nomineeSwitch.setText(R.string.switch_nominee_details_yes);
                    proceedButton.setText(R.string.button_proceed_with_nominee_details);
                } else {
                    Log.d(TAG, "onCheckedChanged else : " + isChecked);
                    nomineeDetailsFlag = "N";
                    nomineeSwitch.setText(R.string.switch_nominee_details_no);
                    proceedButton.setText(R.string.button_proceed);
                }
            }
        });

        // The database is assigned before loadCommonCodes, so it is ready if a callback that reads branches
        // arrives.
        database = EAppDatabase.getInstance(getBaseActivity());
        presenter = new DepositPresenter(this,getBaseActivity());
        presenter.loadCommonCodes();
        debitAccountInput.setOnClickListener(this);
        bankBranchInput.setOnClickListener(this);
        proceedButton.setOnClickListener(this);

        headingLabel.setText(R.string.text_td);
        super.setupHeader(rootView,fragmentName);
        return rootView;
    }

    String selectedAccountIndex;
    String selectedBranchId;
    @Override
    public void onResume() {
        super.onResume();
    }

    JSONArray accountsJson;
    List<String> accountNumbers;
    List<String> branchNames;
    List<BankBranch> branches;
    /**
     * Starts as "N", but onCreateView sets it to "Y" along with the checked switch. Only "Y" and
     * "N" are ever assigned.
     */
    String nomineeDetailsFlag = "N";
    /**
     * One request object serves the whole screen, and each submit overwrites its fields.
     */
    RDReqParams rdRequest = new RDReqParams();
    EAppDatabase database;
    /**
     * Used both in the OTP query string and as the OTP fragment's code argument.
     */
    String navigationCode = "RD_AC_CNF";

    /**
     * Callback order: onCommonCodesLoaded calls loadAccounts() only while no accounts are loaded. onArrayLoaded then
     * calls loadBranches() only while no branches are loaded. onBranchesLoaded fills the branch lists from the
     * local database.
     */
    @Override
    public void onCommonCodesLoaded() {
        Log.d(TAG, " void showCOCDData..."   );
        loadAccountsIfMissing();
    }

    private void loadAccountsIfMissing() {
        // accountNumbers is set only in onArrayLoaded, so a repeated common-codes callback after
        // the accounts have arrived does not reload them.
        if(accountNumbers==null){
            presenter.loadAccounts();
        }
    }

    @Override
    public void onArrayLoaded(JSONArray accArray) {
        Log.d(TAG, "showAccList: " + accArray);

        try {
            // The list is rebuilt on each call. accountsJson keeps the raw objects, so position n
            // in both refers to the same account.
            accountNumbers = new ArrayList<>();
            accountsJson = accArray;
            for (int i = 0; i < accArray.length(); i++) {
                JSONObject accobj = accArray.getJSONObject(i);
                accountNumbers.add(accobj.getString("AC_NO"));
            }
            Log.d(TAG, "accList: " + accountNumbers);
        } catch (JSONException e) {
            // A JSONException stops the loop and leaves accountNumbers with only the entries read
            // so far. Branches are still requested below.
            e.printStackTrace();
        }
        loadBranchesIfMissing();
    }

    private void loadBranchesIfMissing() {
        if(branches==null){
            presenter.loadBranches();
        }
    }

    @Override
    public void onBranchesLoaded() {
        // The drop-down shows branchNames, but a pick is resolved through branches, so the two
        // queries must return rows in the same order.
        branchNames = database.bankBranchDao().getBranchLocations();
        branches = database.bankBranchDao().getAll();
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick in main fragment : ");
        switch (view.getId()) {
            case R.id.btn_proceed:
                // submit form
                submitForm();
                break;
            case R.id.icon_interest_rate:
            case R.id.txt_interest_rate:
                // The interest-rate icon and its label both open the same rate page in a browser
                // dialog.
                CommonUtils.openInBrowserDialog(getBaseActivity(),"https://www.bank.example/term-deposit.php");
                break;
            case R.id.txtiedt_bank_branch:
                // The branch popup shows branchNames, and the picked position is read back from
                // branches in showDropDown.
                showDropDown(view, branchNames, bankBranchInput);
                break;
            case R.id.txtiedt_debit_account:
                showDropDown(view, accountNumbers, debitAccountInput);
                break;
        }
    }

    private void submitForm() {
        String depositAmount = depositAmountInput.getText().toString();
        String duration = durationInput.getText().toString();
        // Removes every & and %, so "rent & fees 5%" becomes "rent  fees 5".
        String remarks = remarksInput.getText().toString().replaceAll("[&%]", "");
        // The selected ids stay null until a drop-down pick sets them, and they are passed on as
        // they are.
        rdRequest.setDBT_AC_IDX(selectedAccountIndex);
        rdRequest.setAMT(depositAmount);
        rdRequest.setRD_BRCH_ID(selectedBranchId);
        rdRequest.setDUR(duration);
        rdRequest.setRMKS(remarks);
        rdRequest.setIS_NM(nomineeDetailsFlag);
        // rdRequest is reused: onDepositAccepted either sends this same object again or hands it to
        // NomineeDetailsFragment.
        rdRequest.setSTEP("1");
        presenter.proceed(rdRequest);
    }

    @Override
    public void onDepositAccepted() {
        // The flag is read when the deposit is accepted, so toggling the switch after tapping
        // proceed changes which path is taken.
        if (nomineeDetailsFlag.equals("Y")) {
            Log.d(TAG, "if...");
            NomineeDetailsFragment nomineeDetailsFragment = new NomineeDetailsFragment("Nominee Details", rdRequest);
            Navigate.replaceFragment(getBaseActivity(),nomineeDetailsFragment, R.id.fragContent, "rdNomineeDetails");
        } else if (nomineeDetailsFlag.equals("N")) {
            Log.d(TAG, "else...");
            presenter.proceed(rdRequest);
        }
    }

    @Override
    public void onKvArrayLoaded(KV[] kvParams) {
        Log.d(TAG, "navigateTo step 1 kv : " + kvParams);
        Log.d(TAG, "getBaseActivity() :" + getBaseActivity());
        this.kvParams = kvParams;
        // The key-value pairs are kept in kvParams and also handed on to the OTP screen, titled
        // "Recurring Deposit".
        PostLoginOtpFragment otpFragment = new PostLoginOtpFragment("?M_CD=" + navigationCode, navigationCode, "Recurring Deposit", this.kvParams);
        Navigate.replaceFragment(getBaseActivity(),otpFragment, R.id.fragContent, "OTP");
    }


    /**
     * list is a raw List so that both branchNames and accountNumbers can be passed. The popup
     * position then indexes the matching branches or accountsJson entry.
     */
    private void showDropDown(final View view, final List list, final TextInputEditText txtedtview) {

        Log.d(TAG, "setAdapterData view : " + view);
        Log.d(TAG, "setAdapterData list : " + list);
        Log.d(TAG, "setAdapterData txtedtview : " + txtedtview);
        try {
            dropDownPopup = CommonUtils.createSpinnerPopup(getBaseActivity(), list, txtedtview);
            dropDownPopup.setOnItemClickListener(new ItemClickHandler(new IndexCallback() {
                @Override
                public void onIndex(int position) {
                    Log.d(TAG, "clicked position: " + position);
                    Animation alpha = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                    alpha.setDuration(10);
                    view.startAnimation(alpha);
                    switch (view.getId()) {
                        case R.id.txtiedt_bank_branch:
                            // The field text comes from the BankBranch entity rather than from
                            // branchNames, and the branch id goes into selectedBranchId for
                            // submitForm.
                            String branchLocation = branches.get(position).getBranchLocation();
                            Log.d(TAG, "clicked branchLocation: " + branchLocation);
                            bankBranchInput.setText(branchLocation);
                            selectedBranchId = branches.get(position).getBranchId();
                            Log.d(TAG, "clicked branchId: " + selectedBranchId);
                            break;
                        case R.id.txtiedt_debit_account:
                            debitAccountInput.setText(accountNumbers.get(position));
                            try {
                                // A missing AC_IDX key keeps the earlier index and only logs the
                                // exception.
                                selectedAccountIndex = accountsJson.getJSONObject(position).getString("AC_IDX");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                    }
                    // The popup is dismissed only if it is still open when the pick is handled.
                    if (dropDownPopup.isShowing()) {
                        dropDownPopup.dismiss();
                    }
                }
            }));

            dropDownPopup.show();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

}
