/*
 * Collects a new PIN twice, checks both entries locally, and passes them to a PinResetPresenter
 * built from the title. The presenter reports its result through onMessage, which shows the text
 * and goes back. Both fields are cleared whenever the fragment resumes.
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
import android.widget.Button;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.presenters.PinResetContract;
import com.valvorix.engage.quickmobil.presenters.PinResetPresenter;
import com.valvorix.engage.quickmobil.utils.CommonUtils;

/**
 * Collects a new card PIN twice and hands both entries to the presenter.
 */
@SuppressLint("ValidFragment")
public class CardPinResetFragment extends ToolbarFragment implements PinResetContract.PinResetListener {

    /**
     * Views are bound in onCreateView; submitPin and onResume assume that has already run.
     */
    private TextInputEditText pinField, confirmPinField;
    private Button submitButton;
    private PinResetContract.PinResetActions presenter;
    private String title;

    @SuppressLint("ValidFragment")
    public CardPinResetFragment(String title){
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edebit_card_pin_reset, container, false);
        pinField = rootView.findViewById(R.id.txtiedt_pin);
        confirmPinField = rootView.findViewById(R.id.txtiedt_confirm_pin);
        submitButton = rootView.findViewById(R.id.btn_submit);

        // The presenter is created with the view, so it exists only after onCreateView; submitPin
        // relies on it being set.
        presenter = new PinResetPresenter(title, this, getBaseActivity());

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               submitPin();
            }
        });

        // Setting Toolbar Header Title Name
        super.setupHeader(rootView, title);

        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Clearing on every resume means a PIN typed earlier is not still shown when the user
        // returns to this screen.
        pinField.setText("");
        confirmPinField.setText("");
    }

    private void submitPin(){
        // Only the first entry is trimmed. For example, a confirm entry of " 1234" keeps its
        // space, has length 5, and fails the confirm length check.
        String newPin=pinField.getText().toString().trim();
        String newConfPin=confirmPinField.getText().toString();

        if(validatePins(newPin, newConfPin)){
            presenter.proceed(newPin, newConfPin);
        }
    }

    private boolean validatePins(String pin, String confPin){
        // Checks run in order and stop at the first failure, which shows one alert. Only length is
        // tested, so any four characters pass the length steps.
        if (pin == null || TextUtils.isEmpty(pin) || pin.equals("")) {
            CommonUtils.showAlert(getBaseActivity(), "", "Please Enter New PIN");
            return false;
        }
        if (pin.length() != 4) {
            CommonUtils.showAlert(getBaseActivity(), "", "New PIN should be of 4 digit");
            return false;
        }
        if (confPin == null || TextUtils.isEmpty(confPin) || confPin.equals("")) {
            CommonUtils.showAlert(getBaseActivity(), "", "Please Enter Confirm PIN");
            return false;
        }
        if (confPin.length() != 4) {
            CommonUtils.showAlert(getBaseActivity(), "", "Confirm PIN should be of 4 digit");
            return false;
        }
        // This is reached only when both entries are exactly four characters, so a mismatch here
        // means the contents differ.
        if (!pin.equals(confPin)) {
            CommonUtils.showAlert(getBaseActivity(), "", "PIN and Confirm PIN does not match");
            return false;
        }
        return true;
    }

    @Override
    public void onMessage(String message) {
        Log.d("ECardValidationFragment", "navigetToSuccessPage");
        CommonUtils.showAlertAndGoBack(getBaseActivity(), "", message);
    }
}
