/*
 * Gathers a term deposit guardian's name, address and zip as typed, and the guardian type, city,
 * state and country picked from dropdowns built from stored common codes. Each dropdown pairs a
 * description list with a code list in the same order, so a picked position maps back to a code
 * held in a field. Proceed copies everything onto the shared tdReqParams, sets step 3 and submits
 * through the presenter. onSuccess then hands that same object to the maturity instructions
 * screen.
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
import com.valvorix.engage.quickmobil.presenters.TDDepositContract;
import com.valvorix.engage.quickmobil.presenters.TDDepositPresenterImpl;
import com.valvorix.engage.quickmobil.models.TDReqParams;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.roomdatabase.database.EAppDatabase;
import com.valvorix.engage.quickmobil.roomdatabase.entity.CommonCode;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * State comes only through the constructor, and tdReqParams is the same object that gets filled
 * and passed on.
 */
@SuppressLint("ValidFragment")
public class TermDepositGuardianDetailsFragment extends ToolbarFragment implements View.OnClickListener , TDDepositContract.TDDepositView {

    private static final String TAG = "bl";
    TDDepositContract.TDDepositPresenter presenter;
    EAppDatabase database;
    View rootView;
    /**
     * Codes of the current picks, written only in the showDropdown callback and read only at
     * submit; each new pick overwrites the last one.
     */
    String guardianTypeCode;
    String cityCode;
    String stateCode;
    String countryCode;
    /**
     * Rows for each common-code type, kept so that a dropdown position can be turned back into a
     * code.
     */
    List<CommonCode> guardianTypeCodes;
    List<CommonCode> cityCodes;
    List<CommonCode> stateCodes;
    List<CommonCode> countryCodes;
    /**
     * Labels shown in the dropdowns, filled by loadDropdownData from the code lists above.
     */
    List<String> guardianTypeDescs = null;
    List<String> cityDescs = null;
    List<String> stateDescs = null;
    List<String> countryDescs = null;
    /**
     * Reference to the most recent popup, which the item callback dismisses.
     */
    private ListPopupWindow dropdownPopup;
    private TextInputEditText nameInput;
    private TextInputEditText addressInput;
    private TextInputEditText zipInput;
    private Button proceedButton;
    String fragmentName;
    private TextInputEditText guardianTypeInput;
    private TextInputEditText cityInput;
    private TextInputEditText stateInput;
    private TextInputEditText countryInput;
    TDReqParams tdReqParams;
    /**
     * Not used here; it is only passed on to the maturity instructions screen.
     */
    private boolean isTdTypeAtbs;
    private TextView headingText;

    /**
     * tdReqParams is dereferenced in the log call below, so a null argument throws at construction
     * rather than at submit.
     */
    @SuppressLint("ValidFragment")
    public TermDepositGuardianDetailsFragment(String fragmentName, TDReqParams tdReqParams, boolean isTdTypeAtbs) {
        this.fragmentName = fragmentName;
        this.tdReqParams = tdReqParams;
        this.isTdTypeAtbs = isTdTypeAtbs;

        Log.d(TAG, "ETDGuardianDetailsFragment fragmentName: " + fragmentName);
        Log.d(TAG, "ETDGuardianDetailsFragment tdReqParams STEP: " + tdReqParams.getSTEP());
        Log.d(TAG, "ETDGuardianDetailsFragment isTDTypeATBS: " + isTdTypeAtbs);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_etd_guardian_details, container, false);
        Log.d(TAG, "ETermDepositFragment onCreateView... ");
        headingText = rootView.findViewById(R.id.txt_heading_label);
        nameInput = rootView.findViewById(R.id.txtiedt_guard_name);
        guardianTypeInput = rootView.findViewById(R.id.txtiedt_guardian_type);
        // Each picker field and the Proceed button share this fragment as their click listener,
        // and onClick tells them apart by id.
        guardianTypeInput.setOnClickListener(this);
        addressInput = rootView.findViewById(R.id.txtiedt_guard_addr);
        cityInput = rootView.findViewById(R.id.txtiedt_guard_city);
        cityInput.setOnClickListener(this);
        stateInput = rootView.findViewById(R.id.txtiedt_guard_state);
        stateInput.setOnClickListener(this);
        zipInput = rootView.findViewById(R.id.txtiedt_guard_zip);
        countryInput = rootView.findViewById(R.id.txtiedt_guard_country);
        countryInput.setOnClickListener(this);
        proceedButton = rootView.findViewById(R.id.btn_proceed);
        proceedButton.setOnClickListener(this);

