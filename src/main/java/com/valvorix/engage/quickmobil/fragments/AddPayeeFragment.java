/*
 * Collects a new beneficiary's account number, payee name, nick name and, on the second tab, an
 * IFSC code, then hands them to a PayeeContract presenter that answers through showBranches and
 * showOtp. The segmented control's index decides which inputs show and whether the payee type sent
 * is "WIB" or "OB". An IFSC can be typed and checked here, or, with the field left empty, picked
 * on an IfscSearchFragment whose choice returns as a local broadcast with action "ifsc". The
 * presenter is built in onResume, so the click handlers that call it depend on the fragment having
 * resumed first.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.AccountHistoryAdapter;
import com.valvorix.engage.quickmobil.presenters.PayeeContract;
import com.valvorix.engage.quickmobil.presenters.PayeePresenterImpl;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.DividerItemDecoration;
import com.valvorix.engage.quickmobil.utils.SegmentedButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The lint check is suppressed because of the constructor that takes tabIndex. A fragment rebuilt
 * by the framework goes through the empty constructor instead, so tabIndex then stays 0 and the
 * first tab is shown.
 */
@SuppressLint("ValidFragment")
public class AddPayeeFragment extends ToolbarFragment implements PayeeContract.PayeeView {

    private View rootView;

    private TextInputEditText ifscEdit, accountNoEdit, payeeNameEdit, nickNameEdit;
    private SegmentedButton segmentedButton;
    private TextInputLayout ifscLayout;
    private RecyclerView kvRecycler;
    private KV[] kvs;
    private AccountHistoryAdapter kvAdapter;
    /**
     * Set from the selected segment on every submit, just before the presenter is called.
     */
    private String paymentType;
    /**
     * Index of the segment pushed when the view is first built: 0 is within-bank, and any other
     * value shows the inter-bank inputs.
     */
    private int tabIndex;
    /**
     * Null until onResume runs. A new instance replaces it on every resume.
     */
    PayeeContract.PayeePresenter presenter;
    private Button submitButton;
    private TextView branchSearchText;
    private TextView ifscSearchText;

    public AddPayeeFragment(){}

    public AddPayeeFragment(int tabIndex) {

        this.tabIndex = tabIndex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_eadd_payee, container, false);
        /**
         * init input fields
         */
        ifscLayout = rootView.findViewById(R.id.txtil_ifsc);
        ifscSearchText = rootView.findViewById(R.id.txt_ifsc_search);
        branchSearchText = rootView.findViewById(R.id.txt_branch_search);
        ifscEdit = rootView.findViewById(R.id.txtiedt_ifsc);
        payeeNameEdit = rootView.findViewById(R.id.txtiedt_payee_name);
        nickNameEdit = rootView.findViewById(R.id.txtiedt_nick_name);
        accountNoEdit = rootView.findViewById(R.id.txtiedt_acc_no);
        submitButton = rootView.findViewById(R.id.btn_submit);
        kvRecycler = rootView.findViewById(R.id.reclv_kv);
        // The divider is added only here. showBranches finds the same RecyclerView again and adds
        // no second decoration.
        kvRecycler.addItemDecoration(new DividerItemDecoration(this.getBaseActivity()));

        branchSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty account number makes the tap do nothing, with no alert shown.
                if (accountNoEdit.getText() != null && !accountNoEdit.getText().toString().equals("")) {
                    presenter.fetchAccountDetails(accountNoEdit.getText().toString());
                }
            }
        });

        ifscSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchIfsc();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPayee();
            }
        });
        /**
         * Tabs
         */
        segmentedButton = rootView.findViewById(R.id.segmented);
        // Clearing first keeps the control at exactly two segments if this view is built again.
        segmentedButton.clearButtons();
        segmentedButton.addButtons(getString(R.string.manage_payee_left_btn_name),
                getString(R.string.manage_payee_btn_name)  );
        // The segment listener is attached only after this, so the first visibility state is
        // applied by the direct updateVisibility call that follows.
        segmentedButton.setPushedButtonIndex(tabIndex);
        updateVisibility(tabIndex);
        segmentedButton.setOnClickListener(new SegmentedButton.OnSegmentSelectedListener() {
            @Override
            public void onSegmentSelected(int position) {
                updateVisibility(position);
            }
        });
        super.setupHeader(rootView, "Add Beneficiary");
        return rootView;
    }

    /**
     * Tab 0 hides the IFSC input and its search link and shows the branch lookup; any other index
     * does the reverse. Both cases hide kvRecycler, so a list from an earlier lookup stays hidden
     * until showBranches fills it again.
     */
    private void updateVisibility(int tabPosition) {
        /**
         * Hide IFSC input for within bank transfer
         * WIB - Within bank transfer
         */
        if (tabPosition == 0) {  // Within bank transfer
            ifscLayout.setVisibility(View.GONE);
            ifscSearchText.setVisibility(View.GONE);
            branchSearchText.setVisibility(View.VISIBLE);
            //disable kvRecycler
            kvRecycler.setVisibility(View.GONE);
        } else { // Inter bank transfer
            ifscLayout.setVisibility(View.VISIBLE);
            ifscSearchText.setVisibility(View.VISIBLE);
            branchSearchText.setVisibility(View.GONE);
            kvRecycler.setVisibility(View.GONE);

        }
    }

    /**
     * A typed code is checked in place and sent to the presenter, while an empty field opens the
     * IFSC search screen instead.
     */
    private void searchIfsc() {
        String ifsc = ifscEdit.getText().toString().trim();
        if (ifsc != null && !ifsc.equals("")) {
            // Requires exactly four letters, a literal 0, then six letters or digits. For example,
            // "ABCD0123456" passes, but "ABCD1123456" fails on its fifth character.
            Pattern patternIFSC = Pattern.compile("[A-Za-z]{4}[0][0-9A-Za-z]{6}$");
            Matcher matcherIFSC = patternIFSC.matcher(ifsc);
            if (matcherIFSC.matches())
                presenter.fetchBranchByIfsc(ifsc);
            else {
                CommonUtils.showAlert(getBaseActivity(), "", "Enter Valid IFSC code");
            }

        } else {
            // Listen for the IFSC picked on the search screen
            LocalBroadcastManager.getInstance(getBaseActivity()).unregisterReceiver(ifscReceiver);
            LocalBroadcastManager.getInstance(getBaseActivity()).registerReceiver(ifscReceiver,
                    new IntentFilter("ifsc"));
            IfscSearchFragment ifscSearchFragment = new IfscSearchFragment();
            Navigate.replaceFragment(getBaseActivity(), ifscSearchFragment, R.id.fragContent, "searchIFSC");
        }
    }

    // To get IFSC from Broadcast receiver
    private BroadcastReceiver ifscReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("ifsc")){
                String ifsc = intent.getStringExtra("data");
                Log.d("TAG", "onReceive: " + ifsc);
                ifscEdit.setText(ifsc);
                // Pushing the segment from code is followed by a direct updateVisibility call, so
                // the IFSC input is shown either way.
                segmentedButton.setPushedButtonIndex(1);
                updateVisibility(1);
                presenter.fetchBranchByIfsc(ifsc);
            }
        }

    };


    /**
     * The IFSC input's visibility follows the selected tab, so it decides whether an IFSC is
     * required.
     */
    private void submitPayee() {

        if (segmentedButton.getSelectedButtonIndex() == 0) {
            paymentType = "WIB"; // Within bank transfer
        } else {
            paymentType = "OB"; // Inter bank transfer
        }
        if (ifscLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(ifscEdit.getText())) {
                CommonUtils.showAlert(getBaseActivity(), "", "Enter IFSC");

            } else {

                Pattern patternIFSC = Pattern.compile("[A-Za-z]{4}[0][0-9A-Za-z]{6}$");
                Matcher matcherIFSC = patternIFSC.matcher(ifscEdit.getText());

                // Only "&" and "%" are removed, and only from the payee and nick names; for
                // example, "A&B %Co" is sent as "AB Co". The account number and IFSC go out as
                // typed.
                if (matcherIFSC.matches())

                    presenter.proceed(
                            payeeNameEdit.getText().toString().replaceAll("[&%]",""),
                            nickNameEdit.getText().toString().replaceAll("[&%]",""),
                            paymentType,
                            accountNoEdit.getText().toString(),
                            ifscEdit.getText().toString()
                    );
                else {
                    CommonUtils.showAlert(getBaseActivity(), "", "Enter Valid IFSC code");
                }
            }
        } else {
            // Within-bank payees are sent with an empty IFSC, and no field is checked before the
            // call.
            presenter.proceed(
                    payeeNameEdit.getText().toString().replaceAll("[&%]",""),
                    nickNameEdit.getText().toString().replaceAll("[&%]",""),
                    paymentType,
                    accountNoEdit.getText().toString(),
                    ""
            );
        }
    }

    @Override
    public void onResume() {
        presenter = new PayeePresenterImpl(this, this.getBaseActivity());
        super.onResume();
    }

    @Override
    public void showBranches(KV[] kvs) {
        // A null list is ignored, which leaves any list already shown in place.
        if (kvs != null) {
            this.kvs = kvs;
            rootView = getView();
            // getView() is null once the view is gone, and then the list is only stored.
            if (rootView != null) {
                this.kvs = kvs;
                kvRecycler = rootView.findViewById(R.id.reclv_kv);
                kvRecycler.setVisibility(View.VISIBLE);
                kvAdapter = new AccountHistoryAdapter(kvs, this.getBaseActivity());
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(RecyclerView.VERTICAL);
                kvRecycler.setLayoutManager(layoutManager);
                kvRecycler.setAdapter(kvAdapter);
            }
        }

    }

    @Override
    public void showOtp() {
        // Once the payee request is answered, the flow moves on to OTP confirmation, and the
        // IFSC receiver is unregistered here.
        OtpFragment otpFragment = new OtpFragment("?M_CD=BNF_AD", "Add payee", "BNF_AD");
        Navigate.replaceFragment(getBaseActivity(), otpFragment, R.id.fragContent, "OTP");

        // The receiver is removed only after the move to the OTP screen, so a pick from the search
        // screen can no longer change this form.
        LocalBroadcastManager.getInstance(getBaseActivity()).unregisterReceiver(ifscReceiver);
    }

    @Override
    public void onDestroy() {
        // This call also covers leaving the screen without ever reaching the OTP step.
        LocalBroadcastManager.getInstance(getBaseActivity()).unregisterReceiver(ifscReceiver);
        super.onDestroy();
    }

}
