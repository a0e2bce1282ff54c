/*
 * The account list comes back from the presenter into showAccounts, which fills parallel lists of
 * account numbers and JSON rows. Picking an account from the popup stores its AC_IDX and asks the
 * presenter for MICR details. showDetails parses those details and reveals the MICR field with the
 * number filled in. On submit, empty fields are rejected in order and the values go to the
 * presenter; showResults turns the response into key/value pairs and swaps in a success screen.
 * Every onResume clears the form, so inputs do not survive leaving and returning.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputEditText;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListPopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.ItemClickHandler;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.models.MICRDetailsData;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.presenters.ChequeIssueInputPresenter;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.DecimalDigitsKeyListener;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the account, cheque number, issue date, amount, payee and MICR number for one cheque
 * and passes them to the presenter. The title given to the constructor goes to the presenter
 * and is also used as the header text.
 */
@SuppressLint("ValidFragment")
public class EChequeIssueInputFragment extends ToolbarFragment implements ChequeIssueInputContract.View2 {

    /**
     * Created anew in each onCreateView with this fragment as its view.
     */
    private ChequeIssueInputContract.Presenter presenter;

    private Button submitButton;
    private TextInputEditText accountNoField;
    private TextInputEditText issueDateField;
    private TextInputEditText chequeNoField;
    private TextInputEditText amountField;
    private TextInputEditText payeeNameField;
    private TextInputEditText micrNoField;
    private ConstraintLayout micrDetailsLayout;

    /**
     * Index i of this list and entry i of accountsJson describe the same account; the popup index
     * relies on that order. It stays null until showAccounts runs.
     */
    private List<String> accountNumbers;
    private JSONArray accountsJson;
    /**
     * The AC_IDX of the last account picked. onResume clears the account field text but not this
     * value, so validation checks the field rather than this id.
     */
    private String selectedAccountId;
    private ListPopupWindow accountPopup;
    /**
     * Starts at the current time and then keeps the last picked date, so the picker reopens on
     * that date.
     */
    private Calendar calendar;
    private String title;


    @SuppressLint("ValidFragment")
    public EChequeIssueInputFragment(String title) {
        this.title = title;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_echeque_issue_input, container, false);

