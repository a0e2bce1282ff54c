/*
 * Collects a card expiry through a month-year picker and a CVV, checks that neither is empty, and
 * sends both with the reference id to CardVerifyPresenter. The picker result is turned into MMyy
 * text by formatExpiryDate, and that text is what gets submitted. On success, onVerified replaces
 * the main content area with GreenPinOtpFragment.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.presenters.CardVerifyContract;
import com.valvorix.engage.quickmobil.presenters.CardVerifyPresenter;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.MonthYearPickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class CardVerificationFragment extends ToolbarFragment implements CardVerifyContract.CardVerifyListener {

    private TextInputEditText expiryDateField, cvvField;
    private Calendar calendar;
    private Button proceedButton;
    private CardVerifyContract.CardVerifyActions presenter;
    private String title, referenceId;
    /**
     * Holds the last picker value in year-month-day form; it is rebuilt on each pick.
     */
    String monthYearStr;
    /**
     * The two formats work as a pair in formatExpiryDate: parse with the ISO-style pattern, then
     * print with the month-year pattern.
     */
    SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMyy");
    SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @SuppressLint("ValidFragment")
    public CardVerificationFragment(String title, String referenceId){
        this.title = title;
        this.referenceId = referenceId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edebit_card_verification, container, false);
        expiryDateField = rootView.findViewById(R.id.txtiedt_card_exp_dt);
        cvvField = rootView.findViewById(R.id.txtiedt_card_cvv_no);
        proceedButton = rootView.findViewById(R.id.btn_proceed);

        presenter = new CardVerifyPresenter(title, this, getBaseActivity());

        calendar = Calendar.getInstance();
        calendar.set(2010, 1, 1);
        // The expiry text is filled by the picker callback rather than composed here; tapping the
        // field opens the picker.
        expiryDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonthYearPicker();
            }
        });

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitCardDetails();
            }
        });

        // Setting Toolbar Header Title Name
        super.setupHeader(rootView, title);

        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Both fields are emptied on each resume, so stale card details are not kept after
        // returning to the screen.
        expiryDateField.setText("");
        cvvField.setText("");
    }

    public void showMonthYearPicker() {
        MonthYearPickerDialog picker=new MonthYearPickerDialog();
        picker.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // DatePicker months are zero-based, hence the +1. For example, year 2025,
                // monthOfYear 2 and day 1 give "2025-3-1".
                monthYearStr = year + "-" + (monthOfYear + 1)+"-"+dayOfMonth ;
                expiryDateField.setText(formatExpiryDate(monthYearStr));
                Log.d("TAG","onDateSet monthYearStr : "+monthYearStr);
            }
        });
        picker.show(getFragmentManager(), "MonthYearPickerDialog");
    }
    /**
     * Parses the picker string and reprints it as two-digit month and year. For example,
     * "2025-3-1" parses as 1 March 2025 and formats as "0325".
     */
    String formatExpiryDate(String date) {
        Date parsedDate = null;

        try {
            parsedDate = isoDateFormat.parse(date);

        } catch (ParseException parseException) {

            parseException.printStackTrace();
        }
        return monthYearFormat.format(parsedDate);
    }

    private void submitCardDetails(){
        // The expiry is sent exactly as the field shows it, in MMyy form produced by the picker.
        String expiryDate = expiryDateField.getText().toString();
        String cvvNo = cvvField.getText().toString();
        if(validateCardDetails(expiryDate, cvvNo)){
            Log.d("ECardValidationFragment", "checkValidation cardExpDate : " +expiryDate);
            presenter.verifyCard(referenceId, expiryDate, cvvNo);
        }
    }

    /**
     * Only emptiness is checked here; the expiry is checked first, and only one alert is shown per
     * attempt.
     */
    private boolean validateCardDetails(String expiryDate, String cvvNo){
        if (expiryDate == null || TextUtils.isEmpty(expiryDate) || expiryDate.equals("")) {
            CommonUtils.showAlert(getBaseActivity(), "", "Please Select Card Expiry Date");
            return false;

        }
        if (cvvNo == null || TextUtils.isEmpty(cvvNo) || cvvNo.equals("")) {
            CommonUtils.showAlert(getBaseActivity(), "", "Please Enter Card CVV Number");
            return false;
        }
        return true;
    }

    @Override
    public void onVerified(String message, JSONObject response) {
        Log.d("ECardValidationFragment", "navigateToOTP serverMsg : "+message);
        Log.d("ECardValidationFragment", "navigateToOTP data : "+response.toString());
        // The message and response are only logged. GreenPinOtpFragment is opened with nothing from this
        // reply.
        GreenPinOtpFragment otpFragment2 = new GreenPinOtpFragment();
        // The OTP screen replaces whatever is in fragContent and is registered under the tag
        // "OTP".
        Navigate.replaceFragment(getBaseActivity(), otpFragment2, R.id.fragContent, "OTP");
    }
}
