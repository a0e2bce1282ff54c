/*
 * Shows a list of debit cards in one of two modes, chosen by pageTitle. In "Review" mode, the
 * cards and a parsed Bharat QR code come from the constructor, and tapping a card builds a
 * BQR_TXN_OTP request that goes to the presenter. The showQrResult callback then confirms the
 * payment and opens the OTP screen. In any other mode the presenter fetches the cards,
 * showDebitCards turns them into ManageCard objects, and tapping a card asks whether to delete it.
 * Both paths share setupCardList, which reads the cards field at tap time.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.QRcodeProcessing.BharatQrParser;
import com.valvorix.engage.quickmobil.adapters.ManageCardsAdapter;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.models.ManageCard;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.presenters.DebitCardContract;
import com.valvorix.engage.quickmobil.presenters.DebitCardPresenter;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.keyvalue.KeyValueEntry;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ManageCardsFragment extends ToolbarFragment implements DebitCardContract.DebitCardView {
    private static final String TAG = "an";
    View rootView;
    RecyclerView cardList;
    TextView addCardButton;
    DebitCardContract.DebitCardActions presenter;
    ManageCardsAdapter cardAdapter;
    /**
     * The no-argument constructor leaves this default, which selects the fetch-and-delete mode.
     */
    private String pageTitle = "Manage Cards";
    private BharatQrParser bharatQr;
    private List<KeyValueEntry> kvList;
    List<ManageCard> cards;

    /**
     * Leaves bharatQr, cards and kvList null. The manage mode still works from here, because it
     * fetches its own cards and never reads the QR.
     */
    public ManageCardsFragment() {
    }

    @SuppressLint("ValidFragment")
    public ManageCardsFragment(BharatQrParser bharatQr, List<ManageCard> cards, String pageTitle) {
        // bharatQr must not be null, because its toString() is called before anything is stored.
        Log.d(TAG, "EManageCardsFragment bharatQr : " + bharatQr.toString());
        this.bharatQr = bharatQr;
        this.cards = cards;
        this.pageTitle = pageTitle;
        kvList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_emanage_cards, container, false);
        cardList = rootView.findViewById(R.id.rclv_cardlistview);
        addCardButton = rootView.findViewById(R.id.txt_add_card);
        presenter = new DebitCardPresenter(this, getBaseActivity());
        addCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BharatQrRegisterFragment bharatQrRegisterFragment = new BharatQrRegisterFragment();
                Navigate.replaceFragment(getBaseActivity(), bharatQrRegisterFragment, R.id.fragContent, "registerBharatQR");
            }
        });
        // Review mode draws the constructor's cards at once. Other modes draw nothing until
        // showDebitCards delivers the fetched cards.
        if (pageTitle.equals("Review")) {
            addCardButton.setVisibility(View.GONE);
            super.setupHeader(rootView, "Choose Card");
            setupCardList();
        } else {
            super.setupHeader(rootView, "Manage Cards");
            presenter.fetchDebitCards();
        }
        return rootView;
    }

    private void setupCardList() {
        cardAdapter = new ManageCardsAdapter(cards, getBaseActivity(), pageTitle, new IndexCallback() {
            @Override
            public void onIndex(int index) {
                // The index is looked up in the cards field when the card is tapped, so once
                // showDebitCards replaces that field, taps refer to the fetched list.
                final String dbtIdx = cards.get(index).getDBT_IDX().toString().trim();
                if (pageTitle.equals("Review")) {
                    requestTxnOtp(dbtIdx);
                } else {
                    // The card is deleted only after the user confirms; pressing No or cancelling
                    // the dialog sends nothing. The presenter receives the current card count
                    // along with the card index.
                    new AlertDialog.Builder(getBaseActivity())
                            .setTitle("")
                            .setMessage("Are you sure you want to delete card")
                            .setCancelable(true)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    presenter.deleteDebitCard(dbtIdx, cards.size());
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
            }
        });
        LinearLayoutManager cardLayoutManager = new LinearLayoutManager(getActivity());
        cardLayoutManager.setOrientation(RecyclerView.VERTICAL);
        cardList.setLayoutManager(cardLayoutManager);
        cardList.setBackground(null);
        cardList.setAdapter(cardAdapter);
    }

    /**
     * Builds the BQR_TXN_OTP request from the parsed QR fields and the chosen card. The parser's
     * fields and the missing ones the review screen filled in make kvList, which is sent as KV.
     */
    private void requestTxnOtp(final String dbtIdx) {
        // kvList is rebuilt on each tap, so choosing a card again does not pile up entries from
        // earlier taps.
        kvList = new ArrayList<>(bharatQr.getFields());
        kvList.addAll(bharatQr.getMissingFields());
        Log.d(TAG, "initialised openOTP: " + kvList.toString());
        Log.d(TAG, "initialised: Bharat = " + bharatQr.getBreakdown());
        String mrcntName = bharatQr.merchantName;
        // The merchant address is the city and pincode joined by a hyphen; for example, city
        // Springfield and pincode 400001 give "Springfield-400001".
        String mrcntAdd = bharatQr.merchantCity + "-" + bharatQr.merchantPincode;
        String mrcntAccNo = bharatQr.accountNumber;
        String mrcntIFSC = bharatQr.ifscCode;
        String tlv = bharatQr.qrString;
        String convenienceFee = bharatQr.convenienceFee;
        String tipIndicator = bharatQr.tipIndicator;
        String convenienceFeeFlag = bharatQr.convenienceFeeFlag;
        // A null convenience fee is sent as tip "0", and a present one is sent unchanged as
        // TXN_TIP.
        String txnTip = convenienceFee != null ? convenienceFee : "0";
        // String.valueOf turns a null field into the text "null" before it is encoded. DBT_IDX is
        // appended trimmed but not encoded, USR_TXN_AMT carries the convenience fee flag, and KV
        // is the toString() form of kvList.
        String requestData = "M_CD=BQR_TXN_OTP"
                + "&MRCNT_NAME=" + CommonUtils.encodeParam(mrcntName) + "&MRCNT_ADD=" + CommonUtils.encodeParam(mrcntAdd)
                + "&MRCNT_IFSC=" + CommonUtils.encodeParam(String.valueOf(mrcntIFSC))
                + "&MRCNT_AC_NO=" + CommonUtils.encodeParam(String.valueOf(mrcntAccNo))
                + "&TLV=" + CommonUtils.encodeParam(tlv) + "&TXN_TIP=" + CommonUtils.encodeParam(String.valueOf(txnTip))
                + "&TIP_INDCTR=" + CommonUtils.encodeParam(String.valueOf(tipIndicator))
                + "&TXN_AMT=" + CommonUtils.encodeParam(String.valueOf(bharatQr.amount)) + "&DBT_IDX=" + dbtIdx
                + "&USR_TXN_AMT=" + CommonUtils.encodeParam(String.valueOf(convenienceFeeFlag))
                + "&KV=" + CommonUtils.encodeParam(kvList.toString());
        String url = "?M_CD=BQR_TXN_OTP";
        // The URL carries only the code; the fields travel in requestData, and bharatQr is passed
        // along with them.
        presenter.payBharatQr(url, requestData, bharatQr);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Every entry must hold DBT_NO, DBT_TYPE, DBT_NAME, DBT_EXP and DBT_IDX as strings. A missing
     * key throws before this.cards is assigned, so the whole result is dropped and the previous
     * list stays on screen. An empty array gives an empty list.
     */
    @Override
    public void showDebitCards(JSONArray debitCardList) {
        List<ManageCard> cards = new ArrayList<>();
        try {
            for (int i = 0; i < debitCardList.length(); i++) {
                ManageCard card = new ManageCard();
                card.setDBT_NO(debitCardList.getJSONObject(i).getString("DBT_NO"));
                card.setDBT_TYPE(debitCardList.getJSONObject(i).getString("DBT_TYPE"));
                card.setDBT_NAME(debitCardList.getJSONObject(i).getString("DBT_NAME"));
                card.setDBT_EXP(debitCardList.getJSONObject(i).getString("DBT_EXP"));
                card.setDBT_IDX(debitCardList.getJSONObject(i).getString("DBT_IDX"));
                cards.add(card);
            }
            this.cards = cards;
            setupCardList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showQrResult(JSONObject response, String cardItemStr) {
        try {
            // The response must contain a KV array; without one, a JSONException is printed and no
            // dialog appears.
            JSONArray kvArray = response.getJSONArray("KV");
            final List<KV> kvItems = new Gson().fromJson(kvArray.toString(), new TypeToken<List<KV>>() {
            }.getType());
            // Gson maps each element of the KV array onto a KV object, and the array is sized from
            // the JSON length, which equals the list size.
            final KV[] kv = kvItems.toArray(new KV[kvArray.length()]);
            // The dialog cannot be cancelled, so it closes only through Ok, which always goes on
            // to the BQR_TX OTP screen with the parsed pairs.
            new AlertDialog.Builder(getBaseActivity())
                    .setTitle("")
                    .setMessage(cardItemStr)
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            PostLoginOtpFragment otpFragment3 = new PostLoginOtpFragment("?M_CD=BQR_TX", "BQR_TX", "bharat QR", kv);
                            Navigate.replaceFragment(getBaseActivity(), otpFragment3, R.id.fragContent, "OTP");
                            dialog.dismiss();
                        }
                    })
                    .create().show();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
