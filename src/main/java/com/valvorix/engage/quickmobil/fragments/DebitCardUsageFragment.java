/*
 * Shows one debit card's four channels (ATM, POS, e-commerce, contactless), each with a domestic
 * switch and an international switch, and sends the user's choice back as a four-letter status
 * code. loadExistingCardUsage splits the constructor's status string into one letter per channel,
 * and applyChannelStatus turns each letter into switch states. On proceed, buildChannelStatus
 * reads the switches back, keeps letters that were R, encodes the rest with toChannelValue and
 * passes the joined code and card index to the presenter. The presenter replies through
 * showCardUsageKvs, which opens the OTP screen. Usage type R hides every international row and
 * treats its switches as off.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.presenters.CardUsageContract;
import com.valvorix.engage.quickmobil.presenters.CardUsagePresenter;

import java.util.Arrays;

/**
 * The lint check is suppressed because all state arrives through the constructor arguments instead
 * of an arguments bundle.
 */
@SuppressLint("ValidFragment")
public class DebitCardUsageFragment extends ToolbarFragment implements View.OnClickListener, CardUsageContract.View2 {

    private final String logTag = "EManageDebitCardUsage";
    /**
     * Per-channel limit rows; applyChannelStatus hides a row when its channel letter is R.
     */
    private ConstraintLayout layoutAtmLimit, layoutPosLimit, layoutEcomLimit, layoutContactlessLimit;
    /**
     * International rows, hidden as a group in onCreateView when usageType is R.
     */
    private ConstraintLayout layoutAtmIntUsg, layoutPosIntUsg, layoutEcomIntUsg, layoutConTxnIntUsg;
    /**
     * One domestic/international pair per channel; buildChannelStatus reads the pairs in the same
     * ATM, POS, e-commerce, contactless order as the status string.
     */
    private Switch switchAtmDom, switchAtmInt, switchPosDom, switchPosInt, switchEcomDom, switchEcomInt, switchConTxnDom, switchConTxnInt;
    private Button proceedButton;

    private String title;
    private String debitCardDebitIndex;
    /**
     * Must hold at least four characters; loadExistingCardUsage reads indexes 0 to 3, and a
     * shorter string throws ArrayIndexOutOfBoundsException there.
     */
    private String cardChannelStatus;
    private String usageType;
    private KV[] kvArray;

    private String[] channelStatusArr = null;
    /**
     * Written by buildChannelStatus immediately before onClick passes it to the presenter.
     */
    private String finalChannelStatus = null;
    /**
     * Original per-channel letters; buildChannelStatus compares against them so a channel that
     * started as R is sent back as R.
     */
    private String atmStatus = null, posStatus = null, ecomStatus = null, contactlessStatus = null;

    CardUsageContract.Presenter presenter;

    /**
     * The title and kvArray arguments are only stored; onCreateView sets its own fixed header
     * text.
     */
    @SuppressLint("ValidFragment")
    public DebitCardUsageFragment(String title, String debitCardIndex, String cardChannelStatus, String type, KV[] kvArray) {
        this.title = title;
        this.debitCardDebitIndex = debitCardIndex;
        this.cardChannelStatus = cardChannelStatus;
        this.usageType = type;
        this.kvArray = kvArray;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emanage_debit_card_usage, container, false);
        // International layouts
        layoutAtmIntUsg = view.findViewById(R.id.cl_atm_int_usg);
        layoutPosIntUsg = view.findViewById(R.id.cl_pos_int_usg);
        layoutEcomIntUsg = view.findViewById(R.id.cl_ecom_int_usg);
        layoutConTxnIntUsg = view.findViewById(R.id.cl_conTxn_int_usg);
        switchAtmDom = view.findViewById(R.id.switch_atm_dom_usg);
        switchAtmInt = view.findViewById(R.id.switch_atm_int_usg);
        switchPosDom = view.findViewById(R.id.switch_pos_dom_usg);
        switchPosInt = view.findViewById(R.id.switch_pos_int_usg);
        switchEcomDom = view.findViewById(R.id.switch_ecom_dom_usg);
        switchEcomInt = view.findViewById(R.id.switch_ecom_int_usg);
        switchConTxnDom = view.findViewById(R.id.switch_conTxn_dom_usg);
        switchConTxnInt = view.findViewById(R.id.switch_conTxn_int_usg);
        layoutAtmLimit = view.findViewById(R.id.cl_atm_limit);
        layoutPosLimit = view.findViewById(R.id.cl_pos_limit);
        layoutEcomLimit = view.findViewById(R.id.cl_ecom_limit);
        layoutContactlessLimit = view.findViewById(R.id.cl_contactless_limit);
        // Button
        proceedButton = view.findViewById(R.id.btn_proceed);
        proceedButton.setOnClickListener(this);

