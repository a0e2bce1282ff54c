/*
 * Builds the guardian step of a recurring-deposit request: a form for the guardian's name, type,
 * address, city, state, zip and country. Type, city, state and country are filled only by picking
 * from popup lists, which come from the local common-code table. Each pick shows the description
 * in the field and stores the matching code in a field. On proceed, the typed text and the stored
 * codes are copied into the shared RDReqParams, with step "3", and handed to the presenter. The
 * presenter was built with this fragment as its view, and its showRdKvs callback swaps this screen
 * for the OTP screen along with the returned key-value pairs.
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
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.models.RDReqParams;
import com.valvorix.engage.quickmobil.presenters.RdContract;
import com.valvorix.engage.quickmobil.presenters.RdPresenterImpl;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.roomdatabase.database.EAppDatabase;
import com.valvorix.engage.quickmobil.roomdatabase.entity.CommonCode;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The ValidFragment lint check is suppressed because the fragment gets its data through a
 * constructor with arguments rather than through a Bundle.
 */
@SuppressLint("ValidFragment")
public class GuardianDetailsFragment extends ToolbarFragment implements View.OnClickListener, RdContract.RdView {

    private TextInputEditText nameEditText;
    private TextInputEditText guardianTypeEditText;
    private TextInputEditText addressEditText;
    private TextInputEditText cityEditText;
    private TextInputEditText stateEditText;
    private TextInputEditText zipEditText;
    private TextInputEditText countryEditText;
    private Button proceedButton;
    private TextView headingText;
    private ListPopupWindow dropdownPopup;
    /**
     * Each name list runs parallel to the CommonCode list below it. Index i here is the
     * description of element i there, and showDropdown relies on this to turn a clicked position
     * back into a code.
     */
    List<String> guardianTypeNames = null;
    List<String> cityNames = null;
    List<String> stateNames = null;
    List<String> countryNames = null;
    RDReqParams reqParams;
    List<CommonCode> guardianTypes;
    List<CommonCode> cities;
    List<CommonCode> states;
    List<CommonCode> countries;
    private static final String TAG = "az";
    RdContract.RdPresenter presenter;
    EAppDatabase database;
    /**
     * Used twice when opening the OTP screen: as the M_CD query value in its url and as its param.
     */
    String confirmCode = "RD_AC_CNF";
    KV[] kvList;
    /**
     * The four code fields are set only when an entry is picked in the matching popup. Until then
     * they are null, and submitDetails sends them as null.
     */
    String guardianTypeCode, guardianCityCode, guardianStateCode, guardianCountryCode, fragmentName;
    View view;

    @SuppressLint("ValidFragment")
    public GuardianDetailsFragment(String fragName, RDReqParams rdParams) {
        this.fragmentName = fragName;
        this.reqParams = rdParams;
        Log.d(TAG, "ERDGuardianDetailsFragment fragmentName: " + fragName);
        Log.d(TAG, "ERDGuardianDetailsFragment rdReqParams: " + rdParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_erd_guardian_details, container, false);
        Log.d(TAG, "ERDGuardianDetailsFragment onCreateView... ");
        headingText = view.findViewById(R.id.txt_heading_label);
        nameEditText = view.findViewById(R.id.txtiedt_guard_name);
        guardianTypeEditText = view.findViewById(R.id.txtiedt_guardian_type);
        // The four code-backed fields and the proceed button all route their clicks to onClick,
        // which tells them apart by view id.
        guardianTypeEditText.setOnClickListener(this);
        addressEditText = view.findViewById(R.id.txtiedt_guard_addr);
        cityEditText = view.findViewById(R.id.txtiedt_guard_city);
        cityEditText.setOnClickListener(this);
        stateEditText = view.findViewById(R.id.txtiedt_guard_state);
        stateEditText.setOnClickListener(this);
        zipEditText = view.findViewById(R.id.txtiedt_guard_zip);
        countryEditText = view.findViewById(R.id.txtiedt_guard_country);
        countryEditText.setOnClickListener(this);
        proceedButton = view.findViewById(R.id.btn_proceed);
        proceedButton.setOnClickListener(this);
        guardianTypeNames = new ArrayList<>();
        cityNames = new ArrayList<>();
        stateNames = new ArrayList<>();
        countryNames = new ArrayList<>();
        // The database and presenter are created before loadDropdownData, which reads from the
        // database.
        database = EAppDatabase.getInstance(getBaseActivity());
        presenter = new RdPresenterImpl(this, getBaseActivity());
        // Must run after the four name lists are created above, because loadDropdownData appends
        // to them.
        loadDropdownData();
        headingText.setText(R.string.text_td_guardian_details);
        super.setupHeader(view, fragmentName);
        return view;
    }

