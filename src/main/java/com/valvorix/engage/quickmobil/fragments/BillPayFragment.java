/*
 * Drives one bill-payment form that works in four modes, picked by the exact pageName string: "Add
 * Biller", "Manage Biller", "View Bills" and "Insta Pay". The constructor used sets the data each
 * mode reads. onCreateView asks the presenter for accounts, shows or hides fields for the mode,
 * and wires the account and frequency dropdowns, the end-date picker and the proceed button. The
 * KvView callbacks close the loop: showAccounts fills the lists behind the account dropdown, and
 * showKvs swaps this fragment for a PostLoginOtpFragment. The selected account's AC_IDX, kept in
 * accountIndex, goes to presenter.submitForm for Add Biller and to presenter.proceed for the other
 * modes.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.ItemClickHandler;
import com.valvorix.engage.quickmobil.presenters.BillPayPresenterImpl;
import com.valvorix.engage.quickmobil.presenters.KvContract;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.roomdatabase.entity.BillerData;
import com.valvorix.engage.quickmobil.roomdatabase.entity.InstaPayBillerData;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the presenter's view through KvContract.KvView. The presenter created in onCreateView
 * is handed this instance and getBaseActivity().
 */
public class BillPayFragment extends ToolbarFragment implements KvContract.KvView {

    private static final String TAG = "av";

    private TextInputEditText accountEdit, maxAutopayLimitEdit, billAmountEdit, endDateEdit, frequencyEdit;
    private Button proceedButton;
    private ListPopupWindow dropdownPopup;
    List<String> frequencies, accountNumbers;
    private TextInputLayout maxAutopayLimitLayout,billAmountLayout, endDateLayout, frequencyLayout;
    String jsonBillerType;
    KvContract.KvPresenter presenter;
    private Calendar calendar;
    /**
     * accountIndex holds the AC_IDX of the account last picked in the dropdown and stays null
     * until a pick succeeds. billerId, nickName, autoPay and option1 to option5 are set only by
     * the Add Biller constructors.
     */
    String accountIndex, billerId, nickName, autoPay, billerType, option1, option2, option3, option4, option5;
    /**
     * Chooses which submitForm overload the proceed handler calls. It stays 0 unless an Add Biller
     * constructor set it.
     */
    int fieldCount;
    /**
     * Holds the same array that filled accountNumbers, in the same order, so one popup position
     * indexes both.
     */
    JSONArray accounts;
    /**
     * Supplies BILR_TY, SUB_TIT, IDX, BILR_ID and KV to the Manage Biller, View Bills and Insta
     * Pay paths.
     */
    JSONObject biller;
    private LinearLayout bbpsLayout;
    KV[] kvList;
    KV[] kvs;
    private String pageName, pageUrl, mcdCode;
    /**
     * Only the Insta Pay constructor sets this, so every other instance keeps false.
     */
    boolean bbpsFlag = false;

    BillerData billerData;
    InstaPayBillerData instaPayBillerData;

    /**
     * Insta Pay constructor: only it sets instaPayBillerData and bbpsFlag, which only the Insta
     * Pay branches read. billerData stays null here.
     */
    @SuppressLint("ValidFragment")
    public BillPayFragment(String pageName, final String pageUrl, final String mcdCode, final InstaPayBillerData instaPayBillerData,
                           final JSONObject biller, boolean bbpsFlag) {

        Log.d(TAG, "EPayBillsFragment pageName.." + ": " + pageName);
        Log.d(TAG, "EPayBillsFragment url.." + ": " + pageUrl);
        Log.d(TAG, "EPayBillsFragment mcd.." + ": " + mcdCode);
        Log.d(TAG, "EPayBillsFragment instaPayBillerData.." + ": " + instaPayBillerData);
        Log.d(TAG, "EPayBillsFragment biller.." + ": " + biller);
        Log.d(TAG, "EPayBillsFragment bbps_flag.." + ": " + bbpsFlag);

        this.pageName = pageName;
        this.pageUrl = pageUrl;
        this.mcdCode = mcdCode;
        this.instaPayBillerData = instaPayBillerData;
        this.biller = biller;
        this.bbpsFlag = bbpsFlag;
    }

