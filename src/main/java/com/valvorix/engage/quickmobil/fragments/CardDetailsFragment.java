/*
 * Shows one card's details as key/value rows and offers only the actions its status allows. The
 * constructor stores the card's data and its block reason lists in fields. onCreateView uses the
 * status string to choose the visible buttons, the block choices and the action code. Tapping the
 * block button opens a dialog of block types, and for a block a second dialog of reasons; picking
 * a reason, or Activate, sends the card number, action code, type and reason to the presenter. The
 * presenter answers through onCardBlockResult, which moves on to an OTP screen, while the other
 * three buttons open the green PIN, limit and usage screens.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.AccountHistoryAdapter;
import com.valvorix.engage.quickmobil.adapters.TextArrayAdapter;
import com.valvorix.engage.quickmobil.presenters.CardBlockContracts;
import com.valvorix.engage.quickmobil.presenters.CardBlockPresenterImpl;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.models.MyCardsData;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.DividerItemDecoration;

import java.util.List;

/**
 * SuppressLint("ValidFragment") silences the lint check for a fragment whose constructor takes
 * arguments; this class passes its data that way instead of through a Bundle.
 */
@SuppressLint("ValidFragment")
public class CardDetailsFragment extends ToolbarFragment implements View.OnClickListener, CardBlockContracts.CardBlockView {

    private RecyclerView cardDetailsList;
    private Button blockButton,manageUsageButton,manageLimitButton, greenPinButton;
    private AccountHistoryAdapter detailsAdapter;
    /**
     * Labels shown in the block-type dialog, chosen in onCreateView by card status; the item click
     * handler compares against these same literals.
     */
    private String[] blockActions;
    private AlertDialog.Builder blockTypeDialogBuilder;
    /**
     * The dialogs are kept in fields so that the nested click listeners can dismiss them once they
     * exist.
     */
    private AlertDialog blockTypeDialog;
    private AlertDialog.Builder reasonDialogBuilder;
    private AlertDialog reasonDialog;
    private ListView blockTypeList;
    private ListView reasonList;

    private final String logTag = "EActiveDebitCardDetails";
    private String cardStatus = "";
    private String cardProduct = "";
    private String cardUsageType = "";
    /**
     * Holds the label picked in the first dialog; it is sent as the block type together with the
     * reason.
     */
    private String selectedBlockType = "";
    /**
     * Reason labels taken from MyCardsData; the reason dialog lists one of these arrays, and a row
     * position in it indexes back into that same array.
     */
    private String[] permanentBlockReasons;
    private String[] temporaryBlockReasons;

    /**
     * Shown as the detail rows and also handed on to DebitCardUsageFragment.
     */
    private KV cardDetails[];
    /**
     * Used only to open DebitCardLimitFragment.
     */
    List<KV> cardLimits;

    CardBlockContracts.CardBlockPresenter presenter;
    private String cardId;
    private String selectedBlockReason = "";
    /**
     * Empty until onCreateView sets it: "B" for Normal or Active cards, "U" for temporarily
     * blocked ones.
     */
    private String blockActionCode = "";
    private String title;
    private String cardNumber;

