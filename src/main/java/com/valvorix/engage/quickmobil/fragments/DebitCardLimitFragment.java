/*
 * Shows a debit card's current ATM, POS/e-commerce and contactless limits and lets the user enter
 * new ones. The constructor supplies a channel status string and a list of limit key-value pairs.
 * showCardLimits uses the status to hide or lock each section, and the pairs to fill the current
 * values and maximum hints. On Proceed, onClick reads the three inputs, validateLimits turns them
 * into the newAtmLimit, newPosLimit and newConTxnLimit fields, and those go to the presenter. The
 * showLimitDetails view callback then moves on to the OTP screen with the confirmation pairs.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputEditText;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.presenters.CardLimitPresenter;
import com.valvorix.engage.quickmobil.presenters.CardLimitContract;

import java.util.Arrays;
import java.util.List;

@SuppressLint("ValidFragment")
public class DebitCardLimitFragment extends ToolbarFragment implements View.OnClickListener, CardLimitContract.CardLimitView {
    private final String TAG = "EMngDbtCrdLmtFragment";

    private ConstraintLayout atmLimitLayout, posLimitLayout, conTxnLimitLayout;
    private TextView currentAtmText, currentPosText, currentConTxnText;
    private TextInputEditText newAtmInput, newPosInput, newConTxnInput;
    private ConstraintLayout atmDisableNote, posDisableNote, conTxnDisableNote;
    private Button proceedButton;
    private boolean atmDisabled = false, posDisabled = false, conTxnDisabled = false;

    /**
     * The pairs are matched in showCardLimits without regard to case, on the keys CURRENT_ATM,
     * MAXIMUM_ATM, CURRENT_POS, MAXIMUM_POS, CURRENT_CONTACTLESS and MAXIMUM_CONTACTLESS; any
     * other key is ignored.
     */
    List<KV> cardLimitList;
    /**
     * These are the string values of the six limits, copied from cardLimitList. An absent key
     * leaves its value empty, so its text shows blank and its hint reads "Max. Limit: ".
     */
    private String currentAtmLimit = "", maxAtmLimit = "", currentPosLimit = "", maxPosLimit = "",
            currentConTxnLimit = "", maxConTxnLimit = "";

    CardLimitContract.CardLimitActions presenter;
    private String cardTitle, debitCardIndex, cardChannelStatus;
    /**
     * Resolved limits written by validateLimits and read by onClick right after it returns true;
     * they are null before the first successful validation.
     */
    Long newAtmLimit, newPosLimit, newConTxnLimit;

    @SuppressLint("ValidFragment")
    public DebitCardLimitFragment(String cardTitle, String debitCardIndex, String cardChannelStatus, List<KV> cardLimitList) {
        this.cardTitle = cardTitle;
        this.debitCardIndex = debitCardIndex;
        this.cardChannelStatus = cardChannelStatus;
        this.cardLimitList = cardLimitList;
    }

    /**
     * The presenter is created before Proceed can be tapped. showCardLimits runs only after every
     * view is bound, because it changes their visibility, state and text.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_emanage_debit_card_limit, container, false);
        currentAtmText = rootView.findViewById(R.id.txt_atm_cr_lmt_amnt);
        newAtmInput = rootView.findViewById(R.id.txtiedt_atm_nw_lmt_amnt);
        currentPosText = rootView.findViewById(R.id.txt_posecom_cr_lmt_amnt);
        newPosInput = rootView.findViewById(R.id.txtiedt_posecom_nw_lmt_amnt);
        currentConTxnText = rootView.findViewById(R.id.txt_conTxn_cr_lmt_amnt);
        newConTxnInput = rootView.findViewById(R.id.txtiedt_conTxn_nw_lmt_amnt);
        atmDisableNote = rootView.findViewById(R.id.cl_atm_disable_note);
        posDisableNote = rootView.findViewById(R.id.cl_posecom_disable_note);
        conTxnDisableNote = rootView.findViewById(R.id.cl_conTxn_disable_note);
        atmLimitLayout = rootView.findViewById(R.id.cl_atm_limit);
        posLimitLayout = rootView.findViewById(R.id.cl_posecom_limit);
        conTxnLimitLayout = rootView.findViewById(R.id.cl_conTxn_limit);
        proceedButton = rootView.findViewById(R.id.btn_proceed);
        proceedButton.setOnClickListener(this);
        presenter = new CardLimitPresenter(this, getBaseActivity());
        showCardLimits();
        super.setupHeader(rootView, "Manage Debit Card Limit");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * cardChannelStatus must hold at least four characters, read in order as ATM, POS, e-commerce
     * and contactless. "R" hides a section, and "N" shows its disable note and locks its input.
     * For example, "YNYR" leaves ATM and POS editable and hides the contactless section.
     */
    public void showCardLimits() {
        char[] cardChannelStatusArr = cardChannelStatus.toCharArray();
        Log.d(TAG, "setCardLimit cardChannelStatusArr : " + Arrays.toString(cardChannelStatusArr));
        String atmFlag = String.valueOf(cardChannelStatusArr[0]);
        String posFlag = String.valueOf(cardChannelStatusArr[1]);
        String ecomFlag = String.valueOf(cardChannelStatusArr[2]);
        String conTxnFlag = String.valueOf(cardChannelStatusArr[3]);
        hideIfRestricted(atmFlag, atmLimitLayout);
        hideIfRestricted(posFlag, posLimitLayout);
        // POS and e-commerce share one section, so it is hidden when either flag is "R".
        hideIfRestricted(ecomFlag, posLimitLayout);
        hideIfRestricted(conTxnFlag, conTxnLimitLayout);

        if (atmFlag.equals("N")) {
            atmDisableNote.setVisibility(View.VISIBLE);
            newAtmInput.setFocusable(false);
            newAtmInput.setEnabled(false);
            newAtmInput.setClickable(false);
        }
        // The shared POS input is locked only when both flags are "N"; for example, "N" for POS
        // and "Y" for e-commerce leave it editable.
        if (posFlag.equals("N") && ecomFlag.equals("N")) {
            posDisableNote.setVisibility(View.VISIBLE);
            newPosInput.setFocusable(false);
            newPosInput.setEnabled(false);
            newPosInput.setClickable(false);
        }
        if (conTxnFlag.equals("N")) {
            conTxnDisableNote.setVisibility(View.VISIBLE);
            newConTxnInput.setFocusable(false);
            newConTxnInput.setEnabled(false);
            newConTxnInput.setClickable(false);
        }
        Log.d(TAG, "inside initialised cardLimitList : " + cardLimitList.toString());
        // When a key appears more than once, the last match wins.
        for (int i = 0; i < cardLimitList.size(); i++) {
            if (cardLimitList.get(i).getK().equalsIgnoreCase("CURRENT_ATM")) {
                currentAtmLimit = cardLimitList.get(i).getV();
            }
            if (cardLimitList.get(i).getK().equalsIgnoreCase("MAXIMUM_ATM")) {
                maxAtmLimit = cardLimitList.get(i).getV();
            }
            if (cardLimitList.get(i).getK().equalsIgnoreCase("CURRENT_POS")) {
                currentPosLimit = cardLimitList.get(i).getV();
            }
            if (cardLimitList.get(i).getK().equalsIgnoreCase("MAXIMUM_POS")) {
                maxPosLimit = cardLimitList.get(i).getV();
            }
            if (cardLimitList.get(i).getK().equalsIgnoreCase("CURRENT_CONTACTLESS")) {
                currentConTxnLimit = cardLimitList.get(i).getV();
            }
            if (cardLimitList.get(i).getK().equalsIgnoreCase("MAXIMUM_CONTACTLESS")) {
                maxConTxnLimit = cardLimitList.get(i).getV();
            }
        }
        // Each maximum is shown only as a hint inside the empty input, so it is no longer visible
        // once the user types.
        currentAtmText.setText(currentAtmLimit);
        newAtmInput.setHint("Max. Limit: " + maxAtmLimit);
        currentPosText.setText(currentPosLimit);
        newPosInput.setHint("Max. Limit: " + maxPosLimit);
        currentConTxnText.setText(currentConTxnLimit);
        newConTxnInput.setHint("Max. Limit: " + maxConTxnLimit);
    }

    /**
     * Only "R" hides the layout; this method never makes a hidden layout visible again.
     */
    public void hideIfRestricted(String usageFlag, ConstraintLayout layout) {
        Log.d(TAG, "checkIfFlagRestricted usageFlag: " + usageFlag);
        if (usageFlag.equals("R")) {
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each input is trimmed, so an input holding only spaces counts as blank and keeps the
        // current limit.
        if (v.getId() == R.id.btn_proceed) {
            Log.d(TAG, "onclick of submit..");
            Log.d(TAG, "onclick of submit debitCardDebitIndex : " + debitCardIndex);
            String newAtmLimitStr = newAtmInput.getText().toString().trim();
            String newPosLimitStr = newPosInput.getText().toString().trim();
            String newContTxnLimitStr = newConTxnInput.getText().toString().trim();
            Log.d(TAG, "onclick of submit newATMLimit : " + newAtmLimitStr);
            Log.d(TAG, "onclick of submit newPOSECOMLimit : " + newPosLimitStr);
            Log.d(TAG, "onclick of submit newConTxnLimit : " + newContTxnLimitStr);
            // When validation fails, nothing is sent and no message is shown here, so the screen
            // stays as it was.
            if (validateLimits(newAtmLimitStr, newPosLimitStr, newContTxnLimitStr)) {
                presenter.submitCardLimits(debitCardIndex, newAtmLimit.toString(),
                        newPosLimit.toString(),
                        newConTxnLimit.toString());
            }
        }
    }

    /**
     * Parses the three maximums, with a blank one staying 0. It then resolves each new limit from
     * the input or the current limit. Non-numeric text, including a blank current limit, returns
     * false. A limit above its maximum is left to the bank, which refuses it with a message.
     */
    private boolean validateLimits(String newAtmLimitStr, String newPosLimitStr, String newContTxnLimitStr) {
        Log.d(TAG, "checkValidationForLimitWithConTxn maxATMLimitStr : " + maxAtmLimit);
        Log.d(TAG, "checkValidationForLimitWithConTxn maxPOSLimitStr : " + maxPosLimit);
        Log.d(TAG, "checkValidationForLimitWithConTxn maxConTxnLimitStr : " + maxConTxnLimit);
        // These three parses run outside the try, so a non-numeric maximum throws
        // NumberFormatException out of this method instead of returning false.
        Long maxAtmLimitLong = 0L, maxPosLimitLong = 0L, maxConTxnLimitLong = 0L;
        if (!(maxAtmLimit == null || maxAtmLimit.isEmpty() || maxAtmLimit.equals(""))) {
            maxAtmLimitLong = Long.parseLong(maxAtmLimit);
        }
        if (!(maxPosLimit == null || maxPosLimit.isEmpty() || maxPosLimit.equals(""))) {
            maxPosLimitLong = Long.parseLong(maxPosLimit);
        }
        if (!(maxConTxnLimit == null || maxConTxnLimit.isEmpty() || maxConTxnLimit.equals(""))) {
            maxConTxnLimitLong = Long.parseLong(maxConTxnLimit);
        }
        try {
            // A blank input keeps the card's current limit.
            if (!(newAtmLimitStr == null || newAtmLimitStr.isEmpty() || newAtmLimitStr.equals(""))) {
                // For example, ATM input "15000" gives 15000, and a blank ATM input with current
                // limit "20000" gives 20000. Input "15k" throws, and the method returns false.
                newAtmLimit = Long.parseLong(newAtmLimitStr);
            } else {
                newAtmLimit = Long.parseLong(currentAtmLimit);
            }
            if (!(newPosLimitStr == null || newPosLimitStr.isEmpty() || newPosLimitStr.equals(""))) {
                newPosLimit = Long.parseLong(newPosLimitStr);
            } else {
                newPosLimit = Long.parseLong(currentPosLimit);
            }
            if (!(newContTxnLimitStr == null || newContTxnLimitStr.isEmpty() || newContTxnLimitStr.equals(""))) {
                newConTxnLimit = Long.parseLong(newContTxnLimitStr);
            } else {
                newConTxnLimit = Long.parseLong(currentConTxnLimit);
            }
        } catch (NumberFormatException e) {
            // Any field set before the failing parse keeps its new value, but onClick does not
            // read the fields on this path.
            return false;
        }
        return true;
    }

    /**
     * This view callback receives the confirmation pairs and hands them unchanged to the OTP
     * screen for CRD_MNG_LMT_CNF, which replaces this fragment.
     */
    @Override
    public void showLimitDetails(String kvTitle, KV[] kv) {
        PostLoginOtpFragment otpFragment3 = new PostLoginOtpFragment("?M_CD=CRD_MNG_LMT_CNF", "CRD_MNG_LMT_CNF", "Manage Debit Card Limit", kv);
        Navigate.replaceFragment(getBaseActivity(), otpFragment3, R.id.fragContent, "OTP");
    }
}
