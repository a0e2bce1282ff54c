/*
 * Shows the logged-in customer's ID, PAN, Aadhaar and email, read from the application's login
 * data, for the user to check and edit. On confirm, each non-empty value is checked in turn and
 * the three values go to the presenter. When the presenter reports OTP fields through onDetails,
 * they are converted to key/value pairs and an OTP screen for KYC confirmation replaces this one.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.models.LoginDataRes;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.presenters.KycConfirmContract;
import com.valvorix.engage.quickmobil.presenters.KycConfirmPresenter;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.OtpParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class KycConfirmFragment extends ToolbarFragment implements KycConfirmContract.KycDetailsListener {

    private static final String TAG = "t";
    /**
     * accountField is looked up but hidden in onCreateView, so the user never sees an account
     * choice.
     */
    private TextInputEditText customerIdField, accountField, panField, aadhaarField, emailField;
    private Button confirmButton;
    /**
     * Nothing in this class changes it, so every confirm sends "0" as the account index.
     */
    String accountIndex = "0";
    KycConfirmContract.KycConfirmActions presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_econfirm_kyc, container, false);
        customerIdField = rootView.findViewById(R.id.tietCustomerId);

        accountField = rootView.findViewById(R.id.txtiedt_select_acc);
        accountField.setVisibility(View.GONE);

        panField = rootView.findViewById(R.id.txtiedt_pan_no);
        aadhaarField = rootView.findViewById(R.id.txtiedt_aadhar_no);
        emailField = rootView.findViewById(R.id.txtiedt_email);

        emailField.setSingleLine(true);
        aadhaarField.setSingleLine(true);
        panField.setSingleLine(true);

        confirmButton = rootView.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });

        // The presenter holds this fragment as its listener, which is how onDetails is reached.
        presenter = new KycConfirmPresenter(this
                , getBaseActivity());


        // Fills the fields each time the view is created, so edits are lost whenever the view is
        // rebuilt.
        populateFields();
        super.setupHeader(rootView, "Confirm KYC Details");
        return rootView;
    }


    private void populateFields() {
        // Login data is read from the EApp application object, so this fragment must run in an
        // activity whose Application is EApp.
        EApp app = ((EApp) getActivity().getApplication());
        LoginDataRes loginData= app.getLoginData();
        Log.i(TAG, "init: "+loginData);
        customerIdField.setText(loginData.getCustomerId());
        panField.setText(loginData.getPan());
        aadhaarField.setText(loginData.getAadhaar());
        emailField.setText(loginData.getEmail());
    }


    private void validateAndSubmit() {
        // String.valueOf turns a null Editable into the text "null" rather than an empty string.
        String pan = String.valueOf(panField.getText());
        String aadhaar = String.valueOf(aadhaarField.getText());
        String email = String.valueOf(emailField.getText());
        boolean isPanOk = true;
        boolean isAadhaarOk = true;
        boolean isEmailOk = true;
        // An empty value skips its check and is sent as empty, so clearing the PAN and leaving a
        // valid email still submits.
        if (!TextUtils.isEmpty(pan) && !OtpParser.isValidPan(pan)) {
            CommonUtils.showAlert(getBaseActivity(), "", "Enter Valid pan number");
            isPanOk = false;
        }

        // The checks do not stop at the first failure, so up to three alerts can be shown for one
        // tap.
        if (!TextUtils.isEmpty(aadhaar) && !OtpParser.isValidAadhaar(aadhaar)) {
            CommonUtils.showAlert(getBaseActivity(), "", "Enter Valid Aadhar  number");
            isAadhaarOk = false;
        }


        if (!TextUtils.isEmpty(email) && !OtpParser.isValidEmail(email)) {
            CommonUtils.showAlert(getBaseActivity(), "", "Enter Valid Email");
            isEmailOk = false;
        }

        // Confirm is called only when no non-empty field failed its check.
        if (isPanOk && isAadhaarOk && isEmailOk) {
            presenter.confirm(accountIndex, pan, aadhaar, email);
        }
    }

    @Override
    public void onDetails(JSONArray otpFields) {
        Gson gson = new Gson();
        Type typeToken = new TypeToken<List<KV>>(){}.getType();
        // Gson maps the OTP field array into KV objects by field names, then they are copied into
        // an array for the OTP fragment.
        ArrayList<KV> list = gson.fromJson(otpFields.toString(), typeToken);
        KV[] paramList = list.toArray(new KV[list.size()]);
        PostLoginOtpFragment otpFragment = new PostLoginOtpFragment("?MCD=KYC_REQ_CNF","KYC_REQ_CNF","confirm KYC", paramList);
        // Replaces this screen in the content container under the tag "OTP".
        Navigate.replaceFragment(getBaseActivity(), otpFragment, R.id.fragContent, "OTP");
    }
}
