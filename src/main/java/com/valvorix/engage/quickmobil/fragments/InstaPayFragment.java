/*
 * Drives the bill-payment screen: the user picks a category, then a biller, then fills up to five
 * biller-specific fields before pressing OK. The presenter loads billers, and onBillerDone
 * supplies the categories. A category pick fetches that category's biller names, and a biller pick
 * fetches the biller record, sets the BBPS flag and builds the fields from the record's LBL_n and
 * VAL_n strings. showLabels and submitPayment share biller, labelCount and the five validation
 * arrays, so a biller must be picked before OK can validate anything. Valid input goes to
 * presenter.saveBiller, and the view callback showBillerDetails swaps in one of two follow-up
 * fragments.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.ItemClickHandler;
import com.valvorix.engage.quickmobil.presenters.InstaPayBillerContract;
import com.valvorix.engage.quickmobil.presenters.InstaPayPresenter;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.roomdatabase.entity.InstaPayBillerData;
import com.valvorix.engage.quickmobil.roomdatabase.entity.InstaPayBillerFields;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The lint check is suppressed because the fragment takes its page name and menu code through the
 * constructor.
 */
@SuppressLint("ValidFragment")
public class InstaPayFragment extends ToolbarFragment implements View.OnClickListener, InstaPayBillerContract.InstaPayBillerView {

    private static final String TAG = "ai";
    View view;
    /**
     * Created in onCreateView and used for every data step: listing categories and biller names,
     * finding a biller by name and saving the entered values.
     */
    InstaPayBillerContract.InstaPayBillerPresenter presenter;
    TextInputEditText categoryEdit, billerNameEdit, label1Edit, label2Edit, label3Edit, label4Edit, label5Edit, selectAccEdit, amountEdit;
    TextInputLayout label1Layout, label2Layout, label3Layout, label4Layout, label5Layout, selectAccLayout, amountLayout;
    TextView headingText;
    Button okButton;
    LinearLayout bbpsLayout;
    /**
     * categoryList stays null until onBillerDone runs. billerNameList is replaced on each category
     * pick. Each labelNOptions list is rebuilt by showLabels for every biller and is read only
     * when its field acts as a dropdown.
     */
    List<String> categoryList, billerNameList, label1Options, label2Options, label3Options, label4Options, label5Options;
    String selectedCategory, selectedBillerName;
    /**
     * Holds the popup that is currently open, so the item-click callback can dismiss it after a
     * choice is applied.
     */
    private ListPopupWindow dropdownPopup;
    /**
     * The biller chosen by name, null until the first biller pick. showLabels, submitPayment and
     * showBillerDetails all read it.
     */
    InstaPayBillerData biller;
    /**
     * Count of usable labels for the current biller, from 0 to 5. It picks the branch in both
     * showLabels and submitPayment, and for 0 neither method does anything more.
     */
    int labelCount;
    boolean bbpsEnabled = false;
    /**
     * Field n's VAL_n split on "~". More than one entry makes the field a dropdown; zero or one
     * entry makes submitPayment match the text against VAL_n as a regular expression. Each array
     * stays null until the first biller is shown.
     */
    String[] validation1, validation2, validation3, validation4, validation5;
    String pageName, menuCode,bbpsFlag;

    /**
     * Keeps the page name for the header and the follow-up fragments; the menu code is only
     * stored.
     */
    public InstaPayFragment(String pageName, String menuCode) {
        this.pageName = pageName;
        this.menuCode = menuCode;
    }

    /**
     * Inflates the layout, binds every field, and routes taps on the category, biller-name,
     * account and OK views to onClick. It then creates the presenter and asks it to load billers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_einsta_pay, container, false);
        categoryEdit = view.findViewById(R.id.txtiedt_category);
        billerNameEdit = view.findViewById(R.id.txtiedt_biller_name);
        label1Layout = view.findViewById(R.id.txtil_label1);
        label2Layout = view.findViewById(R.id.txtil_label2);
        label3Layout = view.findViewById(R.id.txtil_label3);
        label4Layout = view.findViewById(R.id.txtil_label4);
        label5Layout = view.findViewById(R.id.txtil_label5);
        label1Edit = view.findViewById(R.id.txtiedt_label1);
        label2Edit = view.findViewById(R.id.txtiedt_label2);
        label3Edit = view.findViewById(R.id.txtiedt_label3);
        label4Edit = view.findViewById(R.id.txtiedt_label4);
        label5Edit = view.findViewById(R.id.txtiedt_label5);
        headingText = view.findViewById(R.id.txt_headind_label);
        okButton = view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        selectAccLayout = view.findViewById(R.id.txtil_select_acc);
        selectAccEdit = view.findViewById(R.id.txtiedt_select_acc);
        amountLayout = view.findViewById(R.id.txtil_amount);
        amountEdit = view.findViewById(R.id.txtiedt_amount);
        bbpsLayout = view.findViewById(R.id.ll_bbps);
        categoryEdit.setOnClickListener(this);
        billerNameEdit.setOnClickListener(this);
        selectAccEdit.setOnClickListener(this);
        // The presenter is created only after all views are bound, because its callbacks write
        // into these fields.
        presenter = new InstaPayPresenter(this, getBaseActivity());
        // The category dropdown has no data until this load finishes and onBillerDone fills
        // categoryList.
        presenter.loadBillers();
        headingText.setText(R.string.text_instapay);
        okButton.setText(R.string.btn_instapay);
        super.setupHeaderWithLink(view, pageName, "https://payments.billdesk.com/ubp/BBPSCustomerlogin?action=login&bankid=BLDSK");
        return view;
    }

    /**
     * Only the category and biller-name text are cleared; biller, labelCount and the label fields
     * keep their values. Because submitPayment rejects an empty biller name, the user must pick a
     * biller again before OK does anything.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "EInstaPayFragment onResume... ");
        categoryEdit.setText("");
        billerNameEdit.setText("");
    }

    /**
     * Runs once the presenter has loaded billers and copies its category list for the category
     * dropdown.
     */
    @Override
    public void onBillerDone() {
        categoryList = presenter.getCategories();
        Log.d(TAG, "showData catArray: " + categoryList);
    }

