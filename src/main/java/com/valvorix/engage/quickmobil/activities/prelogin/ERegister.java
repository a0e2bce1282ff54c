/*
 * Registration form that takes a customer id plus one of three sets of proof and submits them
 * through RegistrationPresenter. The method picker's index selects the visible section through
 * showSection. Each section's button sets proceedMode before submitRegistration builds the
 * matching proceed call tagged CIF, DEBIT or NET. The debit path is staged: the call-debit button
 * asks the presenter for accounts, picking an account fetches its cards, and picking a card
 * records its index. When the presenter accepts, the customer id and mobile number are saved and
 * ERegisterOTP opens.
 */
package com.valvorix.engage.quickmobil.activities.prelogin;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListPopupWindow;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.activities.prelogin.session.LoginCallbacks;
import com.valvorix.engage.quickmobil.activities.prelogin.session.RegistrationPresenter;
import com.valvorix.engage.quickmobil.adapters.ItemClickHandler;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class ERegister extends BaseActivity implements View.OnClickListener, LoginCallbacks.RegistrationView {
    private static final String TAG = ERegister.class.getSimpleName();

    private TextInputEditText selectMethodField;
    private TextInputEditText selectAccountField;
    private TextInputEditText debitCardField;
    private TextInputEditText expiryDateField;
    private TextInputEditText custIdField;
    private TextInputLayout mpinLayout;
    private TextInputEditText mpinField;
    private TextInputEditText dobField;
    private TextInputEditText mobileField;
    private TextInputEditText panField;
    private TextInputEditText atmPinField;

    private Button proceedButton;
    private Calendar calendar;

    private Button callDebitButton;
    private Group cifGroup;
    private Group debitCardGroup;
    /**
     * Only "Y" or "N", set in onCreate and sent as the last argument of every proceed call.
     */
    private String rootedFlag;

    /**
     * 0 means CIF, 1 debit card and 2 MPIN. It is set only in Submit, immediately before
     * submitRegistration reads it.
     */
    private int proceedMode;
    /**
     * Becomes true once accounts arrive, so that showing the debit section again displays the card
     * fields instead of the fetch button.
     */
    private boolean debitVisible;

    /**
     * Display list for the account picker. Its positions match accountsJson, so a picked index
     * reads AC_IDX from the same slot.
     */
    private String[] accountNames;

    private JSONArray accountsJson;

    LoginCallbacks.RegistrationActions presenter;

    /**
     * Remains null until an account is picked, and that null is what DEBIT submission would send.
     */
    private String selectedAccountIdx;

    private String selectedCardIdx;

    /**
     * Display list for the card picker, parallel to cardsJson, null until cards are loaded.
     */
    private String[] cardNames;

    private JSONArray cardsJson;

    /**
     * Writes the picked date into the shared calendar, so the next DOB dialog opens on it, then
     * formats the date of birth with mode 2.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDateField(2);
        }

    };
    /**
     * Kept in a field so the item callback can dismiss it; each opening of a picker replaces it.
     */
    ListPopupWindow popupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eregister);
        String rootCheck = CommonUtils.getPreference(ERegister.this,"IsRootedDevice");
        // Only the exact value "Yes" marks the device as rooted; any other stored value gives "N".
        if(rootCheck.equals("Yes")){
            rootedFlag = "Y";
        }else{
            rootedFlag = "N";
        }
        presenter = new RegistrationPresenter(this, getActivity());

        callDebitButton = findViewById(R.id.btn_call_debit_service);
        callDebitButton.setOnClickListener(this);

        calendar = Calendar.getInstance();
        custIdField = findViewById(R.id.txtiedt_cust_id);
        mpinField = findViewById(R.id.txtiedt_mpin);
        mpinLayout = findViewById(R.id.txtil_mpin);

        selectMethodField = findViewById(R.id.txtiedt_select_method);
        selectAccountField = findViewById(R.id.txtiedt_select_acc);
        debitCardField = findViewById(R.id.txtiedt_debit_card);
        expiryDateField = findViewById(R.id.txtiedt_expire_date);
        atmPinField = findViewById(R.id.txtiedt_atm_pin);
        dobField = findViewById(R.id.txtiedt_dob);
        mobileField = findViewById(R.id.txtiedt_mobile_no);
        panField = findViewById(R.id.txtiedt_pan_no);
        panField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10), new InputFilter.AllCaps()});

        proceedButton = findViewById(R.id.btn_proceed);
        cifGroup = findViewById(R.id.group_cif);
        debitCardGroup = findViewById(R.id.group_debit_card);

        // The first registration method becomes the default text in the method field.
        String defaultMethod = getRegistrationMethods()[0];
        selectMethodField.setText(defaultMethod);

        selectMethodField.setOnClickListener(this);
        selectAccountField.setOnClickListener(this);
        debitCardField.setOnClickListener(this);

        expiryDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonthYearPicker();
            }
        });

        dobField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(ERegister.this, dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                dialog.show();
                // Simulates a tap on the first touchable child of the date picker as soon as the
                // dialog is shown; get(0) throws if there is none.
                dialog.getDatePicker().getTouchables().get(0).performClick();
            }
        });

        setHeading("Registration");
    }

    /**
     * Only one method is listed, so the picker can only ever pass index 0 to showSection.
     */
    public String[] getRegistrationMethods() {
        List<String> methods = new ArrayList<>();
        methods.add("Register Using Customer Id");
        return methods.toArray(new String[methods.size()]);
    }

    /**
     * Calendar months start at zero, but MM prints them from one, so month index 2 shows as 03. yy
     * keeps the last two year digits. Any mode other than 1 or 2 changes nothing.
     */
    private void updateDateField(int mode) {
        switch (mode) {
            case 1:
                SimpleDateFormat myFormat = new SimpleDateFormat("MM/yy", Locale.US);
                expiryDateField.setText(myFormat.format(calendar.getTime()));
                break;
            case 2:
                SimpleDateFormat myDOBFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                dobField.setText(myDOBFormat.format(calendar.getTime()));
                break;
        }
    }

    public void showMonthYearPicker() {

        com.twinkle94.monthyearpicker.a.a_2 builder = new com.twinkle94.monthyearpicker.a.a_2(this, new com.twinkle94.monthyearpicker.a.a_2.a_3() {
            @Override
            public void a(int selectedYear, int selectedMonth) {
                // This replaces the shared calendar, so a previously picked date of birth no
                // longer seeds the DOB dialog. The day of month is set to the first.
                calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.YEAR, selectedYear);
                // The month value from the picker is stored in Calendar.MONTH unchanged, then
                // shown by mode 1 as MM/yy.
                calendar.set(Calendar.MONTH, selectedMonth);
                updateDateField(1);
            }
        }, R.style.MyDialogTheme, R.color.white);

        builder.a();
    }

    public void Submit(View view) {
        // Each section's button sets its own mode. Any other view id is ignored and nothing is
        // submitted.
        switch (view.getId()) {
            case R.id.btn_cif_proceed:
                proceedMode = 0;
                submitRegistration();
                break;

            case R.id.btn_debit_proceed:
                proceedMode = 1;
                submitRegistration();
                break;

            case R.id.btn_proceed:
                proceedMode = 2;
                submitRegistration();
                break;
        }
    }

    /**
     * Each case shows one section and hides the rest. The main proceed button is visible only for
     * index 2, and the debit case shows either the fetch button or the card fields depending on
     * debitVisible.
     */
    public void showSection(int arrayIndex) {
        switch (arrayIndex) {
            case 0:
                cifGroup.setVisibility(View.VISIBLE);
                callDebitButton.setVisibility(View.GONE);
                debitCardGroup.setVisibility(View.GONE);
                mpinLayout.setVisibility(View.GONE);
                proceedButton.setVisibility(View.GONE);
                break;

            case 1:
                if (debitVisible) {
                    callDebitButton.setVisibility(View.GONE);
                    debitCardGroup.setVisibility(View.VISIBLE);
                } else {
                    callDebitButton.setVisibility(View.VISIBLE);
                    debitCardGroup.setVisibility(View.GONE);
                }
                cifGroup.setVisibility(View.GONE);
                proceedButton.setVisibility(View.GONE);
                mpinLayout.setVisibility(View.GONE);
                break;

            case 2:
                mpinLayout.setVisibility(View.VISIBLE);
                callDebitButton.setVisibility(View.GONE);
                cifGroup.setVisibility(View.GONE);
                debitCardGroup.setVisibility(View.GONE);
                proceedButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onAccountsLoaded(String[] accountNumbers, JSONArray accounts) {
        debitVisible = true;
        callDebitButton.setVisibility(View.GONE);
        debitCardGroup.setVisibility(View.VISIBLE);

        accountNames = accountNumbers;
        accountsJson = accounts;
    }

    @Override
    public void onDebitCardsLoaded(String[] cardNumbers, JSONArray cards) {
        // Replaces any previous card list; selectedCardIdx is not cleared.
        cardsJson = cards;
        cardNames = cardNumbers;
    }

    @Override
    public void onRegistrationAccepted() {
        // The customer id is trimmed but the mobile number is saved exactly as typed.
        String custId = String.valueOf(custIdField.getText()).trim();
        String contactNumber = String.valueOf(mobileField.getText());
        CommonUtils.savePreference(getActivity(), "custId", custId);
        CommonUtils.savePreference(getActivity(), "custMobNo", contactNumber);
        Navigate.startScreenAndFinish(this, ERegisterOTP.class, "");
    }

    public void onAccountSelected(int arrayIndex) {
        try {
            // The index comes from the account picker, so it addresses the same entry in
            // accountsJson that was displayed.
            selectedAccountIdx = accountsJson.getJSONObject(arrayIndex).getString("AC_IDX");
            String custId = custIdField.getText().toString().trim();

            presenter.fetchDebitCards(selectedAccountIdx, custId);

        } catch (JSONException e) {
            // A JSON failure only logs, and no card request is made for the chosen account.
            Logger.logDebug(getClass().getSimpleName(), "JSONException: " + e.getMessage());
            Logger.logException(e);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_call_debit_service:
                String custId = custIdField.getText().toString().trim();
                // The presenter receives the method label text as shown, plus the trimmed customer
                // id.
                presenter.fetchAccounts(selectMethodField.getText().toString(), custId);
                break;
            case R.id.txtiedt_select_method:
                showPickerDialog(view, getRegistrationMethods(), selectMethodField);
                break;
            case R.id.txtiedt_select_acc:
                showPickerDialog(view, accountNames, selectAccountField);
                break;
            case R.id.txtiedt_debit_card:
                showPickerDialog(view, cardNames, debitCardField);
                break;
        }
    }

    private void showPickerDialog(final View anchor,
                                  final String[] items, final TextInputEditText field) {
        try {
            // Arrays.asList throws NullPointerException for a null array, so opening the account
            // or card picker before its list loads lands in the catch below.
            popupWindow = CommonUtils.createSpinnerPopup(this, Arrays.asList(items), field);
            popupWindow.setOnItemClickListener(new ItemClickHandler(new IndexCallback() {
                @Override
                public void onIndex(int arrayIndex) {
                    // items is the array shown in the popup, so arrayIndex maps straight to the
                    // selected text.
                    String selection = items[arrayIndex];
                    Animation animation = AnimationUtils.loadAnimation(anchor.getContext(), android.R.anim.fade_in);
                    // A 10 ms fade on the tapped field serves as brief visual feedback.
                    animation.setDuration(10);
                    anchor.startAnimation(animation);
                    switch (anchor.getId()) {
                        case R.id.txtiedt_select_acc:
                            selectAccountField.setText(selection);
                            onAccountSelected(arrayIndex);
                            break;
                        case R.id.txtiedt_select_method:
                            selectMethodField.setText(selection);
                            showSection(arrayIndex);
                            break;
                        case R.id.txtiedt_debit_card:
                            debitCardField.setText(selection);
                            onCardSelected(arrayIndex);
                            break;
                    }
                    // The popup closes after every choice, including ids not handled above.
                    popupWindow.dismiss();
                }
            }));
            popupWindow.show();
        } catch (NullPointerException e) {
            Logger.logDebug(getClass().getSimpleName(), "Null pointer Exception: " + e.getMessage());
            Logger.logException(e);
        }
    }

    private void onCardSelected(int arrayIndex) {
        try {
            // On failure the earlier card index, or null, stays in place.
            selectedCardIdx = cardsJson.getJSONObject(arrayIndex).getString("DBT_IDX");
        } catch (JSONException e) {
            Logger.logDebug(getClass().getSimpleName(), "JSONException: " + e.getMessage());
            Logger.logException(e);
        }
    }

    private void submitRegistration() {
        String custId = String.valueOf(custIdField.getText()).trim();
        // The customer id is required for every mode. The other fields are passed as typed,
        // without checks.
        if (custId.isEmpty()) {
            CommonUtils.showAlert(this, "", "Enter Customer Id");
        } else {
            switch (proceedMode) {
                case 0:
                    String contact = String.valueOf(mobileField.getText());
                    String dob = String.valueOf(dobField.getText());
                    String pan = String.valueOf(panField.getText());
                    // Argument order for CIF is contact, PAN, DOB, with an empty sixth slot.
                    presenter.proceed("CIF", custId, contact, pan, dob, "",rootedFlag);
                    break;
                case 1:
                    String expiry = String.valueOf(expiryDateField.getText());
                    String pin = String.valueOf(atmPinField.getText());
                    String[] expirySplit = expiry.split("/");
                    // Removes the slash from the MM/yy text, so 03/27 becomes 0327.
                    String expiryDate = expirySplit[0].concat(expirySplit[1]);
                    // Sends the stored account and card indexes, which are null if nothing was
                    // picked.
                    presenter.proceed("DEBIT", custId, selectedAccountIdx, selectedCardIdx, expiryDate, pin, rootedFlag);
                    break;
                case 2:
                    String mpinValue = String.valueOf(mpinField.getText());
                    // Only the MPIN is meaningful for NET; the remaining slots are empty strings.
                    presenter.proceed("NET", custId, mpinValue, "", "", "", rootedFlag);
                    break;
            }
        }
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }
}
