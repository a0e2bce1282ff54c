/*
 * Shows a review of a parsed Bharat QR payment, asks for the fields the code lacks, then fetches
 * the user's debit cards and moves on to picking one. onCreateView lists the parser's known fields
 * in a RecyclerView and builds one text input per missing field; inputEdits and fields share
 * positions. On proceed, each input is copied into its field, and an empty one stops with an
 * alert. The amount and convenience fee are also written into the parser object. The presenter
 * answers through showDebitCards, which keeps the cards that match the parser's tagFlags and opens
 * ManageCardsFragment with the same parser and those cards.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.QRcodeProcessing.BharatQrParser;
import com.valvorix.engage.quickmobil.adapters.GenericListAdapter;
import com.valvorix.engage.quickmobil.presenters.DebitCardListContract;
import com.valvorix.engage.quickmobil.presenters.DebitListLoader;
import com.valvorix.engage.quickmobil.models.ManageCard;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.DividerItemDecoration;
import com.valvorix.engage.quickmobil.utils.keyvalue.KeyValueEntry;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A simple {@link Fragment} subclass.
 */
@SuppressLint("ValidFragment")
public class ReviewFragment extends ToolbarFragment implements DebitCardListContract.DebitCardListView {
    private static final String LOG_TAG = "i";
    private Button proceedButton;
    View rootView ;
    DebitCardListContract.DebitCardListPresenter presenter;
    LinearLayout fieldsContainer;
    /**
     * Filled in the same loop as fields, so the input at index i belongs to the field at index i.
     */
    List<TextInputEditText> inputEdits;
    List<KeyValueEntry> fields;
    /**
     * Holds the cards kept by the last showDebitCards call; this is the list handed to
     * ManageCardsFragment.
     */
    List<ManageCard> cards;
    TextInputEditText inputEdit;
    TextInputLayout inputLayout;
    BharatQrParser bharatQr;
    RecyclerView reviewList;

    /**
     * The parser is read at once in onCreateView and then written by proceed, so it must not be
     * null.
     */
    @SuppressLint("ValidFragment")
    public ReviewFragment(BharatQrParser bharatQr) {
        Log.d(LOG_TAG,"EBharatQRPayConfirmFragment bharatQr: "+bharatQr);
        this.bharatQr = bharatQr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ebharat_qrpay_confirm, container, false);

        reviewList = rootView.findViewById(R.id.reclv_review);
        proceedButton = rootView.findViewById(R.id.btn_procced);
        fieldsContainer = rootView.findViewById(R.id.ll_fields);

        // The presenter is made before any click, so proceed() can call loadDebitCards.
        presenter = new DebitListLoader(this, getBaseActivity());

        // Both calls read bharatQr, so they come after it is set in the constructor.
        setupReviewList();