        // The lists must exist before loadDropdownData, which appends to them.
        guardianTypeDescs = new ArrayList<String>();
        cityDescs = new ArrayList<String>();
        stateDescs = new ArrayList<String>();
        countryDescs = new ArrayList<String>();
        // database must be set before loadDropdownData, which queries through it.
        database = EAppDatabase.getInstance(this.getBaseActivity());
        presenter = new TDDepositPresenterImpl(this, getBaseActivity());
        // This runs every time the view is created; because the description lists are recreated
        // just above, a rebuilt view does not collect duplicate labels.
        loadDropdownData();
        headingText.setText(R.string.text_td_guardian_details);
        super.setupHeader(rootView, fragmentName);
        return rootView;
    }

    /**
     * Each description list is built in the same order as its code list. The dropdown position
     * therefore indexes the matching CommonCode directly.
     */
    private void loadDropdownData() {
        // The type string selects which common-code rows feed each dropdown, and an empty result
        // leaves that dropdown with no entries.
        guardianTypeCodes = database.commonCodeDao().getByType("GDT");
        Log.d(TAG, "getDropdownData guardianTypesDataList.size(): " + guardianTypeCodes.size());
        Log.d(TAG, "getDropdownData guardianTypesDataList: " + guardianTypeCodes);
        for (CommonCode code : guardianTypeCodes) {
            guardianTypeDescs.add(code.getDesc());
        }
        cityCodes = database.commonCodeDao().getByType("CTY1");
        for (CommonCode code : cityCodes) {
            cityDescs.add(code.getDesc());
        }
        stateCodes = database.commonCodeDao().getByType("CIR1");
        for (CommonCode code : stateCodes) {
            stateDescs.add(code.getDesc());
        }
        countryCodes = database.commonCodeDao().getByType("CNT");
        for (CommonCode code : countryCodes) {
            countryDescs.add(code.getDesc());
        }
    }

    @Override
    public void onResume() {
        // Nothing happens here beyond the default resume handling.
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick in main fragment : ");
        // Taps on the four picker fields open a dropdown, and Proceed submits.
        switch (view.getId()) {
            // Proceed submits the current values as they stand; this class runs no field checks
            // first.
            case R.id.btn_proceed:
                submitGuardianDetails();
                break;

            // The view passed on is the tapped field itself, which the popup callback later
            // switches on.
            case R.id.txtiedt_guardian_type:
                showDropdown(view, guardianTypeDescs, guardianTypeInput);
                break;

            case R.id.txtiedt_guard_city:
                showDropdown(view, cityDescs, cityInput);
                break;

            case R.id.txtiedt_guard_state:
                showDropdown(view, stateDescs, stateInput);
                break;

            case R.id.txtiedt_guard_country:
                showDropdown(view, countryDescs, countryInput);
                break;
        }
    }

    /**
     * A picker the user never used leaves its code null, and that null is set on tdReqParams as
     * is. The text fields are sent untrimmed.
     */
    private void submitGuardianDetails() {
        // Each getText() is read at the moment Proceed is tapped, so edits made afterwards are not
        // part of this submit.
        String guardianName = nameInput.getText().toString();
        String guardianAddr = addressInput.getText().toString();
        String guardianZip = zipInput.getText().toString();

        // Fields are copied one by one onto the shared request object, overwriting any values a
        // previous submit set.
        tdReqParams.setGD_NAME(guardianName);
        tdReqParams.setGD_TYP_CD(guardianTypeCode);
        tdReqParams.setGD_ADR(guardianAddr);
        tdReqParams.setGD_CTY_CD(cityCode);
        tdReqParams.setGD_ST_CD(stateCode);
        tdReqParams.setGD_ZIP(guardianZip);
        tdReqParams.setGD_CTRY_CD(countryCode);
        // Marks this request with step "3" before submitting.
        tdReqParams.setSTEP("3");
        // A successful result comes back through onSuccess, which moves on to the next screen.
        presenter.submit(tdReqParams);
    }

    @Override
    public void onSuccess() {
        // Reached through the view contract once the presenter reports success.
        Log.d(TAG, "navigateTo - step 3");
        // The same tdReqParams instance moves forward, so later screens add to what this one
        // filled.
        TermDepositMaturityInstructionsFragment maturityInstructionsFragment = new TermDepositMaturityInstructionsFragment("Maturity Instructions", tdReqParams, isTdTypeAtbs);
        // Replaces the content of R.id.fragContent with the maturity screen; isTdTypeAtbs passes
        // through unchanged.
        Navigate.replaceFragment(this.getBaseActivity(), maturityInstructionsFragment, R.id.fragContent, "tdMaturityInstructions");
    }

    /**
     * Each call builds a fresh popup and stores it in dropdownPopup, replacing the previous
     * reference. A NullPointerException while building or showing it is caught and printed.
     */
    private void showDropdown(View view, List list, TextInputEditText targetField) {
        Log.d(TAG, "setAdapterData view : " + view);
        Log.d(TAG, "setAdapterData list : " + list);
        Log.d(TAG, "setAdapterData txtedtview : " + targetField);
        try {
            // Builds a popup listing the labels for targetField. The raw List is expected to be
            // one of the four description lists, whose order matches the code list that the
            // callback indexes.
            dropdownPopup = CommonUtils.createSpinnerPopup(getBaseActivity(), list, targetField);
            // The listener is attached before show, so the first tap already reaches onIndex with
            // the tapped position.
            dropdownPopup.setOnItemClickListener(new ItemClickHandler(new IndexCallback() {
                @Override
                public void onIndex(int pos) {
                    Log.d(TAG, "clicked position: " + pos);
                    // Plays a 10 ms fade-in on the tapped field as click feedback.
                    Animation animation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                    animation.setDuration(10);
                    view.startAnimation(animation);

                    // description stays empty only if the view's id matches none of the four
                    // cases, and then no field or code is set.
                    String description = "";
                    // view is the field that opened this popup, so its id picks which code list
                    // pos indexes into.
                    switch (view.getId()) {
                        case R.id.txtiedt_guardian_type:
                            // For example, if the GDT query returned two rows, tapping the second
                            // label gives pos 1, which shows row 1's description and stores row
                            // 1's code.
                            description = guardianTypeCodes.get(pos).getDesc();
                            guardianTypeInput.setText(description);
                            Log.d(TAG, "clicked Guardian Type: " + description);
                            // The stored code, not the text shown in the field, is what
                            // submitGuardianDetails sends.
                            guardianTypeCode = guardianTypeCodes.get(pos).getCode();
                            Log.d(TAG, "clicked guardianTypeCode: " + guardianTypeCode);
                            break;
                        case R.id.txtiedt_guard_city:
                            description = cityCodes.get(pos).getDesc();
                            // Writing the label does not set cityCode; the next line takes the
                            // code from the same row.
                            cityInput.setText(description);
                            Log.d(TAG, "clicked guardianCity: " + description);
                            cityCode = cityCodes.get(pos).getCode();
                            Log.d(TAG, "clicked guardianCityCode: " + cityCode);
                            break;
                        case R.id.txtiedt_guard_state:
                            description = stateCodes.get(pos).getDesc();
                            stateInput.setText(description);
                            Log.d(TAG, "clicked guardianState: " + description);
                            stateCode = stateCodes.get(pos).getCode();
                            Log.d(TAG, "clicked guardianStateCode: " + stateCode);
                            break;
                        case R.id.txtiedt_guard_country:
                            description = countryCodes.get(pos).getDesc();
                            countryInput.setText(description);
                            Log.d(TAG, "clicked guardianCountry: " + description);
                            // Country follows the same row-to-code pattern as the other three
                            // cases.
                            countryCode = countryCodes.get(pos).getCode();
                            Log.d(TAG, "clicked guardianCountryCode: " + countryCode);
                            break;
                    }
                    // Closes the popup after the choice, so the next tap on a field opens a new
                    // one.
                    if (dropdownPopup.isShowing()) {
                        dropdownPopup.dismiss();
                    }
                }
            }));
            // The popup is shown only after it was built without error; a NullPointerException
            // above skips this step, and the field opens nothing.
            dropdownPopup.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