    /**
     * Opens the next screen for the biller chosen here, so biller must already be set by a
     * biller-name pick. The BBPS flag goes forward unchanged.
     */
    @Override
    public void showBillerDetails(JSONObject billerDataObject, String from, KV[] kvs) {
        Log.d(TAG, "navigateTo billerDataObject : " + billerDataObject);
        Log.d(TAG, "getBaseActivity() :" + getBaseActivity());

        Log.d("TAG", " navigateTo billerObj: " + billerDataObject);
        Log.d("TAG", " navigateTo biller: " + biller);


        // The match is exact and case-sensitive: only the text "Only Pay" opens the direct pay
        // screen, and any other value, such as a different casing, opens the bill details screen.
        if (biller.getFetchPay().equals("Only Pay")) {
            Log.d("TAG", " navigateTo Only Pay: " + biller.getFetchPay());

            // The pay screen gets a fixed menu code and request prefix, along with the biller
            // record and the raw JSON data.
            BillPayFragment billPayFragment = new BillPayFragment(pageName, "CNF_PAY_BILLS", "M_CD=CNF_PAY_BILLS&IDX=", biller, billerDataObject,bbpsEnabled);
            Navigate.replaceFragment(getBaseActivity(), billPayFragment, R.id.fragContent, "pay");

        } else {
            Log.d("TAG", " navigateTo Other than Only Pay: " + biller.getFetchPay());
            // The details screen also receives the key-value pairs and the source string passed
            // into this callback.
            InstaPayBillDetailsFragment detailsFragment = new InstaPayBillDetailsFragment(pageName, kvs, from, "Insta Pay", biller, billerDataObject,bbpsEnabled);

            Navigate.replaceFragment(getBaseActivity(), detailsFragment, R.id.fragContent, "instaPayBillDetails");
        }

    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick in main fragment instapay : ");
        // The label cases can fire only for fields that showLabels turned into dropdowns, because
        // resetFields removes this listener from every label field.
        switch (view.getId()) {
            case R.id.txtiedt_category:
                showDropdown(view, categoryList, categoryEdit);
                break;

            case R.id.txtiedt_biller_name:
                showDropdown(view, billerNameList, billerNameEdit);
                break;
            case R.id.txtiedt_label1:
                showDropdown(view, label1Options, label1Edit);
                break;
            case R.id.txtiedt_label2:
                showDropdown(view, label2Options, label2Edit);
                break;
            case R.id.txtiedt_label3:
                showDropdown(view, label3Options, label3Edit);
                break;
            case R.id.txtiedt_label4:
                showDropdown(view, label4Options, label4Edit);
                break;
            case R.id.txtiedt_label5:
                showDropdown(view, label5Options, label5Edit);
                break;
            case R.id.btn_ok:
                submitPayment();
                break;
             }


    }