        // With the international rows hidden, buildChannelStatus ignores those switches, so every
        // non-R channel can only encode as D or N.
        if (usageType.equals("R")) {
            layoutAtmIntUsg.setVisibility(View.GONE);
            layoutPosIntUsg.setVisibility(View.GONE);
            layoutEcomIntUsg.setVisibility(View.GONE);
            layoutConTxnIntUsg.setVisibility(View.GONE);
        }


        // Must run after every findViewById above, because applyChannelStatus calls methods on
        // those switches and layouts.
        loadExistingCardUsage();

        // Created before any click can reach onClick, which calls proceedWithCardUsage on it.
        presenter = new CardUsagePresenter(this, getBaseActivity());

        super.setupHeader(view, "Manage Debit Card Usage");
        return view;
    }




    private void loadExistingCardUsage() {
        char[] cardChannelStatusArr = cardChannelStatus.toCharArray();

        Log.d(logTag, "setExistingCardUsage cardChannelStatusArr : " + Arrays.toString(cardChannelStatusArr));

        // One status character per channel: ATM, POS, e-commerce, contactless
        atmStatus = String.valueOf(cardChannelStatusArr[0]);
        posStatus = String.valueOf(cardChannelStatusArr[1]);
        ecomStatus = String.valueOf(cardChannelStatusArr[2]);
        contactlessStatus = String.valueOf(cardChannelStatusArr[3]);

        // For status "DBNR": ATM is domestic on and international off, POS has both on, e-commerce
        // has both off, and contactless hides its limit row and locks its switches.
        applyChannelStatus(atmStatus, switchAtmDom, switchAtmInt, layoutAtmLimit);
        applyChannelStatus(posStatus, switchPosDom, switchPosInt, layoutPosLimit);
        applyChannelStatus(ecomStatus, switchEcomDom, switchEcomInt, layoutEcomLimit);
        applyChannelStatus(contactlessStatus, switchConTxnDom, switchConTxnInt, layoutContactlessLimit);

    }

    /**
     * Only D, I, B, N and R are handled; any other letter leaves the switches unchanged. R makes
     * the switches unclickable but leaves their checked state as it was.
     */
    private void applyChannelStatus (String channelStatus, Switch domesticSwitch, Switch internationalSwitch, ConstraintLayout channelLayout) {
        if (channelStatus.equals("D")) {
            domesticSwitch.setChecked(true);
            internationalSwitch.setChecked(false);
        } else if (channelStatus.equals("I")) {
            domesticSwitch.setChecked(false);
            internationalSwitch.setChecked(true);
        } else if (channelStatus.equals("B")) {
            domesticSwitch.setChecked(true);
            internationalSwitch.setChecked(true);
        } else if (channelStatus.equals("N")) {
            domesticSwitch.setChecked(false);
            internationalSwitch.setChecked(false);
        } else if (channelStatus.equals("R")) {
            channelLayout.setVisibility(View.GONE);
            domesticSwitch.setClickable(false);
            internationalSwitch.setClickable(false);
        }

    }


    @Override
    public void onClick(View v) {
        // Only the proceed button is handled; clicks from other views fall through the switch and
        // do nothing.
        int id = v.getId();
        switch (id) {
            case R.id.btn_proceed:
                Log.d(logTag, "onclick of submit..");
                // Fills finalChannelStatus, so it must run before the field is logged or sent.
                buildChannelStatus();
                Log.d(logTag, "onclick of submit debitCardDebitIndex : " + debitCardDebitIndex);
                Log.d(logTag, "onclick of submit finalChannelStatus : " + finalChannelStatus);
                presenter.proceedWithCardUsage(debitCardDebitIndex, finalChannelStatus);
                break;
        }
    }

    /**
     * Rebuilds the four-letter code from the current switch states so it can be submitted.
     */
    private void buildChannelStatus() {
        boolean atmDom, atmInt, posDom, posInt, ecomDom, ecomInt, contactlessDom, contactlessInt;
        String atmValue, posValue, ecomValue, contactlessValue;
        atmDom = switchAtmDom.isChecked();
        posDom = switchPosDom.isChecked();
        ecomDom = switchEcomDom.isChecked();
        contactlessDom = switchConTxnDom.isChecked();
        // International switches count only when usageType is not R, because otherwise their rows
        // are hidden and the user cannot see them.
        if (!usageType.equals("R")) {
            atmInt = switchAtmInt.isChecked();
            posInt = switchPosInt.isChecked();
            ecomInt = switchEcomInt.isChecked();
            contactlessInt = switchConTxnInt.isChecked();
        } else {
            atmInt = false;
            posInt = false;
            ecomInt = false;
            contactlessInt = false;
        }
        Log.d(logTag, "setChannelStatus ATMDom : " + atmDom);
        Log.d(logTag, "setChannelStatus ATMInt : " + atmInt);
        Log.d(logTag, "setChannelStatus POSDom : " + posDom);
        Log.d(logTag, "setChannelStatus POSInt : " + posInt);
        Log.d(logTag, "setChannelStatus ECOMDom : " + ecomDom);
        Log.d(logTag, "setChannelStatus ECOMInt : " + ecomInt);
        Log.d(logTag, "setChannelStatus ConTxnDom : " + contactlessDom);
        Log.d(logTag, "setChannelStatus ConTxnInt : " + contactlessInt);

        // A channel that loaded as R ignores its switches, so it can never be turned back on from
        // this screen.
        if (atmStatus.equals("R")) {
            atmValue = "R";
        } else {
            atmValue = toChannelValue(atmDom, atmInt);
        }
        if (posStatus.equals("R")) {
            posValue = "R";
        } else {
            posValue = toChannelValue(posDom, posInt);
        }
        if (ecomStatus.equals("R")) {
            ecomValue = "R";
        } else {
            ecomValue = toChannelValue(ecomDom, ecomInt);
        }
        if (contactlessStatus.equals("R")) {
            contactlessValue = "R";
        } else {
            contactlessValue = toChannelValue(contactlessDom, contactlessInt);
        }

        String atm_status = atmValue;
        String pos_status = posValue;
        String ecom_status = ecomValue;
        String contless_status = contactlessValue;

        Log.d(logTag, "setChannelStatus ATM_status : " + atm_status);
        Log.d(logTag, "setChannelStatus POS_status : " + pos_status);
        Log.d(logTag, "setChannelStatus ECOM_status : " + ecom_status);
        Log.d(logTag, "setChannelStatus ContTxn_status : " + contless_status);

        // The order matches the indexes read in loadExistingCardUsage: R, B, D and N join to
        // "RBDN".
        finalChannelStatus = atm_status + pos_status + ecom_status + contless_status;

        Log.d(logTag, "setChannelStatus finalChannelStatus : " + finalChannelStatus);
    }

    /**
     * Inverse of applyChannelStatus for the four switchable letters; it never returns R. For
     * example, (true, false) gives D and (false, false) gives N.
     */
    public String toChannelValue(boolean dom, boolean inter) {
        String channelValue;
        if (dom && inter) {
            channelValue = "B";
        } else if (dom && !inter) {
            channelValue = "D";
        } else if (!dom && inter) {
            channelValue = "I";
        } else {
            channelValue = "N";
        }
        Log.d(logTag, "setChannelValue cahnnelValue : " + channelValue);
        return channelValue;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after onCreateView on first display, so the statuses are applied twice. On any
        // later resume it resets the switches to the constructor string, discarding changes the
        // user had not yet submitted.
        loadExistingCardUsage();
    }

    /**
     * Presenter callback after a successful submit; replaces this screen with an OTP fragment for
     * the usage-confirmation code, carrying the returned key-value pairs.
     */
    @Override
    public void showCardUsageKvs(String title, KV[] kvs) {
        PostLoginOtpFragment fragment = new PostLoginOtpFragment("?M_CD=CRD_MNG_USG_CNF","CRD_MNG_USG_CNF",
                "Manage Debit Card Usage", kvs);
        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "OTP");
    }
}
