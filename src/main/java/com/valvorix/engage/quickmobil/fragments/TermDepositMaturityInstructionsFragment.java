/*
 * Collects the maturity choice and remarks for a term deposit, writes them into the shared
 * TDReqParams as step 4 and hands that object to the presenter. The maturity field opens a popup
 * of labels, except when isAtbsType is true: then the field is fixed to Auto Closure and disabled.
 * On submit, the shown label is mapped to Y or N before the request is forwarded. When showDetails
 * receives a KV array, the fragment replaces the content area with the OTP screen for module
 * TD_AC_CNF and passes that array along.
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
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.ItemClickHandler;
import com.valvorix.engage.quickmobil.presenters.TDDepositStepContract;
import com.valvorix.engage.quickmobil.presenters.TermDepositStep4Presenter;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.models.TDReqParams;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class TermDepositMaturityInstructionsFragment extends ToolbarFragment implements View.OnClickListener, TDDepositStepContract.TDDepositStepView {
    private static final String TAG = "bm";

    View view;
    private TextView headingLabel;
    private TextInputEditText principalField, remarksField;
    private Button proceedButton;
    /**
     * Holds Y for Auto Renew or N for Auto Closure, and is assigned only in submitInstructions.
     */
    String maturityOption;
    TDDepositStepContract.TDDepositStepPresenter presenter;
    private ListPopupWindow popupWindow;
    /**
     * Labels shown in the maturity popup, in order. The popup's picked index is read back from
     * this same list, so order must stay aligned. The list stays empty when isAtbsType is true.
     */
    List<String> options=null;
    KV[] kvData;
    /**
     * Passed to the OTP screen twice: prefixed with ?M_CD= and on its own.
     */
    String moduleCode = "TD_AC_CNF";
    String fragmentName;
    /**
     * Request object handed in by the previous step; this fragment only sets its own fields and
     * forwards the same instance.
     */
    TDReqParams requestParams;
    private boolean isAtbsType;
    @SuppressLint("ValidFragment")
    public TermDepositMaturityInstructionsFragment(String fragmentName, TDReqParams requestParams, boolean isAtbsType) {
        this.fragmentName = fragmentName;
        this.requestParams = requestParams;
        this.isAtbsType = isAtbsType;
        Log.d(TAG, "ETDMaturityInstructionsFragment fragmentName: " + fragmentName);
        Log.d(TAG, "ETDMaturityInstructionsFragment tdReqParams STEP: " + requestParams.getSTEP());
        Log.d(TAG, "ETDMaturityInstructionsFragment isTDTypeATBS: " + isAtbsType);
    }

    /**
     * Method used to create Etd maturity screen
     *
     * @return view
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_etd_maturity_instructions, container, false);
        Log.d(TAG, "ETDMaturityInstructionsFragment onCreateView... ");

        headingLabel = view.findViewById(R.id.txt_heading_label);
        principalField = view.findViewById(R.id.txtiedt_td_pm);
        principalField.setOnClickListener(this);
        remarksField = view.findViewById(R.id.txtiedt_remarks);
        proceedButton = view.findViewById(R.id.btn_proceed);
        proceedButton.setOnClickListener(this);

        options = new ArrayList<String>();
        // When isAtbsType is true, the only outcome is Auto Closure, so the field is prefilled and
        // disabled and no options are offered.
        if(isAtbsType){
            principalField.setText("Auto Closure");
            principalField.setEnabled(false);
        } else {
            options.add("Auto Renew");
            options.add("Auto Closure");
        }
        // The presenter is built with this fragment as its view argument, together with the base
        // activity.
        presenter = new TermDepositStep4Presenter(this, getBaseActivity());
        headingLabel.setText(R.string.text_td_mi_details);
        super.setupHeader(view,fragmentName);
        return view;
    }


    /*
     * This method is called when the application is
     * started again and every time user switches back to the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /*
     * Handles clicks on the proceed button and the maturity option field.
     */
    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick in main fragment : ");
        switch (view.getId()) {
            case R.id.btn_proceed:
                submitInstructions();
                break;
            case R.id.txtiedt_td_pm:
                showDropdown(view,options,principalField);
                break;
        }
    }

    /**
     * method to call service
     */

    private void submitInstructions() {
        // The label text decides the flag: "Auto Renew" gives Y and "Auto Closure" gives N. Any
        // other text, such as an empty field, leaves maturityOption unchanged, which is null on
        // the first submit.
        String strPLMat = principalField.getText().toString();
        Log.d(TAG, "callTDService princplMat: " + strPLMat);
        if (strPLMat.equals("Auto Renew")) {
            maturityOption = "Y";
        } else if (strPLMat.equals("Auto Closure")) {
            maturityOption = "N";
        }
        String strRemarks = remarksField.getText().toString();
        // '&' and '%' are stripped from the remarks
        strRemarks = strRemarks.replaceAll("[&%]", "");
        requestParams.setPL_MAT(maturityOption);
        requestParams.setRMKS(strRemarks);
        // Marks the request as step 4 of the term deposit flow before the presenter call.
        requestParams.setSTEP("4");
        presenter.proceed(requestParams);
    }

    /**
     * method to go next fragment
     * @param kv
     */

    @Override
    public void showDetails(KV[] kv) {
        Log.d(TAG, "navigateTo step 4 kv : " + kv);
        Log.d(TAG, "getBaseActivity() :" + getBaseActivity());
        this.kvData = kv;
        // Builds the OTP fragment from the stored KV data and the fixed module code, then swaps it
        // into fragContent under the tag "OTP".
        Navigate.replaceFragment(getBaseActivity(),
                new PostLoginOtpFragment("?M_CD=" + moduleCode,
                        moduleCode,
                        "Term Deposit",
                        kvData),
                R.id.fragContent,
                "OTP");
    }

    /**
     * Builds a spinner-style popup anchored to the field, shows it, and on a pick writes the
     * chosen label back into the field. The popup is stored in a field so the click callback can
     * dismiss it.
     */
    private void showDropdown(final View view, List data, final TextInputEditText txtedtview) {

        Log.d(TAG, "setAdapterData view : " + view);
        Log.d(TAG, "setAdapterData list : " + data);
        Log.d(TAG, "setAdapterData txtedtview : " + txtedtview);
        try {
            popupWindow = CommonUtils.createSpinnerPopup(getBaseActivity(), data, txtedtview);
            popupWindow.setOnItemClickListener(new ItemClickHandler(new IndexCallback() {
                @Override
                public void onIndex(int index) {
                    Animation animation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                    animation.setDuration(10);
                    view.startAnimation(animation);
                    switch (view.getId()) {
                        case R.id.txtiedt_td_pm:
                            // The index refers to options, the same list that was passed in as
                            // data. Index 1 therefore yields "Auto Closure" when both labels are
                            // present.
                            principalField.setText(options.get(index));
                            Log.d(TAG, "clicked txtiedtPrincipalMat: " + principalField.getText().toString());
                            break;
                    }
                    // Dismisses only if the popup is still open, so a late callback does not
                    // dismiss twice.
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

}