    /**
     * Opens a selection popup over list for txtField. The tapped view's id then decides what the
     * chosen index means. Any NullPointerException raised while the popup is built or shown is
     * printed and swallowed, so the tap simply has no effect.
     */
    private void showDropdown(final View view, List list, TextInputEditText txtField) {
        Log.d(TAG, "setAdapterData list: " + list);
        try {
            dropdownPopup = CommonUtils.createSpinnerPopup(getBaseActivity(), list, txtField);
            dropdownPopup.setOnItemClickListener(new ItemClickHandler(new IndexCallback() {
                @Override
                public void onIndex(int index) {
                    // A 10 ms fade-in plays on the tapped field as brief feedback when a choice is
                    // made.
                    Animation fadeInAnimation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                    fadeInAnimation.setDuration(10);
                    view.startAnimation(fadeInAnimation);
                    // view is the field that was tapped, so its id tells which list the index
                    // refers to. Each list is the one the popup was built from.
                    switch (view.getId()) {

                        case R.id.txtiedt_category:
                            selectedCategory = categoryList.get(index);
                            categoryEdit.setText(selectedCategory);
                            Log.d(TAG, "txtiedtCategory : " + categoryEdit.getText().toString().trim());
                            // A new category replaces the biller-name list, so the next biller
                            // popup shows only that category's billers.
                            billerNameList = presenter.getBillerNames(selectedCategory);
                            Log.d(TAG, "txtiedtCategory billerNameArray: " + billerNameList);
                            billerNameEdit.setText("");
                            // Passing 1 clears the biller name and hides all label fields, since
                            // the previous biller's fields no longer apply.
                            resetFields(1);
                            break;
                        case R.id.txtiedt_biller_name:
                            selectedBillerName = billerNameList.get(index);
                            Log.d(TAG, "billerName : " + selectedBillerName);
                            billerNameEdit.setText(selectedBillerName);
                            // This record drives everything afterwards: the BBPS flag, the field
                            // layout in showLabels, validation in submitPayment and the screen
                            // chosen in showBillerDetails.
                            biller = presenter.findBiller(selectedBillerName);
                            Log.d(TAG, "getBiller() biller : " + biller);
                            Log.d(TAG, "txtiedtCategory bbpsFlag: " + biller.getBbpsFlag());

                            bbpsFlag = biller.getBbpsFlag();
                            // Only the exact value "Y" shows the BBPS section and sets the flag
                            // passed forward; any other value hides the section.
                            if (bbpsFlag.equals("Y")) {
                                Log.d(TAG, "bbpsFlag if...");
                                bbpsEnabled = true;
                                bbpsLayout.setVisibility(View.VISIBLE);
                            } else {
                                Log.d(TAG, "bbpsFlag else...");
                                bbpsEnabled = false;
                                bbpsLayout.setVisibility(View.GONE);
                            }
                            // The reset must come before showLabels. It hides every label layout
                            // and strips the arrows and listeners, which showLabels then puts back
                            // only where this biller needs them. Passing 0 keeps the biller name
                            // just set.
                            resetFields(0);
                            showLabels(biller);
                            break;
                        case R.id.txtiedt_label1:
                            label1Edit.setText(label1Options.get(index));
                            Log.d(TAG, "txtiedtLabel1 mobile : " + label1Edit.getText().toString().trim());
                            break;
                        case R.id.txtiedt_label2:
                            label2Edit.setText(label2Options.get(index));
                            break;
                        case R.id.txtiedt_label3:
                            label3Edit.setText(label3Options.get(index));
                            break;
                        case R.id.txtiedt_label4:
                            label4Edit.setText(label4Options.get(index));
                            break;
                        case R.id.txtiedt_label5:
                            label5Edit.setText(label5Options.get(index));
                            break;

                    }
                    // The popup closes after each applied choice.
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
     * Returns all five label fields to a hidden, empty, single-line text state with no arrow and
     * no click listener. Passing 1 also clears the biller name; any other value leaves it.
     */
    private void resetFields(int resetBillerField) {
        if (resetBillerField == 1) {
            billerNameEdit.setText("");
        }

        label1Edit.setText("");
        label2Edit.setText("");
        label3Edit.setText("");
        label4Edit.setText("");
        label5Edit.setText("");
        // Removes the drop-down arrow that showLabels may have added.
        label1Edit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        label2Edit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        label3Edit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        label4Edit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        label5Edit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        label1Edit.setSingleLine(true);
        label2Edit.setSingleLine(true);
        label3Edit.setSingleLine(true);
        label4Edit.setSingleLine(true);
        label5Edit.setSingleLine(true);
        // Without this, a field that was a dropdown for the last biller would still open a popup.
        label1Edit.setOnClickListener(null);
        label2Edit.setOnClickListener(null);
        label3Edit.setOnClickListener(null);
        label4Edit.setOnClickListener(null);
        label5Edit.setOnClickListener(null);

        // On Android, setFocusableInTouchMode(true) also makes a view focusable, so after these
        // two steps every field can again be focused and typed into.
        label1Edit.setFocusable(false);
        label2Edit.setFocusable(false);
        label3Edit.setFocusable(false);
        label4Edit.setFocusable(false);
        label5Edit.setFocusable(false);

        label1Edit.setFocusableInTouchMode(true);
        label2Edit.setFocusableInTouchMode(true);
        label3Edit.setFocusableInTouchMode(true);
        label4Edit.setFocusableInTouchMode(true);
        label5Edit.setFocusableInTouchMode(true);
        // All fields start hidden; showLabels makes visible only as many as the biller has labels.
        label1Layout.setVisibility(View.GONE);
        label2Layout.setVisibility(View.GONE);
        label3Layout.setVisibility(View.GONE);
        label4Layout.setVisibility(View.GONE);
        label5Layout.setVisibility(View.GONE);
    }

    /**
     * Collects the biller's usable labels, counts them and sets up that many fields. For each
     * field, VAL_n becomes either a dropdown option list or a pattern for later matching. Each
     * layout's hint is taken from the matching LBL_n.
     */
    private void showLabels(InstaPayBillerData biller) {
        Log.d(TAG, "showLabel biller : " + biller);
        List<String> labelsList = new ArrayList<>();
        // getBillerField returns one fields object, so this list holds a single element and the
        // loop runs once.
        List<InstaPayBillerFields> billerFieldsList = Arrays.asList(biller.getBillerField());
        Log.d(TAG, "showLabel billerFieldsList : " + billerFieldsList.size());
        for (int i = 0; i < billerFieldsList.size(); i++) {
            Log.d(TAG, "showLabel b.get(i) 1 : " + billerFieldsList.get(i).getLBL_1());
            Log.d(TAG, "showLabel b.get(i) 2 : " + billerFieldsList.get(i).getLBL_2());
            String label1, label2, label3, label4, label5;

            label1 = billerFieldsList.get(i).getLBL_1();
            label2 = billerFieldsList.get(i).getLBL_2();
            label3 = billerFieldsList.get(i).getLBL_3();
            label4 = billerFieldsList.get(i).getLBL_4();
            label5 = billerFieldsList.get(i).getLBL_5();

            // A label counts only when it is non-null, non-empty and not "NA". For example, LBL_1
            // "Mobile", LBL_2 "NA" and the others null give labels ["Mobile"] and labelCount 1.
            if (label1 != null && !TextUtils.isEmpty(label1) && label1 != "NA" && !label1.equals("NA") && !label1.equals("")) {
                labelsList.add(biller.getBillerField().getLBL_1());
            }
            if (label2 != null && !TextUtils.isEmpty(label2) && label2 != "NA" && !label2.equals("NA") && !label2.equals("")) {
                labelsList.add(biller.getBillerField().getLBL_2());
            }
            if (label3 != null && !TextUtils.isEmpty(label3) && label3 != "NA" && !label3.equals("NA") && !label3.equals("")) {
                labelsList.add(biller.getBillerField().getLBL_3());
            }
            if (label4 != null && !TextUtils.isEmpty(label4) && label4 != "NA" && !label4.equals("NA") && !label4.equals("")) {
                labelsList.add(biller.getBillerField().getLBL_4());
            }
            if (label5 != null && !TextUtils.isEmpty(label5) && label5 != "NA" && !label5.equals("NA") && !label5.equals("")) {
                labelsList.add(biller.getBillerField().getLBL_5());
            }
            Log.d(TAG, "showLabel labelsList.size() : " + labelsList.size());
            Log.d(TAG, "showLabel labelsList.toString() : " + labelsList.toString());

        }
        Log.d(TAG, "showLabel labelNames : " + labelsList.toString());

        String[] labels = new String[labelsList.size()];
        labelsList.toArray(labels);
        // This count alone decides how many fields showLabels sets up and submitPayment checks.
        labelCount = labels.length;
        Log.d(TAG, "showLabel labels : " + labels);
        Log.d(TAG, "showLabel noOfLabels : " + labelCount);
        // The arrow is added at the right end of any field that becomes a dropdown.
        Drawable imgArrowDown = getResources().getDrawable(R.drawable.ic_arrow_drop_down_black);
        // Fresh empty lists mean no option from a previous biller can appear in a popup.
        label1Options = new ArrayList<String>();
        label2Options = new ArrayList<String>();
        label3Options = new ArrayList<String>();
        label4Options = new ArrayList<String>();
        label5Options = new ArrayList<String>();

        label1Options.clear();
        label2Options.clear();
        label3Options.clear();
        label4Options.clear();
        label5Options.clear();
        // Arrays are emptied so a field this biller doesn't split cannot keep old options;
        // submitPayment then checks that field against VAL_n as a pattern.
        validation1 = new String[0];
        validation2 = new String[0];
        validation3 = new String[0];
        validation4 = new String[0];
        validation5 = new String[0];


        // There is one branch per count from 1 to 5. A count of 0 matches none, so all fields stay
        // hidden from the earlier reset.
        switch (labelCount) {
            case 1:

                String val11 = biller.getBillerField().getVAL_1();

                Log.d("TAG", "showLabel val11: " + val11);
                Log.d("TAG", "showLabel labels[0]: " + labels[0]);
                // These two flags are not read again; the condition below repeats the same tests.
                Boolean isEmail11 = labels[0].equalsIgnoreCase("email id");
                Boolean isValid11 = val11.contains("~");
                // VAL_1 is split unless the label is "email id" and the value contains "~". In
                // that case the array stays empty and the whole value is used as a pattern. For
                // example, "A~B~C" gives three options, while a value without "~" gives one
                // element and stays a typed field. String.split also drops trailing empty parts,
                // so "A~" gives only ["A"].
                if (!(labels[0].equalsIgnoreCase("email id") && val11.contains("~"))) {
                    Log.d("TAG", "Inside 1st if....: ");

                    validation1 = val11.split("~");
                    Log.d("TAG", "Inside 1st if....validation1.length: " + validation1.length);
                    Log.d("TAG", "Inside 1st if....validation1[]: " + Arrays.toString(validation1));
                }
                // Only two or more options make a dropdown. The field then opens a popup through
                // onClick instead of taking keyboard input.
                if (validation1 != null && validation1.length > 1) {
                    Log.d("TAG", "Inside 2nd if....: ");
                    label1Edit.setCompoundDrawablesWithIntrinsicBounds(null, null, imgArrowDown, null);
                    label1Edit.setFocusableInTouchMode(false);
                    label1Edit.setOnClickListener(this);
                    //FOR SPINNER
                    label1Options = new ArrayList<>(Arrays.asList(validation1));
                }
                // Exactly the first labelCount layouts are shown; the rest stay hidden.
                label1Layout.setVisibility(View.VISIBLE);
                label2Layout.setVisibility(View.GONE);
                label3Layout.setVisibility(View.GONE);
                label4Layout.setVisibility(View.GONE);
                label5Layout.setVisibility(View.GONE);
                // The hint comes straight from LBL_1, not from the filtered labels array.
                label1Layout.setHint(biller.getBillerField().getLBL_1());
                break;

            // Two fields follow the same split rule. Here the option lists are filled even for a
            // single entry, but such a field gets no listener, so its list is never shown.
            case 2:
                // LABEL 1
                String val1 = biller.getBillerField().getVAL_1();

                // LABEL 2
                String val2 = biller.getBillerField().getVAL_2();

                Log.d("TAG", "showLabel1: " + val1);
                Log.d("TAG", "showLabel2: " + val2);

                // The email test uses the first filtered label, while the value tested is VAL_1.
                if (!(labels[0].equalsIgnoreCase("email id") && val1.contains("~"))) {
                    validation1 = val1.split("~");
                    label1Options = new ArrayList<>(Arrays.asList(validation1));
                    Log.d("TAG", "Inside 1st if....validation1.length: " + validation1.length);
                    Log.d("TAG", "Inside 1st if....validation1[]: " + Arrays.toString(validation1));
                }

                if (!(labels[1].equalsIgnoreCase("email id") && val2.contains("~"))) {
                    validation2 = val2.split("~");
                    label2Options = new ArrayList<>(Arrays.asList(validation2));
                    Log.d("TAG", "Inside 1st if....validation2.length: " + validation2.length);
                    Log.d("TAG", "Inside 1st if....validation2[]: " + Arrays.toString(validation2));
                }

                // Both setFocusable(false) and setFocusableInTouchMode(false) are needed here, so
                // a tap reaches onClick instead of opening the keyboard.
                if (validation1 != null && validation1.length > 1) {
                    label1Edit.setCompoundDrawablesWithIntrinsicBounds(null, null, imgArrowDown, null);
                    label1Edit.setFocusable(false);
                    label1Edit.setFocusableInTouchMode(false);
                    label1Edit.setOnClickListener(this);
                }

                if (validation2 != null && validation2.length > 1) {
                    label2Edit.setCompoundDrawablesWithIntrinsicBounds(null, null, imgArrowDown, null);
                    label2Edit.setFocusable(false);
                    label2Edit.setFocusableInTouchMode(false);
                    label2Edit.setOnClickListener(this);
                }

                label1Layout.setVisibility(View.VISIBLE);
                label2Layout.setVisibility(View.VISIBLE);
                label3Layout.setVisibility(View.GONE);
                label4Layout.setVisibility(View.GONE);
                label5Layout.setVisibility(View.GONE);
                label1Layout.setHint(biller.getBillerField().getLBL_1());
                label2Layout.setHint(biller.getBillerField().getLBL_2());
                break;
            // Three fields use the same split and dropdown rules, with option lists set only when
            // a field becomes a dropdown.
            case 3:
                // LABEL 1
                String vl1 = biller.getBillerField().getVAL_1();

                // LABEL 2
                String vl2 = biller.getBillerField().getVAL_2();

                // LABEL 3
                String vl3 = biller.getBillerField().getVAL_3();

                if (!(labels[0].equalsIgnoreCase("email id") && vl1.contains("~"))) {
                    validation1 = vl1.split("~");
                    Log.d("TAG", "Inside 1st if....validation1.length: " + validation1.length);
                    Log.d("TAG", "Inside 1st if....validation1[]: " + Arrays.toString(validation1));
                }

                if (!(labels[1].equalsIgnoreCase("email id") && vl2.contains("~"))) {
                    validation2 = vl2.split("~");
                    Log.d("TAG", "Inside 1st if....validation2.length: " + validation2.length);
                    Log.d("TAG", "Inside 1st if....validation2[]: " + Arrays.toString(validation2));
                }
                if (!(labels[2].equalsIgnoreCase("email id") && vl3.contains("~"))) {
                    validation3 = vl3.split("~");
                    Log.d("TAG", "Inside 1st if....validation3.length: " + validation3.length);
                    Log.d("TAG", "Inside 1st if....validation3[]: " + Arrays.toString(validation3));
                }


                // Each field with two or more options gets the arrow, loses focus and keyboard
                // input, and is routed to onClick.
                if (validation1 != null && validation1.length > 1) {
                    label1Edit.setCompoundDrawablesWithIntrinsicBounds(null, null, imgArrowDown, null);
                    label1Edit.setFocusable(false);
                    label1Edit.setFocusableInTouchMode(false);
                    label1Edit.setOnClickListener(this);
                    label1Options = new ArrayList<>(Arrays.asList(validation1));
                }

                if (validation2 != null && validation2.length > 1) {
                    label2Edit.setCompoundDrawablesWithIntrinsicBounds(null, null, imgArrowDown, null);
                    label2Edit.setFocusable(false);
                    label2Edit.setFocusableInTouchMode(false);
                    label2Edit.setOnClickListener(this);
                    label2Options = new ArrayList<>(Arrays.asList(validation2));
                }

                if (validation3 != null && validation3.length > 1) {
                    Log.d("TAG", "showLabel:email " + validation3.length);
                    label3Edit.setCompoundDrawablesWithIntrinsicBounds(null, null, imgArrowDown, null);
                    label3Edit.setFocusable(false);
                    label3Edit.setFocusableInTouchMode(false);
                    label3Edit.setOnClickListener(this);
                    label3Options = new ArrayList<>(Arrays.asList(validation3));
                }

                // The first three layouts are shown with hints from LBL_1 to LBL_3.
                label1Layout.setVisibility(View.VISIBLE);
                label2Layout.setVisibility(View.VISIBLE);
                label3Layout.setVisibility(View.VISIBLE);
                label4Layout.setVisibility(View.GONE);
                label5Layout.setVisibility(View.GONE);
                label1Layout.setHint(biller.getBillerField().getLBL_1());
                label2Layout.setHint(biller.getBillerField().getLBL_2());
                label3Layout.setHint(biller.getBillerField().getLBL_3());
                break;
            // Four fields are set up the same way, each VAL_n checked against the label at the
            // same position.
            case 4:
                // LABEL 1
                String valLabel1 = biller.getBillerField().getVAL_1();

                // LABEL 2
                String valLabel2 = biller.getBillerField().getVAL_2();

                // LABEL 3
                String valLabel3 = biller.getBillerField().getVAL_3();

                // LABEL 4
                String valLabel4 = biller.getBillerField().getVAL_4();

                Log.d("TAG", "showLabel1: " + valLabel1);
                Log.d("TAG", "showLabel2: " + valLabel2);
                Log.d("TAG", "showLabel3: " + valLabel3);
                Log.d("TAG", "showLabel4: " + valLabel4);


                if (!(labels[0].equalsIgnoreCase("email id") && valLabel1.contains("~"))) {
                    validation1 = valLabel1.split("~");
                }

                if (!(labels[1].equalsIgnoreCase("email id") && valLabel2.contains("~"))) {
                    validation2 = valLabel2.split("~");
                }
                if (!(labels[2].equalsIgnoreCase("email id") && valLabel3.contains("~"))) {
                    validation3 = valLabel3.split("~");
                }
                if (!(labels[3].equalsIgnoreCase("email id") && valLabel4.contains("~"))) {
                    validation4 = valLabel4.split("~");
                }


                // The dropdown setup runs separately for each of the four fields, so any mix of
                // typed and dropdown fields can appear.
                if (validation1 != null && validation1.length > 1) {
                    label1Edit.setCompoundDrawablesWithIntrinsicBounds(null, null, imgArrowDown, null);
                    label1Edit.setFocusable(false);
                    label1Edit.setFocusableInTouchMode(false);
                    label1Edit.setOnClickListener(this);
                    label1Options = new ArrayList<>(Arrays.asList(validation1));
                }

                if (validation2 != null && validation2.length > 1) {
                    label2Edit.setCompoundDrawablesWithIntrinsicBounds(null, null, imgArrowDown, null);
                    label2Edit.setFocusable(false);
                    label2Edit.setFocusableInTouchMode(false);
                    label2Edit.setOnClickListener(this);
                    label2Options = new ArrayList<>(Arrays.asList(validation2));
                }

                if (validation3 != null && validation3.length > 1) {
                    label3Edit.setCompoundDrawablesWithIntrinsicBounds(null, null, imgArrowDown, null);
                    label3Edit.setFocusable(false);
                    label3Edit.setFocusableInTouchMode(false);
                    label3Edit.setOnClickListener(this);
                    label3Options = new ArrayList<>(Arrays.asList(validation3));
                }

                if (validation4 != null && validation4.length > 1) {
                    label4Edit.setCompoundDrawablesWithIntrinsicBounds(null, null, imgArrowDown, null);
                    label4Edit.setFocusable(false);
                    label4Edit.setFocusableInTouchMode(false);
                    label4Edit.setOnClickListener(this);
                    label4Options = new ArrayList<>(Arrays.asList(validation4));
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
            // All five fields are set up the same way, and every layout is shown.
            case 5:
                String val51 = biller.getBillerField().getVAL_1();
                String val52 = biller.getBillerField().getVAL_2();
                String val53 = biller.getBillerField().getVAL_3();
                String val54 = biller.getBillerField().getVAL_4();
                String val55 = biller.getBillerField().getVAL_5();

                Log.d("TAG", "showLabel1: " + val51);
                Log.d("TAG", "showLabel2: " + val52);
                Log.d("TAG", "showLabel3: " + val53);
                Log.d("TAG", "showLabel4: " + val54);
                Log.d("TAG", "showLabel5: " + val55);

                // The email exception is tested separately for each position, labels[0] to
                // labels[4] against VAL_1 to VAL_5.
                if (!(labels[0].equalsIgnoreCase("email id") && val51.contains("~"))) {
                    validation1 = val51.split("~");
                }

                if (!(labels[1].equalsIgnoreCase("email id") && val52.contains("~"))) {
                    validation2 = val52.split("~");
                }
                if (!(labels[2].equalsIgnoreCase("email id") && val53.contains("~"))) {
                    validation3 = val53.split("~");
                }
                if (!(labels[3].equalsIgnoreCase("email id") && val54.contains("~"))) {
                    validation4 = val54.split("~");
                }
                if (!(labels[4].equalsIgnoreCase("email id") && val55.contains("~"))) {
                    validation5 = val55.split("~");
                }

                // The dropdown setup is repeated for each of the five fields as in the smaller
                // cases.
                if (validation1 != null && validation1.length > 1) {
                    label1Edit.setCompoundDrawablesWithIntrinsicBounds(null, null, imgArrowDown, null);
                    label1Edit.setFocusable(false);
                    label1Edit.setFocusableInTouchMode(false);
                    label1Edit.setOnClickListener(this);
                    label1Options = new ArrayList<>(Arrays.asList(validation1));
                }

                if (validation2 != null && validation2.length > 1) {
                    label2Edit.setCompoundDrawablesWithIntrinsicBounds(null, null, imgArrowDown, null);
                    label2Edit.setFocusable(false);
                    label2Edit.setFocusableInTouchMode(false);
                    label2Edit.setOnClickListener(this);
                    label2Options = new ArrayList<>(Arrays.asList(validation2));
                }

                if (validation3 != null && validation3.length > 1) {
                    label3Edit.setCompoundDrawablesWithIntrinsicBounds(null, null, imgArrowDown, null);
                    label3Edit.setFocusable(false);
                    label3Edit.setFocusableInTouchMode(false);
                    label3Edit.setOnClickListener(this);
                    label3Options = new ArrayList<>(Arrays.asList(validation3));
                }

                if (validation4 != null && validation4.length > 1) {
                    label4Edit.setCompoundDrawablesWithIntrinsicBounds(null, null, imgArrowDown, null);
                    label4Edit.setFocusable(false);
                    label4Edit.setFocusableInTouchMode(false);
                    label4Edit.setOnClickListener(this);
                    label4Options = new ArrayList<>(Arrays.asList(validation4));
                }

                if (validation5 != null && validation5.length > 1) {
                    label5Edit.setCompoundDrawablesWithIntrinsicBounds(null, null, imgArrowDown, null);
                    label5Edit.setFocusable(false);
                    label5Edit.setFocusableInTouchMode(false);
                    label5Edit.setOnClickListener(this);
                    label5Options = new ArrayList<>(Arrays.asList(validation5));
                }


                // All five layouts become visible, with hints from LBL_1 to LBL_5.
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
     * Checks each shown field against the current biller's rules. If all pass, it hands the count,
     * biller id and field values to the presenter; otherwise it shows the error message for the
     * first failing field.
     */
    private void submitPayment() {
        // With no biller name, nothing else is checked; this also covers the state after onResume.
        if (TextUtils.isEmpty(billerNameEdit.getText().toString().trim())) {
            CommonUtils.showAlert(getBaseActivity(), "", "Please Select Biller Name");
            return;
        }
        // Every flag starts false, so an empty field, or one whose array is still null, counts as
        // invalid.
        boolean isValid1 = false, isValid2 = false, isValid3 = false, isValid4 = false, isValid5 = false;
        // The raw text is saved without trimming, exactly as it is shown.
        String billingLabel1 = label1Edit.getText().toString();
        String billingLabel2 = label2Edit.getText().toString();
        String billingLabel3 = label3Edit.getText().toString();
        String billingLabel4 = label4Edit.getText().toString();
        String billingLabel5 = label5Edit.getText().toString();


        // A dropdown field passes when its text equals one of the options, ignoring case. For
        // example, "b" passes for options ["A","B","C"].
        if (validation1 != null && !TextUtils.isEmpty(label1Edit.getText().toString())) {
            if (validation1.length > 1) {
                for (String option : validation1) {
                    if (option.equalsIgnoreCase(label1Edit.getText().toString())) {
                        isValid1 = true;
                    }
                }
            } else {
                // matches() needs the whole text to fit VAL_1, not just part of it. An invalid
                // pattern in VAL_1 would throw from Pattern.compile here.
                isValid1 = Pattern.compile(biller.getBillerField().getVAL_1()).matcher(label1Edit.getText().toString()).matches();
                Log.d("TAG", "callService: " + isValid1);
            }
        }

        // Field 2 uses the same rule, with VAL_2 as the pattern when there is no option list.
        if (validation2 != null && !TextUtils.isEmpty(label2Edit.getText().toString())) {
            if (validation2.length > 1) {
                for (String option : validation2) {
                    if (option.equalsIgnoreCase(label2Edit.getText().toString())) {
                        isValid2 = true;
                    }
                }
            } else {
                isValid2 = Pattern.compile(biller.getBillerField().getVAL_2()).matcher(label2Edit.getText().toString()).matches();
            }
        }

        // Field 3 uses the same rule against VAL_3.
        if (validation3 != null && !TextUtils.isEmpty(label3Edit.getText().toString())) {
            if (validation3.length > 1) {
                for (String option : validation3) {
                    if (option.equalsIgnoreCase(label3Edit.getText().toString())) {
                        isValid3 = true;
                    }
                }
            } else {
                isValid3 = Pattern.compile(biller.getBillerField().getVAL_3()).matcher(label3Edit.getText().toString()).matches();
            }
        }

        // Field 4 uses the same rule against VAL_4.
        if (validation4 != null && !TextUtils.isEmpty(label4Edit.getText().toString())) {
            if (validation4.length > 1) {
                for (String option : validation4) {

                    if (option.equalsIgnoreCase(label4Edit.getText().toString())) {
                        isValid4 = true;
                    }
                }
            } else {
                isValid4 = Pattern.compile(biller.getBillerField().getVAL_4()).matcher(label4Edit.getText().toString()).matches();
            }
        }

        // Only this field's emptiness test trims the text, so spaces alone leave field 5 invalid.
        // Fields 1 to 4 skip the check only for a truly empty string.
        if (validation5 != null && !TextUtils.isEmpty(label5Edit.getText().toString().trim())) {
            if (validation5.length > 1) {
                // The option scan keeps going after a match; the result is the same as stopping
                // early.
                for (int k = 0; k < validation5.length; k++) {
                    if (validation5[k].equalsIgnoreCase(label5Edit.getText().toString())) {
                        isValid5 = true;
                    }
                }
            } else {
                Log.d("TAG", "callService: " + biller.getBillerField().getVAL_5());
                // The pattern is compiled from VAL_5, the same string that was split for the
                // options.
                isValid5 = Pattern.compile(biller.getBillerField().getVAL_5()).matcher(label5Edit.getText().toString()).matches();
            }
        }

        // The biller id is sent with the field values so the presenter knows which biller they
        // belong to.
        String billerId = biller.getBILR_ID();

        String okButtonText = okButton.getText().toString();

        String amount = amountEdit.getText().toString().trim();
        // Only the first labelCount flags matter, and the first failing field in order decides the
        // message. For example, with three labels where fields 1 and 3 fail, only ERR_MSG_1 is
        // shown. A count of 0 falls through with no save and no alert.
        switch (labelCount) {

            case 1:
                if (isValid1) {
                    // The count is passed along with the values, so the presenter knows how many
                    // trailing values were given.
                    presenter.saveBiller(labelCount, billerId, billingLabel1);
                } else {
                    CommonUtils.showAlert(getBaseActivity(), "", biller.getBillerField().getERR_MSG_1());
                }
                break;

            // Two fields must both pass; if both fail, only field 1's message is shown.
            case 2:
                if (isValid1 && isValid2) {
                    presenter.saveBiller(labelCount, billerId, billingLabel1, billingLabel2);
                } else if (!isValid1) {
                    CommonUtils.showAlert(getBaseActivity(), "", biller.getBillerField().getERR_MSG_1());
                } else {
                    CommonUtils.showAlert(getBaseActivity(), "", biller.getBillerField().getERR_MSG_2());
                }
                break;

            // Three fields are checked in order, and the first failure's ERR_MSG is shown.
            case 3:
                if (isValid1 && isValid2 && isValid3) {
                    presenter.saveBiller(labelCount, billerId, billingLabel1, billingLabel2, billingLabel3);
                } else if (!isValid1) {
                    CommonUtils.showAlert(getBaseActivity(), "", biller.getBillerField().getERR_MSG_1());
                } else if (!isValid2) {
                    CommonUtils.showAlert(getBaseActivity(), "", biller.getBillerField().getERR_MSG_2());
                } else {
                    CommonUtils.showAlert(getBaseActivity(), "", biller.getBillerField().getERR_MSG_3());
                }
                break;

            // Four fields are checked in order, with field 4's message used only when fields 1 to
            // 3 pass.
            case 4:
                if (isValid1 && isValid2 && isValid3 && isValid4) {
                    presenter.saveBiller(labelCount, billerId, billingLabel1, billingLabel2, billingLabel3, billingLabel4);
                } else if (!isValid1) {
                    CommonUtils.showAlert(getBaseActivity(), "", biller.getBillerField().getERR_MSG_1());
                } else if (!isValid2) {
                    CommonUtils.showAlert(getBaseActivity(), "", biller.getBillerField().getERR_MSG_2());
                } else if (!isValid3) {
                    CommonUtils.showAlert(getBaseActivity(), "", biller.getBillerField().getERR_MSG_3());
                } else {
                    CommonUtils.showAlert(getBaseActivity(), "", biller.getBillerField().getERR_MSG_4());
                }
                break;

            // All five flags must pass before the values are saved; otherwise the first failing
            // field's message is shown.
            case 5:
                if (isValid1 && isValid2 && isValid3 && isValid4 && isValid5) {
                    presenter.saveBiller(labelCount, billerId, billingLabel1, billingLabel2, billingLabel3, billingLabel4, billingLabel5);
                } else if (!isValid1) {
                    CommonUtils.showAlert(getBaseActivity(), "", biller.getBillerField().getERR_MSG_1());
                } else if (!isValid2) {
                    CommonUtils.showAlert(getBaseActivity(), "", biller.getBillerField().getERR_MSG_2());
                } else if (!isValid3) {
                    CommonUtils.showAlert(getBaseActivity(), "", biller.getBillerField().getERR_MSG_3());
                } else if (!isValid4) {
                    CommonUtils.showAlert(getBaseActivity(), "", biller.getBillerField().getERR_MSG_4());
                } else {
                    CommonUtils.showAlert(getBaseActivity(), "", biller.getBillerField().getERR_MSG_5());
                }
                break;
        }
    }


}
