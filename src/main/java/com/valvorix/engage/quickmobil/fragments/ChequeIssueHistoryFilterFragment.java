/*
 * Collects filters for a cheque issue history search and opens a results screen. At creation it
 * asks the presenter for accounts, and onAccountsLoaded then requests the statuses, so the two
 * lists load one after the other. Each dropdown pick stores the AC_IDX or STATUS_IDX of the row at
 * the same position in the kept JSON arrays. Two date pickers write dd/MM/yyyy text into the date
 * fields, and submit sends all filters to fetchHistory once an account is chosen. The presenter's
 * onHistoryLoaded reply turns the rows into typed objects and replaces this form with the results
 * fragment.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListPopupWindow;

import com.google.gson.Gson;
import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.ItemClickHandler;
import com.valvorix.engage.quickmobil.presenters.ChequeIssueHistoryPresenter;
import com.valvorix.engage.quickmobil.models.ChequeIssueHistoryList;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.DecimalDigitsKeyListener;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ChequeIssueHistoryFilterFragment extends ToolbarFragment
        implements ChequeIssueHistoryContract.View2 {

    ListPopupWindow dropdownPopup;
    Button submitButton;

    JSONArray accountsJson, statusesJson;
    /**
     * Labels shown in the dropdowns, in the same order as accountsJson and statusesJson; each
     * stays null until its matching callback has run.
     */
    List<String> accountNumbers, statusLabels;
    /**
     * Index values sent to the presenter. selectedStatusIndex stays null when no status was
     * picked.
     */
    String selectedAccountIndex, selectedStatusIndex;

    ChequeIssueHistoryContract.Presenter presenter;

    ChequeIssueHistoryList[] results;

    private TextInputEditText accountField, statusField,
            fromAmountField, toAmountField, fromChequeNoField, toChequeNoField,
            fromDateField, toDateField;
    /**
     * One calendar is shared by both date pickers, so whichever picker opens next starts on the
     * date last chosen in either.
     */
    private Calendar calendar;

    String pageName;

    @SuppressLint("ValidFragment")
    public ChequeIssueHistoryFilterFragment(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_echeque_issue_history_filter, container, false);

        accountField = root.findViewById(R.id.txtiedt_select_acc);
        statusField = root.findViewById(R.id.txtiedt_select_status);
        fromAmountField = root.findViewById(R.id.txtiedt_from_chq_amnt);
        // Both amount fields get a DecimalDigitsKeyListener built with 2; the cheque number and
        // date fields get no filter here.
        fromAmountField.setFilters(new InputFilter[]{new DecimalDigitsKeyListener(2)});
        toAmountField = root.findViewById(R.id.txtiedt_to_chq_amnt);
        toAmountField.setFilters(new InputFilter[]{new DecimalDigitsKeyListener(2)});
        fromChequeNoField = root.findViewById(R.id.txtiedt_from_chq_no);
        toChequeNoField = root.findViewById(R.id.txtiedt_to_chq_no);
        fromDateField = root.findViewById(R.id.txtiedt_issue_from_dt);
        toDateField = root.findViewById(R.id.txtiedt_issue_to_dt);

        submitButton = root.findViewById(R.id.btn_submit);

        // pageName goes to the presenter as well as to the toolbar title and the results screen.
        presenter = new ChequeIssueHistoryPresenter(pageName, this, getBaseActivity());
        presenter.loadAccounts();

        // Must be set before any date field can be tapped, since the click handlers and date
        // listeners below read it.
        calendar = Calendar.getInstance();

        fromDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog fromDateDialog =
                        new DatePickerDialog(getContext(), fromDateListener, calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                fromDateDialog.show();
                // As soon as the dialog shows, a click is performed on the first touchable view
                // inside its date picker; the to-date dialog below does the same.
                fromDateDialog.getDatePicker().getTouchables().get(0).performClick();
            }
        });

        toDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog toDateDialog =
                        new DatePickerDialog(getContext(), toDateListener, calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                toDateDialog.show();
                toDateDialog.getDatePicker().getTouchables().get(0).performClick();
            }
        });

        accountField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropdown(v, accountNumbers, accountField);
            }
        });
        statusField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropdown(v, statusLabels, statusField);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        super.setupHeader(root, pageName);
        return root;
    }

    /**
     * Every return to this screen, including back from the results, shows an empty form. The
     * selected account and status indices are reset here too.
     */
    @Override
    public void onResume() {
        super.onResume();
        selectedAccountIndex = null;
        selectedStatusIndex = null;
        accountField.setText("");
        statusField.setText("");
        fromAmountField.setText("");
        toAmountField.setText("");
        fromChequeNoField.setText("");
        toChequeNoField.setText("");
        fromDateField.setText("");
        toDateField.setText("");
    }

    /**
     * Only the account is required. Status, amounts, cheque numbers and dates are sent as typed,
     * empty strings included, and no order is checked between a from value and its to value.
     */
    private void submit() {
        String fromChequeAmount = fromAmountField.getText().toString();
        String toChequeAmount = toAmountField.getText().toString();
        String fromChequeNo = fromChequeNoField.getText().toString();
        String toChequeNo = toChequeNoField.getText().toString();
        String fromDate = fromDateField.getText().toString();
        String toDate = toDateField.getText().toString();

        if (isAccountSelected()) {
            Log.d("EChqIssueHistory", "checkValidation fromChequeAmount : " + fromChequeAmount);
            Log.d("EChqIssueHistory", "checkValidation toChequeAmount : " + toChequeAmount);
            Log.d("EChqIssueHistory", "checkValidation fromChequeNo : " + fromChequeNo);
            Log.d("EChqIssueHistory", "checkValidation toChequeNo : " + toChequeNo);
            Log.d("EChqIssueHistory", "checkValidation fromDate : " + fromDate);
            Log.d("EChqIssueHistory", "checkValidation toDate : " + toDate);
            presenter.fetchHistory(
                    selectedAccountIndex, selectedStatusIndex,
                    fromChequeAmount, toChequeAmount,
                    fromChequeNo, toChequeNo,
                    fromDate, toDate
            );
        }
    }

    private boolean isAccountSelected() {
        // Checks the field text rather than selectedAccountIndex; the dropdown sets the text and
        // the index together when an account is picked.
        if (TextUtils.isEmpty(accountField.getText().toString())) {
            CommonUtils.showAlert(getBaseActivity(), " ", "Please Select Account No.");
            return false;
        }
        return true;
    }

    /**
     * A pick sets the tapped field's text and reads the index from the JSON row at the same
     * position. Picking an account leaves the status choice as it was. A NullPointerException
     * raised while building or showing the popup is caught and logged.
     */
    private void showDropdown(View anchor, List labels, TextInputEditText anchorField) {
        try {
            dropdownPopup =
                    CommonUtils.createSpinnerPopup(getBaseActivity(), labels, anchorField);
            ItemClickHandler itemClickHandler =
                    new ItemClickHandler(new IndexCallback() {
                        @Override
                        public void onIndex(int position) {
                            Animation anim = AnimationUtils.loadAnimation(anchor.getContext(),
                                    android.R.anim.fade_in);
                            anim.setDuration(10);
                            anchor.startAnimation(anim);

                            switch (anchor.getId()) {
                                case R.id.txtiedt_select_acc:
                                    anchorField.setText(accountNumbers.get(position));

                                    try {
                                        selectedAccountIndex = accountsJson
                                                .getJSONObject(position)
                                                .getString("AC_IDX");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case R.id.txtiedt_select_status:
                                    anchorField.setText(statusLabels.get(position));

                                    try {
                                        selectedStatusIndex = statusesJson
                                                .getJSONObject(position)
                                                .getString("STATUS_IDX");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                            // The popup is dismissed after the text is set, whether or not reading
                            // the index succeeded.
                            dropdownPopup.dismiss();
                        }
                    });

            dropdownPopup.setOnItemClickListener(itemClickHandler);
            dropdownPopup.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAccountsLoaded(JSONArray data) {
        try {
            accountNumbers = new ArrayList<>();
            // Kept whole so a dropdown position can be mapped back to its AC_IDX; the label list
            // is rebuilt from scratch on each call.
            accountsJson = data;

            for (int i = 0; i < data.length(); i++) {
                JSONObject anAccount = data.getJSONObject(i);
                accountNumbers.add(anAccount.getString("AC_NO"));
            }
            // Statuses are requested only after every account label is read without error; if an
            // entry fails to parse, the catch skips this call and no status list is loaded.
            presenter.loadStatuses();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusesLoaded(JSONArray data) {
        try {
            statusLabels = new ArrayList<>();
            statusesJson = data;

            for (int i = 0; i < statusesJson.length(); i++) {
                JSONObject aStatus = statusesJson.getJSONObject(i);
                // Each label is the row's STATUS_VAL, while the value sent on submit is the same
                // row's STATUS_IDX.
                statusLabels.add(aStatus.getString("STATUS_VAL"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHistoryLoaded(JSONArray data, String count) {
        Gson gson = new Gson();
        // Gson maps each response row into a ChequeIssueHistoryList by field name.
        results = gson.fromJson(data.toString(), ChequeIssueHistoryList[].class);
        // The count comes from the presenter, and the results replace this form in the same
        // container.
        ChequeIssueHistoryFragment fragment = new ChequeIssueHistoryFragment(pageName, results, count);
        Navigate.replaceFragment(getBaseActivity(), fragment,
                R.id.fragContent, "Cheque Issue Input History");
    }

    /**
     * These listeners are field initializers, so they exist before onCreateView. They only run
     * from a dialog opened there, and by then calendar is set.
     */
    DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            // Writing the pick into the shared calendar also makes it the start date of the next
            // dialog, so after a from date is chosen the to-date picker opens on that same day.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // A fixed locale keeps the text the same whatever the device's language setting: day,
            // month, then a four-digit year.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            fromDateField.setText(sdf.format(calendar.getTime()));
        }
    };

    DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            toDateField.setText(sdf.format(calendar.getTime()));
        }
    };

}