    /**
     * Constructor for the modes that read both the biller JSON and billerData. View Bills needs
     * billerData for its partial-payment check and biller for SUB_TIT, IDX and BILR_ID.
     */
    @SuppressLint("ValidFragment")
    public BillPayFragment(final String pageName, final String pageUrl, final String mcdCode, final JSONObject biller,
                           final BillerData billerData) {

        Log.d(TAG, "EPayBillsFragment pageName" + ": " + pageName);
        Log.d(TAG, "EPayBillsFragment url" + ": " + pageUrl);
        Log.d(TAG, "EPayBillsFragment mcd" + ": " + mcdCode);
        Log.d(TAG, "EPayBillsFragment biller" + ": " + biller);
        Log.d(TAG, "EPayBillsFragment billerData" + ": " + billerData);

        this.pageName = pageName;
        this.pageUrl = pageUrl;
        this.mcdCode = mcdCode;
        this.biller = biller;
        this.billerData = billerData;

    }


    /**
     * Android recreates fragments through a public no-argument constructor. An instance built this
     * way has every field at its default.
     */
    public BillPayFragment(){
    }

    /**
     * Add Biller constructors. Each overload takes one more option value, and fieldCount is
     * expected to equal how many were given.
     */
    @SuppressLint("ValidFragment")
    public BillPayFragment(final String pageName, final String autoPay, final int fieldCount, final String billerId,
                           final String nickName, final BillerData billerData, final String option1) {
        this.pageName = pageName;
        this.autoPay = autoPay;
        this.fieldCount = fieldCount;
        this.billerId = billerId;
        this.nickName = nickName;
        this.billerData = billerData;
        this.option1 = option1;
    }

    @SuppressLint("ValidFragment")
    public BillPayFragment(final String pageName, final String autoPay, final int fieldCount, final String billerId,
                           final String nickName, final BillerData billerData, final String option1, final String option2) {
        this.pageName = pageName;
        this.autoPay = autoPay;
        this.fieldCount = fieldCount;
        this.billerId = billerId;
        this.nickName = nickName;
        this.billerData = billerData;
        this.option1 = option1;
        this.option2 = option2;
    }

    @SuppressLint("ValidFragment")
    public BillPayFragment(final String pageName, final String autoPay, final int fieldCount, final String billerId,
                           final String nickName, final BillerData billerData, final String option1, final String option2, final String option3) {
        this.pageName = pageName;
        this.autoPay = autoPay;
        this.fieldCount = fieldCount;
        this.billerId = billerId;
        this.nickName = nickName;
        this.billerData = billerData;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
    }

    @SuppressLint("ValidFragment")
    public BillPayFragment(final String pageName, final String autoPay, final int fieldCount, final String billerId,
                           final String nickName, final BillerData billerData, final String option1, final String option2, final String option3, final String option4) {
        this.pageName = pageName;
        this.autoPay = autoPay;
        this.fieldCount = fieldCount;
        this.billerId = billerId;
        this.nickName = nickName;
        this.billerData = billerData;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        this.option4 = option4;
    }

