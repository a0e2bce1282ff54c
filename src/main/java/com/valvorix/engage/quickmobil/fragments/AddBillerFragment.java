package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.ItemClickHandler;
import com.valvorix.engage.quickmobil.presenters.AddBillerPresenter;
import com.valvorix.engage.quickmobil.presenters.BillerContracts;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.roomdatabase.entity.BillerData;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every picker field, both buttons and the autopay switch, and as
 * the view the presenter calls back into. Its state comes through a non-default constructor rather
 * than an arguments bundle, which is why the lint check for valid fragments is silenced.
 */
@SuppressLint("ValidFragment")
public class AddBillerFragment extends ToolbarFragment implements View.OnClickListener, BillerContracts.AddBillerView {
    /**
     * Log tag used by most of the debug calls in this class; a few calls log under "TAG" instead.
     */
    private static final String tag = "g";
    /**
     * The most recently opened picker popup. Each new picker replaces it, and the item callback
     * reads this field to dismiss the popup after a pick.
     */
    private ListPopupWindow listPopup;
    View rootView;
    TextInputEditText categoryField,subCategoryField,billerNameField,label1Field,label2Field,label3Field,label4Field,label5Field,nickNameField;
    TextInputEditText accountField,amountField,planIdField;
    private Switch autoPaySwitch;
    /**
     * Set only by the category and sub-category pickers. The sub-category starts as an empty
     * string, and selectedCategory starts as null until the first category pick.
     */
    String selectedCategory,selectedSubCategory="";
    Button okButton,plansButton;
    TextInputLayout subCategoryLayout,label1Layout,label2Layout,label3Layout,label4Layout,label5Layout,nickNameLayout;
    TextInputLayout accountLayout, amountLayout,planIdLayout;
    BillerContracts.AddBillerActions presenter;
    /**
     * Lists fed to the category, sub-category and biller pickers. A pick stores an index into
     * whichever list was current when the popup opened, so each list is replaced whenever the
     * level above it changes.
     */
    List<String> categories, subCategories, billerNames;
    /**
     * Options parsed from the biller's VAL_1 to VAL_5 specs by showLabels. More than one entry
     * means a fixed choice list. A single entry is compiled by submit as a regex that the typed
     * text must match in full.
     */
    String[] val1Options, val2Options, val3Options,val4Options,val5Options;
    /**
     * accountIndex holds the AC_IDX of the chosen account, and sourceRef is passed unchanged into
     * every submitBillPayment call.
     */
    String selectedBillerName,accountIndex, sourceRef ="";
    /**
     * The label lists back the five label pickers. accountList holds the account numbers in the
     * same order as accountsJson, so one index points to matching entries in both.
     */
    List<String> label1Values,label2Values,label3Values,label4Values,label5Values,accountList;
    /**
     * The catalogue record for the chosen biller. It supplies the field names, value specs, hints,
     * error messages and the biller id that submit sends.
     */
    BillerData selectedBiller;
    /**
     * Either "Add Biller" or "Recharge" for the branches in this class; any other value takes
     * neither branch in onCreateView, onResume or submit.
     */
    String mode;
    /**
     * autoPay is "Y" when submit is triggered by the switch and "N" when it is triggered by the OK
     * button; it selects between opening the bill-payment screen and calling the presenter.
     */
    String confirmCode = "ADD_BILR_CNF", autoPay = "N";
    /**
     * Number of "|"-separated names in the biller's field-name string. It decides how many label
     * inputs showLabels reveals and which validation case submit runs.
     */
    int labelCount;
    TextView headingView;
    /**
     * The array last received by onKvsReceived, which is passed on to the OTP screen.
     */
    KV[] kvs;
    /**
     * The raw accounts array, kept so a picked account's AC_IDX can be read at the same index as
     * its displayed number.
     */
    JSONArray accountsJson;
    /**
     * True while a plan-based recharge is in progress. It is set when that biller is picked, when
     * the plans screen is opened and when a plan result arrives; onCreateView resets it and
     * onResume reads it.
     */
    boolean jioPlanSelected = false;

    /**
     * Stores the mode, which is compared against "Add Biller" and "Recharge" throughout. It also
     * stores the confirmation code that onKvsReceived puts into the OTP screen's query.
     */
    @SuppressLint("ValidFragment")
    public AddBillerFragment(String mode, String confirmCode) {
        this.confirmCode = confirmCode;
        this.mode = mode;
    }

