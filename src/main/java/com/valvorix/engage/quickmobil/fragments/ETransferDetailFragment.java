/*
 * Collects a money transfer to one beneficiary, hands it to the presenter, and moves to an OTP
 * screen once the presenter reports a result. onCreateView binds the views, asks the presenter for
 * source accounts and schedule frequencies, and attaches the handlers. The presenter calls back
 * showAccountsAndFrequencies to fill the popup lists, showAvailableBalance after an account is
 * picked, and showTransferResult after Proceed. The choices accIndex, frequencyKey, txType and
 * scheduleFlag live in fields; the popup, segment, switch and date handlers write them, and only
 * the Proceed handler reads them. onResume clears the account choice every time the screen comes
 * back to the foreground.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.ItemClickHandler;
import com.valvorix.engage.quickmobil.presenters.ETransferContract;
import com.valvorix.engage.quickmobil.presenters.TransferPresenterImpl;
import com.valvorix.engage.quickmobil.models.BNF_LST;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.SegmentedButton;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for sending money to one beneficiary: source account, amount, transfer type, optional
 * NEFT schedule (date, frequency and, in the field R.id.txtiedt_mpin, the number of payments).
 * args is read at indexes 0, 1 and 2, so it must hold at least three entries.
 */
@SuppressLint("ValidFragment")
public class ETransferDetailFragment extends ToolbarFragment implements ETransferContract.ETransferView {
    LinearLayout scheduleDetailsLayout;
    Button proceedButton;
    private TextInputEditText accountField;
    private TextView balanceCheckView;
    private TextInputLayout balanceLayout;
    private TextInputEditText balanceField;
    private TextInputEditText amountField;
    private TextInputEditText dateField;
    private TextInputEditText frequencyField;
    private TextInputEditText remarksField;
    private TextInputEditText paymentCountField;
    private Switch transferSwitch;
    private ListPopupWindow popupWindow;
    Animation slideUpAnimation;
    Animation slideDownAnimation;
    /**
     * Holds the AC_IDX of the chosen account, not the shown account number. It stays empty until
     * an account is picked and is reset by onResume.
     */
    String accIndex = "";
    /**
     * Holds the K value of the chosen frequency, while the popup shows the V value. It stays empty
     * if the user never picks one.
     */
    String frequencyKey = "";
    /**
     * Either "Y" or "N", sent as-is to proceed. Only the switch handler and the segment handler
     * change it.
     */
    String scheduleFlag = "N";
    ETransferContract.ETransferPresenter presenter;
    String[] accountNumbers;
    String[] frequencyValues;
    JSONArray accountsArray;
    JSONArray frequencyValuesArray;
    SegmentedButton txTypeButton;
    /**
     * Stays null unless args[0] is "OB_DTL", txTypeIndex is 1 or 2, or a segment is tapped.
     */
    String txType;
    /**
     * Sets which segment is pushed at start: 0 is NEFT, 1 is RTGS and 2 is IMPS.
     */
    private int txTypeIndex = 0;
    /**
     * Remembers the switch state on its own, so that switching back to NEFT from RTGS or IMPS can
     * show the schedule layout again.
     */
    private boolean scheduleEnabled = false;