    /**
     * With five options, fieldCount must be 5 so the proceed handler passes option1 through
     * option5 to submitForm.
     */
    @SuppressLint("ValidFragment")
    public BillPayFragment(final String pageName, final String autoPay, final int fieldCount, final String billerId,
                           final String nickName, final BillerData billerData, final String option1, final String option2, final String option3, final String option4, final String option5) {
        this.pageName = pageName;
        this.autoPay = autoPay;
        this.fieldCount = fieldCount;
        this.billerId = billerId;
        this.nickName = nickName;
        this.billerData = billerData;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        this.option4 = option4;
        this.option5 = option5;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every findViewById below depends on ids in fragment_pay_bills; each field stays null if
        // its id is missing from that layout.
        View rootView = inflater.inflate(R.layout.fragment_pay_bills, container, false);

        accountEdit = rootView.findViewById(R.id.txtiedt_select_acc);
        maxAutopayLimitLayout = rootView.findViewById(R.id.txtil_max_autopay_limit);
        maxAutopayLimitEdit = rootView.findViewById(R.id.txtiedt_max_autopay_limit);

        billAmountLayout = rootView.findViewById(R.id.txtil_bill_amount);
        billAmountEdit = rootView.findViewById(R.id.txtiedt_bill_amount);
        proceedButton = rootView.findViewById(R.id.btn_procced);
        endDateEdit = rootView.findViewById(R.id.txtiedt_end_date);
        // This first instance is replaced each time the end-date field is tapped, so the picker
        // always starts from the current moment.
        calendar = Calendar.getInstance();
        frequencyEdit = rootView.findViewById(R.id.txtiedt_frequency);
        endDateLayout = rootView.findViewById(R.id.txtil_end_date);
        frequencyLayout = rootView.findViewById(R.id.txtil_frequency);
        bbpsLayout = rootView.findViewById(R.id.ll_bbps);

        // The presenter must exist before loadAccounts. accountNumbers and accounts stay null until
        // showAccounts fills them, so the account dropdown has nothing to list before that.
        presenter = new BillPayPresenterImpl(this, getBaseActivity());


        Log.d(TAG, "EPayBillsFragment pageName" + ": " + pageName);
        presenter.loadAccounts();

        // Add Biller takes the biller type from billerData and stores it in billerType, which the
        // proceed handler reads again. For PAYEE the scheduling fields replace the bill amount;
        // other types keep the layout's default visibility.
        if (pageName.equals("Add Biller")) {
            billerType = billerData.getBillerType();
            Log.d(TAG, "billerType_addiller" + ": " + billerType);
            if (billerType.equals("PAYEE")) {
                maxAutopayLimitLayout.setVisibility(View.VISIBLE);
                endDateLayout.setVisibility(View.VISIBLE);
                frequencyLayout.setVisibility(View.VISIBLE);
                billAmountLayout.setVisibility(View.GONE);
            }
        }

        // Manage Biller reads the type from the biller JSON instead. If BILR_TY is absent, the
        // exception is only printed and jsonBillerType stays null.
        if (pageName.equals("Manage Biller")) {
            maxAutopayLimitLayout.setVisibility(View.VISIBLE);
            try {
                jsonBillerType = biller.getString("BILR_TY");
                Log.d(TAG, "billerType_manageBiller" + ": " + jsonBillerType);
                if (jsonBillerType.equals("PAYEE")) {
                    endDateLayout.setVisibility(View.VISIBLE);
                    frequencyLayout.setVisibility(View.VISIBLE);
                    billAmountLayout.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // View Bills is a one-time payment, so only the amount field is shown. The amount is
        // prefilled from the biller's SUB_TIT text.
        if (pageName.equals("View Bills")) {

            Log.d(TAG, "pageName VIEW_BILLS" + ": View Bills");
            maxAutopayLimitLayout.setVisibility(View.GONE);
            endDateLayout.setVisibility(View.GONE);
            frequencyLayout.setVisibility(View.GONE);
            billAmountLayout.setVisibility(View.VISIBLE);

            // "Y" lets the user edit the prefilled amount to pay part of it. Any other value locks
            // the field to the prefilled amount.
            if (billerData.getPartialPayment().equals("Y")) {
                Log.d(TAG, "getPartialPayment Y" + ": ");
                billAmountEdit.setEnabled(true);
            } else {
                Log.d(TAG, "getPartialPayment N" + ": ");
                billAmountEdit.setEnabled(false);
            }


            try {
                String paymentAmount = biller.getString("SUB_TIT");
                Log.d(TAG, "getPartialPayment SUB_TIT" + ": " + paymentAmount);

                // Drops every character except digits and dots, so a SUB_TIT of "Due 1,250.50"
                // becomes "1250.50".
                String billAmount = paymentAmount.replaceAll("[^\\d.]", "");
                Log.d(TAG, "getPartialPayment billAmount" + ":" + billAmount);

                billAmountEdit.setText(billAmount);



            } catch (JSONException e) {
                e.printStackTrace();
            }



        }

        // Insta Pay mirrors View Bills but takes its partial-payment flag from instaPayBillerData.
        // It also shows the BBPS block only when bbpsFlag is true.
        if (pageName.equals("Insta Pay")) {

            Log.d(TAG, "Insta Pay Pay Bills..." + ": " + pageName);
            Log.d(TAG, "Insta Pay Pay Bills bbps_flag..." + ": " + bbpsFlag);
            maxAutopayLimitLayout.setVisibility(View.GONE);
            endDateLayout.setVisibility(View.GONE);
            frequencyLayout.setVisibility(View.GONE);
            billAmountLayout.setVisibility(View.VISIBLE);

            if (bbpsFlag) {
                bbpsLayout.setVisibility(View.VISIBLE);
            } else {
                bbpsLayout.setVisibility(View.GONE);
            }
            if (instaPayBillerData.getPartialPayment().equals("Y")) {
                Log.d(TAG, "getPartialPayment Y..." + ": ");
                billAmountEdit.setEnabled(true);
            } else {
                Log.d(TAG, "getPartialPayment N..." + ": ");
                billAmountEdit.setEnabled(false);
            }

            Log.d(TAG, "Insta Pay Pay Bills..." + " list" + ": " + kvs);
            try {
                String paymentAmount = biller.getString("SUB_TIT");
                Log.d(TAG, "getPartialPayment SUB_TIT" + ": " + paymentAmount);

                String billAmount = paymentAmount.replaceAll("[^\\d.]", "");
                Log.d(TAG, "getPartialPayment billAmount" + ":" + billAmount);

                billAmountEdit.setText(billAmount);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        frequencies = new ArrayList<>();
        // These labels are matched verbatim, spelling included, by both frequency-to-code chains
        // in the proceed handler. A label changed here and not there leaves frequencyCode null.
        // Arrays.asList gives a fixed-size list, replacing the empty ArrayList created above.
        frequencies = Arrays.asList("Monthly", "Quaterly", "Half Yearly", "Yearly");


        // accountNumbers is null until showAccounts runs. A tap before then reaches showDropdown
        // with a null list, and showDropdown catches only a NullPointerException.
        accountEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropdown(v, accountNumbers, accountEdit);
            }
        });

        frequencyEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropdown(v, frequencies, frequencyEdit);
            }
        });