    /**
     * All arguments are held in plain fields and read later by onCreateView and the click
     * handlers. The two reason arrays are pulled out of myCardsData here, and myCardsData itself
     * is not kept.
     */
    @SuppressLint("ValidFragment")
    public CardDetailsFragment(String title, MyCardsData myCardsData, KV[] cardDetails, List<KV> cardLimits, String cardId, String cardNumber, String cardStatus, String cardProduct, String cardUsageType) {
        this.title = title;
        this.cardDetails = cardDetails;
        this.cardLimits = cardLimits;
        this.cardId = cardId;
        permanentBlockReasons = myCardsData.getPMT_BLK_RSNS();
        temporaryBlockReasons = myCardsData.getTMP_BLK_RSNS();
        this.cardNumber = cardNumber;
        this.cardStatus = cardStatus;
        this.cardProduct = cardProduct;
        this.cardUsageType = cardUsageType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_active_debit_card_details, container, false);
        cardDetailsList = view.findViewById(R.id.reclv_kv_card_details);
        blockButton = view.findViewById(R.id.btn_card_block);
        // All four buttons share this fragment as their listener, and onClick tells them apart by
        // view id.
        blockButton.setOnClickListener(CardDetailsFragment.this);
        manageUsageButton = view.findViewById(R.id.btn_manage_card_usage);
        manageUsageButton.setOnClickListener(CardDetailsFragment.this);
        manageLimitButton= view.findViewById(R.id.btn_manage_card_limit);
        manageLimitButton.setOnClickListener(CardDetailsFragment.this);
        greenPinButton = view.findViewById(R.id.btn_green_pin);
        greenPinButton.setOnClickListener(CardDetailsFragment.this);
        // The presenter gets this fragment as its view, so the block result arrives in
        // onCardBlockResult.
        presenter = new CardBlockPresenterImpl(this,getBaseActivity());
        //card can be permanently blocked comming from temporary block
        if(cardStatus.equals("Normal") || cardStatus.equals("Active")){
            Log.d(logTag,"Inside Active cards...");
            // The action code follows the card's status; "Permanent Block" always sends "B".
            blockActionCode = "B";
            blockActions = new String[] {"Temporary Block","Permanent Block"};
            blockButton.setVisibility(View.VISIBLE);
            blockButton.setText(R.string.btn_card_block);
            manageUsageButton.setVisibility(View.VISIBLE);
            manageLimitButton.setVisibility(View.VISIBLE);
            greenPinButton.setVisibility(View.VISIBLE);
        }else if (cardStatus.equals("Temporary Block")){
            Log.d(logTag,"Inside Temp blk cards...");
            // From a temporary block, "Activate" is sent with "U" ("Permanent Block" with "B").
            blockActionCode = "U";
            blockActions = new String[] {"Activate","Permanent Block"};
            blockButton.setVisibility(View.VISIBLE);
            blockButton.setText(R.string.btn_card_block_or_activate);
            // A temporarily blocked card can only be activated or blocked permanently, so the
            // management buttons are hidden.
            manageUsageButton.setVisibility(View.GONE);
            manageLimitButton.setVisibility(View.GONE);
            greenPinButton.setVisibility(View.GONE);
        }else if (cardStatus.equals("Permanent Block")){
            Log.d(logTag,"Inside Perm blk cards...");
            blockButton.setVisibility(View.GONE);
            manageUsageButton.setVisibility(View.GONE);
            manageLimitButton.setVisibility(View.GONE);
            greenPinButton.setVisibility(View.GONE);
        }
        //Set KV adapter
        setupAdapter();
        // The header shows the title passed to the constructor.
        super.setupHeader(view,title);
        return view;
    }


    /**
     * AccountHistoryAdapter renders the cardDetails key/value pairs, and a divider decoration
     * separates the rows.
     */
    private void setupAdapter() {
        Log.d(logTag, "inside initialised... ");
        detailsAdapter = new AccountHistoryAdapter(cardDetails,getBaseActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        cardDetailsList.setLayoutManager(layoutManager);
        cardDetailsList.addItemDecoration(new DividerItemDecoration(getBaseActivity())); //for divider in recyclerview
        cardDetailsList.setAdapter(detailsAdapter);

    }

    @Override
    public void onClick(View v){
        // Each case is wrapped in braces so that its local variables stay inside that case.
        switch(v.getId()){
            case R.id.btn_card_block:
                {
                    Log.d(logTag, "onClick Card Block: ");
                    // Both builders are made fresh on every tap; the reason builder is filled in
                    // only later, once a block type has been picked.
                    blockTypeDialogBuilder = new AlertDialog.Builder(getContext());
                    reasonDialogBuilder = new AlertDialog.Builder(getContext());

                    blockTypeList = new ListView(getContext());
                    // The adapter shows blockActions, so a row position in this list is an index
                    // into that array.
                    TextArrayAdapter adapter = new TextArrayAdapter(getContext(), R.layout.row_list_view, blockActions);
                    blockTypeList.setAdapter(adapter);

                    blockTypeDialogBuilder.setView(blockTypeList);

                    // The custom title replaces the default one: centered, black, bold Roboto at
                    // 18sp with 50 px of top padding. The same title is rebuilt for each reason
                    // dialog.
                    final TextView title = new TextView(getContext());
// Title
                    title.setText("Card Management");
                    title.setGravity(Gravity.CENTER);
                    title.setTextColor(Color.BLACK);
                    title.setTypeface(ResourcesCompat.getFont(
                            getContext(),
                            R.font.roboto_regular
                    ));
                    // Applying the loaded font again with Typeface.BOLD keeps Roboto and makes it
                    // bold.
                    title.setTypeface(title.getTypeface(), Typeface.BOLD);
                    title.setTextSize(18f);
                    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    title.setPadding(0, 50, 0, 0);
                    title.setLayoutParams(titleParams);
                    blockTypeDialogBuilder.setCustomTitle(title);
                    // The confirmation message appears under the custom title; its TextView is
                    // centered only after show().
                    blockTypeDialogBuilder.setMessage("Kindly confirm to proceed");

// Cancel Button
                    blockTypeDialogBuilder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            blockTypeDialog.dismiss();
                        }
                    });
                    blockTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int rowPosition, long id) {
                            // The picked label is saved before branching, so it goes out as the
                            // block type whichever reason follows.
                            selectedBlockType = blockActions[rowPosition];
                            Log.d(logTag, "selectedBlockType : " +selectedBlockType);
                            // The branches match the labels set in onCreateView, so changing a
                            // label there needs the same change here.
                            if(blockActions[rowPosition].equals("Temporary Block")){
                                Log.d(logTag, "onItemClick...: "+blockActions[rowPosition]);
                                reasonList = new ListView(getContext());
                                // Temporary Block is listed only for Normal or Active cards, so
                                // its reasons come from the temporary list.
                                TextArrayAdapter adapter = new TextArrayAdapter(getContext(), R.layout.row_list_view, temporaryBlockReasons);
                                reasonList.setAdapter(adapter);
                                reasonDialogBuilder.setView(reasonList);

                                final TextView title = new TextView(getContext());
// Title
                                title.setText("Card Management");
                                title.setGravity(Gravity.CENTER);
                                title.setTextColor(Color.BLACK);
                                title.setTypeface(ResourcesCompat.getFont(
                                        getContext(),
                                        R.font.roboto_regular
                                ));
                                title.setTypeface(title.getTypeface(), Typeface.BOLD);
                                title.setTextSize(18f);
                                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                title.setPadding(0, 50, 0, 0);
                                title.setLayoutParams(titleParams);
                                reasonDialogBuilder.setCustomTitle(title);

                                reasonDialogBuilder.setMessage("Kindly confirm to proceed");

                                // Cancel Button
                                reasonDialogBuilder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancelling the reason dialog also closes the block-type
                                        // dialog underneath it, which ends the whole flow.
                                        reasonDialog.dismiss();
                                        blockTypeDialog.dismiss();
                                    }
                                });

                                reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int rowPosition, long id) {
                                        selectedBlockReason = temporaryBlockReasons[rowPosition];
                                        Log.d(logTag, "selectedBlockReason Temporary : " +selectedBlockReason);
                                        // Worked case: an Active card, Temporary Block, first
                                        // reason gives proceedCardBlock(cardNumber, "B",
                                        // "Temporary Block", temporaryBlockReasons[0]).
                                        presenter.proceedCardBlock(cardNumber, blockActionCode, selectedBlockType,selectedBlockReason);
                                        reasonDialog.dismiss();
                                        blockTypeDialog.dismiss();
                                    }
                                });


                                // The message TextView is looked up after show(), because the
                                // dialog builds its views when it is shown.
                                reasonDialog = reasonDialogBuilder.create();
                                reasonDialog.show();
                                TextView messageText = (TextView)reasonDialog.findViewById(android.R.id.message);
                                messageText.setGravity(Gravity.CENTER);
                            }else if (blockActions[rowPosition].equals("Permanent Block")) {
                                Log.d(logTag, "onItemClick...: "+blockActions[rowPosition]);
                                reasonList = new ListView(getContext());
                                TextArrayAdapter adapter = new TextArrayAdapter(getContext(), R.layout.row_list_view, permanentBlockReasons);
                                reasonList.setAdapter(adapter);

                                reasonDialogBuilder.setView(reasonList);

                                final TextView title = new TextView(getContext());
// Title
                                title.setText("Card Management");
                                title.setGravity(Gravity.CENTER);
                                title.setTextColor(Color.BLACK);
                                title.setTypeface(ResourcesCompat.getFont(
                                        getContext(),
                                        R.font.roboto_regular
                                ));
                                title.setTypeface(title.getTypeface(), Typeface.BOLD);
                                title.setTextSize(18f);
                                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                title.setPadding(0, 50, 0, 0);
                                title.setLayoutParams(titleParams);
                                reasonDialogBuilder.setCustomTitle(title);


                                reasonDialogBuilder.setMessage("Kindly confirm to proceed");

                                // Cancel Button
                                reasonDialogBuilder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        reasonDialog.dismiss();
                                        blockTypeDialog.dismiss();
                                    }
                                });

                                reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int rowPosition, long id) {
                                        selectedBlockReason = permanentBlockReasons[rowPosition];
                                        Log.d(logTag, "selectedBlockReason Permanent : " +selectedBlockReason);
                                        presenter.proceedCardBlock(cardNumber, "B", selectedBlockType,selectedBlockReason);
                                        // Both dialogs close right after the request is sent,
                                        // without waiting for the presenter's answer.
                                        reasonDialog.dismiss();
                                        blockTypeDialog.dismiss();
                                    }
                                });

                                reasonDialog = reasonDialogBuilder.create();
                                reasonDialog.show();
                                TextView messageText = (TextView)reasonDialog.findViewById(android.R.id.message);
                                messageText.setGravity(Gravity.CENTER);
                            }else if (blockActions[rowPosition].equals("Activate")) {
                                Log.d(logTag, "onItemClick...: "+blockActions[rowPosition]);
                                selectedBlockReason = "";
                                presenter.proceedCardBlock(cardNumber, blockActionCode, selectedBlockType,selectedBlockReason);
                                blockTypeDialog.dismiss();


                            }
                        }
                    });


                    // The dialog is created after all of its listeners are set; they read
                    // blockTypeDialog only when tapped, and by then this assignment has run.
                    blockTypeDialog = blockTypeDialogBuilder.create();
                    blockTypeDialog.show();
                    TextView messageText = (TextView)blockTypeDialog.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);
                    break;
                }

            case R.id.btn_green_pin:
                {
                    Log.d(logTag, "onClick: "+"Activate Green Pin..");
                    //Activate Green Pin
                    CardVerificationFragment cardVerificationFragment = new CardVerificationFragment("Card Verification",cardNumber);
                    // Green PIN opens card verification for this card number and passes an empty
                    // tag.
                    Navigate.replaceFragment(getBaseActivity(), cardVerificationFragment, R.id.fragContent, "");
                    break;
                }
            case R.id.btn_manage_card_limit:
                {
                    Log.d(logTag, "onClick: "+"Manage Card Limit..");
                    // The limit screen gets the card product and the limit list passed in through
                    // the constructor.
                    DebitCardLimitFragment cardLimitFragment = new DebitCardLimitFragment("Manage Card Limit",cardNumber, cardProduct, cardLimits);
                    Navigate.replaceFragment(getBaseActivity(), cardLimitFragment, R.id.fragContent, "");
                    break;
                }
            case R.id.btn_manage_card_usage:
                {
                    Log.d(logTag, "onClick: "+"Manage Card Usage..");
                    // The usage screen gets the current usage type and the same detail rows.
                    DebitCardUsageFragment cardUsageFragment = new DebitCardUsageFragment("Manage Card Usage",cardNumber, cardProduct, cardUsageType, cardDetails);
                    Navigate.replaceFragment(getBaseActivity(), cardUsageFragment, R.id.fragContent, "");
                    break;
                }
        }
    }

    /**
     * resCode is not read, so every result delivered here leads to the OTP screen.
     */
    @Override
    public void onCardBlockResult(String resCode, KV[] cardReqFields) {
        // The card request fields from the presenter are passed on together with the fixed
        // BLK_UNBLK_CNF code and a "Debit Card" label.
        PostLoginOtpFragment otpFragment = new PostLoginOtpFragment("?M_CD=BLK_UNBLK_CNF", "BLK_UNBLK_CNF", "Debit Card", cardReqFields);
        Navigate.replaceFragment(getBaseActivity(), otpFragment, R.id.fragContent, "OTP");
    }
}
