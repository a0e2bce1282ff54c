/*
 * Handles the OTP step of registration. Submit passes the entered OTP to OtpPresenterImpl, and
 * onOtpVerified moves on to ECreateMpin. While the screen is resumed it starts the Play services
 * SMS Retriever and registers SMSBroadcastReceiver for retrieved SMS once that start succeeds. It
 * also listens for a local broadcast with action "otp" whose extra fills the OTP field. Both
 * receivers are dropped in onPause, so automatic filling only happens while the screen is in the
 * foreground.
 */
package com.valvorix.engage.quickmobil.activities.prelogin;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.activities.prelogin.session.OtpContract;
import com.valvorix.engage.quickmobil.activities.prelogin.session.OtpPresenterImpl;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.smsreading.AppSignatureHelper;
import com.valvorix.engage.quickmobil.utils.smsreading.SMSBroadcastReceiver;

import java.util.Objects;

public class ERegisterOTP extends BaseActivity implements OtpContract.OtpView {
    TextView resendOtpText;
    private Context appContext;
    private SMSBroadcastReceiver smsReceiver;
    /**
     * Overwrites whatever the user typed with the "otp" extra of the local broadcast. The action
     * check repeats the filter used when it is registered.
     */
    private BroadcastReceiver otpReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("otp")) {
                Log.d("TAG", "onReceive message...: ");
                String messageReceived = intent.getStringExtra("otp");

                Log.d("TAG", "onReceive message......@: ");
                otpField.setText(messageReceived);

            }


        }
    };
    private TextInputEditText otpField;
    private OtpContract.OtpPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eregister_otp);

        // The activity is passed as both the view and the context, so the presenter's results come
        // back to onOtpVerified here.
        presenter = new OtpPresenterImpl(this, getActivity());
        appContext = this;
        otpField = findViewById(R.id.txtiedt_otp);
        resendOtpText = findViewById(R.id.txt_resend_otp);
        resendOtpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.resendOtp();
            }
        });

        // One receiver instance is reused across pause and resume cycles, so it can be registered
        // and unregistered repeatedly.
        smsReceiver = new SMSBroadcastReceiver();

        AppSignatureHelper.getAppSignatures(appContext);

        setHeading("Authenticate");
    }

    /**
     * The SMS receiver is registered only in the success listener, some time after this returns.
     * On failure the error is just logged, and typing the OTP by hand still works.
     */
    private void startSmsRetriever(Context mContext) {
        android.util.Log.d("TAG", "startOTPReciever: ");
        Task<Void> task = SmsRetriever.getClient(ERegisterOTP.this).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // API successfully started
                IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
                registerReceiver(smsReceiver, filter);
                Log.e("testest", "onSuccess");
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Fail to start API
                Log.e("testest", "onFailure" + e.toString());
            }
        });
    }

    public void Submit(View view) {
        // requireNonNull throws if the field has no text object. The value is not trimmed, so a
        // value of only spaces is submitted.
        String otp = Objects.requireNonNull(otpField.getText()).toString();

        if (otp.isEmpty())
            new AlertDialog.Builder(getActivity())
                    .setTitle("")
                    .setMessage("Enter OTP")
                    .setCancelable(false)
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        else
            presenter.submitOtp(otp);
    }

    @Override
    public void onOtpVerified() {
        Navigate.startScreenAndFinish(this, ECreateMpin.class, "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The retriever is restarted on every resume, matching the unregister done in each
        // onPause.
        startSmsRetriever(appContext);
        LocalBroadcastManager.getInstance(this).registerReceiver(otpReceiver, new IntentFilter("otp"));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Registration happens asynchronously in the retriever's success listener, so a pause can
        // arrive before it has run.
        try {
            unregisterReceiver(smsReceiver);
        } catch (IllegalArgumentException e) {
            // Not registered when retrieval did not start.
        }
        // The local receiver is registered on every resume, so it is unregistered unconditionally
        // here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }
}
