/*
 * Collects a term-deposit nominee's name, relation, address, city, state, zip, country, date of
 * birth and minor flag, writes them into the shared TDReqParams as step 2, and submits it through
 * the step-2 presenter. Relation, city, state and country are chosen from popups. Their labels
 * come from common codes in the local Room database, loaded by type when the view is built, and
 * the picked code rather than the label is what gets sent. Date of birth comes from a date picker
 * and is formatted as dd/MM/yyyy. After onStep2Success, the minor flag decides whether the
 * guardian screen or the maturity instructions screen comes next, and the same request object
 * travels on.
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
import com.valvorix.engage.quickmobil.presenters.TermDepositStep2Contract;
import com.valvorix.engage.quickmobil.presenters.TermDepositStep2Presenter;
import com.valvorix.engage.quickmobil.models.TDReqParams;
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
public class TermDepositNomineeDetailsFragment extends ToolbarFragment implements View.OnClickListener, TermDepositStep2Contract.Step2View {
    private static final String TAG = "bn";
    View view;
    private TextView headingLabel;
    private TextInputEditText nameField, relationField, addressField, cityField, stateField, zipField, countryField, dobField;
    private Switch minorSwitch;
    private Button proceedButton;
    /**
     * These stay null until the user picks from the matching popup, and submitNominee sends
     * whatever they hold.
     */
    String relationCode, cityCode, stateCode, countryCode;
    /**
     * Only ever Y or N. The minor switch toggles it, and onStep2Success reads it to pick the next
     * screen.
     */
    String minorFlag = "N";
    String dobPattern = "dd/MM/yyyy";
    /**
     * Each description list mirrors its CommonCode list position by position. The popup shows the
     * descriptions, while the click handler reads the code list at the same index.
     */
    List<String> relationDescs=null, cityDescs=null, stateDescs=null , countryDescs=null;
    List<CommonCode> relationCodes, cityCodes, stateCodes, countryCodes;
    EAppDatabase database;
    /**
     * Holds the last chosen date so the picker reopens on it. It starts at the current time when
     * the view is created.
     */
    private Calendar calendar;
    String fragmentName;
    TDReqParams requestParams;
    private boolean isAtbsType;
    TermDepositStep2Contract.Step2Presenter presenter;
    private ListPopupWindow popupWindow;

    /**
     *Constructor
     * @param fragmentName
     * @param requestParams
     * @param isAtbsType
     */

    @SuppressLint("ValidFragment")
    public TermDepositNomineeDetailsFragment(String fragmentName, TDReqParams requestParams, boolean isAtbsType) {
        this.fragmentName = fragmentName;
        this.requestParams = requestParams;
        this.isAtbsType = isAtbsType;
        Log.d(TAG, "ETDNomineeDetailsFragment fragmentName: " + fragmentName);
        Log.d(TAG, "ETDNomineeDetailsFragment tdReqParams STEP: " + requestParams.getSTEP());
        Log.d(TAG, "ETDNomineeDetailsFragment isTDTypeATBS: " + isAtbsType);
    }

    /**
     *Method used to creat the view
     * @return view
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_etd_nominee_details, container, false);
        Log.d(TAG, "ETermDepositFragment onCreateView... ");
        headingLabel = view.findViewById(R.id.txt_heading_label);
        nameField = view.findViewById(R.id.txtiedt_nom_name);
        relationField = view.findViewById(R.id.txtiedt_nom_relation);
        relationField.setOnClickListener(this);
        addressField = view.findViewById(R.id.txtiedt_nom_addr);
        cityField = view.findViewById(R.id.txtiedt_nom_city);
        cityField.setOnClickListener(this);
        stateField = view.findViewById(R.id.txtiedt_nom_state);
        stateField.setOnClickListener(this);
        zipField = view.findViewById(R.id.txtiedt_nom_zip);
        countryField = view.findViewById(R.id.txtiedt_nom_country);
        countryField.setOnClickListener(this);
        minorSwitch = view.findViewById(R.id.switch_nominee_minor);
        dobField = view.findViewById(R.id.txtiedt_nom_dob);
        proceedButton = view.findViewById(R.id.btn_proceed);
        proceedButton.setOnClickListener(this);

        // Besides setting the flag, the switch relabels itself and the proceed button, so the user
        // sees which path proceeding will take.
        minorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    Log.d(TAG, "onCheckedChanged if : " + isChecked);
                    minorFlag = "Y";
                    minorSwitch.setText(R.string.switch_nominee_minor_yes);
                    proceedButton.setText(R.string.button_proceed_with_nominee_minor);
                } else {
                    Log.d(TAG, "onCheckedChanged else : " + isChecked);
                    minorFlag = "N";
                    minorSwitch.setText(R.string.switch_nominee_minor_no);
                    proceedButton.setText(R.string.button_proceed);
                }
            }
        });
        calendar = Calendar.getInstance();
        dobField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker on the calendar's current year, month and day. These fields are
                // updated by dateSetListener after each pick.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                        dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();

                // clicks the first touchable view of the picker once it is shown
                List<View> touchables = datePickerDialog.getDatePicker().getTouchables();
                // Takes the first view the DatePicker reports as touchable and clicks it
                // programmatically right after the dialog is shown. This assumes the list has at
                // least one entry.
                View firstTouchable = touchables.get(0);
                firstTouchable.performClick();

            }
        });
        // The lists are recreated on every view creation, so loading again does not append
        // duplicates to labels from an earlier view.
        relationDescs = new ArrayList<String>();
        cityDescs = new ArrayList<String>();
        stateDescs = new ArrayList<String>();
        countryDescs = new ArrayList<String>();
        database = EAppDatabase.getInstance(getBaseActivity());
        presenter = new TermDepositStep2Presenter(this, getBaseActivity());
        // Must run after the lists and the database are assigned, because it fills the former from
        // the latter.
        loadDropdownData();
        headingLabel.setText(R.string.text_td_nominee_details);
        super.setupHeader(view,this.fragmentName);
        return view;
    }

    /**
     * For each of the four code types, this stores the CommonCode rows and copies their
     * descriptions in the same order. For example, if RLT returns rows A and B, relationDescs
     * becomes [descA, descB], so picking index 1 later resolves to B's code.
     */
    private void loadDropdownData() {
        relationCodes = database.commonCodeDao().getByType("RLT");
        Log.d(TAG, "getDropdownData relationDataList.size(): " + relationCodes.size());
        Log.d(TAG, "getDropdownData relationDataList: " + relationCodes);
        for (CommonCode relation : relationCodes) {
            relationDescs.add(relation.getDesc());
        }
        cityCodes = database.commonCodeDao().getByType("CTY1");
        for (CommonCode city : cityCodes) {
            cityDescs.add(city.getDesc());
        }
        stateCodes = database.commonCodeDao().getByType("CIR1");
        for (CommonCode state : stateCodes) {
            stateDescs.add(state.getDesc());
        }
        countryCodes = database.commonCodeDao().getByType("CNT");
        for (CommonCode country : countryCodes) {
            countryDescs.add(country.getDesc());
        }
    }

    /*
     * This method is called when the application is
     * started again and every time user switches back to the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     *onClick listener
     * @param view
     */
    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick in main fragment : ");
        switch (view.getId()) {
            case R.id.btn_proceed:
                submitNominee();
                break;
            case R.id.txtiedt_nom_relation:
                showDropdown(view, relationDescs, relationField);
                break;
            case R.id.txtiedt_nom_city:
                showDropdown(view, cityDescs, cityField);
                break;
            case R.id.txtiedt_nom_state:
                showDropdown(view, stateDescs, stateField);
                break;
            case R.id.txtiedt_nom_country:
                showDropdown(view, countryDescs, countryField);
                break;
        }
    }

    /**
     * Text fields are read as typed, so an untouched field is sent as an empty string. Relation,
     * city, state and country come from popup picks and are null if never chosen.
     */
    private void submitNominee() {
        String nomineeName = nameField.getText().toString();
        String nomineeAddress = addressField.getText().toString();
        String nomineeZip = zipField.getText().toString();
        String nomineeDob = dobField.getText().toString();

        requestParams.setNM_NAME(nomineeName);
        requestParams.setNM_RLT_CD(relationCode);
        requestParams.setNM_ADR(nomineeAddress);
        requestParams.setNM_CTY_CD(cityCode);
        requestParams.setNM_ST_CD(stateCode);
        requestParams.setNM_ZIP(nomineeZip);
        requestParams.setNM_CTRY_CD(countryCode);
        requestParams.setIS_NM_MNR(minorFlag);
        requestParams.setNM_DOB(nomineeDob);
        // Marks the request as step 2 before it goes to the presenter.
        requestParams.setSTEP("2");
        presenter.submitStep2(requestParams);
    }

    /**
     * minorFlag holds only Y or N, so exactly one branch navigates. Both branches pass on the same
     * requestParams and isAtbsType, and a minor nominee routes through guardian details first.
     */
    @Override
    public void onStep2Success() {
        if (minorFlag.equals("Y")) {
            Log.d(TAG, "if...");
            Navigate.replaceFragment(getBaseActivity(), new TermDepositGuardianDetailsFragment("Guardian Details", requestParams, isAtbsType), R.id.fragContent, "tdGuardianDetails");
        } else if (minorFlag.equals("N")) {
            Log.d(TAG, "else...");
            Navigate.replaceFragment(getBaseActivity(), new TermDepositMaturityInstructionsFragment("Maturity Instructions", requestParams, isAtbsType), R.id.fragContent, "tdMaturityInstructions");
        }
    }


    /**
     * Date set listner
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Locale.US keeps the formatted digits and separators independent of the device
            // locale.
            SimpleDateFormat sdf = new SimpleDateFormat(dobPattern, Locale.US);
            dobField.setText(sdf.format(calendar.getTime()));
        }
    };


    /**
     * One shared popup field is replaced on each call. The click callback switches on the id of
     * the tapped field to know which code list and which code variable to update.
     */
    private void showDropdown(final View view, List data, final TextInputEditText txtedtview) {

        Log.d(TAG, "setAdapterData view : " + view);
        Log.d(TAG, "setAdapterData list : " + data);
        Log.d(TAG, "setAdapterData txtedtview : " + txtedtview);
        try{
            popupWindow = CommonUtils.createSpinnerPopup(getBaseActivity(), data, txtedtview);
            popupWindow.setOnItemClickListener(new ItemClickHandler(new IndexCallback() {
                @Override
                public void onIndex(int index) {
                    Log.d(TAG, "clicked position: " + index);
                    Animation animation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                    animation.setDuration(10);
                    view.startAnimation(animation);
                    switch (view.getId()) {
                        case R.id.txtiedt_nom_relation:
                            // The index applies to relationCodes because relationDescs was filled
                            // from it in the same order. The same pairing holds for city, state
                            // and country.
                            String strRelation = relationCodes.get(index).getDesc();
                            relationField.setText(strRelation);
                            Log.d(TAG, "clicked Relation: " + strRelation);
                            relationCode = relationCodes.get(index).getCode();
                            Log.d(TAG, "clicked nomRelationCode: " + relationCode);
                            break;

                        case R.id.txtiedt_nom_city:
                            String strCity = cityCodes.get(index).getDesc();
                            cityField.setText(strCity);
                            Log.d(TAG, "clicked nomineeCity: " + strCity);
                            cityCode = cityCodes.get(index).getCode();
                            Log.d(TAG, "clicked nomCitiCode: " + cityCode);
                            break;

                        case R.id.txtiedt_nom_state:
                            String strState = stateCodes.get(index).getDesc();
                            stateField.setText(strState);
                            Log.d(TAG, "clicked nomineeState: " + strState);
                            stateCode = stateCodes.get(index).getCode();
                            Log.d(TAG, "clicked nomStateCode: " + stateCode);
                            break;


                        case R.id.txtiedt_nom_country:
                            String strCountry = countryCodes.get(index).getDesc();
                            countryField.setText(strCountry);
                            Log.d(TAG, "clicked nomineeCountry: " + strCountry);
                            countryCode = countryCodes.get(index).getCode();
                            Log.d(TAG, "clicked nomStateCode: " + countryCode);
                            break;
                    }
                    // Dismisses only while still showing, then the picked values remain in the
                    // fields and code variables.
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            }));
            popupWindow.show();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

}
