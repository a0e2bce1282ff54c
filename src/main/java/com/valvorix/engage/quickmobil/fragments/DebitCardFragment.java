/*
 * Lists the debit cards of a chosen account, split into active and inactive tabs. onCreateView
 * starts loadAccounts, whose reply arrives in onArrayLoaded. Picking an account calls loadCards,
 * and onObjectLoaded parses the reply with Gson and sorts cards by their active/inactive flag
 * before displayCardsSection builds an adapter. Tapping an active card either opens its details
 * directly or first loads limits, which onCardLimitLoaded merges into the card's key-value pairs.
 * The selection fields written by the tap handlers are read later by these callbacks and
 * navigation methods.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.ItemClickHandler;
import com.valvorix.engage.quickmobil.adapters.ManageCardsAdapter;
import com.valvorix.engage.quickmobil.presenters.CardsPresenter;
import com.valvorix.engage.quickmobil.models.CardLimitData;
import com.valvorix.engage.quickmobil.models.DebitListData;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.models.MyCardsData;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.SegmentedButton;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class DebitCardFragment extends ToolbarFragment implements View.OnClickListener, CardLimitCallbacks.CardLimitCallback{

    private TextInputEditText accountSelectField;
    private ListPopupWindow accountPopup;
    private RelativeLayout manageCardsLayout;
    private RecyclerView cardsRecyclerView;
    private ManageCardsAdapter cardsAdapter;
    /**
     * accountNumbers and accountsJson are kept in the same order, so a popup position indexes
     * both.
     */
    private List<String> accountNumbers;
    private JSONArray accountsJson;
    /**
     * These fields are set by the card tap handlers and passed on to the detail screens.
     */
    private String selectedAccIdx, selectedCardIdx, cardStatus, chStatus, cardType, actInactFlag;
    /**
     * Filled by populateCardLists from DBT_LST by flag; entries are appended, so clearCardLists
     * must run before each new load.
     */
    private List<DebitListData> activeCards, inactiveCards;
    private SegmentedButton sectionButton;
    private final String fragmentTag="EDebitCardFragment";
    private String menuCode, title;
    /**
     * Index into activeCards of the last tapped active card, read later by onCardLimitLoaded.
     */
    private int selectedCardPosition;
    /**
     * Last parsed cards reply, replaced on each onObjectLoaded and passed to CardDetailsFragment.
     */
    private MyCardsData myCardsData = null;
    String noActiveCardsText, noInactiveCardsText;
    LinearLayout emptyListLayout;
    TextView emptyText;
    private List<KV> cardLimitList;
    /**
     * Limit values are only overwritten when their key appears in a limits reply; otherwise they
     * keep whatever they last held.
     */
    private String currentAtm="", maximumAtm="", currentPos="", maximumPos="",
            currentContactless="", maximumContactless="";
    CardLimitCallbacks.CardActions presenter;

    @SuppressLint("ValidFragment")
    public DebitCardFragment(String title, String menuCode){
        this.title = title;
        this.menuCode = menuCode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edebit_card, container, false);
        accountSelectField = rootView.findViewById(R.id.txtiedt_select_acc);
        accountSelectField.setOnClickListener(this);
        manageCardsLayout = rootView.findViewById(R.id.rl_manage_cards);
        cardsRecyclerView = rootView.findViewById(R.id.rclv_manage_cards);
        emptyListLayout = rootView.findViewById(R.id.ll_empty_list);
        emptyText = rootView.findViewById(R.id.txt_empty);
        sectionButton = rootView.findViewById(R.id.segmented);
        sectionButton.clearButtons();
        // Segment index 0 is the active tab and 1 the inactive tab, matching the cases in
        // displayCardsSection.
        sectionButton.addButtons(getString(R.string.manage_active_card_left_btn_name),
                getString(R.string.manage_inactive_card_right_btn_name));
        sectionButton.setPushedButtonIndex(0);
        noActiveCardsText = "No Active Cards Available";
        noInactiveCardsText = "No Inactive Cards Available";

        // The lists are created before any load, so clearCardLists and populateCardLists can use
        // them without null checks.
        activeCards = new ArrayList<>();
        inactiveCards = new ArrayList<>();

        presenter = new CardsPresenter(this, getBaseActivity());
        // The reply arrives in onArrayLoaded; until then accountNumbers is null and the account
        // popup has no list to show.
        presenter.loadAccounts();

        // Each tab change rebuilds the layout manager and adapter for that tab's list.
        sectionButton.setOnClickListener(new SegmentedButton.OnSegmentSelectedListener() {
            @Override
            public void onSegmentSelected(int newPosition) {
                displayCardsSection(newPosition);
            }
        });

        // Setting Toolbar Header Title Name
        super.setupHeader(rootView, title);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume, the account choice is blanked and the card section hidden, so the user picks
        // an account again; the card lists keep their contents until then.
        accountSelectField.setText("");
        manageCardsLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Only the account field is registered with this listener.
        switch (view.getId()) {
            case R.id.txtiedt_select_acc: {
                showAccountPopup(view, accountNumbers, accountSelectField);
                break;
            }
        }
    }
    /**
     * Any NullPointerException while building or showing the popup is printed, and the popup is
     * not shown.
     */
    private void showAccountPopup(View anchor, List list, TextInputEditText editText) {
        try{
            accountPopup = CommonUtils.createSpinnerPopup(getBaseActivity(), list, editText);
            accountPopup.setOnItemClickListener(new ItemClickHandler(new IndexCallback() {
                @Override
                public void onIndex(int position) {
                    Log.d(fragmentTag, "clicked position: " + position);
                    // A very short fade on the tapped field serves as visual feedback for the
                    // choice.
                    final Animation fadeIn = AnimationUtils.loadAnimation(anchor.getContext(), android.R.anim.fade_in);
                    fadeIn.setDuration(10L);
                    anchor.startAnimation(fadeIn);
                    switch (anchor.getId()){
                        case R.id.txtiedt_select_acc:{
                            // Old cards are cleared first because populateCardLists appends, so
                            // cards from two accounts would otherwise mix.
                            clearCardLists();
                            accountSelectField.setText(accountNumbers.get(position));
                            try {
                                // The chosen position maps to the same index in accountsJson; its
                                // AC_IDX value is what identifies the account to the presenter.
                                selectedAccIdx = accountsJson.getJSONObject(position).getString("AC_IDX");
                                // The adapter is detached so old cards are not shown while the new
                                // reply is pending.
                                cardsRecyclerView.setAdapter(null);
                                Log.d(fragmentTag, "clicked clear adapter before service call: ");
                                callMyCardsService(selectedAccIdx);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                    // The popup is closed after the choice has been handled.
                    if(accountPopup.isShowing()){
                        accountPopup.dismiss();
                    }
                }
            }));
            accountPopup.show();
        }catch(NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Both lists are emptied in place, and the existing adapter is told so the visible list does
     * not keep removed items.
     */
    public void clearCardLists(){
        if(activeCards.size() > 0) {
            Log.d(fragmentTag, "clearCrdLists before activeCardsList: " + activeCards.size());
            activeCards.clear();
            Log.d(fragmentTag, "clearCrdLists after activeCardsList: " + activeCards.size());
        }
        if(inactiveCards.size() > 0) {
            Log.d(fragmentTag, "clearCrdLists before inactiveCardsList: " + inactiveCards.size());
            inactiveCards.clear();
            Log.d(fragmentTag, "clearCrdLists after inactiveCardsList: " + inactiveCards.size());
        }
        if(cardsAdapter != null) cardsAdapter.notifyDataSetChanged();
    }

    private void callMyCardsService(String debitCardAccIdx) {
        Log.d(fragmentTag, "callMyCardsService debitCardAccIdx: " + debitCardAccIdx);
        presenter.loadCards(debitCardAccIdx);
    }

    @Override
    public void onObjectLoaded(JSONObject jsonObject) {
        Log.d(fragmentTag, "showMyCardsList...: " + jsonObject);
        Gson gson = new Gson();
        Type type = new TypeToken<MyCardsData>() {
        }.getType();
        myCardsData = gson.fromJson(jsonObject.toString(), type);
        populateCardLists();
    }

    private void populateCardLists() {
        Log.d(fragmentTag, "initialised myCardsData: " + myCardsData);
        // An absent or zero-length DBT_LST shows the empty layout instead of the card section.
        if((myCardsData.getDBT_LST() != null) && !myCardsData.getDBT_LST().equals("")
                && (myCardsData.getDBT_LST().length != 0)) {
            manageCardsLayout.setVisibility(View.VISIBLE);
            emptyListLayout.setVisibility(View.GONE);
            for (int i = 0; i < myCardsData.getDBT_LST().length; i++) {
                if (myCardsData.getDBT_LST()[i].getACT_INACT_FLG().equalsIgnoreCase("A")) {
                    DebitListData dl = myCardsData.getDBT_LST()[i];
                    activeCards.add(dl);
                } else if (myCardsData.getDBT_LST()[i].getACT_INACT_FLG().equalsIgnoreCase("I")) {
                    DebitListData dl = myCardsData.getDBT_LST()[i];
                    inactiveCards.add(dl);
                }
            }
            Log.d(fragmentTag, "initialised activeCardsList.size : " + activeCards.size());
            Log.d(fragmentTag, "initialised inactiveCardsList.size : " + inactiveCards.size());
            // This resets the tab to active so the highlighted segment matches the list displayed
            // next.
            sectionButton.setPushedButtonIndex(0);
            displayCardsSection(0);
        }else{
            manageCardsLayout.setVisibility(View.GONE);
            emptyListLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The adapter is detached first, so a tab with no cards shows only the empty message. A
     * NullPointerException here is logged and the section stays as it was left.
     */
    private void displayCardsSection(int sectionIndex) {
        try {
            Log.d(fragmentTag, "displayActiveInactiveCards sectionIndex : " + sectionIndex);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            cardsRecyclerView.setLayoutManager(linearLayoutManager);
            cardsRecyclerView.setBackground(null);
            cardsRecyclerView.setAdapter(null);

            switch (sectionIndex) {
                case 0: {
                    Log.d(fragmentTag, "Active Cards Section Selected...");
                    if(activeCards.size() == 0){
                        emptyListLayout.setVisibility(View.VISIBLE);
                        emptyText.setText(noActiveCardsText);
                    }else{
                        if(emptyListLayout.isShown()){
                            emptyListLayout.setVisibility(View.GONE);
                        }
                        // The handler copies the tapped card's identifiers into the selection
                        // fields before navigating or loading limits.
                        cardsAdapter = new ManageCardsAdapter(activeCards, title, getBaseActivity(), new IndexCallback() {
                            @Override
                            public void onIndex(int position) {
                                selectedCardPosition = position;
                                selectedCardIdx = activeCards.get(position).getDBT_IDX();
                                cardStatus = activeCards.get(position).getSTAUS();
                                actInactFlag = activeCards.get(position).getACT_INACT_FLG();
                                chStatus = activeCards.get(position).getCH_STS();
                                // The type letter is "R" when DBT_TYPE contains the literal tested
                                // here (case-sensitive), and "V" otherwise.
                                if (activeCards.get(position).getDBT_TYPE().contains("Rupay")) {
                                    cardType = "R";
                                } else {
                                    cardType = "V";
                                }

                                Log.d(fragmentTag, "clicked: cardStatus : " + cardStatus);
                                // A card with this exact status goes straight to details with its
                                // own key-value pairs; any other status fetches limits first.
                                if(cardStatus.equals("Permanent Block")){
                                    navigateToActiveCardDetails(activeCards.get(selectedCardPosition).getKV());
                                }else {
                                    requestCardLimits();
                                }
                            }
                        });
                        cardsAdapter.notifyDataSetChanged();
                        cardsRecyclerView.setAdapter(cardsAdapter);
                    }
                    break;
                }
                case 1: {
                    Log.d(fragmentTag, "Inactive Cards Section Selected...");
                    if(inactiveCards.size() == 0){
                        emptyListLayout.setVisibility(View.VISIBLE);
                        emptyText.setText(noInactiveCardsText);
                    }else{
                        if(emptyListLayout.isShown()){
                            emptyListLayout.setVisibility(View.GONE);
                        }
                        // Inactive cards never load limits; a tap opens their details directly
                        // with the card's own pairs.
                        cardsAdapter = new ManageCardsAdapter(inactiveCards, title, getBaseActivity(), new IndexCallback() {
                            @Override
                            public void onIndex(int position) {
                                selectedCardPosition = position;
                                selectedCardIdx = inactiveCards.get(position).getDBT_IDX();
                                cardStatus = inactiveCards.get(position).getSTAUS();
                                actInactFlag = inactiveCards.get(position).getACT_INACT_FLG();
                                navigateToInactiveCardDetails(inactiveCards.get(position).getKV());
                            }
                        });
                        cardsAdapter.notifyDataSetChanged();
                        cardsRecyclerView.setAdapter(cardsAdapter);
                    }
                    break;
                }
                default:
                    break;
            }
        }catch (NullPointerException e){
            Logger.logError(fragmentTag, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onArrayLoaded(JSONArray jsonArray) {
        Log.d(fragmentTag, "showAccList: "+jsonArray);
        try {
            accountNumbers = new ArrayList<>();
            // The raw array is kept so showAccountPopup can read AC_IDX at the chosen index.
            accountsJson = jsonArray;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String accountNumber = object.getString("AC_NO");
                accountNumbers.add(accountNumber);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply comes back through onCardLimitLoaded, which depends on selectedCardPosition still
     * pointing at the same active card.
     */
    private void requestCardLimits() {
        presenter.loadCardLimits(selectedCardIdx);
    }

    @Override
    public void onCardLimitLoaded(CardLimitData cardLimitData) {
        int i, j;
        Log.d(fragmentTag, "showCardLimits CardLimitData : " +cardLimitData.toString());
        cardLimitList = Arrays.asList(cardLimitData.getKV());
        for (i = 0; i < cardLimitList.size(); i++) {
            if (cardLimitList.get(i).getK().equalsIgnoreCase("CURRENT_ATM")) {
                currentAtm = cardLimitList.get(i).getV();
            }
            if (cardLimitList.get(i).getK().equalsIgnoreCase("MAXIMUM_ATM")) {
                maximumAtm = cardLimitList.get(i).getV();
            }
            if (cardLimitList.get(i).getK().equalsIgnoreCase("CURRENT_POS")) {
                currentPos = cardLimitList.get(i).getV();
            }
            if (cardLimitList.get(i).getK().equalsIgnoreCase("MAXIMUM_POS")) {
                maximumPos = cardLimitList.get(i).getV();
            }
            if (cardLimitList.get(i).getK().equalsIgnoreCase("CURRENT_CONTACTLESS")) {
                currentContactless = cardLimitList.get(i).getV();
            }
            if (cardLimitList.get(i).getK().equalsIgnoreCase("MAXIMUM_CONTACTLESS")) {
                maximumContactless = cardLimitList.get(i).getV();
            }
        }

        // This reads activeCards only, because limits are requested only from the active tab.
        KV[] cardDetails = activeCards.get(selectedCardPosition).getKV();
        for (j = 0; j < cardDetails.length; j++) {
            if (cardDetails[j].getK().equalsIgnoreCase("Daily Card ATM Cash Limit")) {
                cardDetails[j].setV(currentAtm);
            }
            if (cardDetails[j].getK().equalsIgnoreCase("Daily Card POS/E-com Limit")) {
                cardDetails[j].setV(currentPos);
            }
            if (cardDetails[j].getK().equalsIgnoreCase("Daily Card Contactless Transaction Limit")) {
                cardDetails[j].setV(currentContactless);
            }
        }

        navigateToActiveCardDetails(cardDetails);
    }

    private void navigateToActiveCardDetails(KV[] cardDetails){
        // Both the direct path and the limits path end here, passing the selection fields set by
        // the last tap.
        CardDetailsFragment cardDetailsFragment = new CardDetailsFragment("Details", myCardsData,  cardDetails, cardLimitList, actInactFlag, selectedCardIdx, cardStatus, chStatus, cardType);
        // Both detail screens use the same fragment tag in the fragContent container.
        Navigate.replaceFragment(getBaseActivity(), cardDetailsFragment, R.id.fragContent, "debitCardsDetails");
    }

    private void navigateToInactiveCardDetails(KV[] cardDetails){
        InactiveCardDetailsFragment cardDetailsFragment = new InactiveCardDetailsFragment("Details", cardDetails, selectedCardIdx, cardStatus);
        Navigate.replaceFragment(getBaseActivity(), cardDetailsFragment, R.id.fragContent, "debitCardsDetails");
    }
}