        // Validation runs in a fixed order: the account first, then the checks of the current
        // mode. The first failure shows an alert and returns, so nothing reaches the presenter.
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    if (TextUtils.isEmpty(accountEdit.getText().toString().trim())) {

                        CommonUtils.showAlert(getBaseActivity(), "", "Please Select Account");
                        return;
                    }

                    // endDate and frequencyCode start as null, so non-PAYEE billers pass null for
                    // both. autopayLimit and billAmount are assigned within each branch before
                    // use.
                    String endDate, selectedFrequency, frequencyCode, autopayLimit, billAmount;
                    endDate = null;
                    selectedFrequency = null;
                    frequencyCode = null;

                    // Add Biller reads the autopay limit for every biller type. The end-date,
                    // frequency and autopay checks apply only to PAYEE.
                    if (pageName.equals("Add Biller") && !pageName.equals("View Bills")) {

                        Log.d(TAG, "ADD BILLER... ");
                        Log.d(TAG, "EPayBillsFragment Inside Add Biller... ");

                        autopayLimit = maxAutopayLimitEdit.getText().toString().trim();

                        // The checks run in order end date, then frequency, then autopay amount,
                        // and only the first empty field gets an alert.
                        if (billerType.equals("PAYEE")) {

                            if (TextUtils.isEmpty(endDateEdit.getText().toString().trim())) {

                                CommonUtils.showAlert(getBaseActivity(), "", "Please Enter End Date");
                                return;
                            }

                            if (TextUtils.isEmpty(frequencyEdit.getText().toString().trim())) {

                                CommonUtils.showAlert(getBaseActivity(), "", "Please Select Frequency");
                                return;
                            }

                            if (TextUtils.isEmpty(maxAutopayLimitEdit.getText().toString().trim())) {

                                CommonUtils.showAlert(getBaseActivity(), "", "Please Enter Autopay Amount");
                                return;
                            }


                            // The end date is passed exactly as updateEndDateField wrote it, in
                            // dd/MM/yyyy form.
                            endDate = endDateEdit.getText().toString();
                            selectedFrequency = frequencyEdit.getText().toString();

                            Log.d(TAG, "EPayBillsFragment selectedFrequency" + ": " + selectedFrequency);



                            // A label outside these four leaves frequencyCode null.
                            if (selectedFrequency.equals("Monthly")) {
                                frequencyCode = "MONTHLY";
                            } else if (selectedFrequency.equals("Quaterly")) {
                                frequencyCode = "QUARTERLY";
                            } else if (selectedFrequency.equals("Half Yearly")) {
                                frequencyCode = "HALFYEARLY";
                            } else if (selectedFrequency.equals("Yearly")) {
                                frequencyCode = "YEARLY";
                            }

                        }

                        // Calls the submitForm overload that takes exactly fieldCount option
                        // values, so fieldCount must match the number of options the constructor
                        // received. Any value outside 1 to 5 submits nothing and shows no alert.
                        switch (fieldCount) {
                            case 1:
                                presenter.submitForm(pageName, fieldCount, billerId, nickName, autoPay, accountIndex, autopayLimit, endDate, frequencyCode, option1);
                                break;
                            case 2:
                                presenter.submitForm(pageName, fieldCount, billerId, nickName, autoPay, accountIndex, autopayLimit, endDate, frequencyCode, option1, option2);
                                break;
                            case 3:
                                presenter.submitForm(pageName, fieldCount, billerId, nickName, autoPay, accountIndex, autopayLimit, endDate, frequencyCode, option1, option2, option3);
                                break;
                            case 4:
                                presenter.submitForm(pageName, fieldCount, billerId, nickName, autoPay, accountIndex, autopayLimit, endDate, frequencyCode, option1, option2, option3, option4);
                                break;
                            case 5:
                                presenter.submitForm(pageName, fieldCount, billerId, nickName, autoPay, accountIndex, autopayLimit, endDate, frequencyCode, option1, option2, option3, option4, option5);
                                break;
                        }

                    } else if (pageName.equals("Manage Biller")) {

                        Log.d(TAG, "MANAGE_BILLER... ");
                        autopayLimit = maxAutopayLimitEdit.getText().toString().trim();

                        if (jsonBillerType.equals("PAYEE")) {

                            if (TextUtils.isEmpty(endDateEdit.getText().toString().trim())) {

                                CommonUtils.showAlert(getBaseActivity(), "", "Please Enter End Date");
                                return;
                            }

                            if (TextUtils.isEmpty(frequencyEdit.getText().toString().trim())) {

                                CommonUtils.showAlert(getBaseActivity(), "", "Please Select Frequency");
                                return;
                            }

                            if (TextUtils.isEmpty(maxAutopayLimitEdit.getText().toString().trim())) {

                                CommonUtils.showAlert(getBaseActivity(), "", "Please Enter Autopay Amount");
                                return;
                            }

                            endDate = endDateEdit.getText().toString();
                            selectedFrequency = frequencyEdit.getText().toString();
                            Log.d(TAG, "EPayBillsFragment selectedFrequency" + ": " + selectedFrequency);


                            if (selectedFrequency.equals("Monthly")) {
                                frequencyCode = "MONTHLY";
                            } else if (selectedFrequency.equals("Quaterly")) {
                                frequencyCode = "QUARTERLY";
                            } else if (selectedFrequency.equals("Half Yearly")) {
                                frequencyCode = "HALFYEARLY";
                            } else if (selectedFrequency.equals("Yearly")) {
                                frequencyCode = "YEARLY";
                            }

                        }

                        // The assignment inside the argument list both passes null and gives
                        // billAmount a definite value, which Java requires before a local is read.
                        presenter.proceed(accountIndex, biller.getString("IDX"), biller.getString("BILR_ID"), pageUrl, mcdCode, autopayLimit, endDate, frequencyCode, billAmount = null);

                    } else if (pageName.equals("View Bills")) {

                        // View Bills sends only an amount. The null assignments in the proceed
                        // call blank the autopay and scheduling arguments.
                        billAmount = billAmountEdit.getText().toString().trim();

                        if (TextUtils.isEmpty(billAmountEdit.getText().toString().trim())) {
                            CommonUtils.showAlert(getBaseActivity(), "", "Please Enter Bill Amount");
                            return;
                        }

                        // getString throws JSONException when IDX or BILR_ID is missing. The catch
                        // below then only prints it, and nothing is submitted.
                        presenter.proceed(accountIndex, biller.getString("IDX"), biller.getString("BILR_ID"), pageUrl, mcdCode, autopayLimit = null, endDate = null, frequencyCode = null, billAmount);


                    } else if (pageName.equals("Insta Pay")) {

                        // For Insta Pay, the log lines read IDX and BILR_ID before the amount
                        // check, so a missing key ends the click even when the amount is empty.
                        Log.d(TAG, "onClick..." + ": ");

                        billAmount = billAmountEdit.getText().toString().trim();

                        Log.d(TAG, "Insta Pay..." + " ");
                        Log.d(TAG, "Insta Pay instaPayBillerData" + ": " + instaPayBillerData);
                        Log.d(TAG, "Insta Pay billerData.getPartialPayment()" + ": " + instaPayBillerData.getPartialPayment());
                        Log.d(TAG, "Insta Pay billAmnt" + ": " + billAmount);
                        Log.d(TAG, "Insta Pay biller" + ": " + biller);
                        Log.d(TAG, "Insta Pay biller.getString(IDX)" + biller.getString("IDX"));
                        Log.d(TAG, "Insta Pay biller.getString(BILR_ID)" + biller.getString("BILR_ID"));

                        if (TextUtils.isEmpty(billAmountEdit.getText().toString().trim())) {
                            CommonUtils.showAlert(getBaseActivity(), "", "Please Enter Bill Amount");
                            return;
                        }

                        presenter.proceed(accountIndex, biller.getString("IDX"), biller.getString("BILR_ID"), pageUrl, mcdCode, autopayLimit = null, endDate = null, frequencyCode = null, billAmount);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        });

        // Writes the picked day into the shared calendar and then renders it. Only year, month and
        // day change; the time of day stays as it was when the dialog opened.
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Log.d(TAG, "onClick dayOfMonth+1" + ": " + calendar.get(Calendar.DAY_OF_MONTH));
                Log.d(TAG, "onClick monthOfYear" + ": " + calendar.get(Calendar.MONTH));
                Log.d(TAG, "onClick"+" : year+10" + calendar.get(Calendar.YEAR));

                // Passes 1 because updateEndDateField writes the field only for that flag.
                updateEndDateField(1);
            }

        };

        // Resetting the calendar first makes the dialog open on today, whatever date was picked
        // before.
        endDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                calendar = Calendar.getInstance();
                DatePickerDialog dpDialog = new DatePickerDialog(getBaseActivity(), dateSetListener, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                // Selectable range: from tomorrow up to ten years ahead
                calendar.add(Calendar.DATE, 1);
                dpDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                // Counts from tomorrow, which the line above set, so the latest selectable day is
                // ten years after tomorrow.
                calendar.add(Calendar.YEAR, 10);
                dpDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                dpDialog.show();
                dpDialog.getDatePicker().getTouchables().get(0).performClick();
            }
        });

        // Sets up the shared toolbar with the title "Pay" once the form is wired.
        super.setupHeader(rootView, "Pay");

        return rootView;

    }

    /**
     * Flag 1 is the only value that changes the field. Any other flag returns without writing.
     */
    private void updateEndDateField(int flag) {

        if (flag == 1) {

            // Locale.US keeps the digits and order fixed whatever the device locale, so the
            // submitted end date keeps one format.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

            endDateEdit.setText(sdf.format(calendar.getTime()));

        }
    }

    /**
     * Builds a popup over items, attached to editText through CommonUtils. It routes the chosen
     * position by the anchor's view id, so only the account and frequency fields are handled.
     */
    private void showDropdown(View anchor, final List items, final TextInputEditText editText) {


        try {

            dropdownPopup = CommonUtils.createSpinnerPopup(getBaseActivity(), items, editText);


            dropdownPopup.setOnItemClickListener(new ItemClickHandler(new IndexCallback() {
                @Override
                public void onIndex(final int i) {
                    // A 10 ms fade on the anchor gives brief visual feedback before the popup
                    // closes.
                    Animation anim = AnimationUtils.loadAnimation(anchor.getContext(), android.R.anim.fade_in);
                    anim.setDuration(10);
                    anchor.startAnimation(anim);

                    // For the account field, the label comes from accountNumbers rather than
                    // items. They are the same list whenever the tap came from accountEdit.
                    if (anchor.getId() == R.id.txtiedt_select_acc) {
                        editText.setText(accountNumbers.get(i));

                        try {

                            // The popup position indexes both accountNumbers and accounts. They
                            // stay aligned because showAccounts fills accountNumbers from accounts
                            // in the same order. The AC_IDX stored here, not the displayed account
                            // number, is what gets submitted.
                            accountIndex = accounts.getJSONObject(i).getString("AC_IDX");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (anchor.getId() == R.id.txtiedt_frequency) {
                        // This writes the exact label from frequencies, which is the form the
                        // proceed handler's equals chain matches.
                        editText.setText(frequencies.get(i));
                    }
                    // Dismissing here closes the popup after either kind of pick, including when
                    // the AC_IDX lookup failed.
                    dropdownPopup.dismiss();
                }
            }));

            dropdownPopup.show();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces both account lists on each call. If one entry lacks AC_NO, the loop stops there:
     * accounts keeps the full array but accountNumbers only the earlier entries, whose positions
     * still line up.
     */
    @Override
    public void showAccounts(JSONArray accountsJson) {
        try {
            accountNumbers = new ArrayList<>();
            accounts = accountsJson;
            for (int i = 0; i < accountsJson.length(); i++) {
                JSONObject jsonObject = accountsJson.getJSONObject(i);
                accountNumbers.add(jsonObject.getString("AC_NO"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the presenter's key-value result by moving to the OTP screen. For pages other than
     * Add Biller, it first turns the biller's KV array into kvList with Gson.
     */
    @Override
    public void showKvs(String title, KV[] list) {

        String url = null;
        String mcd = null;

        Log.d(TAG, "navigateToOtp" + " title" + ": " + title);
        Log.d(TAG, "navigateToOtp" + " list.toString()" + ": " + list.toString());

        if (!pageName.equals("Add Biller")) {
            JSONArray kvArray = null;
            try {

                kvArray = biller.getJSONArray("KV");
                Log.d(TAG, "navigateToOtp" + " aa" + ": " + kvArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            Gson gson = new Gson();
            // The TypeToken keeps the List<KV> element type, so Gson builds KV objects rather than
            // generic maps.
            ArrayList<KV> kvArrayList = gson.fromJson(kvArray.toString(), new TypeToken<List<KV>>() {
            }.getType());
            // The array is sized to kvArray.length(), which matches the parsed list, so toArray
            // fills it directly.
            kvList = kvArrayList.toArray(new KV[kvArray.length()]);

        }

        // Maps the page to its confirmation MCD code and query URL. Manage Biller uses
        // AUTO_PAY_CNF, Add Biller ADD_BILR_CNF, and both payment pages PAY_BILLS. Any other
        // pageName leaves both null.
        if (pageName.equals("Manage Biller")) {
            Log.d(TAG, "navigateToOtp" + " pageName if" + ": " + pageName);

            url = "?MCD=AUTO_PAY_CNF";
            mcd = "AUTO_PAY_CNF";

        } else if (pageName.equals("View Bills")) {
            Log.d(TAG, "navigateToOtp" + " pageName else" + ": " + pageName);

            url = "?MCD=PAY_BILLS";
            mcd = "PAY_BILLS";

        } else if (pageName.equals("Add Biller")) {
            Log.d(TAG, "navigateToOtp" + " pageName else..." + ": " + pageName);

            url = "?MCD=ADD_BILR_CNF";
            mcd = "ADD_BILR_CNF";
        }else if (pageName.equals("Insta Pay")) {
            Log.d(TAG, "navigateToOtp" + " pageName else..." + ": " + pageName);

            url = "?MCD=PAY_BILLS";
            mcd = "PAY_BILLS";

            // Only Insta Pay uses the constructor that also receives bbpsFlag.
            PostLoginOtpFragment otpFragment3 = new PostLoginOtpFragment(url, mcd, pageName, list, bbpsFlag);
            Navigate.replaceFragment(getBaseActivity(), otpFragment3, R.id.fragContent, "OTP");

        }

        // Excluding Insta Pay, which has already navigated, means each call replaces the fragment
        // exactly once. The OTP screen receives the list argument, not kvList.
        if (!pageName.equals("Insta Pay")) {
            Log.d(TAG, "navigateToOtp" + " pageName other than InstaPay..." + ": " + pageName);

            PostLoginOtpFragment otpFragment3 = new PostLoginOtpFragment(url, mcd, pageName, list);
            Navigate.replaceFragment(getBaseActivity(), otpFragment3, R.id.fragContent, "OTP");
        }

    }
}
