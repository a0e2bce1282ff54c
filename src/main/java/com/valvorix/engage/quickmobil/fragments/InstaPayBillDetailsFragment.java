/*
 * Shows the key/value details of an InstaPay bill under a heading and lets the user go on to pay
 * it. Every input arrives through the constructor. onCreateView then shows or hides the BBPS
 * section from bbpsFlag and fills the RecyclerView with kvList through AccountHistoryAdapter. It
 * uses title both for the toolbar header and for the heading text. The Make Payment button hands
 * pageName, biller, billerObj and bbpsFlag to a new BillPayFragment that replaces this screen in
 * fragContent.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.AccountHistoryAdapter;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.roomdatabase.entity.InstaPayBillerData;
import com.valvorix.engage.quickmobil.utils.DividerItemDecoration;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class InstaPayBillDetailsFragment extends ToolbarFragment {

    private final String tag = InstaPayBillDetailsFragment.class.getSimpleName();

    TextView paymentHeading;
    RecyclerView recyclerView;
    Button makePaymentButton;
    String pageName;
    private LinearLayout bbpsLayout;
    String title;
    String from;
    /**
     * biller and billerObj are not read here; they are only forwarded unchanged to BillPayFragment
     * when the user taps Make Payment.
     */
    InstaPayBillerData biller;
    JSONObject billerObj;
    KV[] kvList;
    /**
     * The default is always overwritten by the constructor. The value both decides whether ll_bbps
     * is visible and is forwarded to the payment screen.
     */
    boolean bbpsFlag = false;

    @SuppressLint("ValidFragment")
    public InstaPayBillDetailsFragment(String pageName, KV[] kvList, String title, String from, InstaPayBillerData biller, JSONObject billerObj, boolean bbpsFlag) {
        Log.d(tag,"EInstaPayBillDetailsFragment pageName: "+pageName);
        Log.d(tag,"EInstaPayBillDetailsFragment mlist: "+kvList);
        Log.d(tag,"EInstaPayBillDetailsFragment title: "+title);
        Log.d(tag,"EInstaPayBillDetailsFragment from: "+from);
        Log.d(tag,"EInstaPayBillDetailsFragment biller: "+biller);
        Log.d(tag,"EInstaPayBillDetailsFragment billerObj: "+billerObj);
        Log.d(tag,"EInstaPayBillDetailsFragment bbps_flag: "+bbpsFlag);
        this.pageName = pageName;
        this.kvList = kvList;
        this.title = title;
        this.from = from;
        this.biller = biller;
        this.billerObj = billerObj;
        this.bbpsFlag = bbpsFlag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_instapay_bill_details, container, false);
        paymentHeading = rootView.findViewById(R.id.txt_payment_heading);
        recyclerView = rootView.findViewById(R.id.reclv_success);
        makePaymentButton = rootView.findViewById(R.id.btn_make_payment);
        bbpsLayout = rootView.findViewById(R.id.ll_bbps);

        // GONE rather than INVISIBLE, so a hidden BBPS section takes no space in the layout.
        if (bbpsFlag) {
            Log.d(tag,"onCreateView bbps_flag if: ");
            bbpsLayout.setVisibility(View.VISIBLE);
        } else {
            Log.d(tag,"onCreateView bbps_flag else: ");
            bbpsLayout.setVisibility(View.GONE);
        }

        makePaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(tag,"btnMakePayment onClick...: ");
                // The confirm code and the M_CD query prefix are fixed strings. Only the page
                // name, the two biller objects and the BBPS flag vary with the bill shown.
                BillPayFragment billPayFragment = new BillPayFragment(pageName,"CNF_PAY_BILLS","M_CD=CNF_PAY_BILLS&IDX=", biller, billerObj, bbpsFlag);
                Navigate.replaceFragment(getBaseActivity(), billPayFragment, R.id.fragContent, "pay");
            }
        });
        // The header uses title, not pageName. pageName is kept only to pass on to
        // BillPayFragment.
        super.setupHeader(rootView, this.title);

        // Each KV in kvList becomes one row. The array is handed to the adapter as given, so it
        // must already be set by the constructor when the view is created.
        AccountHistoryAdapter adapter = new AccountHistoryAdapter(kvList, getBaseActivity());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getBaseActivity()));
        recyclerView.setAdapter(adapter);
        paymentHeading.setText(title);
        return rootView;
    }
}
