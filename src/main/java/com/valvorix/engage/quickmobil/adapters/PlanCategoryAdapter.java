/*
 * Shows plan categories as buttons of which at most one is highlighted. A tap stores the tapped
 * index in selectedPosition, rebinds every row so the old highlight is cleared, and then hands the
 * new index to the callback.
 */
package com.valvorix.engage.quickmobil.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.util.List;

public class PlanCategoryAdapter extends RecyclerView.Adapter<PlanCategoryAdapter.PlanCategoryViewHolder> {

    // Data
    private List<String> categories;
    /**
     * -1 matches no adapter position, so nothing is highlighted until the first tap.
     */
    int selectedPosition = -1;

    // Listener
    IndexCallback clickListener;


    public PlanCategoryAdapter(List<String> categories, IndexCallback clickListener) {

        this.categories = categories;
        this.clickListener = clickListener;
    }

    @Override
    public PlanCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View rowView = inflater.inflate(R.layout.row_jio_plan_category, parent, false);
        return new PlanCategoryViewHolder(rowView);

    }

    @Override
    public void onBindViewHolder(final PlanCategoryViewHolder holder, int position) {

        final String category = categories.get(holder.getAdapterPosition());
        holder.categoryButton.setText(category);

        Log.d("TAG", "onBindViewHolder position: " + holder.getAdapterPosition());

        // A fresh listener replaces the old one on every bind; it reads the holder's position at
        // tap time rather than the position that was bound.
        holder.categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectedPosition = holder.getAdapterPosition();
                // Rebinding everything is what clears the previous highlight: tapping 2 while 0 is
                // selected redraws 0 with the bordered black style and 2 in red and white.
                notifyDataSetChanged();
                clickListener.onIndex(selectedPosition);
            }
        });

        // Both branches set the background and the text colour, because a reused holder may still
        // carry the selected style.
        if (selectedPosition == holder.getAdapterPosition()) {
            holder.categoryButton.setBackgroundResource(R.drawable.cylinder_button_red);
            holder.categoryButton.setTextColor(Color.WHITE);
        } else {
            holder.categoryButton.setBackgroundResource(R.drawable.cylinder_button_with_border);
            holder.categoryButton.setTextColor(Color.BLACK);
        }

    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class PlanCategoryViewHolder extends RecyclerView.ViewHolder {

        public TextView categoryButton;

        public PlanCategoryViewHolder(View itemView) {

            super(itemView);

            categoryButton = (TextView) itemView.findViewById(R.id.btn_select_cat);
        }
    }
}
