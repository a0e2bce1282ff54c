package com.valvorix.engage.quickmobil.fragments;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.models.DATA;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.presenters.OtpContract;
import com.valvorix.engage.quickmobil.presenters.OtpPresenterImpl;

/**
 * Green PIN OTP step. It follows CardVerificationFragment: the OTP sent for the verified card is
 * checked with OTP_VERIFY, and a verified OTP goes back to the card details where Green PIN began
 * and opens CardPinResetFragment over them to set the new PIN.
 */
public class GreenPinOtpFragment extends ToolbarFragment implements OtpContract.OtpView {

    OtpContract.OtpPresenter presenter;
    Button btnSubmit;
    private TextInputEditText otpInput;

    public GreenPinOtpFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_egreen_pin_ot, container, false);

        btnSubmit = view.findViewById(R.id.btn_otp_submit);
        otpInput = view.findViewById(R.id.txtiedt_otp);
        presenter = new OtpPresenterImpl(this, getBaseActivity());

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.submitOtp(String.valueOf(otpInput.getText()));
            }
        });
        super.setupHeader(view, "OTP");

        return view;
    }

    /**
     * The OTP is verified; DATA carries nothing the PIN screen needs.
     */
    @Override
    public void showVerifiedData(DATA data) {
        Log.d("EGreenPinOTPFragment", "showVerifiedData: " + data);
        CardPinResetFragment pinResetFragment = new CardPinResetFragment("Green PIN");
        getBaseActivity().getSupportFragmentManager().popBackStack("debitCardsDetails", 0);
        Navigate.replaceFragment(getBaseActivity(), pinResetFragment, R.id.fragContent, "greenPin");
    }
}
