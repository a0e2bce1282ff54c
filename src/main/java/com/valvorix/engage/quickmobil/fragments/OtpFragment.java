/*
 * Collects a one-time code and submits it through AccountInfoPresenterImpl, along with the dIdx,
 * screen code and flow name given at construction; a resend link asks the presenter for a new
 * code. While resumed, it starts the SMS Retriever and registers two local-broadcast receivers. An
 * SMSBroadcastReceiver listens for the retrieved-SMS action and is registered only after the
 * retriever starts. An inner receiver listens for action "otp" and fills the input field. Both are
 * unregistered in onPause. onOtpConfirmed either backs out twice for the "Add payee" flow or
 * replaces the content with MenuListFragment.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.presenters.AccountInfoContract;
import com.valvorix.engage.quickmobil.presenters.AccountInfoPresenterImpl;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.smsreading.AppSignatureHelper;
import com.valvorix.engage.quickmobil.utils.smsreading.SMSBroadcastReceiver;

/**
 * A fragment recreated by the system goes through the empty constructor, so the three values
 * passed to the other constructor are not restored then and stay null.
 */
@SuppressLint("ValidFragment")
public class OtpFragment extends ToolbarFragment implements AccountInfoContract.AccountInfoView {


    AccountInfoContract.AccountInfoPresenter presenter;
    Button btnSubmit;
    private TextInputEditText otpInput;
    private SMSBroadcastReceiver smsReceiver;
    /**
     * Passed unchanged to submitOtp together with screenCode and flowName.
     */
    String dIdx;
    /**
     * Compared exactly, case included, with "Add payee" in onOtpConfirmed to choose where to go
     * next.
     */
    String flowName;
    String screenCode;
    TextView txtResend;


    public OtpFragment() {
    }

    @SuppressLint("ValidFragment")
    public OtpFragment(String dIdx, String flowName,String screenCode) {
        this.dIdx = dIdx;
        this.flowName = flowName;
        this.screenCode = screenCode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ederegister_ot, container, false);

        btnSubmit = view.findViewById(R.id.btn_otp_submit);
        otpInput = view.findViewById(R.id.txtiedt_otp);
        txtResend = view.findViewById(R.id.txt_resend_otp);
        presenter = new AccountInfoPresenterImpl(this, getBaseActivity());
        txtResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.resendOtp();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field text is sent as typed, with no trimming or length check here.
                String otp = String.valueOf(otpInput.getText());
                presenter.submitOtp(otp, dIdx,screenCode,flowName);
            }
        });
        // Created here but registered only once the retriever has started, so onPause has an
        // instance to unregister.
        smsReceiver = new SMSBroadcastReceiver();
        AppSignatureHelper.getAppSignatures(getContext());
        super.setupHeader(view, "OTP");


        return view;
    }

    private BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Given the filter set in onResume, only intents with action "otp" reach here. The
            // extra named "otp" replaces whatever the user has typed.
            if (intent.getAction().equalsIgnoreCase("otp")) {
                //Extract the data from intent
                String otp = intent.getStringExtra("otp");
                otpInput.setText(otp);

            }
        }
    };

    /**
     * smsReceiver is registered later, in the success callback. If the retriever cannot start, the
     * failure is only logged and the code has to be entered by hand.
     */
    private void startSmsRetriever(Context context) {

        Log.d("TAG", "startOTPReciever: ");

        SmsRetrieverClient client = SmsRetriever.getClient(getContext());
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

                LocalBroadcastManager.getInstance(getBaseActivity()).registerReceiver(smsReceiver, new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED"));
                Log.e("testest", "onSuccess");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("testest", "onFailure" + e.toString());

            }
        });
    }

    @Override
    public void onOtpConfirmed(String tag) {
        Log.d("TAG", "navigetToMenulist: "+flowName);
        // In the "Add payee" flow, two back presses are sent to the activity instead of opening a
        // new screen. Every other flow, such as "deregisterlist", replaces the content with the
        // menu list under the tag the presenter passes in.
        if( flowName.equals("Add payee")){
            getBaseActivity().onBackPressed();
            getBaseActivity().onBackPressed();
        }else {
            MenuListFragment menuFragment = new MenuListFragment();
            Navigate.replaceFragment(
                    getBaseActivity(),
                    menuFragment,
                    R.id.fragContent,
                    tag);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume and pairs with the unregistering in onPause, so the receivers listen
        // while this screen is in front.
        startSmsRetriever(getContext());
        LocalBroadcastManager.getInstance(getBaseActivity()).registerReceiver(otpReceiver,new IntentFilter("otp"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // LocalBroadcastManager does nothing for a receiver that was never registered, which
        // covers the case where the retriever failed to start.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(smsReceiver);
        LocalBroadcastManager.getInstance(getBaseActivity()).unregisterReceiver(otpReceiver);
    }
}
