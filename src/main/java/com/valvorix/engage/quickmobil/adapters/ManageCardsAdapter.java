/*
 * Shows card and FAQ rows in a RecyclerView, choosing layout, holder and data source from
 * pageName: "FAQs" reads faqArray, "My Cards" reads the DebitListData list, and any other page
 * reads the ManageCard list. Each constructor fills only one of the two lists, and getItemCount
 * and onBindViewHolder read whichever list pageName selects. On every bind, card holders first
 * restore the text colors and background captured at inflation, then apply brand styling chosen
 * from the card type. Clicks report the adapter position to one IndexCallback.
 */
package com.valvorix.engage.quickmobil.adapters;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.models.DebitListData;
import com.valvorix.engage.quickmobil.models.ManageCard;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc Adapters to populate Cards
 */
public class ManageCardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String logTag = "EManageCardsAdapter";
    BaseActivity activity;
    /**
     * Row source for the "FAQs" page; each element is read for "title" and "desc" strings.
     */
    JSONArray faqArray;
    private List<ManageCard> cardList;
    /**
     * Selects layout, holder and item count; CardHolder also checks for "Manage Cards" to decide
     * between delete-button and whole-row clicks.
     */
    String pageName = "Manage Cards";
    private List<DebitListData> debitCardList;
    private IndexCallback clickListener;

    /**
     * Fills cardList, the source for every page other than "FAQs" and "My Cards".
     */
    public ManageCardsAdapter(List<ManageCard> cardList,BaseActivity activity, String pageName, IndexCallback clickListener) {
        this.cardList = cardList;
        this.activity = activity;
        this.pageName = pageName;
        this.clickListener = clickListener;
    }

    /**
     * Fills debitCardList for the "My Cards" page; the list is logged right away with toString, so
     * a null list fails here.
     */
    public ManageCardsAdapter(List<DebitListData> debitCardListData, String pageName, BaseActivity activity, IndexCallback clickListener) {
        Log.d(logTag, "debitCardListData: " + debitCardListData.toString());
        Log.d(logTag, "pageName: " + this.pageName);
        this.debitCardList = debitCardListData;
        this.pageName = pageName;
        this.activity = activity;
        this.clickListener = clickListener;
    }

    /**
     * The type argument is ignored and getItemViewType is not overridden, so all rows share one
     * view type and holders are recycled across positions, which is why onBindViewHolder resets
     * styling first.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view;
        switch (pageName){
            case "FAQs":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.faqs_card_view, parent, false);
                return new FaqHolder(view);
            case "My Cards":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_cards_view_row, parent, false);
                return new MyCardsHolder(view);
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view, parent, false);

                return new CardHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CardHolder) {
            CardHolder cardHolder = (CardHolder) holder;
            // Restores the inflated defaults before styling; without it, Rupay text colors or a
            // brand background left on a reused holder would stay on a row whose type matches a
            // different brand or none.
            cardHolder.resetStyle();
            // Brand is chosen by case-sensitive substring of DBT_TYPE, checked in the order Rupay,
            // Visa, Master; a type containing none keeps the layout's default background. Only
            // Rupay changes text colors, including the delete button's.
            if (cardList.get(holder.getAdapterPosition()).getDBT_TYPE().contains("Rupay")){
                cardHolder.deleteButton.setTextColor(Color.parseColor("#4a4a4a"));
                cardHolder.backgroundLayout.setBackgroundResource(R.drawable.ic_rupay);
                cardHolder.cardNumberText.setTextColor(Color.parseColor("#005299"));
                cardHolder.cardHolderText.setTextColor(Color.parseColor("#333333"));
                cardHolder.holderNameText.setTextColor(Color.parseColor("#333333"));
                cardHolder.validThruText.setTextColor(Color.parseColor("#333333"));
                cardHolder.validThruValueText.setTextColor(Color.parseColor("#333333"));
            } else if (cardList.get(holder.getAdapterPosition()).getDBT_TYPE().contains("Visa")){
                cardHolder.backgroundLayout.setBackgroundResource(R.drawable.ic_visa_card);
            } else if (cardList.get(holder.getAdapterPosition()).getDBT_TYPE().contains("Master")){
                cardHolder.backgroundLayout.setBackgroundResource(R.drawable.ic_master_card);
            }
            cardHolder.bind(cardList.get(holder.getAdapterPosition()));
        } else if(holder instanceof MyCardsHolder){
            MyCardsHolder myCardsHolder = (MyCardsHolder) holder;
            myCardsHolder.resetStyle();
            // Same brand order as for CardHolder, without a delete button to recolor.
            if (debitCardList.get(holder.getAdapterPosition()).getDBT_TYPE().contains("Rupay")){
                myCardsHolder.backgroundLayout.setBackgroundResource(R.drawable.ic_rupay);
                myCardsHolder.cardNumberText.setTextColor(Color.parseColor("#005299"));
                myCardsHolder.cardHolderText.setTextColor(Color.parseColor("#333333"));
                myCardsHolder.holderNameText.setTextColor(Color.parseColor("#333333"));
                myCardsHolder.validThruText.setTextColor(Color.parseColor("#333333"));
                myCardsHolder.validThruValueText.setTextColor(Color.parseColor("#333333"));
            } else if (debitCardList.get(holder.getAdapterPosition()).getDBT_TYPE().contains("Visa")){
                myCardsHolder.backgroundLayout.setBackgroundResource(R.drawable.ic_visa_card);
            } else if (debitCardList.get(holder.getAdapterPosition()).getDBT_TYPE().contains("Master")){
                myCardsHolder.backgroundLayout.setBackgroundResource(R.drawable.ic_master_card);
            }
            myCardsHolder.bind(debitCardList.get(holder.getAdapterPosition()));
        }else if(holder instanceof FaqHolder){
            try {
                FaqHolder faqHolder = (FaqHolder) holder;
                // An index past the end of faqArray throws JSONException, which is printed, and
                // the row stays as inflated.
                faqHolder.bind(faqArray.getJSONObject(holder.getAdapterPosition()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Follows the same pageName switch as onCreateViewHolder, so the count comes from the source
     * being displayed.
     */
    @Override
    public int getItemCount() {
        switch (pageName){
            case "FAQs": return faqArray.length();
            case "My Cards": return debitCardList.size();
            default: return cardList.size();
        }
    }

    public class CardHolder extends RecyclerView.ViewHolder {
        private TextView cardNumberText, holderNameText, cardHolderText, validThruText, validThruValueText,deleteButton;
        private TextView[] styledTexts;
        private ColorStateList[] defaultColors;
        private Drawable defaultBackground;
        private ConstraintLayout backgroundLayout;

        public CardHolder(View itemView) {
            super(itemView);
            cardNumberText = (TextView) itemView.findViewById(R.id.txt_card_number);
            holderNameText = (TextView) itemView.findViewById(R.id.txt_card_holder_name);
            cardHolderText = (TextView) itemView.findViewById(R.id.txt_card_holder);
            validThruText = (TextView) itemView.findViewById(R.id.txt_valid_thru);
            validThruValueText = (TextView) itemView.findViewById(R.id.txt_valid_thru_val);
            backgroundLayout = (ConstraintLayout) itemView.findViewById(R.id.cl_debit_card_background);
            deleteButton = (TextView) itemView.findViewById(R.id.im_delete);
            // styledTexts and defaultColors are parallel arrays: entry i of defaultColors is the
            // color the view at entry i had when inflated, and resetStyle relies on that pairing.
            styledTexts = new TextView[]{deleteButton, cardNumberText, cardHolderText, holderNameText, validThruText, validThruValueText};
            defaultColors = new ColorStateList[styledTexts.length];
            for (int i = 0; i < styledTexts.length; i++) {
                defaultColors[i] = styledTexts[i].getTextColors();
            }
            defaultBackground = backgroundLayout.getBackground();
            // On "Manage Cards" only the delete button is clickable; on other pages the button is
            // hidden and the whole row is clickable. Both report just the position, so the
            // callback tells a delete from a selection only by the page it was created for.
            if(! pageName.equals("Manage Cards")){
                deleteButton.setVisibility(View.INVISIBLE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.onIndex(getAdapterPosition());
                    }
                });
            }else{
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.onIndex(getAdapterPosition());
                    }
                });
            }
        }

        /**
         * Undoes every color and background change onBindViewHolder can make, and runs before that
         * styling on each bind.
         */
        private void resetStyle() {
            backgroundLayout.setBackgroundDrawable(defaultBackground);
            for (int i = 0; i < styledTexts.length; i++) {
                styledTexts[i].setTextColor(defaultColors[i]);
            }
        }

        /**
         * Sets only number, name and expiry; the two label views keep their layout text. An
         * exception is printed and leaves earlier fields already set.
         */
        public void bind(ManageCard card) {
            try {
                cardNumberText.setText(card.getDBT_NO());
                holderNameText.setText(card.getDBT_NAME());
                validThruValueText.setText(card.getDBT_EXP());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public class MyCardsHolder extends RecyclerView.ViewHolder {
        private TextView cardNumberText, holderNameText, cardHolderText, validThruText, validThruValueText;
        private TextView[] styledTexts;
        private ColorStateList[] defaultColors;
        private Drawable defaultBackground;
        private ConstraintLayout backgroundLayout;

        public MyCardsHolder(View itemView) {
            super(itemView);
            cardNumberText = (TextView) itemView.findViewById(R.id.txt_card_number);
            holderNameText = (TextView) itemView.findViewById(R.id.txt_card_holder_name);
            cardHolderText = (TextView) itemView.findViewById(R.id.txt_card_holder);
            validThruText = (TextView) itemView.findViewById(R.id.txt_valid_thru);
            validThruValueText = (TextView) itemView.findViewById(R.id.txt_valid_thru_val);
            backgroundLayout = (ConstraintLayout) itemView.findViewById(R.id.cl_debit_card_background);
            // Same index pairing with defaultColors as in CardHolder, without the delete button.
            styledTexts = new TextView[]{cardNumberText, cardHolderText, holderNameText, validThruText, validThruValueText};
            defaultColors = new ColorStateList[styledTexts.length];
            for (int i = 0; i < styledTexts.length; i++) {
                defaultColors[i] = styledTexts[i].getTextColors();
            }
            defaultBackground = backgroundLayout.getBackground();
            // On this page every row is clickable, and the position is logged before it is
            // reported.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(logTag, "MyCardsListHolder getAdapterPosition(): " + getAdapterPosition());
                    clickListener.onIndex(getAdapterPosition());
                }
            });

        }

        private void resetStyle() {
            backgroundLayout.setBackgroundDrawable(defaultBackground);
            for (int i = 0; i < styledTexts.length; i++) {
                styledTexts[i].setTextColor(defaultColors[i]);
            }
        }

        public void bind(DebitListData card) {
            try {
                cardNumberText.setText(card.getDBT_NO());
                holderNameText.setText(card.getDBT_NAME());
                validThruValueText.setText(card.getDBT_EXP());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Has no click listener; FAQ rows only display the "title" and "desc" values.
     */
    public class FaqHolder extends RecyclerView.ViewHolder {
        private TextView titleText, subTitleText;

        public FaqHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.txt_title);
            subTitleText = (TextView) itemView.findViewById(R.id.txt_sub_title);
        }

        public void bind(JSONObject faq) {
            try {
                titleText.setText(faq.getString("title"));
                subTitleText.setText(faq.getString("desc"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


}
