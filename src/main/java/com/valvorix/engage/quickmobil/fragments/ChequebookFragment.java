/*
 * Drives three cheque services, selected by requestType: "Request Chequebook", "Stop Chequebook",
 * and a single-cheque query for any other value. onCreateView sets up the single/multiple segment
 * control, creates the presenter and asks it to load accounts. onAccountsLoaded stores both the
 * raw JSON and the account numbers. Picking from the account popup sets accountIdx from the JSON
 * entry at the same index. submitRequest validates the fields and calls the presenter.
 * onRequestResult turns the reply into KV pairs and moves to either the status screen or the OTP
 * screen.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.ItemClickHandler;
import com.valvorix.engage.quickmobil.presenters.ChequebookRequester;
import com.valvorix.engage.quickmobil.presenters.ChequebookContract;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.SegmentedButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ChequebookFragment extends ToolbarFragment implements
        ChequebookContract.ChequebookView {
    TextInputEditText accountField, pagesField, endChequeField;
    TextInputLayout pagesLayout, endChequeLayout;
    TextView requestMessage;
    SegmentedButton chequeTypeButtons;
    Button submitButton;
    /**
     * chequeType is "S" for single or "M" for multiple and starts as "S" to match segment 0;
     * accountIdx is set only when an account is picked from the popup.
     */
    String chequeType = "S", accountIdx;
    /**
     * Built in the same order as accountsJson, so one popup index selects matching entries in
     * both.
     */
    List<String> accountNumbers;
    ListPopupWindow accountPopup;
    ChequebookContract.ChequebookActions presenter;
    /**
     * requestType is compared against exact strings to choose the layout, the validation and the
     * next screen.
     */
    String requestType, requestCode, channelId;

    @SuppressLint("ValidFragment")
    public ChequebookFragment(String requestType, String requestCode, String channelId) {
        this.requestType = requestType;
        this.requestCode = requestCode;
        this.channelId = channelId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_erequest_chequebook, container, false);

        accountField = view.findViewById(R.id.txtiedt_select_acc);
        pagesField = view.findViewById(R.id.txtiedt_no_of_pages);
        requestMessage = view.findViewById(R.id.txt_request_msg);
        pagesLayout = view.findViewById(R.id.txtil_no_of_pages);
        endChequeLayout = view.findViewById(R.id.txtil_end_chq_no);
        endChequeField = view.findViewById(R.id.txtiedt_end_chq_no);
        submitButton = view.findViewById(R.id.btn_submit);
        chequeTypeButtons = view.findViewById(R.id.segmented);

        // The segments are cleared before two are added, so index 0 is always single and index 1
        // is always multiple.
        chequeTypeButtons.clearButtons();
        chequeTypeButtons.addButtons(getString(R.string.text_single_cheque), getString(R.string.text_multiple_cheque));
        chequeTypeButtons.setPushedButtonIndex(0); // Set through index

        //Listen for selection changes
        chequeTypeButtons.setOnClickListener(new SegmentedButton.OnSegmentSelectedListener() {
            @Override
            public void onSegmentSelected(int newSelectedIndex) {
                // Index 0 hides the end-cheque field and relabels the first field; index 1 shows
                // the end field for a range; any other index changes nothing.
                switch (newSelectedIndex) {
                    case 0:
                        chequeType = "S";
                        endChequeLayout.setVisibility(View.GONE);
                        pagesLayout.setHint("Cheque No");
                        break;
                    case 1:
                        chequeType = "M";
                        pagesLayout.setHint("Start Cheque No");
                        endChequeLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }

        });

        //Request Accounts - bind presenter
        presenter = new ChequebookRequester(requestType, this, getBaseActivity());
        // The reply arrives later in onAccountsLoaded; until then accountNumbers is null.
        presenter.loadAccounts();


        // A chequebook request needs no cheque number, so that field is hidden. A stop request
        // shows the segment control. Other types keep the layout defaults.
        if (requestType.equals("Request Chequebook")) {
            pagesField.setVisibility(View.GONE);
            requestMessage.setVisibility(View.VISIBLE);
            submitButton.setText("Place Request");
        } else if (requestType.equals("Stop Chequebook")) {
            chequeTypeButtons.setVisibility(View.VISIBLE);
        }

        //Listen for click event
        accountField.setOnClickListener(v -> showAccountPopup(v, accountNumbers, accountField));
        submitButton.setOnClickListener(v -> submitRequest());
        super.setupHeader(view, requestType);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //Reset Field
        accountField.setText("");
        pagesField.setText("");
        endChequeField.setText("");
    }

    private void submitRequest() {
        // Both start empty, so a chequebook request sends empty cheque values and only the stop
        // path can fill endCheque.
        String chequeNo = "", endCheque = "";
        if (requestType.equals("Request Chequebook"))
            chequeNo = "";
        else if (requestType.equals("Stop Chequebook")) {
            // The stop path reads both fields without checking whether they are empty.
            chequeNo = String.valueOf(pagesField.getText());
            endCheque = String.valueOf(endChequeField.getText());
        } else {
            // Any other request type needs a cheque number and stops with an alert if it is blank.
            chequeNo = pagesField.getText().toString();
            if (TextUtils.isEmpty(chequeNo)) {
                CommonUtils.showAlert(getBaseActivity(), " ", "Please Enter Cheque No.");
                return;
            }
        }

        //Check if account field is empty
        if (TextUtils.isEmpty(accountField.getText())) {
            CommonUtils.showAlert(getBaseActivity(), " ", "Please Select Account No.");
            return;
        }
        // chequeType is sent for every type and stays "S" unless the segment control was changed.
        presenter.submitRequest(requestCode, channelId, accountIdx, chequeNo, chequeType, endCheque);
    }

    @Override
    public void onRequestResult(JSONArray resArray, String kvTitle) {
        // A TypeToken is used because Java erases the generic type, so Gson needs it to build a
        // List of KV from the JSON objects.
        List<KV> list = new Gson().fromJson(resArray.toString(), new TypeToken<List<KV>>() {
        }.getType());
        KV[] details = list.toArray(new KV[list.size()]);
        if (requestType.equals("Cheque Status")) {
            EBharatQrPaySuccessFragment fragment = new EBharatQrPaySuccessFragment(details, kvTitle,
                    "Cheque Status", false, null);
            Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent,
                    "success");
        } else if (requestType.equals("Request Chequebook")) {
            //Generate OTP
            PostLoginOtpFragment otpFragment = new PostLoginOtpFragment("?MCD=CHK_REQ_CNF", "CHK_REQ_CNF", requestType, details);
            Navigate.replaceFragment(getBaseActivity(), otpFragment, R.id.fragContent, "OTP");
        } else {
            PostLoginOtpFragment otpFragment = new PostLoginOtpFragment("?MCD=STP_CHK_CNF", "STP_CHK_CNF", "Stop Cheque", details);
            Navigate.replaceFragment(getBaseActivity(), otpFragment, R.id.fragContent, "OTP");
        }
    }

    //Generate Popup List
    private void showAccountPopup(final View anchor, List list, final TextInputEditText field) {
        try {
            accountPopup = CommonUtils.createSpinnerPopup(getBaseActivity(), list, field);
            accountPopup.setOnItemClickListener(new ItemClickHandler(index -> {
                Animation anim = AnimationUtils.loadAnimation(anchor.getContext(), android.R.anim.fade_in);
                anim.setDuration(10);
                anchor.startAnimation(anim);
                //Set selected item to field
                if (anchor.getId() == R.id.txtiedt_select_acc) {
                    field.setText(accountNumbers.get(index));
                    try {
                        // Works because accountNumbers was filled from accountsJson in the same
                        // order.
                        JSONObject selectedAccount = accountsJson.getJSONObject(index);
                        accountIdx = selectedAccount.getString("AC_IDX");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                accountPopup.dismiss();
            }));
            accountPopup.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    JSONArray accountsJson;

    @Override
    public void onAccountsLoaded(JSONArray resArray) {
        JSONObject item;
        try {
            accountNumbers = new ArrayList<>();
            accountsJson = resArray;
            // A JSONException stops the loop and keeps the entries parsed so far. accountsJson is
            // already assigned in full, so the indexes of those entries still match.
            for (int i = 0; i < resArray.length(); i++) {
                item = resArray.getJSONObject(i);
                accountNumbers.add(item.getString("AC_NO"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
