/*
 * Lays out Jio plans as sections through HeaderGridAdapter: each JioPlansData is one section whose
 * header shows its NAME and whose items are its VALUE entries. The overrides supply section and
 * item counts, pick a header or detail holder by isHeader, and bind headers by section and items
 * by section and relativePosition. Each detail holder keeps the raw amount and plan id of the plan
 * it last showed, and a tap sends them, with the holder's position, to the StringPairCallback.
 */
package com.valvorix.engage.quickmobil.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.models.JioPlansData;
import com.valvorix.engage.quickmobil.models.VALUE;
import com.valvorix.engage.quickmobil.utils.listeners.StringPairCallback;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class PlanListAdapter extends HeaderGridAdapter<RecyclerView.ViewHolder> {

    StringPairCallback planListener;

    private List<JioPlansData> plans;
    private static final String logTag = "f";

    public PlanListAdapter(List<JioPlansData> plans, StringPairCallback clickListener) {
        this.plans = plans;
        planListener = clickListener;
    }


    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, boolean isHeader) {

        if (isHeader) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View rowView = inflater.inflate(R.layout.row_jio_plan_header, parent, false);
            return new PlanHeaderViewHolder(rowView);
        } else {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View rowView = inflater.inflate(R.layout.row_jio_plan_details, parent, false);
            return new PlanDetailsViewHolder(rowView);
        }
    }

    @Override
    public int getSectionCount() {
        return plans.size();
    }

    @Override
    public int getItemCountInSection(int section) {

        Log.d(logTag, "getItemCount length: " + plans.get(section).getVALUE().length);

        return plans.get(section).getVALUE().length;

    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {

        final String title = plans.get(section).getNAME();
        PlanHeaderViewHolder headerViewHolder = (PlanHeaderViewHolder) holder;
        headerViewHolder.headerView.setText(title);

    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int section, int relativePosition, int absolutePosition) {

        VALUE[] values = plans.get(section).getVALUE();

        Log.d(logTag, "onBindHeaderViewHolder section: " + section);
        Log.d(logTag, "onBindHeaderViewHolder relativePosition: " + relativePosition);

        PlanDetailsViewHolder itemViewHolder = (PlanDetailsViewHolder) holder;
        // relativePosition indexes this section's VALUE array, so the third plan under a header is
        // values[2].
        final String title = values[relativePosition].getTT();
        final String id = values[relativePosition].getPLAN_ID();
        final String validity = values[relativePosition].getVAL();
        final String description = values[relativePosition].getDESC();
        final String amount = values[relativePosition].getAMT();

        // The raw AMT and PLAN_ID are stored for the click handler, so the callback gets the
        // unformatted amount rather than the currency string shown on screen.
        itemViewHolder.setSelection(amount, id);

        String inputString = String.valueOf(amount);

        // AMT must parse as a double; otherwise Double.parseDouble throws NumberFormatException,
        // which is not caught here. An AMT of 199 becomes 199.0 and is shown as an en-IN currency
        // string.
        double input = Double.parseDouble(inputString);

        Locale indiaLocale = new Locale("en", "IN");
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(indiaLocale);
        final String formatted = currencyFormatter.format(input);

        itemViewHolder.titleView.setText(title);
        itemViewHolder.valueView.setText(validity);
        itemViewHolder.descView.setText(description);
        itemViewHolder.amountView.setText(formatted);
    }

    /**
     * Detail row whose click listener is set once at creation and reads whatever setSelection last
     * stored, so a tap reports the plan currently bound to this holder.
     */
    public class PlanDetailsViewHolder extends RecyclerView.ViewHolder {

        final TextView amountView;
        final TextView titleView;
        final TextView valueView;
        final TextView descView;
        /**
         * Empty until the first bind calls setSelection.
         */
        String selectedAmount = "";
        String selectedPlanId = "";

        public PlanDetailsViewHolder(View itemView) {
            super(itemView);

            amountView = (TextView) itemView.findViewById(R.id.txt_plan_amnt);
            valueView = (TextView) itemView.findViewById(R.id.txt_val);
            titleView = (TextView) itemView.findViewById(R.id.txt_tt);
            descView = (TextView) itemView.findViewById(R.id.txt_plan_desc);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Log.d(getLogTag(), "onClick selectedAmount : " + selectedAmount);
                    Log.d(getLogTag(), "onClick selectedPlanId : " + selectedPlanId);
                    planListener.onPairReceived(getAdapterPosition(), selectedAmount, selectedPlanId);
                }
            });
        }

        public void setSelection(String amount, String planId) {

            selectedAmount = amount;
            selectedPlanId = planId;
        }
    }

    public class PlanHeaderViewHolder extends RecyclerView.ViewHolder {

        final TextView headerView;

        public PlanHeaderViewHolder(View view) {
            super(view);

            headerView = (TextView) view.findViewById(R.id.txt_recharge_plan_header);
        }
    }

    /**
     * Gives the click handler access to logTag for its log lines.
     */
    static String getLogTag() {

        return logTag;
    }
}
