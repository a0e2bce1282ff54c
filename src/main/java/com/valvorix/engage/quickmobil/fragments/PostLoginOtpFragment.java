/*
 * Shows an OTP entry screen above a divided list of key-value pairs, and sends the typed OTP,
 * together with the url, param and navigateTo given at construction, to the presenter. While the
 * screen is resumed, it starts the Play services SMS Retriever and registers two local receivers.
 * smsReceiver is registered only once the retriever task succeeds. otpReceiver copies an OTP from
 * an "otp" broadcast into the input field. onPause unregisters both. When the presenter reports
 * success through onOtpVerified, this screen is replaced by a success screen, and for "Card Limit
 * Manage" a text repair for the rupee sign is applied first.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.AccountHistoryAdapter;
import com.valvorix.engage.quickmobil.models.DATA;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.presenters.PostLoginOtpContract;
import com.valvorix.engage.quickmobil.presenters.PostLoginOtpPresenterImpl;
import com.valvorix.engage.quickmobil.utils.DividerItemDecoration;
import com.valvorix.engage.quickmobil.utils.smsreading.AppSignatureHelper;
import com.valvorix.engage.quickmobil.utils.smsreading.SMSBroadcastReceiver;

import java.util.Arrays;
import java.util.Objects;

@SuppressLint("ValidFragment")
public class PostLoginOtpFragment extends ToolbarFragment implements PostLoginOtpContract.OtpView {
    PostLoginOtpContract.OtpPresenter presenter;
    private TextInputEditText otpEditText;
    Button submitButton;
    TextInputLayout otpInputLayout;
    TextView resendOtpText;
    Group otpGroup;
    ConstraintLayout otpContainer;
    /**
     * All three are passed unchanged to presenter.submitOtp. navigateTo is also forwarded to the
     * success screen next to the title the presenter returns.
     */
    String url, param, navigateTo;
    /**
     * May be null, in which case no adapter is built.
     */
    private KV[] kvs;
    RecyclerView recyclerView;
    private AccountHistoryAdapter kvAdapter;
    private SMSBroadcastReceiver smsReceiver;
    String fragmentName = "OTP";
    private LinearLayout bbpsLayout;
    /**
     * Stays false unless the five-argument constructor is used. It sets the visibility of the
     * ll_bbps section and is forwarded to the success screen.
     */
    boolean bbpsFlag = false;

    public PostLoginOtpFragment(String strUrl, String param, String navToFragment, KV[] kvs) {
        Log.d("EPostLoginOTPFragment", "EPostLoginOTPFragment strUrl: " + strUrl);
        Log.d("EPostLoginOTPFragment", "EPostLoginOTPFragment param: " + param);
        Log.d("EPostLoginOTPFragment", "EPostLoginOTPFragment navToFragment: " + navToFragment);
        Log.d("EPostLoginOTPFragment", "EPostLoginOTPFragment mlist: " + kvs);
        this.url = strUrl;
        this.param = param;
        this.navigateTo = navToFragment;
        this.kvs = kvs;
    }

    /**
     * Same as the four-argument constructor, but also sets bbpsFlag.
     */
    public PostLoginOtpFragment(String strUrl, String param, String navToFragment, KV[] kvs, boolean bbpsFlag) {
        Log.d("EPostLoginOTPFragment", "EPostLoginOTPFragment InstaPay strUrl: " + strUrl);
        Log.d("EPostLoginOTPFragment", "EPostLoginOTPFragment InstaPay param: " + param);
        Log.d("EPostLoginOTPFragment", "EPostLoginOTPFragment InstaPay navToFragment: " + navToFragment);
        Log.d("EPostLoginOTPFragment", "EPostLoginOTPFragment InstaPay mlist: " + kvs);
        Log.d("EPostLoginOTPFragment", "EPostLoginOTPFragment InstaPay bbps_flag: " + bbpsFlag);
        this.url = strUrl;
        this.param = param;
        this.navigateTo = navToFragment;
        this.kvs = kvs;
        this.bbpsFlag = bbpsFlag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("EPostLoginOTPFragment", "onCreateView EPostLoginOTPFragment: ");
        View view = inflater.inflate(R.layout.fragment_epost_login_ot, container, false);
        otpEditText = view.findViewById(R.id.txtiedt_otp);
        otpInputLayout = view.findViewById(R.id.textInputLayout);
        presenter = new PostLoginOtpPresenterImpl(this, getBaseActivity());
        recyclerView = view.findViewById(R.id.reclv_kv);
        otpGroup = view.findViewById(R.id.group_otp);
        resendOtpText = view.findViewById(R.id.txt_resend_otp);
        otpContainer = view.findViewById(R.id.cl_otp);
        otpContainer.setBackgroundColor(Color.WHITE);
        bbpsLayout = view.findViewById(R.id.ll_bbps);

        if (bbpsFlag) {
            bbpsLayout.setVisibility(View.VISIBLE);
        } else {
            bbpsLayout.setVisibility(View.GONE);
        }


        // A new receiver is created with each view. It is only registered later, inside the
        // retriever's success listener.
        smsReceiver = new SMSBroadcastReceiver();

        AppSignatureHelper.getAppSignatures(getContext());

        // When kvs is null, kvAdapter stays null and setAdapter(null) leaves the list empty.
        if (kvs != null) {
            kvAdapter = new AccountHistoryAdapter(kvs, getBaseActivity());
        }

        recyclerView.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getBaseActivity()));
        recyclerView.setAdapter(kvAdapter);

        resendOtpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resending is left entirely to the presenter; nothing on this screen changes.
                presenter.resendOtp();
            }
        });
        submitButton = view.findViewById(R.id.btn_otp_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes as typed, with no trimming or length check here. requireNonNull
                // throws if the field's Editable is null.
                presenter.submitOtp(Objects.requireNonNull(otpEditText.getText()).toString(), url, param, navigateTo);
            }
        });
        super.setupHeader(view, fragmentName);
        return view;
    }

    /**
     * Starts the SMS Retriever for getContext(); the returned Task completes asynchronously.
     * Success registers smsReceiver for SMS_RETRIEVED_ACTION through LocalBroadcastManager, and
     * failure is only logged. The ctx argument is not read.
     */
    private void startSmsRetriever(Context ctx) {
        Log.d("EPostLoginOTPFragment", "startOTPReciever: ");
        Task<Void> task = SmsRetriever.getClient(getContext()).startSmsRetriever();

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Retriever started, listen for the SMS broadcast
                LocalBroadcastManager.getInstance(getBaseActivity()).registerReceiver(smsReceiver
                        , new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
                Log.e("testest","onSuccess");
            }

        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failed to start retriever
                Log.e("EPostLoginOTPFragment", "onFailure" + e.toString());
            }
        });
    }


    @Override
    public void onOtpVerified(String toUrl, DATA data, String navigateTo,String instapay_reference_no, String response_message) {
        Log.d("EPostLoginOTPFragment", "navigatToSuccess navigateTo: " + toUrl);
        Log.d("EPostLoginOTPFragment", "navigatToSuccess data: " + data);
        Log.d("EPostLoginOTPFragment", "navigatToSuccess title: " + navigateTo);
        Log.d("EPostLoginOTPFragment", "navigatToSuccess bbps_flag: " + bbpsFlag);
        Log.d("EPostLoginOTPFragment", "navigatToSuccess responseMessage: " + response_message);

        if (navigateTo.equals("Card Limit Manage")) {
            Log.d("EPostLoginOTPFragment", "navigatToSuccess data1: " + data);
            // The returned array is edited in place below, so data's own KV entries end up holding
            // the replaced values as well.
            KV[] kv = data.getKV();
            Log.d("EPostLoginOTPFragment", "navigatToSuccess kv before: " + Arrays.toString(kv));

            //If a kv value holds the mis-decoded bytes E2 82 B9, replace them with the rupee symbol
            for (int i = 0; i < kv.length; i++) {
                String kvValue = kv[i].getV();
                Log.d("EPostLoginOTPFragment", "bind beforeReplace...: " + kvValue);
                if (kvValue != null || !TextUtils.isEmpty(kvValue)) {
                    String afterReplace = kvValue.replaceAll("\u00e2\u0082\u00b9", "\u20B9");
                    Log.d("EPostLoginOTPFragment", "bind afterReplace...: " + afterReplace);
                    kv[i].setV(afterReplace);
                }
            }

            Log.d("EPostLoginOTPFragment", "navigatToSuccess kv : " + Arrays.toString(kv));

            EBharatQrPaySuccessFragment successFragment = new EBharatQrPaySuccessFragment(kv, navigateTo, this.navigateTo, bbpsFlag, response_message);
            // Replaces the fragContent container under the tag "success".
            Navigate.replaceFragment(getBaseActivity(), successFragment, R.id.fragContent, "success");
        } else {
            // For any other title, the pairs are passed on without the rupee-sign replacement.
            EBharatQrPaySuccessFragment successFragment = new EBharatQrPaySuccessFragment(data.getKV(), navigateTo, this.navigateTo, bbpsFlag, response_message);
            Navigate.replaceFragment(getBaseActivity(), successFragment, R.id.fragContent, "success");
        }
    }

    /**
     * Fills the OTP field but does not submit, so the user still taps the submit button. It is
     * registered with the filter "otp", and the action is compared ignoring case.
     */
    private BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("EPostLoginOTPFragment", "onReceive intent.getAction(): " + intent.getAction());
            if (intent.getAction().equalsIgnoreCase("otp")) {
                String otp = intent.getStringExtra("otp");
                Log.d("EPostLoginOTPFragment", "onReceive otp message received");
                otpEditText.setText(otp);
            }
        }
    };

    /**
     * Each resume restarts the retriever and registers otpReceiver again; onPause undoes both
     * registrations.
     */
    @Override
    public void onResume() {
        super.onResume();
        startSmsRetriever(getContext());

        LocalBroadcastManager.getInstance(getBaseActivity()).registerReceiver(otpReceiver, new IntentFilter("otp"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // smsReceiver is unregistered whether or not the retriever succeeded.
        LocalBroadcastManager.getInstance(getBaseActivity()).unregisterReceiver(smsReceiver);
        LocalBroadcastManager.getInstance(getBaseActivity()).unregisterReceiver(otpReceiver);
    }
}
