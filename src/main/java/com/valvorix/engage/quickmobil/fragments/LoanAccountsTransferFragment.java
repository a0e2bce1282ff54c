/*
 * Lets the user pick a source account and a loan account, enter an amount, and request an OTP for
 * a transfer into the loan account. Loading is chained on each resume: loadAccounts delivers
 * source accounts to showAccounts, which then calls loadLoanAccounts, whose result reaches
 * showLoanAccounts. Each account list is kept twice, as the raw JSON array and as AC_NO strings
 * built in the same order, so a popup position finds the matching AC_IDX. On submit the two
 * indexes and the amount go to the presenter, and the pairs it returns are passed to
 * PostLoginOtpFragment.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.ItemClickHandler;
import com.valvorix.engage.quickmobil.presenters.LoanAccountTransferPresenter;
import com.valvorix.engage.quickmobil.presenters.LoanAccountContract;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class LoanAccountsTransferFragment extends ToolbarFragment implements View.OnClickListener, LoanAccountContract.LoanAccountView {

    View rootView;

    private LoanAccountContract.LoanAccountPresenter presenter;

    String pageName;
    private TextInputEditText toLoanAccountEdit;
    private TextInputEditText fromAccountEdit;
    private TextInputEditText amountEdit;
    private Button proceedButton;
    private TextView headingText;
    private ListPopupWindow popupWindow;

    JSONArray loanAccountsJson;
    JSONArray fromAccountsJson;

    /**
     * Both stay null until their load returns, so a field tapped earlier hands null to
     * showDropdown.
     */
    List<String> loanAccountNumbers = null;
    List<String> fromAccountNumbers = null;

    /**
     * AC_IDX values of the chosen entries. Only a popup selection sets them, and onResume does not
     * reset them, but validation requires the cleared text fields to be filled again first.
     */
    String selectedLoanAcIdx;
    String selectedFromAcIdx;

    //-----------------------------------------------------------//
    //------------------- Lifecycle methods ---------------------//
    //-----------------------------------------------------------//

    @SuppressLint("ValidFragment")
    public LoanAccountsTransferFragment(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_eloan_accounts_transfer, container, false);

        Log.d("ELoanAccTnsfrFragment", "ELoanAccountsTransferFragment onCreateView... " );

        headingText = rootView.findViewById(R.id.txt_heading_label);
        toLoanAccountEdit = rootView.findViewById(R.id.txtiedt_to_loan_account);
        // The fragment is the click listener for both account fields and the proceed button;
        // onClick tells them apart by view id.
        toLoanAccountEdit.setOnClickListener(this);
        fromAccountEdit = rootView.findViewById(R.id.txtiedt_from_account);
        fromAccountEdit.setOnClickListener(this);
        amountEdit = rootView.findViewById(R.id.txtiedt_transfer_amount);
        proceedButton = rootView.findViewById(R.id.btn_proceed);
        presenter = new LoanAccountTransferPresenter(this, getBaseActivity());
        proceedButton.setOnClickListener(this);

        headingText.setText(R.string.text_td);

        super.setupHeader(rootView, pageName);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fields are emptied and both account lists are fetched again on every resume.
        toLoanAccountEdit.setText("");
        fromAccountEdit.setText("");
        amountEdit.setText("");

        presenter.loadAccounts();
    }

    @Override
    public void showLoanAccounts(JSONArray response) {
        Log.d("ELoanAccTnsfrFragment", " showLoanAccList..." );
        try {
            // A new list replaces the old one on each call. If a JSONException stops the loop, the
            // list holds only the entries read so far, while loanAccountsJson holds the full
            // array.
            loanAccountNumbers = new ArrayList<String>();
            loanAccountsJson = response;
            for(int i = 0; i < loanAccountsJson.length(); i++){
                JSONObject acJson = loanAccountsJson.getJSONObject(i);
                loanAccountNumbers.add(acJson.getString("AC_NO"));
            }
            Log.d("ELoanAccTnsfrFragment", "loanAccList: " + loanAccountNumbers );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void fetchLoanAccounts(){

        Log.d("ELoanAccTnsfrFragment", "loanAccList: " + loanAccountNumbers );
        presenter.loadLoanAccounts();

    }

    /**
     * Source accounts arrive here. Once they are stored, fetchLoanAccounts asks the presenter for
     * the loan accounts, whose result comes back through showLoanAccounts.
     */
    @Override
    public void showAccounts(JSONArray response) {
        Log.d("ELoanAccTnsfrFragment", "showAccList: " + response );
        try {
            fromAccountNumbers = new ArrayList<String>();
            fromAccountsJson = response;
            for(int i = 0; i < response.length(); i++)
            {
                JSONObject acJson = response.getJSONObject(i);
                fromAccountNumbers.add(acJson.getString("AC_NO"));
            }

            Log.d("ELoanAccTnsfrFragment", "accList: " + fromAccountNumbers );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Called even when parsing failed, so the loan accounts are still requested.
        fetchLoanAccounts();
    }

    @Override
    public void onClick(final View view) {
        Log.d("ELoanAccTnsfrFragment", "onClick in main fragment : " );
        switch (view.getId()) {
            case R.id.txtiedt_from_account:
                showDropdown(view, fromAccountNumbers, fromAccountEdit);
                break;
            case R.id.txtiedt_to_loan_account:
                showDropdown(view, loanAccountNumbers, toLoanAccountEdit);
                break;
            case R.id.btn_proceed:
                validateAndSubmit();
                break;
        }
    }

    /**
     * Builds a popup from the given list for txtedtview. The id of the tapped view decides which
     * field and which index the chosen item updates. A NullPointerException here is only printed,
     * so no popup appears.
     */
    private void showDropdown(final View view, final List list, final TextInputEditText txtedtview){
        Log.d("ELoanAccTnsfrFragment", "setAdapterData view : " + view );
        Log.d("ELoanAccTnsfrFragment", "setAdapterData list : " + list );
        Log.d("ELoanAccTnsfrFragment", "setAdapterData txtedtview : " + txtedtview );
        try {

            popupWindow = CommonUtils.createSpinnerPopup(getBaseActivity(), list, txtedtview);

            popupWindow.setOnItemClickListener(new ItemClickHandler(new IndexCallback() {

                @Override
                public void onIndex(int position) {
                    Log.d("ELoanAccTnsfrFragment", "clicked position: " + position);

                    // A 10 ms fade-in on the tapped field marks the selection.
                    Animation anim = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                    anim.setDuration(10);
                    view.startAnimation(anim);

                    switch(view.getId()){
                        case R.id.txtiedt_to_loan_account:
                            // The position indexes both the AC_NO list and the JSON array because
                            // they were filled in the same order. For example, position 2 shows
                            // the third AC_NO and stores the third object's AC_IDX.
                            toLoanAccountEdit.setText(loanAccountNumbers.get(position));
                            try {
                                selectedLoanAcIdx = loanAccountsJson.getJSONObject(position).getString("AC_IDX");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case R.id.txtiedt_from_account:
                            fromAccountEdit.setText(fromAccountNumbers.get(position));
                            try {
                                selectedFromAcIdx = fromAccountsJson.getJSONObject(position).getString("AC_IDX");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }

                    // The popup is closed only after the field text and index have been updated.
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            }));
            popupWindow.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void validateAndSubmit(){
        String transferAmount = amountEdit.getText().toString();

        Log.d("ELoanAccTnsfrFragment", "checkValidationAndCallService: transferAmount: " + transferAmount );

        // Checks run in the order To loan account, From account, amount, and stop at the first
        // empty one. The amount is passed on as raw text, with no number parsing here.
        if(TextUtils.isEmpty(toLoanAccountEdit.getText().toString())){
            CommonUtils.showAlert(getBaseActivity(), "", "Please Select To Loan Account");
            return;
        }else if(TextUtils.isEmpty(fromAccountEdit.getText().toString())){
            CommonUtils.showAlert(getBaseActivity(), "", "Please Select From Account");
            return;
        }else if(TextUtils.isEmpty(transferAmount)){
            CommonUtils.showAlert(getBaseActivity(), "", "Please Enter Transfer Amount");
            return;
        }

        // The presenter's answer arrives in showKvs.
        presenter.requestTransferOtp(selectedLoanAcIdx, selectedFromAcIdx, transferAmount);
    }

    @Override
    public void showKvs(KV[] response){

        // The query string, confirm code and title are fixed. response carries whatever pairs the
        // presenter returned, unchanged, into the OTP screen.
        PostLoginOtpFragment otpFragment = new PostLoginOtpFragment("?M_CD=LOAN_TRANSFER_CNF", "LOAN_TRANSFER_CNF", "Loan Account Transfer", response);
        Navigate.replaceFragment(getBaseActivity(), otpFragment, R.id.fragContent, "OTP");

    }

}
