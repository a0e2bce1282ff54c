/*
 * Lets the user pick an account and one of its debit cards from two drop-downs, then submit both
 * to register for Bharat QR. The presenter fills the account lists through showAccounts. Choosing
 * an account clears any earlier card choice and asks the presenter for that account's cards, which
 * arrive through showDebits. The submit button passes the two stored ids to the presenter, and
 * once it reports the message confirmed, onMessageConfirmed swaps in an OTP screen. Each drop-down
 * needs its list to have arrived before it can open.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.ItemClickHandler;
import com.valvorix.engage.quickmobil.models.LoginDataRes;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.presenters.AccountContract;
import com.valvorix.engage.quickmobil.presenters.AccountRequest;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class BharatQrRegisterFragment extends ToolbarFragment implements AccountContract.AccountView{


    View rootView;
    private TextInputEditText accountInput;
    private TextInputEditText debitCardInput;
    private Button submitButton;
    private ImageView logoImage;
    private TextView notRegisteredMessage;
    private ListPopupWindow dropDownPopup;
    AccountContract.AccountPresenter presenter;

    /**
     * Display labels for the account drop-down. A picked position indexes both this array and
     * accountsJson, so entry n in each must describe the same account.
     */
    String[] accounts;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_eregister_bharat_qr, container, false);
        notRegisteredMessage = (TextView) rootView.findViewById(R.id.txt_bqr_nt_reg_msg);

        accountInput = (TextInputEditText) rootView.findViewById(R.id.txtiedt_select_acc);
        debitCardInput = (TextInputEditText) rootView.findViewById(R.id.txtiedt_debit_card);
        submitButton = (Button) rootView.findViewById(R.id.btn_submit);
        logoImage = (ImageView) rootView.findViewById(R.id.img_quick_mobil_logo);

        // A stored flag of "N" means the user is not registered yet, so the explanatory message
        // and the logo are shown. Any other value leaves them as laid out.
        if (LoginDataRes.BHARAT_QR.equals("N")){
            notRegisteredMessage.setText(R.string.message_bharat_qr_nt_reg);
            logoImage.setVisibility(View.VISIBLE);
        }
        presenter= new AccountRequest(this,getBaseActivity());
        // The result comes back later through showAccounts, so the account drop-down has nothing
        // to show until then.
        presenter.loadAccounts();
        accountInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDropDown(view, accounts, accountInput);
            }
        });
        debitCardInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDropDown(view, debitCards, debitCardInput);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Either id is still null if the user never picked one, and onAccountSelected
                // resets the card id to null whenever the account changes.
                presenter.proceed(selectedAccountId,selectedDebitId);
            }
        });
        super.setupHeader(rootView,"Register Bharat QR");
        return rootView;
    }

    private void showDropDown(final View view, final String[] options, final TextInputEditText anchorField) {

        try {
            // If options is still null because the presenter has not answered, Arrays.asList
            // throws NullPointerException. The catch below only logs it, so the tap does nothing.
            dropDownPopup = CommonUtils.createSpinnerPopup(getBaseActivity(), Arrays.asList(options), anchorField);
            dropDownPopup.setOnItemClickListener(new ItemClickHandler(new IndexCallback() {
                @Override
                public void onIndex(int position) {
                    String text = options[position];
                    Animation alpha = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                    // A 10 ms fade-in gives the tapped field a brief flash as feedback.
                    alpha.setDuration(10);
                    view.startAnimation(alpha);
                    // view is the tapped field, so its id decides which selection to record. Any
                    // other id only dismisses the popup.
                    switch (view.getId()) {
                        case R.id.txtiedt_debit_card:
                            anchorField.setText(text);
                            storeDebitCardId(position);
                            break;
                        case R.id.txtiedt_select_acc:
                            anchorField.setText(text);
                            onAccountSelected(position);
                    }
                    dropDownPopup.dismiss();
                }
            }));
            dropDownPopup.show();
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        }
    }

    JSONArray debitCardsJson;
    String[] debitCards;
    private void storeDebitCardId(int position){
        try {
            // Relies on debitCardsJson being in the same order as the debitCards labels shown in
            // the popup. A missing DBT_IDX key keeps the previous id and only logs the exception.
            selectedDebitId = debitCardsJson.getJSONObject(position).getString("DBT_IDX");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    String selectedAccountId;
    String selectedDebitId;
    JSONArray accountsJson;

    public void onAccountSelected(int position) {
        // The card is cleared first so a card from the previously chosen account is not submitted
        // with the new one.
        selectedDebitId = null;
        debitCardInput.setText("");
        try {
            selectedAccountId = accountsJson.getJSONObject(position).getString("AC_IDX");
            presenter.loadDebits(selectedAccountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void showAccounts(String[] accArray, JSONArray accountsArray) {
        accounts=accArray;
        accountsJson=accountsArray;
    }

    @Override
    public void showDebits(String[] debArray, JSONArray debitsArray) {
        debitCardsJson = debitsArray;
        debitCards=debArray;
    }

    @Override
    public void onMessageConfirmed() {
        // The OTP step gets the BQR_DBT_CNF_AD code both inside the query string and as a separate
        // argument.
        OtpFragment otpFragment = new OtpFragment("?M_CD=BQR_DBT_CNF_AD","billpay","BQR_DBT_CNF_AD");
        Navigate.replaceFragment(getBaseActivity(), otpFragment, R.id.fragContent, "OTP");
    }
}