    /**
     * Inflates the layout, binds every view, wires the listeners and starts loading the catalogue,
     * then lets the mode decide which optional inputs are visible. Finally it passes the mode to
     * the toolbar header setup and returns the inflated root.
     */
    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_eadd_biller, container, false);
        android.util.Log.d(tag, "EAddBillerFragment onCreateView... ");
        // Each new view starts outside the plan flow, so the next onResume clears the selection
        // fields.
        jioPlanSelected = false;
        categoryField = (TextInputEditText) rootView.findViewById(R.id.txtiedt_category);
        subCategoryField = (TextInputEditText) rootView.findViewById(R.id.txtiedt_sub_category);
        subCategoryLayout = (TextInputLayout) rootView.findViewById(R.id.txtil_sub_category);
        billerNameField = (TextInputEditText) rootView.findViewById(R.id.txtiedt_biller_name);
        label1Layout = (TextInputLayout) rootView.findViewById(R.id.txtil_label1);
        label2Layout = (TextInputLayout) rootView.findViewById(R.id.txtil_label2);
        label3Layout = (TextInputLayout) rootView.findViewById(R.id.txtil_label3);
        label4Layout = (TextInputLayout) rootView.findViewById(R.id.txtil_label4);
        label5Layout = (TextInputLayout) rootView.findViewById(R.id.txtil_label5);
        label1Field = (TextInputEditText) rootView.findViewById(R.id.txtiedt_label1);
        label2Field = (TextInputEditText) rootView.findViewById(R.id.txtiedt_label2);
        label3Field = (TextInputEditText) rootView.findViewById(R.id.txtiedt_label3);
        label4Field = (TextInputEditText) rootView.findViewById(R.id.txtiedt_label4);
        label5Field = (TextInputEditText) rootView.findViewById(R.id.txtiedt_label5);
        headingView = (TextView)rootView.findViewById(R.id.txt_headind_label);
        autoPaySwitch = (Switch) rootView.findViewById(R.id.switch_autopay);
        autoPaySwitch.setOnClickListener(this);
        // Returning true for move events consumes drag gestures, so the switch cannot be slid
        // across. A tap still reaches the click listener, which is the only route to an autopay
        // submit.
        autoPaySwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE;
            }
        });
        autoPaySwitch.setTextColor(Color.parseColor("#4a4a4a"));
        // The switch starts unchecked. submit unchecks it again whenever validation fails, because
        // a click has already toggled it on.
        autoPaySwitch.setChecked(false);
        okButton = (Button) rootView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        plansButton = (Button) rootView.findViewById(R.id.btn_select_rchrg_plans);
        plansButton.setOnClickListener(this);
        accountLayout = (TextInputLayout) rootView.findViewById(R.id.txtil_select_acc);
        accountField = (TextInputEditText) rootView.findViewById(R.id.txtiedt_select_acc);
        amountLayout = (TextInputLayout) rootView.findViewById(R.id.txtil_amount);
        amountField = (TextInputEditText) rootView.findViewById(R.id.txtiedt_amount);
        planIdLayout = (TextInputLayout) rootView.findViewById(R.id.txtil_planid);
        planIdField = (TextInputEditText) rootView.findViewById(R.id.txtiedt_planid);
        nickNameLayout = (TextInputLayout) rootView.findViewById(R.id.txtil_biller_nick_name);
        nickNameField = (TextInputEditText) rootView.findViewById(R.id.txtiedt_biller_nick_name);
        nickNameField.setSingleLine(true);
        // loadBillers leads to onBillersLoaded, which fills categories and then asks for accounts. The
        // category dropdown has no data until then.
        presenter = new AddBillerPresenter(this,getBaseActivity());
        presenter.loadBillers();
        // In Add Biller mode the account and amount inputs keep their layout-defined visibility.
        // Recharge mode shows the account and amount inputs and hides the autopay switch and the
        // nickname field, so an autopay submit cannot start in that mode.
        if (mode.equals("Add Biller")) {
            headingView.setText(R.string.text_add_biller);
            okButton.setText(R.string.btn_add_biller);
        } else if (mode.equals("Recharge")) {
            headingView.setText(R.string.text_recharge);
            okButton.setText(R.string.btn_recharge);
            autoPaySwitch.setVisibility(View.GONE);
            accountLayout.setVisibility(View.VISIBLE);
            amountLayout.setVisibility(View.VISIBLE);
            nickNameLayout.setVisibility(View.GONE);
        }
        // These four fields always open a picker when clicked. Label fields get a click listener
        // only later, in showLabels, when their spec yields more than one option.
        categoryField.setOnClickListener(this);
        subCategoryField.setOnClickListener(this);
        billerNameField.setOnClickListener(this);
        accountField.setOnClickListener(this);

        super.setupHeader(rootView, mode);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        android.util.Log.d(tag, "EAddBillerFragment onResume...jiorecharge "+jioPlanSelected);
        // When a plan was just chosen, the form keeps what the receiver wrote into it. Otherwise
        // every resume clears the selection text, along with the amount and plan id in Recharge
        // mode or the nickname and switch in Add Biller mode.
        if(!jioPlanSelected) {
            android.util.Log.d(tag, "EAddBillerFragment onResume...1 ");
            if (mode.equals("Recharge")) {
               
                amountField.setText("");
                planIdField.setText("");
               
            }else if(mode.equals("Add Biller")) {

                nickNameField.setText("");
                autoPaySwitch.setTextColor(Color.parseColor("#4a4a4a"));
                autoPaySwitch.setChecked(false);
               
            }
            // Only the visible text is cleared here. selectedBiller, labelCount, the option arrays
            // and the picker lists keep their earlier values until the next pick replaces them.
            categoryField.setText("");
            subCategoryField.setText("");
            billerNameField.setText("");
            accountField.setText("");
        }
    }

    @Override
    public void onDestroy() {
        // Removes the plan-result receiver that the plans button registers. This runs on every
        // destroy, whether or not the button was ever tapped.
        LocalBroadcastManager.getInstance(getBaseActivity()).unregisterReceiver(jioPlansReceiver);
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    private void loadAccountsIfNeeded() {
        if (accountList == null) {
            presenter.loadAccounts();
        }
    }

    @Override
    public void onBillersLoaded() {
        categories = presenter.getBillersForType(mode);
        android.util.Log.d("TAG", "showData catArray : " + categories);
        loadAccountsIfNeeded();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAccountsReceived(JSONArray array) {
        try {
            // The list is assigned before parsing starts. If a JSONException stops the loop
            // partway, the list stays non-null with the entries read so far, and
            // loadAccountsIfNeeded will not request accounts again.
            accountList = new ArrayList<>();
            accountsJson = array;
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                accountList.add(object.getString("AC_NO"));
            }
            android.util.Log.d(tag, "showAccList: " + accountList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onKvsReceived(KV[] kvs) {
        android.util.Log.d(tag, "navigateTo kv : " + kvs);
        android.util.Log.d(tag, "MCDOTP : " + confirmCode);
        android.util.Log.d(tag, "getBaseActivity() :" + getBaseActivity());
        this.kvs = kvs;
        // The OTP screen receives the query "?M_CD=" followed by the confirmation code, the code
        // itself, the "Add Biller" label (passed in both modes) and the stored array.
        PostLoginOtpFragment otpFragment = new PostLoginOtpFragment("?M_CD=" + confirmCode, confirmCode, "Add Biller", this.kvs);
        Navigate.replaceFragment(getBaseActivity(), otpFragment, R.id.fragContent, "OTP");
    }



    @SuppressWarnings("unchecked")
    private void showPickerDropdown(final View view, final List list, final TextInputEditText anchorField) {
        android.util.Log.d(tag, "setAdapterData view : " + view);
        android.util.Log.d(tag, "setAdapterData list : " + list);
        android.util.Log.d(tag, "setAdapterData txtedtview : " + anchorField);
        try {

            listPopup = CommonUtils.createSpinnerPopup(getBaseActivity(), list, anchorField);

            listPopup.setOnItemClickListener(new ItemClickHandler(new IndexCallback() {
                @Override
                public void onIndex(int index) {
                    // A 10 ms fade-in on the tapped field gives brief visual feedback for the
                    // pick.
                    Animation animFadein = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                    animFadein.setDuration(10);
                    view.startAnimation(animFadein);
                    switch (view.getId()) {
                        // The index selects the same position in accountList and accountsJson, so
                        // the shown number and the stored AC_IDX belong to one account. If reading
                        // AC_IDX fails, accountIndex keeps its earlier value.
                        case R.id.txtiedt_select_acc:
                            accountField.setText(accountList.get(index));
                            try {
                                accountIndex = accountsJson.getJSONObject(index).getString("AC_IDX");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        // Order matters here. showSubCategories first either reveals the
                        // sub-category field or loads biller names directly; the sub-category list
                        // is then fetched anyway; finally the sub-category text, the biller name
                        // and all label inputs are cleared so nothing from the previous category
                        // remains.
                        case R.id.txtiedt_category:
                            selectedCategory = categories.get(index);
                            categoryField.setText(selectedCategory);
                            android.util.Log.d(tag, "txtiedtCategory : " + categoryField.getText().toString().trim());
                            showSubCategories(selectedCategory);
                            subCategories = presenter.getBillerCategories(selectedCategory);
                            subCategoryField.setText("");
                            resetFields(1);
                            // Makes the sub-category field focusable again so the user can reach
                            // it after a category is picked.
                            subCategoryField.setFocusable(true);
                            break;
                        // Biller names are fetched for the selected category and sub-category
                        // pair. Then the biller name and label inputs are cleared, because they
                        // belonged to the previous sub-category.
                        case R.id.txtiedt_sub_category:
                            selectedSubCategory = subCategories.get(index);
                            subCategoryField.setText(selectedSubCategory);
                            android.util.Log.d(tag, "txtiedtSubCategory : " + subCategoryField.getText().toString().trim());
                            billerNames = presenter.getBillersForTypeAndCode(selectedCategory, selectedSubCategory);
                            android.util.Log.d(tag, "billerNameArray : " + billerNames);
                            resetFields(1);
                            break;
                        // Shows or hides the amount and plan inputs according to the mode and
                        // biller. It then records the biller and rebuilds the label inputs from
                        // that biller's record.
                        case R.id.txtiedt_biller_name:
                            selectedBillerName = billerNames.get(index);
                            android.util.Log.d(tag, "billerName : " + selectedBillerName);
                            if (mode.equals("Recharge")) {
                                // For the plan-based prepaid biller, the amount and plan id are
                                // shown but disabled and cleared, because the plans screen fills
                                // them. The flag is set here so that a resume after leaving for
                                // that screen keeps the form.
                                if(selectedBillerName.equals("JIO PREPAID")) {
                                    android.util.Log.d(tag,"billername is JIO PREPAID");
                                   
                                    amountLayout.setVisibility(View.VISIBLE);
                                    amountField.setText("");
                                    amountLayout.setEnabled(false);
                                   
                                    planIdLayout.setVisibility(View.VISIBLE);
                                    planIdField.setText("");
                                    planIdLayout.setEnabled(false);
                                    plansButton.setVisibility(View.VISIBLE);
                                    jioPlanSelected = true;
                                }else {
                                    android.util.Log.d(tag, "Recharge...else : " + selectedBillerName);
                                    amountLayout.setVisibility(View.VISIBLE);
                                    amountField.setText("");
                                    amountLayout.setEnabled(true);
                                    planIdLayout.setVisibility(View.GONE);
                                    plansButton.setVisibility(View.GONE);
                                    jioPlanSelected = false;
                                }
                            } else {
                                android.util.Log.d(tag, "Add  Biller...else : " + selectedBillerName);
                                // Registering a biller takes no amount, so that input stays hidden
                                // in this mode.
                                amountLayout.setVisibility(View.GONE);
                            }
                            // The name is written before resetFields(0), which clears the label
                            // inputs but keeps the biller name. showLabels then rebuilds the label
                            // inputs from the newly chosen record.
                            billerNameField.setText(selectedBillerName);
                            selectedBiller = presenter.getBillerData(selectedBillerName);
                            android.util.Log.d(tag, "biller : " + selectedBiller);
                            resetFields(0);
                            showLabels(selectedBiller);
                            break;
                        // Label pickers write the chosen option text into the field. submit later
                        // checks that text against the same option array, ignoring case.
                        case R.id.txtiedt_label1:
                            label1Field.setText(label1Values.get(index));
                            android.util.Log.d(tag, "txtiedtLabel1 mobile : " + label1Field.getText().toString().trim());
                            break;
                        case R.id.txtiedt_label2:
                            label2Field.setText(label2Values.get(index));
                            break;
                        case R.id.txtiedt_label3:
                            label3Field.setText(label3Values.get(index));
                            break;
                        case R.id.txtiedt_label4:
                            label4Field.setText(label4Values.get(index));
                            break;
                        case R.id.txtiedt_label5:
                            label5Field.setText(label5Values.get(index));
                            break;
                    }
                    // The popup closes only after the pick has been handled.
                    if (listPopup.isShowing()) {
                        listPopup.dismiss();
                    }
                }
            }));
            listPopup.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Brings all five label inputs back to plain editable text and hides them. Passing 1 also
     * clears the biller name, as category and sub-category picks need. In Android, setting
     * focusable-in-touch-mode to true also makes a view focusable, so the setFocusable(false)
     * calls that come just before it do not leave the fields unfocusable.
     */
    private void resetFields(int i) {
        if (i == 1) {
            billerNameField.setText("");
        }
        label1Field.setText("");
        label2Field.setText("");
        label3Field.setText("");
        label4Field.setText("");
        label5Field.setText("");
        label1Field.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        label2Field.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        label3Field.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        label4Field.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        label5Field.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        label1Field.setSingleLine(true);
        label2Field.setSingleLine(true);
        label3Field.setSingleLine(true);
        label4Field.setSingleLine(true);
        label5Field.setSingleLine(true);
        label1Field.setOnClickListener(null);
        label2Field.setOnClickListener(null);
        label3Field.setOnClickListener(null);
        label4Field.setOnClickListener(null);
        label5Field.setOnClickListener(null);
        label1Field.setFocusable(false);
        label2Field.setFocusable(false);
        label3Field.setFocusable(false);
        label4Field.setFocusable(false);
        label5Field.setFocusable(false);
        label1Field.setFocusableInTouchMode(true);
        label2Field.setFocusableInTouchMode(true);
        label3Field.setFocusableInTouchMode(true);
        label4Field.setFocusableInTouchMode(true);
        label5Field.setFocusableInTouchMode(true);
        label1Layout.setVisibility(View.GONE);
        label2Layout.setVisibility(View.GONE);
        label3Layout.setVisibility(View.GONE);
        label4Layout.setVisibility(View.GONE);
        label5Layout.setVisibility(View.GONE);
    }

    @SuppressWarnings("unchecked")
    private void showLabels(BillerData biller) {
        android.util.Log.d(tag, "biller : " + biller);
        String labelNames = biller.getFLD_NM();
        android.util.Log.d(tag, "showLabel labelNames : " + labelNames);
        // The pipe is escaped because split takes a regular expression, where an unescaped "|"
        // means alternation.
        String[] labels = labelNames.split("\\|");
        labelCount = labels.length;
        android.util.Log.d(tag, "showLabel labels : " + labels);
        android.util.Log.d(tag, "showLabel noOfLabels : " + labelCount);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_drop_down_black);
        // Each biller starts with fresh option lists, so its pickers never show options from a
        // previously chosen biller.
        label1Values = new ArrayList<>();
        label2Values = new ArrayList<>();
        label3Values = new ArrayList<>();
        label4Values = new ArrayList<>();
        label5Values = new ArrayList<>();

        label1Values.clear();
        label2Values.clear();
        label3Values.clear();
        label4Values.clear();
        label5Values.clear();

        // Arrays 3 to 5 are emptied when set, so a biller with fewer fields does not keep an
        // earlier biller's options. An empty array has no entries to compare against, so submit
        // treats it as a one-entry spec and takes the regex branch.
        if (val3Options != null)
            val3Options = new String[0];
        if (val4Options != null)
            val4Options = new String[0];
        if (val5Options != null)
            val5Options = new String[0];
        // Each case repeats the same steps for its first n inputs: read the specs, split them into
        // options, turn multi-option inputs into dropdowns, then set visibility and hints.
        switch (labels.length) {
            case 1:
                String value1 = biller.getBillerField().getVAL_1();
                android.util.Log.d("TAG", "showLabel1: " + value1);
                // Under a label named "email id" (any case), a value containing "~" is not split,
                // so its tildes are never read as option separators. This step then makes the
                // whole value the only option.
                if (labels[0].equalsIgnoreCase("email id") && value1.contains("~")) {
                    val1Options = new String[]{value1};
                } else {
                    // For example, "Yes~No" becomes two options and the input becomes a dropdown.
                    // A spec with no "~", such as "[0-9]{10}", stays a single entry, the input
                    // stays free text, and submit uses that entry as the pattern.
                    val1Options = value1.split("~");
                }
                // Only multi-option specs get the arrow icon, the picker click listener and touch
                // focus turned off. With touch focus off, a tap opens the picker instead of the
                // keyboard.
                if (val1Options != null && val1Options.length > 1) {
                    label1Field.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    label1Field.setFocusableInTouchMode(false);
                    label1Field.setOnClickListener(this);
                    label1Values = new ArrayList<>(Arrays.asList(val1Options));
                }
                label1Layout.setVisibility(View.VISIBLE);
                label2Layout.setVisibility(View.GONE);
                label3Layout.setVisibility(View.GONE);
                label4Layout.setVisibility(View.GONE);
                label5Layout.setVisibility(View.GONE);
                label1Layout.setHint(biller.getBillerField().getLBL_1());
                break;
            // Two labels. Unlike the other cases, the option lists here are filled from every
            // split result, but the dropdown appearance is still given only when a spec yields
            // more than one option.
            case 2:
                String value1_2 = biller.getBillerField().getVAL_1();
                String value2_2 = biller.getBillerField().getVAL_2();
                android.util.Log.d("TAG", "showLabel1: " + value1_2);
                android.util.Log.d("TAG", "showLabel2: " + value2_2);
                // The same rule as for one label: under an "email id" label, a value containing
                // "~" is kept whole as the only option.
                if (labels[0].equalsIgnoreCase("email id") && value1_2.contains("~")) {
                    val1Options = new String[]{value1_2};
                } else {
                    val1Options = value1_2.split("~");
                   label1Values = new ArrayList<String>(Arrays.asList(val1Options));
                }
                if (labels[1].equalsIgnoreCase("email id") && value2_2.contains("~")) {
                    val2Options = new String[]{value2_2};
                } else {
                    val2Options = value2_2.split("~");
                    label2Values = new ArrayList<String>(Arrays.asList(val2Options));
                }
                if (val1Options != null && val1Options.length > 1) {
                    label1Field.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    label1Field.setFocusable(false);
                    label1Field.setFocusableInTouchMode(false);
                    label1Field.setOnClickListener(this);
                }
                if (val2Options != null && val2Options.length > 1) {
                    label2Field.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    label2Field.setFocusable(false);
                    label2Field.setFocusableInTouchMode(false);
                    label2Field.setOnClickListener(this);
                }
                label1Layout.setVisibility(View.VISIBLE);
                label2Layout.setVisibility(View.VISIBLE);
                label3Layout.setVisibility(View.GONE);
                label4Layout.setVisibility(View.GONE);
                label5Layout.setVisibility(View.GONE);
                label1Layout.setHint(biller.getBillerField().getLBL_1());
                label2Layout.setHint(biller.getBillerField().getLBL_2());
                break;
            // Three labels. From here on, an option list is filled only when its spec has more
            // than one entry, together with the dropdown setup.
            case 3:
                String value1_3 = biller.getBillerField().getVAL_1();
                String value2_3 = biller.getBillerField().getVAL_2();
                String value3_3 = biller.getBillerField().getVAL_3();
                android.util.Log.d("TAG", "showLabel1: " + value1_3);
                android.util.Log.d("TAG", "showLabel2: " + value2_3);
                android.util.Log.d("TAG", "showLabel3: " + value3_3);
                if (labels[0].equalsIgnoreCase("email id") && value1_3.contains("~")) {
                    val1Options = new String[]{value1_3};
                } else {
                    val1Options = value1_3.split("~");
                }
                if (labels[1].equalsIgnoreCase("email id") && value2_3.contains("~")) {
                    val2Options = new String[]{value2_3};
                } else {
                    val2Options = value2_3.split("~");
                }
                if (labels[2].equalsIgnoreCase("email id") && value3_3.contains("~")) {
                    val3Options = new String[]{value3_3};
                } else {
                    val3Options = value3_3.split("~");
                }
                if (val1Options != null && val1Options.length > 1) {
                    label1Field.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    label1Field.setFocusable(false);
                    label1Field.setFocusableInTouchMode(false);
                    label1Field.setOnClickListener(this);
                    label1Values = new ArrayList<String>(Arrays.asList(val1Options));
                }
                if (val2Options != null && val2Options.length > 1) {
                    label2Field.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    label2Field.setFocusable(false);
                    label2Field.setFocusableInTouchMode(false);
                    label2Field.setOnClickListener(this);
                    label2Values = new ArrayList<String>(Arrays.asList(val2Options));
                }
                if (val3Options!=null && val3Options.length > 1) {
                    android.util.Log.d("TAG", "showLabel:email "+val3Options.length);
                    label3Field.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    label3Field.setFocusable(false);
                    label3Field.setFocusableInTouchMode(false);
                    label3Field.setOnClickListener(this);
                    label3Values = new ArrayList<String>(Arrays.asList(val3Options));
                }
                label1Layout.setVisibility(View.VISIBLE);
                label2Layout.setVisibility(View.VISIBLE);
                label3Layout.setVisibility(View.VISIBLE);
                label4Layout.setVisibility(View.GONE);
                label5Layout.setVisibility(View.GONE);
                label1Layout.setHint(biller.getBillerField().getLBL_1());
                label2Layout.setHint(biller.getBillerField().getLBL_2());
                label3Layout.setHint(biller.getBillerField().getLBL_3());
                break;
            // Four labels. The same split-and-dropdown steps are applied to inputs 1 to 4, and
            // input 5 stays hidden.
            case 4:
                String value1_4 = biller.getBillerField().getVAL_1();
                String value2_4 = biller.getBillerField().getVAL_2();
                String value3_4 = biller.getBillerField().getVAL_3();
                String value4_4 = biller.getBillerField().getVAL_4();
                android.util.Log.d("TAG", "showLabel1: " + value1_4);
                android.util.Log.d("TAG", "showLabel2: " + value2_4);
                android.util.Log.d("TAG", "showLabel3: " + value3_4);
                android.util.Log.d("TAG", "showLabel4: " + value4_4);
                if (labels[0].equalsIgnoreCase("email id") && value1_4.contains("~")) {
                    val1Options = new String[]{value1_4};
                } else {
                    val1Options = value1_4.split("~");
                }
                if (labels[1].equalsIgnoreCase("email id") && value2_4.contains("~")) {
                    val2Options = new String[]{value2_4};
                } else {
                    val2Options = value2_4.split("~");
                }
                if (labels[2].equalsIgnoreCase("email id") && value3_4.contains("~")) {
                    val3Options = new String[]{value3_4};
                } else {
                    val3Options = value3_4.split("~");
                }
                if (labels[3].equalsIgnoreCase("email id") && value4_4.contains("~")) {
                    val4Options = new String[]{value4_4};
                } else {
                    val4Options = value4_4.split("~");
                }

                if (val1Options != null && val1Options.length > 1) {
                    label1Field.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    label1Field.setFocusable(false);
                    label1Field.setFocusableInTouchMode(false);
                    label1Field.setOnClickListener(this);
                    label1Values = new ArrayList<String>(Arrays.asList(val1Options));
                }
                if (val2Options != null && val2Options.length > 1) {
                    label2Field.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    label2Field.setFocusable(false);
                    label2Field.setFocusableInTouchMode(false);
                    label2Field.setOnClickListener(this);
                    label2Values = new ArrayList<String>(Arrays.asList(val2Options));
                }
                if (val3Options != null && val3Options.length > 1) {
                    label3Field.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    label3Field.setFocusable(false);
                    label3Field.setFocusableInTouchMode(false);
                    label3Field.setOnClickListener(this);
                    label3Values = new ArrayList<String>(Arrays.asList(val3Options));
                }
                if (val4Options != null && val4Options.length > 1) {
                    label4Field.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    label4Field.setFocusable(false);
                    label4Field.setFocusableInTouchMode(false);
                    label4Field.setOnClickListener(this);
                    label4Values = new ArrayList<String>(Arrays.asList(val4Options));
                }
                label1Layout.setVisibility(View.VISIBLE);
                label2Layout.setVisibility(View.VISIBLE);
                label3Layout.setVisibility(View.VISIBLE);
                label4Layout.setVisibility(View.VISIBLE);
                label5Layout.setVisibility(View.GONE);
                label1Layout.setHint(biller.getBillerField().getLBL_1());
                label2Layout.setHint(biller.getBillerField().getLBL_2());
                label3Layout.setHint(biller.getBillerField().getLBL_3());
                label4Layout.setHint(biller.getBillerField().getLBL_4());
                break;
            // Five labels, the most this form supports. All five inputs are revealed, and each
            // gets its hint from the matching LBL_n.
            case 5:
                String value1_5 = biller.getBillerField().getVAL_1();
                String value2_5 = biller.getBillerField().getVAL_2();
                String value3_5 = biller.getBillerField().getVAL_3();
                String value4_5 = biller.getBillerField().getVAL_4();
                String value5_5 = biller.getBillerField().getVAL_5();
                android.util.Log.d("TAG", "showLabel1: " + value1_5);
                android.util.Log.d("TAG", "showLabel2: " + value2_5);
                android.util.Log.d("TAG", "showLabel3: " + value3_5);
                android.util.Log.d("TAG", "showLabel4: " + value4_5);
                android.util.Log.d("TAG", "showLabel5: " + value5_5);
                if (labels[0].equalsIgnoreCase("email id") && value1_5.contains("~")) {
                    val1Options = new String[]{value1_5};
                } else {
                    val1Options = value1_5.split("~");
                }
                if (labels[1].equalsIgnoreCase("email id") && value2_5.contains("~")) {
                    val2Options = new String[]{value2_5};
                } else {
                    val2Options = value2_5.split("~");
                }
                if (labels[2].equalsIgnoreCase("email id") && value3_5.contains("~")) {
                    val3Options = new String[]{value3_5};
                } else {
                    val3Options = value3_5.split("~");
                }
                if (labels[3].equalsIgnoreCase("email id") && value4_5.contains("~")) {
                    val4Options = new String[]{value4_5};
                } else {
                    val4Options = value4_5.split("~");
                }
                if (labels[4].equalsIgnoreCase("email id") && value5_5.contains("~")) {
                    val5Options = new String[]{value5_5};
                } else {
                    val5Options = value5_5.split("~");
                }
                if (val1Options != null && val1Options.length > 1) {
                    label1Field.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    label1Field.setFocusable(false);
                    label1Field.setFocusableInTouchMode(false);
                    label1Field.setOnClickListener(this);
                    label1Values = new ArrayList<String>(Arrays.asList(val1Options));
                }
                if (val2Options != null && val2Options.length > 1) {
                    label2Field.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    label2Field.setFocusable(false);
                    label2Field.setFocusableInTouchMode(false);
                    label2Field.setOnClickListener(this);
                    label2Values = new ArrayList<String>(Arrays.asList(val2Options));
                }
                if (val3Options != null && val3Options.length > 1) {
                    label3Field.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    label3Field.setFocusable(false);
                    label3Field.setFocusableInTouchMode(false);
                    label3Field.setOnClickListener(this);
                    label3Values = new ArrayList<String>(Arrays.asList(val3Options));
                }
                if (val4Options != null && val4Options.length > 1) {
                    label4Field.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    label4Field.setFocusable(false);
                    label4Field.setFocusableInTouchMode(false);
                    label4Field.setOnClickListener(this);
                    label4Values = new ArrayList<String>(Arrays.asList(val4Options));
                }
                if (val5Options != null && val5Options.length > 1) {
                    label5Field.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    label5Field.setFocusable(false);
                    label5Field.setFocusableInTouchMode(false);
                    label5Field.setOnClickListener(this);
                    label5Values = new ArrayList<String>(Arrays.asList(val5Options));
                }
                label1Layout.setVisibility(View.VISIBLE);
                label2Layout.setVisibility(View.VISIBLE);
                label3Layout.setVisibility(View.VISIBLE);
                label4Layout.setVisibility(View.VISIBLE);
                label5Layout.setVisibility(View.VISIBLE);
                label1Layout.setHint(biller.getBillerField().getLBL_1());
                label2Layout.setHint(biller.getBillerField().getLBL_2());
                label3Layout.setHint(biller.getBillerField().getLBL_3());
                label4Layout.setHint(biller.getBillerField().getLBL_4());
                label5Layout.setHint(biller.getBillerField().getLBL_5());
                break;

        }
    }

    /**
     * Only the exact, case-sensitive names "Telecom" and "Utility" have a sub-category step. Any
     * other category hides that field and fetches biller names with an empty sub-category code, so
     * the biller picker has data straight away.
     */
    private void showSubCategories(String selectedCategory) {
        if (selectedCategory.equals("Telecom") || selectedCategory.equals("Utility")) {
            subCategoryLayout.setVisibility(View.VISIBLE);
        } else {
            subCategoryLayout.setVisibility(View.GONE);
            billerNames = presenter.getBillersForTypeAndCode(selectedCategory, "");
            android.util.Log.d(tag, "showSubCategory billerNameArray: " + billerNames);
        }
    }

    @Override
    public void onClick(final View view) {
        android.util.Log.d(tag, "onClick in main fragment : ");
        switch (view.getId()) {
            case R.id.txtiedt_category:
                showPickerDropdown(view, categories, categoryField);
                break;
            case R.id.txtiedt_sub_category:
                showPickerDropdown(view, subCategories, subCategoryField);
                break;
            case R.id.txtiedt_biller_name:
                showPickerDropdown(view, billerNames, billerNameField);
                break;
            case R.id.txtiedt_label1:
                showPickerDropdown(view, label1Values, label1Field);
                break;
            case R.id.txtiedt_label2:
                showPickerDropdown(view, label2Values, label2Field);
                break;
            case R.id.txtiedt_label3:
                showPickerDropdown(view, label3Values, label3Field);
                break;
            case R.id.txtiedt_label4:
                showPickerDropdown(view, label4Values, label4Field);
                break;
            case R.id.txtiedt_label5:
                showPickerDropdown(view, label5Values, label5Field);
                break;
            case R.id.txtiedt_select_acc:
                showPickerDropdown(view, accountList, accountField);
                break;
            case R.id.switch_autopay:
                android.util.Log.d(tag, "switch_autopay onClick ");
                // By the time this listener runs, the click has already toggled the switch on.
                // submit proceeds immediately with autopay set to "Y", and it unchecks the switch
                // again if any check fails.
                autoPay = "Y";
                submit();
                break;
            case R.id.btn_select_rchrg_plans:
                android.util.Log.d(tag, "btn_select_rchrg_plans onClick ");
                // Checks the first label's text in the same way submit does, before opening the
                // plans screen with that number.
                boolean mobileNumberValid = false;
                // A check needs both parsed options (set only after a biller pick) and non-empty
                // text; otherwise the number counts as invalid and the biller's first error
                // message is shown.
                if (val1Options != null && !TextUtils.isEmpty(label1Field.getText().toString())) {

                    if (val1Options.length > 1) {
                        for (String option : val1Options) {
                            if (option.equalsIgnoreCase(label1Field.getText().toString())) {
                                mobileNumberValid = true;
                            }
                        }
                    } else {
                        // With a single spec entry, the raw VAL_1 is compiled as a regex, and
                        // matches() requires the whole text to match. For example, a ten-digit
                        // pattern accepts "9876543210" but rejects "98765".
                        Pattern pattern = Pattern.compile(selectedBiller.getBillerField().getVAL_1());
                        Matcher matcher = pattern.matcher(label1Field.getText().toString());
                        if (matcher.matches()) {
                            mobileNumberValid = true;
                        }
                        android.util.Log.d("TAG", "jiomobVal..: " + mobileNumberValid);
                    }
                }
                if (mobileNumberValid == true) {
                    String mobileNumber = label1Field.getText().toString();
                   


                    // Unregistering first means repeated taps leave a single registration. The
                    // receiver listens only for the action "jioplans".
                    LocalBroadcastManager.getInstance(getBaseActivity()).unregisterReceiver(jioPlansReceiver);
                    LocalBroadcastManager.getInstance(getBaseActivity()).registerReceiver(
                            jioPlansReceiver, new IntentFilter("jioplans"));

                    // The plans screen receives the query "?M_CD=JIO_PLAN", its title, the same
                    // code and the validated number, and it replaces this screen in the content
                    // container.
                    RechargePlansFragment rechargePlansFragment = new RechargePlansFragment("?M_CD=JIO_PLAN", "Recharge Plans", "JIO_PLAN", mobileNumber);
                    Navigate.replaceFragment(getBaseActivity(), rechargePlansFragment, R.id.fragContent, "Recharge Plans");
                    android.util.Log.d(tag, ".....AFTER ");
                    // The flag is set before the next resume, so onResume does not clear the
                    // fields that the plan result will fill.
                    jioPlanSelected = true;


                } else {
                    CommonUtils.showAlert(getBaseActivity(), "", selectedBiller.getBillerField().getERR_MSG_1());
                }
                break;
            case R.id.btn_ok:
                // The OK button always submits with autopay off, whatever state the switch is in.
                autoPay = "N";
                submit();
                break;
        }
    }

    /**
     * Validates the form, then either opens the bill-payment screen with the collected values
     * (autopay in Add Biller mode) or passes them to the presenter. Any failed check shows an
     * alert and returns, and only the first failing check is reported.
     */
    private void submit() {
        // A biller name is required before anything else is checked. The switch is unchecked here
        // because a switch tap may have started this call.
        if (TextUtils.isEmpty(billerNameField.getText().toString().trim())) {
            autoPaySwitch.setTextColor(Color.parseColor("#4a4a4a"));
            autoPaySwitch.setChecked(false);
            CommonUtils.showAlert(getBaseActivity(), "", "Please Select Biller Name");
            return;
        }
        // Validity is worked out for all five labels, whatever labelCount is, but only the first
        // labelCount results are used. Each needs options and non-empty text. With several
        // options, the text must equal one of them, ignoring case ("yes" passes against "Yes~No").
        // With one entry, the raw spec must match the whole text as a regex.
        boolean label1Valid = false;
        if (val1Options != null && !TextUtils.isEmpty(label1Field.getText().toString())) {

            if (val1Options.length > 1) {
                for (String option : val1Options) {
                    if (option.equalsIgnoreCase(label1Field.getText().toString())) {
                        label1Valid = true;
                    }
                }
            } else {
                Pattern pattern = Pattern.compile(selectedBiller.getBillerField().getVAL_1());
                Matcher matcher = pattern.matcher(label1Field.getText().toString());
                if (matcher.matches()) {
                    label1Valid = true;
                }
                android.util.Log.d("TAG", "callService: " + label1Valid);
            }
        }

        boolean label2Valid = false;
        if (val2Options != null && !TextUtils.isEmpty(label2Field.getText().toString())) {
            if (val2Options.length > 1) {
                for (String option : val2Options) {
                    if (option.equalsIgnoreCase(label2Field.getText().toString())) {
                        label2Valid = true;
                    }
                }
            } else {
                Pattern pattern = Pattern.compile(selectedBiller.getBillerField().getVAL_2());
                Matcher matcher = pattern.matcher(label2Field.getText().toString());
                if (matcher.matches()) {
                    label2Valid = true;
                }
            }
        }

        boolean label3Valid = false;
        if (val3Options != null && !TextUtils.isEmpty(label3Field.getText().toString())) {
            if (val3Options.length > 1) {
                for (String option : val3Options) {
                    if (option.equalsIgnoreCase(label3Field.getText().toString())) {
                        label3Valid = true;
                    }
                }
            } else {
                Pattern pattern = Pattern.compile(selectedBiller.getBillerField().getVAL_3());
                Matcher matcher = pattern.matcher(label3Field.getText().toString());
                if (matcher.matches()) {
                    label3Valid = true;
                }
            }
        }

        boolean label4Valid = false;
        if (val4Options != null && !TextUtils.isEmpty(label4Field.getText().toString())) {
            if (val4Options.length > 1) {
                for (String option : val4Options) {
                    if (option.equalsIgnoreCase(label4Field.getText().toString())) {
                        label4Valid = true;
                    }
                }
            } else {
                Pattern pattern = Pattern.compile(selectedBiller.getBillerField().getVAL_4());
                Matcher matcher = pattern.matcher(label4Field.getText().toString());
                if (matcher.matches()) {
                    label4Valid = true;
                }
            }
        }

        boolean label5Valid = false;
        // Only this emptiness check trims the text, so whitespace alone counts as empty for the
        // fifth label but not for labels 1 to 4.
        if (val5Options != null && !TextUtils.isEmpty(label5Field.getText().toString().trim())) {
            if (val5Options.length > 1) {
                for (int i = 0; i < val5Options.length; i++) {
                    if (val5Options[i].equalsIgnoreCase(label5Field.getText().toString())) {
                        label5Valid = true;
                    }
                }
            } else {
                android.util.Log.d("TAG", "callService: " + selectedBiller.getBillerField().getVAL_5());
                Pattern pattern = Pattern.compile(selectedBiller.getBillerField().getVAL_5());
                Matcher matcher = pattern.matcher(label5Field.getText().toString());

                if (matcher.matches()) {
                    label5Valid = true;
                }
            }
        }

        // Recharge-only checks, applied in order. The plan-based biller needs both an amount and a
        // plan id, which the plans screen fills, and then an account. Other billers need an
        // amount, then an account.
        if (mode.equals("Recharge")) {
            if(selectedBillerName.equals("JIO PREPAID")) {
                android.util.Log.d(tag, "JIO PREPAID.... ");
                if (TextUtils.isEmpty(amountField.getText().toString().trim()) ||
                        TextUtils.isEmpty(planIdField.getText().toString().trim()) ) {
                    CommonUtils.showAlert(getBaseActivity(), "", "Please Select Recharge Plan");
                    return;
                }else if(TextUtils.isEmpty(accountField.getText().toString().trim())) {
                    CommonUtils.showAlert(getBaseActivity(), "", "Please Select Account");
                    return;
                }
            }else {
                android.util.Log.d(tag, "Other than JIO PREPAID.... ");
                if (TextUtils.isEmpty(amountField.getText().toString().trim())) {
                    CommonUtils.showAlert(getBaseActivity(), "", "Please Enter Amount");
                    return;
                } else if (TextUtils.isEmpty(accountField.getText().toString().trim())) {
                    CommonUtils.showAlert(getBaseActivity(), "", "Please Select Account");
                    return;
                }
            }
        }

        // The nickname, biller id and amount are read once for every case below. MCD is the OK
        // button's current text, which onCreateView sets from a string resource according to the
        // mode.
        String nickName = nickNameField.getText().toString();
        String billerid = selectedBiller.getBILR_ID();
        String MCD = okButton.getText().toString();
        String txnAmt = amountField.getText().toString().trim();
        android.util.Log.d(tag, "BillerId...@@@" + billerid);

        // One case per label count from 1 to 5. Any other count matches no case, so nothing is
        // submitted and no alert is shown.
        switch (labelCount) {
            case 1:
                if (label1Valid) {
                    String label1Value = label1Field.getText().toString();
                    // An autopay submit in Add Biller mode hands the values to the bill-payment
                    // screen instead of calling the presenter. In Recharge mode the switch is
                    // hidden, so autoPay stays "N" and the presenter is called.
                    if (autoPay.equals("Y") && mode.equals("Add Biller")) {
                        android.util.Log.d(tag, "---------------- 1");
                        BillPayFragment fragment = new BillPayFragment("Add Biller", autoPay, labelCount, billerid, nickName, selectedBiller, label1Value);
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "addBillerPay");
                    } else {
                        // For the plan-based biller id, the presenter gets a count of 2 and the
                        // plan id as a second value after the mobile number, even though the
                        // biller defines only one label.
                        if (billerid.equals("JIOPRE")) {
                            android.util.Log.d(tag, "++++++++++++++++ 1=>JIOPRE..."+planIdField.getText().toString());
                            String planID = planIdField.getText().toString();
                            presenter.submitBillPayment(MCD, 2, billerid, nickName, autoPay, accountIndex, txnAmt, sourceRef, label1Value,planID);
                        } else {
                            android.util.Log.d(tag, "++++++++++++++++ 1");
                            presenter.submitBillPayment(MCD, labelCount, billerid, nickName, autoPay, accountIndex, txnAmt, sourceRef, label1Value);
                        }
                    }
                } else {
                    // When the single label fails its check, the switch is reset and the biller's
                    // first error message is shown.
                    autoPaySwitch.setTextColor(Color.parseColor("#4a4a4a"));
                    autoPaySwitch.setChecked(false);
                    CommonUtils.showAlert(getBaseActivity(), "", selectedBiller.getBillerField().getERR_MSG_1());
                }
                break;
            case 2:
                // Both labels must pass before anything is submitted.
                if (label1Valid && label2Valid) {
                    String label1Value = label1Field.getText().toString();
                    String label2Value = label2Field.getText().toString();
                    if (autoPay.equals("Y") && mode.equals("Add Biller")) {
                        android.util.Log.d(tag, "---------------- 2");
                        BillPayFragment fragment = new BillPayFragment("Add Biller", autoPay, labelCount, billerid, nickName, selectedBiller, label1Value, label2Value);
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "addBillerPay");
                    } else {
                        android.util.Log.d(tag, "++++++++++++++++ 2");
                        presenter.submitBillPayment(MCD, labelCount, billerid, nickName, autoPay, accountIndex, txnAmt, sourceRef, label1Value, label2Value);
                    }
                } else {
                    autoPaySwitch.setTextColor(Color.parseColor("#4a4a4a"));
                    autoPaySwitch.setChecked(false);
                    // If label 1 fails, its message is shown even when label 2 also fails;
                    // otherwise label 2's message is shown.
                    if (!label1Valid) {
                        CommonUtils.showAlert(getBaseActivity(), "", selectedBiller.getBillerField().getERR_MSG_1());
                    } else {
                        CommonUtils.showAlert(getBaseActivity(), "", selectedBiller.getBillerField().getERR_MSG_2());
                    }
                }
                break;
            case 3:
                // All three labels must pass; otherwise the lowest-numbered failing label's
                // message is shown.
                if (label1Valid && label2Valid && label3Valid) {
                    String label1Value = label1Field.getText().toString();
                    String label2Value = label2Field.getText().toString();
                    String label3Value = label3Field.getText().toString();
                    if (autoPay.equals("Y") && mode.equals("Add Biller")) {
                        android.util.Log.d(tag, "---------------- 3");
                        BillPayFragment fragment = new BillPayFragment("Add Biller", autoPay, labelCount, billerid, nickName, selectedBiller, label1Value, label2Value, label3Value);
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "addBillerPay");
                    } else {
                        android.util.Log.d(tag, "++++++++++++++++ 3");
                        presenter.submitBillPayment(MCD, labelCount, billerid, nickName, autoPay, accountIndex, txnAmt, sourceRef, label1Value, label2Value, label3Value);
                    }
                } else {
                    autoPaySwitch.setTextColor(Color.parseColor("#4a4a4a"));
                    autoPaySwitch.setChecked(false);
                    if (!label1Valid) {
                        CommonUtils.showAlert(getBaseActivity(), "", selectedBiller.getBillerField().getERR_MSG_1());
                    } else if (!label2Valid) {
                        CommonUtils.showAlert(getBaseActivity(), "", selectedBiller.getBillerField().getERR_MSG_2());
                    } else {
                        CommonUtils.showAlert(getBaseActivity(), "", selectedBiller.getBillerField().getERR_MSG_3());
                    }
                }
                break;

            case 4:
                // Four labels, with the same rules as above. The nested conditions find the
                // lowest-numbered failing label and show that label's error message.
                if (label1Valid && label2Valid && label3Valid && label4Valid) {
                    String label1Value = label1Field.getText().toString();
                    String label2Value = label2Field.getText().toString();
                    String label3Value = label3Field.getText().toString();
                    String label4Value = label4Field.getText().toString();
                    if (autoPay.equals("Y") && mode.equals("Add Biller")) {
                        android.util.Log.d(tag, "---------------- 4" + autoPay);
                        BillPayFragment fragment = new BillPayFragment("Add Biller", autoPay, labelCount, billerid, nickName, selectedBiller, label1Value, label2Value, label3Value, label4Value);
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "addBillerPay");
                    } else {
                        android.util.Log.d(tag, "++++++++++++++++ 4" + autoPay);
                        presenter.submitBillPayment(MCD, labelCount, billerid, nickName, autoPay, accountIndex, txnAmt, sourceRef, label1Value, label2Value, label3Value, label4Value);
                    }
                } else {
                    autoPaySwitch.setTextColor(Color.parseColor("#4a4a4a"));
                    autoPaySwitch.setChecked(false);
                    if (!label1Valid) {
                        CommonUtils.showAlert(getBaseActivity(), "", selectedBiller.getBillerField().getERR_MSG_1());
                    } else if (!label2Valid) {
                        CommonUtils.showAlert(getBaseActivity(), "", selectedBiller.getBillerField().getERR_MSG_2());
                    } else if (!label3Valid) {
                        CommonUtils.showAlert(getBaseActivity(), "", selectedBiller.getBillerField().getERR_MSG_3());
                    } else {
                        CommonUtils.showAlert(getBaseActivity(), "", selectedBiller.getBillerField().getERR_MSG_4());
                    }
                }
                break;
            case 5:
                // Five labels, with the same pattern as above. All five values go to either the
                // bill-payment screen or the presenter, in order.
                if (label1Valid && label2Valid && label3Valid && label4Valid && label5Valid) {
                    String label1Value = label1Field.getText().toString();
                    String label2Value = label2Field.getText().toString();
                    String label3Value = label3Field.getText().toString();
                    String label4Value = label4Field.getText().toString();
                    String label5Value = label5Field.getText().toString();
                    if (autoPay.equals("Y") && mode.equals("Add Biller")) {
                        android.util.Log.d(tag, "---------------- 5");
                        BillPayFragment fragment = new BillPayFragment("Add Biller", autoPay, labelCount, billerid, nickName, selectedBiller, label1Value, label2Value, label3Value, label4Value, label5Value);
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "addBillerPay");
                    } else {
                        android.util.Log.d(tag, "++++++++++++++++ 5");
                        presenter.submitBillPayment(MCD, labelCount, billerid, nickName, autoPay, accountIndex, txnAmt, sourceRef, label1Value, label2Value, label3Value, label4Value, label5Value);
                    }
                } else {
                    autoPaySwitch.setTextColor(Color.parseColor("#4a4a4a"));
                    autoPaySwitch.setChecked(false);
                    if (!label1Valid) {
                        CommonUtils.showAlert(getBaseActivity(), "", selectedBiller.getBillerField().getERR_MSG_1());
                    } else if (!label2Valid) {
                        CommonUtils.showAlert(getBaseActivity(), "", selectedBiller.getBillerField().getERR_MSG_2());
                    } else if (!label3Valid) {
                        CommonUtils.showAlert(getBaseActivity(), "", selectedBiller.getBillerField().getERR_MSG_3());
                    } else if (!label4Valid) {
                        CommonUtils.showAlert(getBaseActivity(), "", selectedBiller.getBillerField().getERR_MSG_4());
                    } else {
                        CommonUtils.showAlert(getBaseActivity(), "", selectedBiller.getBillerField().getERR_MSG_5());
                    }
                }
                break;
        }
    }
    /**
     * Receives the result broadcast from the plans screen. It writes the category, sub-category
     * and biller name text directly, without going through the pickers. selectedBiller,
     * selectedBillerName, labelCount and the option arrays are left untouched, so submit relies on
     * the values from the earlier biller pick.
     */
    private BroadcastReceiver jioPlansReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            android.util.Log.d("TAG", "EAddBillerFragment onReceive...1 ");
            // The registration filter already limits deliveries to this action; the comparison
            // here ignores case.
            if (intent.getAction().equalsIgnoreCase("jioplans")) {
                android.util.Log.d("TAG", "onReceive...2 ");
                String amount = intent.getStringExtra("amount");
                String planId = intent.getStringExtra("planId");
                String mobileNumber = intent.getStringExtra("mobileNumber");
                android.util.Log.d("TAG", "onReceive amount: "+amount);
                android.util.Log.d("TAG", "onReceive planId: "+planId);
                android.util.Log.d("TAG", "onReceive mobileNumber: "+mobileNumber);
                categoryField.setText("Utility");
                subCategoryField.setText("PREPAID MOBILE");
                billerNameField.setText("JIO PREPAID");
                amountLayout.setVisibility(View.VISIBLE);
                // The amount and plan id come from the broadcast extras, and their layouts are
                // disabled so the user cannot change them.
                amountField.setText(amount);
                amountLayout.setEnabled(false);
                planIdLayout.setVisibility(View.VISIBLE);
                planIdField.setText(planId);
                planIdLayout.setEnabled(false);
                plansButton.setVisibility(View.VISIBLE);
                label1Layout.setVisibility(View.VISIBLE);
                // The number that was sent to the plans screen comes back and fills the first
                // label, which submit validates again.
                label1Field.setText(mobileNumber);
                // Keeps the flag set so the next onResume leaves the filled-in plan values alone.
                jioPlanSelected = true;
            }
        }
    };

}
