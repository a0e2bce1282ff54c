/*
 * Shows the details of one payee, biller, recharge or scheduled payment as a key-value list, and
 * offers delete, pay, auto-pay toggle or stop actions depending on pageName. onCreateView decodes
 * the KV array from detailJson (or uses the KV array passed with a BNF_LST), chooses which action
 * rows are visible and sets click handlers, each of which opens a confirmation dialog. Confirmed
 * actions either call the presenter's deletePayee or open BillPayFragment. The presenter reports
 * back through onPayeeDeleted, which sets checkDisableAutoPay, and showPayeeDetails, which reads
 * pageName and that flag to choose between an OTP screen, an alert that goes back, or the menu
 * list.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.AccountHistoryAdapter;
import com.valvorix.engage.quickmobil.models.BNF_LST;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.presenters.ManagePayeeContract;
import com.valvorix.engage.quickmobil.presenters.ManagePayeePresenter;
import com.valvorix.engage.quickmobil.roomdatabase.database.EAppDatabase;
import com.valvorix.engage.quickmobil.roomdatabase.entity.BillerData;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class PayeeDetailViewFragment extends ToolbarFragment implements ManagePayeeContract.View2 {

    LinearLayout deleteLayout;
    LinearLayout payLayout;
    LinearLayout stopScheduleLayout;
    View rootView;
    /**
     * pageName selects every branch below. url and mcd go to the presenter; showPayConfirmation
     * overwrites them for the Manage Biller and View Bills pages. actionType is N or A, set by the
     * stop buttons.
     */
    String pageName, url, mcd,actionType,frequency,screenTitle;
    /**
     * Either passed in with a beneficiary, or decoded from the KV array in detailJson in
     * onCreateView.
     */
    KV[] kvs;
    BNF_LST beneficiary;
    /**
     * Set only by the JSON constructor. The biller, recharge, bills and schedule branches read it,
     * so those pages need that constructor.
     */
    JSONObject detailJson;
    TextView payText;
    ManagePayeeContract.Presenter presenter;
    EAppDatabase database;
    Button stopNextButton, stopAllButton;
    /**
     * Stays false until onPayeeDeleted runs; nothing in this class sets it back to false.
     */
    boolean checkDisableAutoPay = false;

    /**
     * Used for the JSON-backed pages; kvs and screenTitle are filled later in onCreateView from
     * detailJson.
     */
    @SuppressLint("ValidFragment")
    public PayeeDetailViewFragment(JSONObject detailJson, String pageName, String url, String mcd) {
        this.detailJson = detailJson;
        this.pageName = pageName;
        this.url = url;
        this.mcd = mcd;
    }

    /**
     * beneficiary must be non-null, because its title is read at once; kvs are shown as given.
     */
    @SuppressLint("ValidFragment")
    public PayeeDetailViewFragment(KV[] kvs, BNF_LST beneficiary, String pageName, String url, String mcd) {
        this.kvs = kvs;
        this.beneficiary = beneficiary;
        this.screenTitle = beneficiary.getTIT();
        this.pageName = pageName;
        this.url = url;
        this.mcd = mcd;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception here, including JSONException or an out-of-range KV index, is only
        // printed. The partly set-up rootView is still returned, possibly without listeners or a
        // header.
        try {
            Log.d("TAG", "EManagePayeeDetailViewFragment pageName: " + pageName);
            rootView = inflater.inflate(R.layout.fragment_emanage_payee_detail_view, container, false);
            RecyclerView recyclerView = rootView.findViewById(R.id.rclv_manage_payee_detail_view);
            deleteLayout = rootView.findViewById(R.id.ll_delete);
            payLayout = rootView.findViewById(R.id.ll_pay);
            stopScheduleLayout = rootView.findViewById(R.id.ll_stop_schedule_pay);
            stopNextButton = rootView.findViewById(R.id.btn_stop_next);
            stopAllButton = rootView.findViewById(R.id.btn_stop_all);
            payText = payLayout.findViewById(R.id.txt_pay);

            // Both must exist before the page branches, because the View Bills branch queries the
            // database and may call the presenter.
            presenter = new ManagePayeePresenter(this, getBaseActivity());
            database = EAppDatabase.getInstance(getBaseActivity());

            // Auto-pay label: AUTO_PAY_STS "N" offers enabling, and any other value offers
            // disabling. showPayConfirmation later checks this exact text.
            if(pageName.equals("Manage Biller")|| pageName.equals("Manage Recharges")){
                payLayout.setVisibility(View.VISIBLE);

                if (detailJson.getString("AUTO_PAY_STS").equals("N")){
                    payText.setText("Enable Auto Pay");
                }else {
                    payText.setText("Disable Auto Pay");
                }
                JSONArray array = detailJson.getJSONArray("KV");
                // Gson converts the JSON array's text into a KV list; the array is then sized to
                // the JSON length.
                ArrayList<KV> arrayList= new Gson().fromJson(array.toString(), new TypeToken<List<KV>>(){}.getType());
                kvs = arrayList.toArray(new KV[array.length()]);
                // The title is taken from the second KV's value, so the array needs at least two
                // entries or the exception falls to the outer catch.
                screenTitle  = kvs[1].getV();

            }else if(pageName.equals("View Bills")){
                deleteLayout.setVisibility(View.GONE);
                payLayout.setVisibility(View.VISIBLE);
                payText.setText("Pay Bill");
                Log.d("TAG", "onCreateView biller: "+detailJson);


                List<BillerData> billerDataList= database.billerDao().getAll();
                Log.d("TAG", "onCreateView billerDataList: "+billerDataList);
                Log.d("TAG", "onCreateView billerDataList.size(): "+billerDataList.size());
                // An empty local biller table asks the presenter to load payee details; the screen
                // carries on without waiting for the result.
                if(billerDataList.size() == 0 || billerDataList.isEmpty()|| billerDataList == null){
                    Log.d("TAG", "onCreateView billerDataList is null...");
                    presenter.loadPayeeDetails();
                }

                JSONArray array = detailJson.getJSONArray("KV");
                ArrayList<KV> arrayList= new Gson().fromJson(array.toString(), new TypeToken<List<KV>>(){}.getType());
                kvs = arrayList.toArray(new KV[array.length()]);
                screenTitle  = kvs[1].getV();

            }else if(pageName.equals("Schedule Payments")){
                deleteLayout.setVisibility(View.GONE);
                // The stop row is shown unless SCH_STS is "N".
                if (detailJson.getString("SCH_STS").equals("N")) {
                    stopScheduleLayout.setVisibility(View.GONE);
                } else {
                    stopScheduleLayout.setVisibility(View.VISIBLE);
                }

                JSONArray array = detailJson.getJSONArray("KV");
                ArrayList<KV> arrayList = new Gson().fromJson(array.toString(), new TypeToken<List<KV>>() {
                }.getType());
                kvs = arrayList.toArray(new KV[array.length()]);
                screenTitle = detailJson.getString("TIT");
                frequency = detailJson.getString("FRQ");
                // Only frequency O (any case) changes the buttons: stop-all is hidden and
                // stop-next is relabelled STOP. R and every other value keep both buttons.
                if(!frequency.equalsIgnoreCase("R")){
                    if(frequency.equalsIgnoreCase("O")){
                        stopAllButton.setVisibility(View.GONE);
                        stopNextButton.setText("STOP");
                    }
                }
            }


            // Renders whichever kvs the branch above or the constructor supplied.
            AccountHistoryAdapter adapter = new AccountHistoryAdapter(kvs, getBaseActivity());

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getBaseActivity());
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setAdapter(adapter);

            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteConfirmation();
                }
            });

            payLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPayConfirmation();
                }
            });

            stopNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // actionType is set before the dialog opens because the dialog callback reads
                    // it. The button label becomes part of the prompt.
                    actionType= "N";
                    showPaymentConfirmation(stopNextButton.getText().toString());
                }
            });

            stopAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionType= "A";
                    showPaymentConfirmation(stopAllButton.getText().toString());
                }
            });



            setupHeader(rootView, screenTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * For pages other than Manage Biller and View Bills, url and mcd keep their constructor
     * values.
     */
    private void showPayConfirmation() {
        if (pageName.equals("Manage Biller")) {
            url = "AUTO_PAY";
            mcd = "M_CD=AUTO_PAY&IDX=";

        } else if (pageName.equals("View Bills")) {
            url = "CNF_PAY_BILLS";
            mcd = "M_CD=CNF_PAY_BILLS&IDX=";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
        builder.setCancelable(true);
        // Builds the prompt from the visible label, e.g. "Are you sure you want to Disable Auto
        // Pay".
        builder.setMessage("Are you sure you want to " + payText.getText());
        builder.setPositiveButton("confirm",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Disabling auto pay goes through deletePayee with the DL_AUTO_PAY codes.
                        // The Enable Auto Pay and Pay Bill labels both open BillPayFragment with
                        // the url and mcd chosen above.
                        if (payText.getText().equals("Disable Auto Pay")) {

                            try {
                                presenter.deletePayee(pageName, detailJson.getString("IDX"), "DL_AUTO_PAY", "M_CD=DL_AUTO_PAY&IDX=");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                Log.d("TAG", "EManagePayeeDetailViewFragment pageName: " + pageName);
                                Log.d("TAG", "EManagePayeeDetailViewFragment url: " + url);
                                Log.d("TAG", "EManagePayeeDetailViewFragment mcd: " + mcd);
                                Log.d("TAG", " EManagePayeeDetailViewFragment biller_id: " + detailJson.getString("BILR_ID"));

                                // Looks up the local biller row by the detail's BILR_ID so
                                // BillPayFragment gets the biller record along with the detail
                                // JSON.
                                BillerData billerDataFromBillerId = database.billerDao().getByCode(detailJson.getString("BILR_ID"));
                                Log.d("TAG", "EManagePayeeDetailViewFragment billerDataFromBillerId: "+billerDataFromBillerId);

                                BillPayFragment billPayFragment = new BillPayFragment(pageName, url, mcd, detailJson,billerDataFromBillerId);
                                Navigate.replaceFragment(getBaseActivity(), billPayFragment, R.id.fragContent, "pay");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Dismissed in both branches, including after a caught JSONException.
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Every page that shows the delete row sends its index with the url and mcd currently held in
     * the fields.
     */
    private void showDeleteConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
        builder.setCancelable(true);
        builder.setMessage("Are you sure you want to Delete?");
        builder.setPositiveButton("Delete",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Biller and recharge pages take the index from detailJson. Every other
                        // page takes it from beneficiary, so those pages must be built with the
                        // BNF_LST constructor.
                        if (pageName.equals("Manage Biller")|| pageName.equals("Manage Recharges")) {
                            try {
                                presenter.deletePayee(pageName, detailJson.getString("IDX"), url, mcd);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            presenter.deletePayee(pageName, beneficiary.getBNF_IDX(), url, mcd);
                        }
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shared by both stop buttons; type is the button label, e.g. "Are you sure you want to STOP
     * Payment?".
     */
    private void showPaymentConfirmation(String type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
        builder.setCancelable(true);
        builder.setMessage("Are you sure you want to " + type + " Payment?");
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Sends mcd with the index and action type appended. For example, IDX
                            // "12" with actionType "A" adds "12&TYP=A".
                            presenter.deletePayee(pageName, detailJson.getString("IDX"), url, mcd+detailJson.getString("IDX")+"&TYP="+actionType);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Presenter reply after deletePayee or loadPayeeDetails; the kvs parameter shadows the field
     * and is what the OTP screens receive.
     */
    @Override
    public void showPayeeDetails(String title, KV[] kvs) {
        switch (pageName) {
            case "Manage Biller":
                Log.d("TAG", "MANAGE_BILLER.....: " + pageName);

            // Manage Biller has no break, so it falls through to here and shares the auto-pay
            // check with Manage Payee.
            case "Manage Payee":

                Log.d("TAG", "MANAGE_PAYEE.....: "+ "Manage Payee");
                Log.d("TAG", "MANAGE_PAYEE.....checkDisableAutoPay: " + checkDisableAutoPay);

                // After onPayeeDeleted, the reply goes to the auto-pay-disable OTP step; otherwise
                // the title is shown as an alert and the screen goes back.
                if(checkDisableAutoPay){
                    Log.d("TAG", "MANAGE_PAYEE.....if: ");
                    PostLoginOtpFragment fragment = new PostLoginOtpFragment("?MCD=DL_AUTO_PAY_CNF", "DL_AUTO_PAY_CNF",
                            "schedule payments", kvs);
                    Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "OTP");
                }else{
                    Log.d("TAG", "MANAGE_PAYEE.....else title: "+title);
                    CommonUtils.showAlertAndGoBack(getBaseActivity(), "", title);
                }
                break;

            case "Manage Recharges":
                CommonUtils.showAlertAndGoBack(getBaseActivity(), "", title);
                break;

            case "Schedule Payments":
                // Stop requests from the schedule page always continue to the STP_SCH OTP step.
                PostLoginOtpFragment fragment = new PostLoginOtpFragment("?MCD=STP_SCH", "STP_SCH",
                        "schedule payments", kvs);
                Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "OTP");
                break;
            // Any pageName not listed above returns to the transaction menu list.
            default:
                MenuListFragment menuListFragment = new MenuListFragment();
                Navigate.setFragmentData(menuListFragment, "transaction");
                Navigate.replaceFragment(getBaseActivity(), menuListFragment, R.id.fragContent, "transaction");
        }
    }

    /**
     * Only records that a delete succeeded; showPayeeDetails reads the flag to choose the next
     * screen.
     */
    @Override
    public void onPayeeDeleted() {
        checkDisableAutoPay = true;
    }
}
