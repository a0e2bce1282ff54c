/*
 * Lets the user pick an account, then one of its debit cards, and send a block request that leads
 * to an OTP screen. The presenter answers each request through a view callback. loadAccounts fills
 * the account list, choosing an account calls loadDebits and fills the card list, and proceed
 * returns key/value pairs for the OTP step. A dropdown position is mapped back to the JSON array
 * kept from those callbacks to read the AC_IDX or DBT_IDX value sent with the request. For that to
 * work, each label list and its array must be built in the same order.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListPopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.ItemClickHandler;
import com.valvorix.engage.quickmobil.presenters.DebitBlockContract;
import com.valvorix.engage.quickmobil.presenters.DebitBlockRequest;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockDebitCardFragment extends ToolbarFragment
        implements View.OnClickListener, DebitBlockContract.DebitBlockView {

    TextInputEditText accountField, cardField;
    ListPopupWindow dropdownPopup;
    DebitBlockContract.DebitBlockPresenter presenter;
    JSONArray accountsJson, cardsJson;
    /**
     * Display labels for the dropdowns, in the same order as accountsJson and cardsJson; each
     * stays null until its matching callback has run.
     */
    List accountNumbers, cardNumbers;
    /**
     * Index values of the chosen account and card, read from the JSON arrays when a dropdown row
     * is picked and passed to proceed.
     */
    String selectedAccountIndex, selectedCardIndex;

    /**
     * Sent unchanged with every proceed call; nothing in this class assigns another value.
     */
    private String blockType = "T";

    public BlockDebitCardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_eblock_debit_card, container, false);

        accountField = root.findViewById(R.id.txtiedt_select_acc);
        cardField = root.findViewById(R.id.txtiedt_select_card_no);

        Button submitButton = root.findViewById(R.id.btn_debit_card);
        presenter = new DebitBlockRequest(this, getBaseActivity());

        // Only accounts are requested at start; cards are requested once an account is chosen.
        presenter.loadAccounts();
        accountField.setOnClickListener(this);
        cardField.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        super.setupHeader(root, "Block Debit Card");
        return root;
    }

    /**
     * Builds a popup over the given labels and handles a pick by the id of the tapped view, so one
     * method serves both fields. A NullPointerException raised while building or showing the popup
     * is caught and logged.
     */
    private void showDropdown(View anchor, List labels, TextInputEditText anchorField) {
        try {
            dropdownPopup =
                    CommonUtils.createSpinnerPopup(getBaseActivity(), labels, anchorField);
            ItemClickHandler itemClickHandler =
                    new ItemClickHandler(new IndexCallback() {
                        @Override
                        public void onIndex(int position) {
                            String selected = labels.get(position).toString();
                            Animation anim = AnimationUtils.loadAnimation(anchor.getContext(),
                                    android.R.anim.fade_in);
                            anim.setDuration(10);
                            anchor.startAnimation(anim);

                            switch (anchor.getId()) {
                                case R.id.txtiedt_select_acc:
                                    accountField.setText(selected);
                                    // A new account makes the previous card choice stale, so the
                                    // card text and index are cleared before the card list for
                                    // this account is requested.
                                    cardField.setText("");
                                    selectedCardIndex = null;
                                    selectAccount(position);
                                    break;
                                case R.id.txtiedt_select_card_no:
                                    cardField.setText(selected);

                                    try {
                                        // This works because cardNumbers was filled from cardsJson
                                        // in the same order, so the popup position is also the
                                        // JSON index.
                                        selectedCardIndex = cardsJson
                                                .getJSONObject(position)
                                                .getString("DBT_IDX");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                            dropdownPopup.dismiss();
                        }
                    });

            dropdownPopup.setOnItemClickListener(itemClickHandler);
            dropdownPopup.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void selectAccount(int position) {

        try {
            selectedAccountIndex = accountsJson
                    .getJSONObject(position)
                    .getString("AC_IDX");
            // The card list arrives later through showDebits; until then cardNumbers still holds
            // the previous account's list, or null.
            presenter.loadDebits(selectedAccountIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAccounts(JSONArray data) {
        try {
            accountNumbers = new ArrayList<>();
            // The array is kept whole so a later dropdown position can look up its AC_IDX. If
            // reading an entry fails, the loop stops and the labels collected so far remain.
            accountsJson = data;

            for (int i = 0; i < data.length(); i++) {
                JSONObject anAccount = data.getJSONObject(i);
                accountNumbers.add(anAccount.getString("AC_NO"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showDebits(JSONArray data) {
        try {
            cardNumbers = new ArrayList<>();
            cardsJson = data;
            for (int i = 0; i < data.length(); i++) {
                JSONObject aCard = data.getJSONObject(i);
                // Each card label is the row's DBT_NO, while the value sent on submit is the same
                // row's DBT_IDX.
                cardNumbers.add(aCard.getString("DBT_NO"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showKeyValues(JSONArray data) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<KV>>() {
        }.getType();
        List<KV> keyValues = gson.fromJson(data.toString(), type);
        // The list is copied into an array because the OTP fragment takes a KV[].
        KV[] entries = keyValues.toArray(new KV[keyValues.size()]);

        PostLoginOtpFragment otpFragment =
                new PostLoginOtpFragment("?MCD=DBT_BLK_CNF", "DBT_BLK_CNF", "Block Debit", entries);
        // Replaces the current content of fragContent, under the tag "OTP".
        Navigate.replaceFragment(getBaseActivity(), otpFragment,
                R.id.fragContent, "OTP");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtiedt_select_acc:
                showDropdown(view, accountNumbers, accountField);
                break;
            case R.id.txtiedt_select_card_no:
                showDropdown(view, cardNumbers, cardField);
                break;
            case R.id.btn_debit_card:
                submit();
                break;
        }
    }

    private void submit() {
        // Both checks read the field text, not the stored indices. The account check runs first,
        // so when both fields are empty only the account alert shows.
        if (TextUtils.isEmpty(accountField.getText().toString().trim())) {
            CommonUtils.showAlert(getBaseActivity(), "",
                    "Please select account number");
            return;
        }

        if (TextUtils.isEmpty(cardField.getText().toString().trim())) {
            CommonUtils.showAlert(getBaseActivity(), "",
                    "Please select card");
            return;
        }

        presenter.proceed(blockType, selectedAccountIndex, selectedCardIndex);
    }

}
