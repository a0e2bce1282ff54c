/*
 * Collects a recurring-deposit nominee's details and forwards them through a presenter. Relation,
 * city, state and country are chosen from popup lists. Each list is filled from local CommonCode
 * rows of a given type, and each choice stores both the shown description and the row's code. Date
 * of birth comes from a date picker, and a switch marks the nominee as a minor. Proceed writes
 * every value into the shared RDReqParams with step "2" and submits it. The presenter then calls
 * back either showRdForm, which opens guardian details for a minor or resubmits otherwise, or
 * showKvOptions, which opens the OTP screen.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListPopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.ItemClickHandler;
import com.valvorix.engage.quickmobil.presenters.RdFormContract;
import com.valvorix.engage.quickmobil.presenters.RecurringDepositPresenter;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.models.RDReqParams;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.roomdatabase.database.EAppDatabase;
import com.valvorix.engage.quickmobil.roomdatabase.entity.CommonCode;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@SuppressLint("ValidFragment")
public class NomineeDetailsFragment extends ToolbarFragment implements View.OnClickListener, RdFormContract.RdFormView {

    private static final String TAG = "ba";

    View rootView;
    private Button proceedButton;
    private Switch minorSwitch;
    private TextView headingLabel;

    private TextInputEditText nameField;
    private TextInputEditText relationField;
    private TextInputEditText addressField;
    private TextInputEditText cityField;
    private TextInputEditText stateField;
    private TextInputEditText zipField;
    private TextInputEditText countryField;
    private TextInputEditText dobField;

    /**
     * Only ever "Y" or "N". It is set by the switch, sent as IS_NM_MNR, and chooses the branch in
     * showRdForm.
     */
    String isMinor = "N";
    String fragmentName;
    /**
     * Filled only when the user picks from the matching dropdown; a field never picked is
     * submitted as null.
     */
    String relationCode, cityCode, stateCode, countryCode;
    /**
     * With Locale.US, the date is written with ASCII digits whatever the device locale.
     */
    String dobPattern = "dd/MM/yyyy";
    KV[] kvs;

    EAppDatabase database;
    RdFormContract.RdFormPresenter presenter;
    RDReqParams rdReqParams;

    /**
     * Each list is index-aligned with its labels list, because loadCommonCodes adds one label per
     * row in the same order; dropdown positions rely on this.
     */
    List<CommonCode> relationList;
    List<CommonCode> cityList;
    List<CommonCode> stateList;
    List<CommonCode> countryList;

    List<String> relationLabels = null;
    List<String> cityLabels = null;
    List<String> stateLabels = null;
    List<String> countryLabels = null;

    /**
     * Used both as the OTP screen's menu code and to build its "?M_CD=" query string.
     */
    String menuCode = "RD_AC_CNF";

    private Calendar calendar;
    private ListPopupWindow dropdownPopup;

    /**
     * The params object is kept by reference and filled in by submitNominee, then passed on to the
     * presenter or the guardian screen.
     */
    @SuppressLint("ValidFragment")
    public NomineeDetailsFragment(String fragmentName, RDReqParams rdReqParams) {

        this.fragmentName = fragmentName;
        this.rdReqParams = rdReqParams;
        Log.d(TAG, "ERDNomineeDetailsFragment fragmentName: " + fragmentName);
        Log.d(TAG, "ERDNomineeDetailsFragment rdReqParams: " + rdReqParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_erd_nominee_details, container, false);
        Log.d(TAG, "ERDNomineeDetailsFragment onCreateView... ");

        headingLabel = rootView.findViewById(R.id.txt_heading_label);

        nameField = rootView.findViewById(R.id.txtiedt_nom_name);
        relationField = rootView.findViewById(R.id.txtiedt_nom_relation);
        relationField.setOnClickListener(this);
        addressField = rootView.findViewById(R.id.txtiedt_nom_addr);
        cityField = rootView.findViewById(R.id.txtiedt_nom_city);
        cityField.setOnClickListener(this);
        stateField = rootView.findViewById(R.id.txtiedt_nom_state);
        stateField.setOnClickListener(this);
        zipField = rootView.findViewById(R.id.txtiedt_nom_zip);
        countryField = rootView.findViewById(R.id.txtiedt_nom_country);
        countryField.setOnClickListener(this);
        minorSwitch = rootView.findViewById(R.id.switch_nominee_minor);
        dobField = rootView.findViewById(R.id.txtiedt_nom_dob);
        proceedButton = rootView.findViewById(R.id.btn_proceed);

        proceedButton.setOnClickListener(this);

        minorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Log.d(TAG, "onCheckedChanged if : " + isChecked);
                    isMinor = "Y";
                    minorSwitch.setText(R.string.switch_nominee_minor_yes);
                    proceedButton.setText(R.string.button_proceed_with_nominee_minor);
                } else {
                    Log.d(TAG, "onCheckedChanged else : " + isChecked);
                    isMinor = "N";
                    minorSwitch.setText(R.string.switch_nominee_minor_no);
                    proceedButton.setText(R.string.button_proceed);
                }
            }
        });

        // One Calendar per view creation. The picker first opens on today, and after a choice it
        // reopens on the last chosen date, because onDateSet writes into this same instance.
        calendar = Calendar.getInstance();

        dobField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), dobListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                // Right after showing, this taps the first touchable view inside the picker. Which
                // control that is depends on the platform's DatePicker layout.
                View firstTouchable = datePickerDialog.getDatePicker().getTouchables().get(0);
                firstTouchable.performClick();
            }
        });


        // Fresh label lists on every view creation keep loadCommonCodes from appending a second
        // copy of the labels when the view is rebuilt.
        relationLabels = new ArrayList<String>();
        cityLabels = new ArrayList<String>();
        stateLabels = new ArrayList<String>();
        countryLabels = new ArrayList<String>();
        database = EAppDatabase.getInstance(getBaseActivity());
        presenter = new RecurringDepositPresenter(this, getBaseActivity());
        // The query runs synchronously on the thread that calls onCreateView, so the dropdowns
        // have data before any field can be tapped.
        loadCommonCodes();
        headingLabel.setText(R.string.text_td_nominee_details);
        super.setupHeader(rootView, fragmentName);
        return rootView;
    }

    /**
     * Both the picker's month and Calendar.MONTH are zero-based, so they pass straight through.
     * For example, year 1990, monthOfYear 4 and day 7 set the calendar to 7 May 1990, which
     * formats as "07/05/1990".
     */
    DatePickerDialog.OnDateSetListener dobListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            SimpleDateFormat sdf = new SimpleDateFormat(dobPattern, Locale.US);
            dobField.setText(sdf.format(calendar.getTime()));
        }
    };

    /**
     * The four lookup types run in turn, and each fills a row list and its parallel description
     * list. An empty result leaves that dropdown with no entries.
     */
    private void loadCommonCodes() {
        relationList = database.commonCodeDao().getByType("RLT");
        for (CommonCode commonCode : relationList) {
            relationLabels.add(commonCode.getDesc());
        }
        cityList = database.commonCodeDao().getByType("CTY1");
        for (CommonCode commonCode : cityList) {
            cityLabels.add(commonCode.getDesc());
        }
        stateList = database.commonCodeDao().getByType("CIR1");
        for (CommonCode commonCode : stateList) {
            stateLabels.add(commonCode.getDesc());
        }
        countryList = database.commonCodeDao().getByType("CNT");
        for (CommonCode commonCode : countryList) {
            countryLabels.add(commonCode.getDesc());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick in main fragment : ");

        // The relation, city, state and country fields and the proceed button share this handler;
        // the date field has its own listener.
        switch (view.getId()) {
            case R.id.btn_proceed:
                submitNominee();
                break;

            case R.id.txtiedt_nom_relation:
                showDropdown(view, relationLabels, relationField);
                break;

            case R.id.txtiedt_nom_city:
                showDropdown(view, cityLabels, cityField);
                break;

            case R.id.txtiedt_nom_state:
                showDropdown(view, stateLabels, stateField);
                break;

            case R.id.txtiedt_nom_country:
                showDropdown(view, countryLabels, countryField);
                break;

            default:
                break;
        }
    }

    /**
     * Text fields are read as typed, with no checks. The picked codes and isMinor come from state
     * set earlier by the dropdowns and the switch.
     */
    private void submitNominee() {

        String nomName, nomAddress, nomZip, nomDob;

        nomName = nameField.getText().toString();
        nomAddress = addressField.getText().toString();
        nomZip = zipField.getText().toString();
        nomDob = dobField.getText().toString();

        rdReqParams.setNM_NAME(nomName);
        rdReqParams.setNM_RLT_CD(relationCode);
        rdReqParams.setNM_ADR(nomAddress);
        rdReqParams.setNM_CTY_CD(cityCode);
        rdReqParams.setNM_ST_CD(stateCode);
        rdReqParams.setNM_ZIP(nomZip);
        rdReqParams.setNM_CTRY_CD(countryCode);
        rdReqParams.setIS_NM_MNR(isMinor);
        rdReqParams.setNM_DOB(nomDob);
        // Marks this submission as step 2 of the deposit flow for the presenter.
        rdReqParams.setSTEP("2");

        presenter.submitRdParams(rdReqParams);
    }

    @Override
    public void showRdForm() {
        // A presenter callback. A minor nominee leads to the guardian screen with the same params
        // object, while "N" resubmits those params unchanged.
        if (isMinor.equals("Y")) {
            Log.d(TAG, "if...");
            GuardianDetailsFragment fragment = new GuardianDetailsFragment("Guardian Details", rdReqParams);
            Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "rdGuardianDetails");
        } else if (isMinor.equals("N")) {
            Log.d(TAG, "else...");
            presenter.submitRdParams(rdReqParams);
        }
    }

    @Override
    public void showKvOptions(KV[] kvs) {
        Log.d(TAG, "navigateTo step 2 kv : " + kvs);
        Log.d(TAG, "getBaseActivity() :" + getBaseActivity());
        // Kept in a field and passed to the OTP screen, which replaces this one in the content
        // container.
        this.kvs = kvs;
        PostLoginOtpFragment otpFragment = new PostLoginOtpFragment("?M_CD=" + menuCode, menuCode, "Recurring Deposit", this.kvs);
        Navigate.replaceFragment(getBaseActivity(), otpFragment, R.id.fragContent, "OTP");

    }

    /**
     * The list is raw-typed and is passed as-is to the popup builder. The clicked position is
     * later used to index the CommonCode list matching the field's id, not this list.
     */
    private void showDropdown(View view, List list, TextInputEditText txtedtview) {

        Log.d(TAG, "setAdapterData view : " + view);
        Log.d(TAG, "setAdapterData list : " + list);
        Log.d(TAG, "setAdapterData txtedtview : " + txtedtview);

        try {
            //popupwindow for spinner dropdown........
            dropdownPopup = CommonUtils.createSpinnerPopup(getBaseActivity(), list, txtedtview);

            dropdownPopup.setOnItemClickListener(new ItemClickHandler(new IndexCallback() {

                @Override
                public void onIndex(int position) {
                    Log.d(TAG, "clicked position: " + position);
                    // A 10 ms fade-in on the tapped field acknowledges the choice.
                    Animation anim = AnimationUtils.loadAnimation(
                            view.getContext(), android.R.anim.fade_in);
                    anim.setDuration(10);
                    view.startAnimation(anim);
                    // The field's id picks the row list. For example, city position 1 sets the
                    // text to cityList.get(1)'s description and cityCode to its code.
                    switch (view.getId()) {

                        case R.id.txtiedt_nom_city:
                            String nomineeCity = cityList.get(position).getDesc();
                            cityField.setText(nomineeCity);
                            Log.d(TAG, "clicked nomineeCity: " + nomineeCity);
                            cityCode = cityList.get(position).getCode();
                            Log.d(TAG, "clicked nomCitiCode: " + cityCode);

                            break;

                        case R.id.txtiedt_nom_country:
                            String nomineeCountry = countryList.get(position).getDesc();
                            countryField.setText(nomineeCountry);
                            Log.d(TAG, "clicked nomineeCountry: " + nomineeCountry);
                            countryCode = countryList.get(position).getCode();
                            Log.d(TAG, "clicked nomStateCode: " + countryCode);
                            break;

                        case R.id.txtiedt_nom_relation:
                            String nomineeRel = relationList.get(position).getDesc();
                            relationField.setText(nomineeRel);
                            Log.d(TAG, "clicked Relation: " + nomineeRel);
                            relationCode = relationList.get(position).getCode();
                            Log.d(TAG, "clicked nomRelationCode: " + relationCode);
                            break;

                        case R.id.txtiedt_nom_state:
                            String nomineeState = stateList.get(position).getDesc();
                            stateField.setText(nomineeState);
                            Log.d(TAG, "clicked nomineeState: " + nomineeState);
                            stateCode = stateList.get(position).getCode();
                            Log.d(TAG, "clicked nomStateCode: " + stateCode);
                            break;

                        default:
                            break;
                    }
                    // Closes the popup after a selection, unless it is already closed.
                    if (dropdownPopup.isShowing()) {
                        dropdownPopup.dismiss();
                    }
                }
            }));
            dropdownPopup.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