    /**
     * A fresh instance is created on each tap of the date field. The date listener writes into it,
     * and the dialog can only be opened by that tap, so the listener never sees it null.
     */
    private Calendar calendar;

    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // monthOfYear arrives zero-based from DatePicker, which matches Calendar.MONTH, so it
            // is stored without adjustment.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            setDateText(1);

        }
    };
    View rootView;
    BNF_LST beneficiary;
    String[] args;

    /**
     * Stores the constructor arguments for use in onCreateView. args[0] selects what the presenter
     * loads, args[1] goes to proceed, and args[2] goes to the OTP screen.
     */
    public ETransferDetailFragment(BNF_LST beneficiary, String[] args, int txTypeIndex) {
        this.beneficiary = beneficiary;
        this.args = args;
        this.txTypeIndex = txTypeIndex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_etransfer_detail, container, false);
        scheduleDetailsLayout = rootView.findViewById(R.id.ll_schedule_details);
        proceedButton = rootView.findViewById(R.id.btn_proceed);
        accountField = rootView.findViewById(R.id.txtiedt_select_acc);
        balanceCheckView = rootView.findViewById(R.id.txt_check_bal);
        balanceLayout = rootView.findViewById(R.id.txtil_bal_label);
        balanceField = rootView.findViewById(R.id.txtiedt_bal_value);
        amountField = rootView.findViewById(R.id.txtiedt_amount);
        amountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String userInput = s.toString();
                // Example: "12.345" has its dot at index 2, and 2 + 3 = 5 is at most the last
                // index 5, so the text is cut to "12.34". For "12.34", 5 is greater than the last
                // index 4, so nothing changes. setText fires this method again, but by then there
                // are at most two decimals, so the repeat call leaves the text alone.
                if (userInput.contains(".")) {
                    if (s.charAt(s.length() - 1) != '.') {
                        // only trim when more than two decimals were entered
                        if ((userInput.indexOf(".") + 3 <= userInput.length() - 1)) {
                            // trimming the input
                            userInput = userInput.substring(0, userInput.indexOf(".") + 3);
                            // setting the text of the edittext view to show the trimmed text
                            amountField.setText(userInput);
                            // setting cursor at the end
                            amountField.setSelection(userInput.length());
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        dateField = rootView.findViewById(R.id.txtiedt_date);
        frequencyField = rootView.findViewById(R.id.txtiedt_frequency);
        remarksField = rootView.findViewById(R.id.txtiedt_remarks);
        paymentCountField = rootView.findViewById(R.id.txtiedt_mpin);
        transferSwitch = rootView.findViewById(R.id.switch_transfer);
        // accountNumbers and frequencyValues stay null until showAccountsAndFrequencies. A tap before then
        // throws NullPointerException inside showPopupList, which catches it, so no list opens.
        presenter = new TransferPresenterImpl(this, getBaseActivity());
        // args[0] also decides, near the end of this method, whether the segment buttons and the
        // switch are made visible.
        presenter.loadAccountsAndFrequencies(beneficiary.getBNF_IDX().toString(), args[0]);
        TextView name = rootView.findViewById(R.id.txt_name);
        TextView accDetail = rootView.findViewById(R.id.txt_acc_details);
        name.setText(beneficiary.getTIT());
        accDetail.setText(beneficiary.getSUB_TIT());
        accountField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check-balance link appears as soon as the account field is tapped, even if
                // no popup can open yet. onResume hides it again.
                balanceCheckView.setVisibility(View.VISIBLE);
                showPopupList(v, accountNumbers, accountField);

            }
        });
        balanceCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only reveals the layout. Its text is written by showAvailableBalance after
                // the fetch that onAccountSelected starts.
                balanceLayout.setVisibility(View.VISIBLE);
            }
        });
        frequencyField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupList(v, frequencyValues, frequencyField);
            }
        });
        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calendar is set to the current time plus one day and also serves as the
                // minimum date. The earliest day the picker allows is therefore tomorrow, and the
                // dialog opens on that day.
                calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                DatePickerDialog dialog = new DatePickerDialog(getBaseActivity(), dateSetListener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                dialog.show();
            }
        });
        // The slide animations are loaded further down, after this listener is registered. This
        // works because the listener runs only on a later toggle, once onCreateView has returned.
        transferSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                scheduleEnabled = isChecked;
                if (isChecked) {
                    scheduleDetailsLayout.startAnimation(slideUpAnimation);
                    scheduleDetailsLayout.setVisibility(View.VISIBLE);
                    scheduleFlag = "Y";
                } else {
                    scheduleDetailsLayout.startAnimation(slideDownAnimation);
                    scheduleDetailsLayout.setVisibility(View.GONE);
                    scheduleFlag = "N";
                }
            }
        });

        slideUpAnimation = AnimationUtils.loadAnimation(getBaseActivity(),
                R.anim.slide_up);
        slideDownAnimation = AnimationUtils.loadAnimation(getBaseActivity(),
                R.anim.slide_down);
        txTypeButton = rootView.findViewById(R.id.segmented);
        // The buttons are cleared and re-added in a fixed order, so index 0 is NEFT, 1 is RTGS and
        // 2 is IMPS. The segment handler and txTypeIndex both rely on that order.
        txTypeButton.clearButtons();
        txTypeButton.addButtons(getString(R.string.transfer_detail_neft_btn),
                getString(R.string.transfer_detail_rtgs_btn),
                getString(R.string.transfer_detail_imps_btn));
        // The segment listener is attached after this call, so the starting index never reaches
        // onSegmentSelected. The checks at the end of this method set txType instead.
        txTypeButton.setPushedButtonIndex(txTypeIndex);
        txTypeButton.setOnClickListener(new SegmentedButton.OnSegmentSelectedListener() {
            @Override
            public void onSegmentSelected(int position) {
                switch (position) {
                    // NEFT shows the schedule layout again only if the switch was left on. When
                    // the switch is off, scheduleFlag is already "N" from the switch handler.
                    case 0:
                        txType = "NEFT";
                        transferSwitch.setVisibility(View.VISIBLE);
                        if (scheduleEnabled) {
                            scheduleDetailsLayout.setVisibility(View.VISIBLE);
                            scheduleFlag = "Y";
                        }
                        break;
                    // RTGS and IMPS force scheduleFlag to "N" and hide the schedule but leave
                    // scheduleEnabled alone. A later NEFT tap can then restore the earlier choice.
                    case 1:
                        txType = "RTGS";
                        scheduleFlag = "N";
                        transferSwitch.setVisibility(View.GONE);
                        scheduleDetailsLayout.setVisibility(View.GONE);
                        break;
                    case 2:
                        txType = "IMPS";
                        scheduleFlag = "N";
                        transferSwitch.setVisibility(View.GONE);
                        scheduleDetailsLayout.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        });

        // Runs after the defaults are set. txTypeIndex 1 and 2 are checked last, so RTGS or IMPS
        // wins over the NEFT default and hides the schedule switch.
        if (args[0].equals("OB_DTL")) {
            txTypeButton.setVisibility(View.VISIBLE);
            transferSwitch.setVisibility(View.VISIBLE);
            txType = "NEFT";
        }
        if (txTypeIndex == 1){
            transferSwitch.setVisibility(View.GONE);
            txType="RTGS";
        }
        if (txTypeIndex == 2){
            transferSwitch.setVisibility(View.GONE);
            txType="IMPS";
        }
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("ETransferDetailFragment", "onClick btnProceed txType: " + txType);
                // All values are sent exactly as they were entered. The date, frequencyKey and
                // payment count are sent even when scheduleFlag is "N". In the remarks only '&'
                // and '%' are removed, so "rent & water 5%" becomes "rent  water 5".
                presenter.proceed(args[1], beneficiary.getBNF_IDX(), accIndex, amountField.getText().toString(),
                        remarksField.getText().toString().replaceAll("[&%]", ""), txType, scheduleFlag,
                        dateField.getText().toString(), frequencyKey, paymentCountField.getText().toString());
            }
        });
        setupHeader(rootView, "Transfer Details");

        return rootView;
    }


    /**
     * Position in list matches the index in accountsArray or frequencyValuesArray, because
     * showAccountsAndFrequencies builds both in the same order. The view id decides which handler runs.
     */
    private void showPopupList(final View view, final String[] list, final TextInputEditText targetField) {
        Log.d("ETransferDetailFragment", "setAdapterData:view: " + view);
        Log.d("ETransferDetailFragment", "setAdapterData:list: " + list);
        Log.d("ETransferDetailFragment", "setAdapterData:txtedtview: " + targetField);
        try {
            // The try covers only building and showing the popup. onIndex runs later, on a tap, so
            // exceptions inside it are not caught here.
            popupWindow = CommonUtils.createSpinnerPopup(getBaseActivity(), Arrays.asList(list), targetField);
            popupWindow.setOnItemClickListener(new ItemClickHandler(
                    new com.valvorix.engage.quickmobil.utils.listeners.IndexCallback() {
                        @Override
                        public void onIndex(int position) {
                            // The array captured here is the one that existed when the popup
                            // opened. A later call to showAccountsAndFrequencies does not change
                            // an open popup.
                            String text = list[position];
                            Log.d("ETransferDetailFragment", "setAdapterData listPopupWindow:text: " + text);
                            // A 10 ms fade gives a brief flash on the tapped field as the
                            // selection lands.
                            Animation animation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                            animation.setDuration(10);
                            view.startAnimation(animation);
                            switch (view.getId()) {
                                case R.id.txtiedt_select_acc:
                                    targetField.setText(text);
                                    onAccountSelected(position);
                                    break;
                                case R.id.txtiedt_frequency:
                                    targetField.setText(text);
                                    onFrequencySelected(position);
                                    break;
                                default:
                                    break;
                            }
                            // popupWindow always refers to the most recently opened popup, so this
                            // dismisses the popup whose row was tapped.
                            popupWindow.dismiss();
                        }
                    }));
            popupWindow.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void onFrequencySelected(int position) {
        try {
            // K is read at the same index whose V text was shown, because both lists come from
            // frequencyValuesArray in the same order.
            frequencyKey = frequencyValuesArray.getJSONObject(position).getString("K");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onAccountSelected(int position) {
        // The old balance is hidden before the new fetch, so the balance of the previous account
        // is never shown next to the new choice.
        balanceLayout.setVisibility(View.GONE);
        try {
            // If AC_IDX is missing, getString throws before the assignment. accIndex then keeps
            // its earlier value, and fetchBalance below is still called with it.
            accIndex = accountsArray.getJSONObject(position).getString("AC_IDX");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("ETransferDetailFragment", "accIndex: " + accIndex);
        // The result comes back through showAvailableBalance.
        presenter.fetchBalance(accIndex);
    }

    /**
     * Only flag 1 writes. Locale.US keeps the digits ASCII on any device: two-digit day and month,
     * four-digit year.
     */
    private void setDateText(int flag) {
        if (flag == 1){
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            dateField.setText(sdf.format(calendar.getTime()));
        }
    }

    @Override
    public void showAccountsAndFrequencies(JSONArray accounts, JSONArray frequencies) {
        // The JSON arrays are stored before the loops run. If an entry lacks AC_NO or V, the
        // exception leaves the matching string array at its previous value while the JSON arrays
        // are already replaced.
        try {
            this.frequencyValuesArray = frequencies;
            this.accountsArray = accounts;
            String[] accNos = new String[accounts.length()];
            for (int i = 0; i < accounts.length(); i++) {
                // get followed by toString accepts numeric as well as string account numbers.
                accNos[i] = accounts.getJSONObject(i).get("AC_NO").toString();
            }
            accountNumbers = accNos;
            // This local shadows the field of the same name. The field is only replaced once the
            // whole loop has finished.
            String[] frequencyValues = new String[frequencies.length()];
            for (int i = 0; i < frequencies.length(); i++) {
                frequencyValues[i] = frequencies.getJSONObject(i).get("V").toString();
            }
            this.frequencyValues = frequencyValues;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showTransferResult(KV[] data) {
        // The first argument is args[2] with a leading "?". The second is args[2] unchanged.
        PostLoginOtpFragment fragment = new PostLoginOtpFragment("?" + args[2], args[2], "transfer", data);
        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "OTP");
    }

    @Override
    public void showAvailableBalance(JSONObject data) {
        Log.d("ETransferDetailFragment", "viewAvailableBalance data: " + data.toString());
        try {
            String accountBalance = data.getString("AC_BAL");
            // Disabling the field makes the balance display-only.
            balanceField.setEnabled(false);
            balanceField.setText(CommonUtils.formatCurrency(accountBalance));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // This also runs right after the first onCreateView, so it sets the starting account state
        // too. Amount, remarks, date and transfer type keep their text, but the account must be
        // picked again before Proceed sends an accIndex.
        super.onResume();
        accountField.setText("");
        accIndex = "";
        balanceCheckView.setVisibility(View.GONE);
        balanceLayout.setVisibility(View.GONE);
    }
}