        accountNoField = rootView.findViewById(R.id.txtiedt_select_acc);
        micrDetailsLayout = rootView.findViewById(R.id.cl_show_hide_flds);
        issueDateField = rootView.findViewById(R.id.txtiedt_chk_issue_dt);
        chequeNoField = rootView.findViewById(R.id.txtiedt_cheque_no);
        amountField = rootView.findViewById(R.id.txtiedt_chq_amnt);
        // setFilters replaces any filters the layout declared, so the amount field is filtered
        // only by DecimalDigitsKeyListener with argument 2.
        amountField.setFilters(new InputFilter[]{new DecimalDigitsKeyListener(2)});
        payeeNameField = rootView.findViewById(R.id.txtiedt_payee_nm);
        // Each inserted chunk is kept only if every character is a space, a letter, a digit or one
        // of _ @ . / # & + - (the trailing - is literal).
        payeeNameField.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if(source.equals("")){ // for backspace
                    return source;
                }
                if(source.toString().matches("^[ A-Za-z0-9_@./#&+-]*$")){
                    return source;
                }
                // Returning an empty string drops the whole chunk, not just the bad characters;
                // pasting "Abc!" inserts nothing.
                return "";
            }
        }});
        micrNoField = rootView.findViewById(R.id.txtiedt_micr_no);

        submitButton = rootView.findViewById(R.id.btn_submit);

        presenter = new ChequeIssueInputPresenter(title, this, getBaseActivity());
        // The popup list is filled only once the presenter has passed accounts to showAccounts.
        presenter.loadAccounts();

        calendar = Calendar.getInstance();

        // Setup listener for Issue Date
        issueDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        EChequeIssueInputFragment.this.getContext(),
                        dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE)
                );
                datePickerDialog.show();
                // This runs after show(), takes the first view the picker reports as touchable and
                // clicks it; get(0) throws if the list is empty.
                View datePickerView = datePickerDialog.getDatePicker().getTouchables().get(0);
                datePickerView.performClick();
            }
        });

        // setup listener for account No
        accountNoField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAccountPopup(view, accountNumbers, accountNoField);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitCheque();
            }
        });

        super.setupHeader(rootView, title);
        return rootView;
    }

    /**
     * Runs on every resume, including a return from the back stack, so all six fields are emptied
     * and the MICR section is hidden again.
     */
    @Override
    public void onResume() {
        super.onResume();
        accountNoField.setText("");
        chequeNoField.setText("");
        issueDateField.setText("");
        amountField.setText("");
        payeeNameField.setText("");
        micrNoField.setText("");
        micrDetailsLayout.setVisibility(View.GONE);
    }

    private void submitCheque() {
        String chequeNumber = chequeNoField.getText().toString();
        String chequeAmount = amountField.getText().toString();
        String chequeIssueDate = issueDateField.getText().toString();
        String payeeName = payeeNameField.getText().toString();
        String micrNo = micrNoField.getText().toString();

        if (validateInputs(chequeNumber, chequeIssueDate, chequeAmount, payeeName, micrNo)) {

            Log.d("EChqIssueInputFragment", "checkValidation chequeNo : " + chequeNumber);
            Log.d("EChqIssueInputFragment", "checkValidation chequeIssueDate : " + chequeIssueDate);
            Log.d("EChqIssueInputFragment", "checkValidation chequeAmount : " + chequeAmount);
            Log.d("EChqIssueInputFragment", "checkValidation payeeName : " + payeeName);
            Log.d("EChqIssueInputFragment", "checkValidation micrNo : " + micrNo);
            // selectedAccountId goes with the values instead of the account number shown in the
            // field.
            presenter.submitChequeIssue(selectedAccountId, chequeNumber, chequeIssueDate, chequeAmount, payeeName, micrNo);
        }
    }

    /**
     * Stops at the first empty value in this order: account, cheque number, date, amount, payee,
     * MICR, and shows one alert for it. Only emptiness is checked, not format. The MICR field sits
     * inside a section that stays hidden until showMicrDetails fills it, so normally it is only
     * satisfied after details arrive.
     */
    private boolean validateInputs(String chequeNo, String chequeIssueDate, String chequeAmount, String payeeName, String micrNo) {

        String accountNo = accountNoField.getText().toString();
        if (TextUtils.isEmpty(accountNo)) {
            CommonUtils.showAlert(getBaseActivity(), "", "Please Select Account No.");
            return false;
        }else if(chequeNo == null || TextUtils.isEmpty(chequeNo) || chequeNo.equals("")) {
            CommonUtils.showAlert(getBaseActivity(), "", "Please Enter Cheque No.");
            return false;
        } else if (chequeIssueDate == null || TextUtils.isEmpty(chequeIssueDate) || chequeIssueDate.equals("")) {
            CommonUtils.showAlert(getBaseActivity(), "", "Please Select Cheque Issue Date");
            return false;
        } else if (chequeAmount == null || TextUtils.isEmpty(chequeAmount) || chequeAmount.equals("")) {
            CommonUtils.showAlert(getBaseActivity(), "", "Please Enter Cheque Amount");
            return false;
        } else if (payeeName == null || TextUtils.isEmpty(payeeName) || payeeName.equals("")) {
            CommonUtils.showAlert(getBaseActivity(), "", "Please Enter Payee Name");
            return false;
        } else if (micrNo == null || TextUtils.isEmpty(micrNo) || micrNo.equals("")) {
            CommonUtils.showAlert(getBaseActivity(), "", "Please Enter MICR No.");
            return false;
        }
        return true;
    }

    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            // Locale.US keeps the digits ASCII whatever the device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            issueDateField.setText(sdf.format(calendar.getTime()));
        }

    };

    /**
     * The chosen entry is written into the field passed as accountField. Only the account field's id
     * is handled in the switch; a tap from any other view just closes the popup.
     */
    private void showAccountPopup(final View view, List listItems, final TextInputEditText accountField) {
        try {

            accountPopup = CommonUtils.createSpinnerPopup(getBaseActivity(), listItems, accountField);
            accountPopup.setOnItemClickListener(new ItemClickHandler(new IndexCallback() {
                @Override
                public void onIndex(int index) {
                    Animation animationEffect = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                    // A 10 ms fade on the tapped field works as brief feedback.
                    animationEffect.setDuration(10);
                    view.startAnimation(animationEffect);

                    switch (view.getId()) {
                        case R.id.txtiedt_select_acc:
                            // The same index reads both parallel lists, so the number shown and
                            // the AC_IDX stored belong to the same entry.
                            accountField.setText(accountNumbers.get(index));
                            try {
                                // If the entry has no AC_IDX, the exception is printed, no MICR
                                // fetch happens and selectedAccountId keeps its earlier value even
                                // though the field shows the new number.
                                selectedAccountId = accountsJson.getJSONObject(index).getString("AC_IDX");
                                fetchMicrDetails();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                    accountPopup.dismiss();
                }
            }));
            accountPopup.show();
        } catch (NullPointerException e) {
            // Any NullPointerException while building or showing the popup is printed, and no
            // popup appears.
            e.printStackTrace();
        }
    }

    @Override
    public void showAccounts(JSONArray accounts) {
        try {
            // clear list
            accountNumbers = new ArrayList<>();
            this.accountsJson = accounts;
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject jsonObject = accounts.getJSONObject(i);
                String accountNumber = jsonObject.getString("AC_NO");
                accountNumbers.add(accountNumber);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Gson fills MICRDetailsData from the JSON by matching field names.
     */
    @Override
    public void showDetails(JSONObject jsonObject) {
        Gson gson = new Gson();
        Type type = new TypeToken<MICRDetailsData>(){}.getType();
        MICRDetailsData micrDetailsData = gson.fromJson(jsonObject.toString(), type);
        showMicrDetails(micrDetailsData);
    }

    /**
     * Non-null details reveal the section and put the trimmed MICR_NO into the field; " 123456789
     * " becomes "123456789".
     */
    private void showMicrDetails(MICRDetailsData micrDetailsData) {
        Log.d("EChqIssueInputFragment", "initialised fromJsonMICRdata: "+micrDetailsData.toString());
        if(micrDetailsData == null || micrDetailsData.equals("")) {
            micrDetailsLayout.setVisibility(View.GONE);
        } else {
            String micrNo = micrDetailsData.getMICR_NO().trim();
            Log.d("EChqIssueInputFragment", "initialised MICR_NO: "+micrNo);
            micrDetailsLayout.setVisibility(View.VISIBLE);
            micrNoField.setText(micrNo);
        }
    }

    /**
     * The presenter is asked about the account chosen last; showDetails is the view method that
     * handles a details object.
     */
    private void fetchMicrDetails() {
        presenter.fetchDetails(selectedAccountId);
    }

    @Override
    public void showResults(JSONArray responseDataArray, String content) {
        Gson gson = new Gson();
        Type typeToken = new TypeToken<List<KV>>(){}.getType();
        ArrayList<KV> list = gson.fromJson(responseDataArray.toString(), typeToken);
        KV[] kvs = list.toArray(new KV[list.size()]);

        EBharatQrPaySuccessFragment successFragment = new EBharatQrPaySuccessFragment(kvs, content, "Cheque Issue Input", false, null);
        Navigate.replaceFragment(getBaseActivity(), successFragment, R.id.fragContent, "success");
    }


}