        createFields();

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceed();
            }
        });

        super.setupHeader(rootView,"Review");
        return rootView;
    }

    private void proceed() {
        Log.d(LOG_TAG,"proceed enterFieldskeyValue.size() : "+fields.size());
        for (int i=0;i<fields.size();i++){
            // The key is lower-cased before an exact compare, so "Transaction Amount" and
            // "TRANSACTION AMOUNT" both match. createFields gets the same result with
            // equalsIgnoreCase.
            if (fields.get(i).getKey().toLowerCase().equals("transaction amount")){
                fields.get(i).setValue(inputEdits.get(i).getText().toString());
                Log.d(LOG_TAG,"proceed: "+fields.get(i).getValue());
                if (TextUtils.isEmpty(fields.get(i).getValue())){
                    CommonUtils.showAlert(getBaseActivity(), "", "Enter Transaction Amount");
                    return;
                }
                Log.d(LOG_TAG,"proceed bharatQr.amount : "+bharatQr.amount);
                // The raw text is stored untrimmed, so an input of "12.50" becomes amount "12.50".
                bharatQr.amount = inputEdits.get(i).getText().toString();
                Log.d(LOG_TAG,"proceed bharatQr.amount after : "+bharatQr.amount);
            }else if (fields.get(i).getKey().toLowerCase().equals("convenience fee")){
                fields.get(i).setValue(inputEdits.get(i).getText().toString());
                Log.d(LOG_TAG,"proceed: "+fields.get(i).getValue());
                if (TextUtils.isEmpty(fields.get(i).getValue())){
                    CommonUtils.showAlert(getBaseActivity(), "", "Enter Convenience Fee");
                    return;
                }
                Log.d(LOG_TAG,"proceed bharatQr.convenienceFee : "+bharatQr.convenienceFee);
                //convenienceFee
                bharatQr.convenienceFee = inputEdits.get(i).getText().toString();
                Log.d(LOG_TAG,"proceed bharatQr.convenienceFee after : "+bharatQr.convenienceFee);
            }else {
                // Any other missing field is kept only in its KeyValueEntry, and its key is shown
                // in the alert, for example "Enter Merchant City".
                fields.get(i).setValue(inputEdits.get(i).getText().toString());
                if (TextUtils.isEmpty(fields.get(i).getValue())){
                    CommonUtils.showAlert(getBaseActivity(), "", "Enter "+fields.get(i).getKey());
                    return;
                }
                Log.d(LOG_TAG,"proceed bharatQr enterFieldskeyValue.get(i).getKey() : "+fields.get(i).getKey());
            }
        }

        // Reached only when no input is empty, because the first empty field returns early with
        // its alert.
        presenter.loadDebitCards();
    }

    @Override
    public void showDebitCards(JSONArray jsonArrayCards) {
        List<ManageCard> mlist = new ArrayList<>();
        Log.d(LOG_TAG, "EManageCardsAdapter merchantIdentifier : " + bharatQr.tagFlags);
        try {
            ManageCard manageCard;
            for (int i = 0; i < jsonArrayCards.length(); i++) {
                // A ManageCard is made for every row, but it is added to mlist only when the
                // flag's rule keeps it.
                manageCard = new ManageCard();
                // With "V", only DBT_TYPE "Visa Classic" is kept, and with "R", only "Rupay
                // Platinum". "VR" keeps every row, and any other flag keeps none, which leads to
                // the general "No Cards Available!" alert.
                if (bharatQr.tagFlags.equalsIgnoreCase("V")) {
                    if (jsonArrayCards.getJSONObject(i).getString("DBT_TYPE").equalsIgnoreCase("Visa Classic")) {
                        manageCard.setDBT_NO(jsonArrayCards.getJSONObject(i).getString("DBT_NO"));
                        manageCard.setDBT_TYPE(jsonArrayCards.getJSONObject(i).getString("DBT_TYPE"));
                        manageCard.setDBT_NAME(jsonArrayCards.getJSONObject(i).getString("DBT_NAME"));
                        manageCard.setDBT_EXP(jsonArrayCards.getJSONObject(i).getString("DBT_EXP"));
                        manageCard.setDBT_IDX(jsonArrayCards.getJSONObject(i).getString("DBT_IDX"));

                        mlist.add(manageCard);
                    }
                } else if (bharatQr.tagFlags.equalsIgnoreCase("R")) {
                    if (jsonArrayCards.getJSONObject(i).getString("DBT_TYPE").equalsIgnoreCase("Rupay Platinum")) {
                        manageCard.setDBT_NO(jsonArrayCards.getJSONObject(i).getString("DBT_NO"));
                        manageCard.setDBT_TYPE(jsonArrayCards.getJSONObject(i).getString("DBT_TYPE"));
                        manageCard.setDBT_NAME(jsonArrayCards.getJSONObject(i).getString("DBT_NAME"));
                        manageCard.setDBT_EXP(jsonArrayCards.getJSONObject(i).getString("DBT_EXP"));
                        manageCard.setDBT_IDX(jsonArrayCards.getJSONObject(i).getString("DBT_IDX"));
                        mlist.add(manageCard);
                    }
                } else if (bharatQr.tagFlags.equalsIgnoreCase("VR")) {
                    manageCard.setDBT_NO(jsonArrayCards.getJSONObject(i).getString("DBT_NO"));
                    manageCard.setDBT_TYPE(jsonArrayCards.getJSONObject(i).getString("DBT_TYPE"));
                    manageCard.setDBT_NAME(jsonArrayCards.getJSONObject(i).getString("DBT_NAME"));
                    manageCard.setDBT_EXP(jsonArrayCards.getJSONObject(i).getString("DBT_EXP"));
                    manageCard.setDBT_IDX(jsonArrayCards.getJSONObject(i).getString("DBT_IDX"));
                    mlist.add(manageCard);
                }
            }
            cards = mlist;
            Log.d(LOG_TAG, "EManageCardsAdapter mlist.size() : " + cards.size());
            // An empty list names the card kind for "V" and "R"; any other flag (a Mastercard-only
            // QR gives "") gets the general message.
            if (cards.size() == 0) {
                if (bharatQr.tagFlags.equalsIgnoreCase("V")) {
                    CommonUtils.showAlert(getBaseActivity(), "", "No Visa Cards Available!");
                } else if (bharatQr.tagFlags.equalsIgnoreCase("R")) {
                    CommonUtils.showAlert(getBaseActivity(), "", "No Rupay Cards Available!");
                } else {
                    CommonUtils.showAlert(getBaseActivity(), "", "No Cards Available!");
                }
            } else {
                // The same parser goes forward, so the amount and fee written in proceed reach the
                // card screen.
                ManageCardsFragment manageCardsFragment = new ManageCardsFragment(bharatQr, cards, "Review");
                Navigate.replaceFragment(getBaseActivity(), manageCardsFragment, R.id.fragContent, "mangeCardsReview");
            }


        } catch (JSONException e) {

            // A row missing any of the five keys makes org.json's getString throw. Then only the
            // stack trace is printed: no alert is shown and there is no navigation.
            e.printStackTrace();
        }
    }
    /**
     * Builds one TextInputLayout with a nested TextInputEditText for each missing field, in list
     * order, inside fieldsContainer.
     */
    private void createFields() {
        inputEdits = new ArrayList<>();
        fields = bharatQr.getMissingFields();

        Log.d(LOG_TAG,"createFields: "+fields.toString());

        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // LayoutParams margins are in pixels, so these gaps do not scale with screen density.
        llParams.setMargins(8, 10, 8, 10);

        for (int i=0;i<fields.size();i++){
            Log.d(LOG_TAG,"createFields enterFieldskeyValue.size(): "+fields.size());
            Log.d(LOG_TAG,"createFields enterFieldskeyValue.toString(): "+fields.toString());
            // The layout is inflated without a parent and gets its parameters from llParams on the
            // next line.
            inputLayout = (TextInputLayout) getLayoutInflater().inflate(R.layout.dynamic_textinputlayout,null) ;
            inputLayout.setLayoutParams(llParams);
            Log.d(LOG_TAG,"createFields enterFieldskeyValue.get(i).getKey(): "+fields.get(i).getKey());
            inputLayout.setHint(fields.get(i).getKey());
            inputEdit = new TextInputEditText(getBaseActivity());
            // Ids run 0, 1, 2 … matching each field's index.
            inputEdit.setId(i);
            inputEdit.setMaxLines(1);
            inputEdit.setSingleLine(true);

            Log.d(LOG_TAG,"createFields txtiedtFields.getParent()...: "+inputEdit.getParent());
            Log.d(LOG_TAG,"createFields txtilFields.getParent()...: "+inputLayout.getParent());

            if (inputEdit.getParent()!=null)
                ((ViewGroup)inputEdit.getParent()).removeView(inputEdit);

            inputLayout.addView(inputEdit);
            inputEdits.add(inputEdit);

            if (inputLayout.getParent()!=null)
                ((ViewGroup)inputLayout.getParent()).removeView(inputLayout);

            fieldsContainer.addView(inputLayout);

            // Fields flagged "currency" get a rupee sign drawn as a 60px gray prefix drawable.
            if (fields.get(i).getFlag().equals("currency")){
                Log.d(LOG_TAG,"createFields getKey()...: "+fields.get(i).getKey());
                Log.d(LOG_TAG,"createFields getFormat()...: "+fields.get(i).getFlag());
                Log.d(LOG_TAG,"createFields getValue()()...: "+fields.get(i).getValue());
                Log.d(LOG_TAG,"createFields txtiedtFields.getTextSize()...: "+inputEdit.getTextSize());

                Drawable rupeeSymbol = createSymbolDrawable(getContext(),"\u20B9  ",(float)60.0,Color.GRAY);
                inputEdit.setCompoundDrawablesWithIntrinsicBounds(rupeeSymbol, null, null, null);
            }

            // These two keys get a decimal number keypad, and every other field keeps the default
            // text input.
            if (fields.get(i).getKey().equalsIgnoreCase("Transaction Amount") || fields.get(i).getKey().equalsIgnoreCase("Convenience Fee")){
                Log.d(LOG_TAG,"createFields numeric keypad ----> "+fields.get(i).getKey());
                inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER| InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
        }
    }


    /**
     * Renders the text into a bitmap just large enough for it and wraps it as a drawable for use
     * as a compound icon.
     */
    public Drawable createSymbolDrawable(Context context, String symbol, float textSize, int color ) {
        Log.d(LOG_TAG,"getSymbol... ");

        // Create an empty, mutable bitmap
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.LEFT);
        // Suppose ascent is -55.7 and descent 14.6: the baseline is 55.7, so the height is
        // (int)(70.3 + 0.5) = 70. A measured width of 37.2 likewise gives 37.
        float baseline = -paint.ascent(); // ascent() is negative
        int width = (int) (paint.measureText(symbol) + 0.5f); // round
        int height = (int) (baseline + paint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);

        // Get a new Canvas with which to draw on the Bitmap
        Canvas canvas = new Canvas(image);

        // Drawing at y = baseline puts the top of the tallest glyph at the bitmap's top edge.
        canvas.drawText(symbol, 0, baseline, paint);

        return new BitmapDrawable(context.getResources(), image);
    }

    /**
     * The parser's fields are round-tripped through their string form into a new JSONArray, which
     * feeds the "Review" adapter.
     */
    private void setupReviewList() {
        JSONArray summary = null;
        try {
            Log.d(LOG_TAG,"initialised bharatQr.getenterFieldskeyValues().toString(): "+bharatQr.getFields().toString());
            summary = new JSONArray(bharatQr.getFields().toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        Log.d(LOG_TAG,"initialised: "+summary.toString());
        // The index callback is empty, so index events from this adapter are ignored here.
        final GenericListAdapter summaryAdapter = new GenericListAdapter(this.getBaseActivity(), summary, "Review", new IndexCallback() {
            @Override
            public void onIndex(int i) {

            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        reviewList.setLayoutManager(layoutManager);
        reviewList.addItemDecoration(new DividerItemDecoration(this.getBaseActivity()));
        reviewList.setAdapter(summaryAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
