/*
 * Lists EDeregList entries in row_menu rows, showing getMODEL() as the main text, getOS() as the
 * subtext and a fixed icon glyph. A tap on a row reports its adapter position through the
 * IndexCallback. Each holder also keeps the row's background and foreground layouts in public
 * fields.
 */
package com.valvorix.engage.quickmobil.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.models.EDeregList;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.util.List;

public class DeregListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    BaseActivity activity;
    /**
     * Must not be null, since getItemCount calls size() on it without a check.
     */
    private List<EDeregList> items;
    private IndexCallback listener;

    public DeregListAdapter(List<EDeregList> list, BaseActivity baseActivity, IndexCallback indexCallback) {
        this.items = list;
        this.activity = baseActivity;
        this.listener = indexCallback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with the parent and attachToRoot false gives the row parent-based layout
        // params while leaving attachment to RecyclerView.
        return new DeregViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_menu, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Binds by the holder's current adapter position rather than by the position argument.
        if (viewHolder instanceof DeregViewHolder) {
            ((DeregViewHolder) viewHolder).bind(this.items.get(viewHolder.getAdapterPosition()));
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public class DeregViewHolder extends RecyclerView.ViewHolder {
        /**
         * Public so code outside the holder can reach the row's two layered layouts.
         */
        public RelativeLayout backgroundLayout;
        public RelativeLayout foregroundLayout;
        private TextView iconView;
        private TextView mainTextView;
        private TextView subTextView;

        public DeregViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when tapped and can be RecyclerView.NO_POSITION (-1)
                    // while an update is pending; it is passed on as is.
                    DeregListAdapter.this.listener.onIndex(DeregViewHolder.this.getAdapterPosition());
                }
            });
            this.mainTextView = (TextView) view.findViewById(R.id.txt_maintext);
            this.subTextView = (TextView) view.findViewById(R.id.txt_subtext);
            this.iconView = (TextView) view.findViewById(R.id.icon);
            this.backgroundLayout = (RelativeLayout) view.findViewById(R.id.view_background);
            this.foregroundLayout = (RelativeLayout) view.findViewById(R.id.view_foreground);
        }

        public void bind(EDeregList eDeregList) {
            // Any exception is printed and swallowed; for a null entry toString() throws first, so
            // the recycled row keeps the texts from its previous bind.
            try {
                Log.d("TAG", "bind: " + eDeregList.toString());
                this.mainTextView.setText(eDeregList.getMODEL());
                this.subTextView.setText(eDeregList.getOS());
                // Icon font glyph
                this.iconView.setText("\ue678");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