    /**
     * Runs four queries in turn, one per code type. For each, it keeps the full CommonCode list
     * and appends each description, in the same order, to the matching name list. For example, two
     * "GDT" rows A and B give guardianTypeNames [A.desc, B.desc], so popup position 1 maps back to
     * guardianTypes.get(1). An empty query result leaves an empty popup.
     */
    private void loadDropdownData() {
        guardianTypes = database.commonCodeDao().getByType("GDT");
        Log.d(TAG, "getDropdownData guardianTypesDataList.size(): " + guardianTypes.size());
        Log.d(TAG, "getDropdownData guardianTypesDataList: " + guardianTypes);
        for (CommonCode guardianType : guardianTypes) {
            guardianTypeNames.add(guardianType.getDesc());
        }
        cities = database.commonCodeDao().getByType("CTY1");
        for (CommonCode city : cities) {
            cityNames.add(city.getDesc());
        }

        states = database.commonCodeDao().getByType("CIR1");
        for (CommonCode state : states) {
            stateNames.add(state.getDesc());
        }

        countries = database.commonCodeDao().getByType("CNT");
        for (CommonCode country : countries) {
            countryNames.add(country.getDesc());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick in main fragment : ");
        // The clicked view is handed to showDropdown, and its id is checked again in the pick
        // callback to decide which list and code field to update.
        switch (view.getId()) {
            case R.id.txtiedt_guardian_type:
                showDropdown(view, guardianTypeNames, guardianTypeEditText);
                break;
            case R.id.txtiedt_guard_city:
                showDropdown(view, cityNames, cityEditText);
                break;
            case R.id.txtiedt_guard_state:
                showDropdown(view, stateNames, stateEditText);
                break;
            case R.id.txtiedt_guard_country:
                showDropdown(view, countryNames, countryEditText);
                break;
            case R.id.btn_proceed:
                submitDetails();
                break;
        }
    }

    /**
     * Free-text fields are read at the moment of the click. The four codes are whatever the last
     * popup picks stored, so a field typed over after a pick still sends the earlier code.
     */
    private void submitDetails() {
        String guardianName = nameEditText.getText().toString();
        String guardianAddress = addressEditText.getText().toString();
        String guardianZip = zipEditText.getText().toString();
        reqParams.setGD_NAME(guardianName);
        reqParams.setGD_TYP_CD(guardianTypeCode);
        reqParams.setGD_ADR(guardianAddress);
        reqParams.setGD_CTY_CD(guardianCityCode);
        reqParams.setGD_ST_CD(guardianStateCode);
        reqParams.setGD_ZIP(guardianZip);
        reqParams.setGD_CTRY_CD(guardianCountryCode);
        reqParams.setSTEP("3"); //Step 3 carries the guardian details
        // The presenter's reply is expected through showRdKvs; this method itself does not
        // navigate.
        presenter.proceed(reqParams);
    }

    @Override
    public void showRdKvs(KV[] kvList) {
        Log.d(TAG, "navigateTo step 3 kv : " + kvList);
        Log.d(TAG, "getBaseActivity() :" + getBaseActivity());
        this.kvList = kvList;
        PostLoginOtpFragment otpFragment = new PostLoginOtpFragment("?M_CD=" + confirmCode,
                confirmCode, "Recurring Deposit", this.kvList);
        Navigate.replaceFragment(getBaseActivity(), otpFragment, R.id.fragContent, "OTP");
    }

    /**
     * Builds a new popup on every click and overwrites dropdownPopup, so the callback's dismiss
     * acts on the most recent popup. The list is a raw List of description strings.
     */
    private void showDropdown(View view, List list, TextInputEditText targetField) {
        Log.d(TAG, "setAdapterData view : " + view);
        Log.d(TAG, "setAdapterData list : " + list);
        Log.d(TAG, "setAdapterData txtedtview : " + targetField);

        try {
            dropdownPopup = CommonUtils.createSpinnerPopup(getBaseActivity(), list, targetField);
            dropdownPopup.setOnItemClickListener(new ItemClickHandler(new IndexCallback() {
                @Override
                public void onIndex(int index) {
                    // The index is the position picked in the popup, and it indexes the CommonCode
                    // list that shares the name list's order.
                    Log.d(getLogTag(), "clicked position: " + index);
                    Animation animFadein = AnimationUtils.loadAnimation(view.getContext(),
                            android.R.anim.fade_in);
                    // A 10 ms fade-in gives the tapped field a brief flash to confirm the pick.
                    animFadein.setDuration(10);
                    view.startAnimation(animFadein);
                    // The switch uses the same view ids as onClick, so each popup writes only its
                    // own field and code. Any other id changes nothing but still dismisses the
                    // popup.
                    switch (view.getId()) {
                        case R.id.txtiedt_guardian_type:
                            String guardianType = guardianTypes.get(index).getDesc();
                            guardianTypeEditText.setText(guardianType);
                            Log.d(getLogTag(), "clicked Guardian Type: " + guardianType);
                            guardianTypeCode = guardianTypes.get(index).getCode();
                            Log.d(getLogTag(), "clicked guardianTypeCode: " + guardianTypeCode);
                            break;
                        case R.id.txtiedt_guard_city:
                            String guardianCity = cities.get(index).getDesc();
                            cityEditText.setText(guardianCity);
                            Log.d(getLogTag(), "clicked guardianCity: " + guardianCity);
                            guardianCityCode = cities.get(index).getCode();
                            Log.d(getLogTag(), "clicked guardianCityCode: " + guardianCityCode);
                            break;
                        case R.id.txtiedt_guard_state:
                            String guardianState = states.get(index).getDesc();
                            stateEditText.setText(guardianState);
                            Log.d(getLogTag(), "clicked guardianState: " + guardianState);
                            guardianStateCode = states.get(index).getCode();
                            Log.d(getLogTag(), "clicked guardianStateCode: " + guardianStateCode);
                            break;
                        case R.id.txtiedt_guard_country:
                            String guardianCountry = countries.get(index).getDesc();
                            countryEditText.setText(guardianCountry);
                            Log.d(getLogTag(), "clicked guardianCountry: " + guardianCountry);
                            guardianCountryCode = countries.get(index).getCode();
                            Log.d(getLogTag(), "clicked guardianCountryCode: " + guardianCountryCode);
                            break;
                        default:
                            break;
                    }
                    // The popup is dismissed only if it is still on screen.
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

    /**
     * Static accessor for TAG, used by the anonymous pick callback.
     */
    static String getLogTag() {
        return TAG;
    }
}
