/*
 * Lists saved favourites in one of two modes chosen by screenType, compared ignoring case. In
 * Create Your Favorite mode a tap flips the item's favourite flag and its check icon in place, and
 * the forward arrow is hidden; in any other mode a tap passes the position and the current items
 * list to the FavoritesCallback. Search goes through FavoriteFilter, which matches titles by
 * prefix against a snapshot of items taken when the filter is first requested, then swaps items
 * for the result list, so positions seen by the click handler are positions in the filtered list.
 */
package com.valvorix.engage.quickmobil.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.roomdatabase.entity.FavoriteData;
import com.valvorix.engage.quickmobil.utils.listeners.FavoritesCallback;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    String screenType;
    List<FavoriteData> items;
    BaseActivity host;

    List<FavoriteData> favorites = new ArrayList<>();
    FavoriteFilter filter;
    private FavoritesCallback clickListener;

    // For Search implementation
    List<FavoriteData> filteredItems;
    /**
     * Held by the adapter rather than the holder, so each new holder overwrites it; each holder
     * sets its own arrow's visibility right after looking it up, and only that moment relies on
     * it.
     */
    private TextView forwardArrowView;


    public FavoriteAdapter(String screenType, List<FavoriteData> items, BaseActivity host, FavoritesCallback clickListener){

        this.screenType = screenType;
        this.items = items;
        this.host = host;
        this.clickListener = clickListener;

        // For Search implementation
        filteredItems = new ArrayList<>();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View rowView = layoutInflater.inflate(R.layout.row_favourite, parent, false);
        return new FavoriteViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        if (holder instanceof FavoriteViewHolder) {
            FavoriteViewHolder favoriteViewHolder = (FavoriteViewHolder) holder;
            favoriteViewHolder.bind(items.get(holder.getAdapterPosition()));
        }

    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    public class FavoriteViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView subtitleView;
        private ImageView checkIcon;

        public FavoriteViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The flag is changed on the data object itself and the icon is updated
                    // directly without notifying the adapter, so the row shows the new state at
                    // once and later binds draw it the same way.
                    if (screenType.equalsIgnoreCase("Create Your Favorite")) {
                        if (items.get(getAdapterPosition()).isFavorite()) {
                            items.get(getAdapterPosition()).setFavorite(false);
                            checkIcon.setVisibility(View.GONE);
                        }else{
                            checkIcon.setVisibility(View.VISIBLE);
                            items.get(getAdapterPosition()).setFavorite(true);
                        }

                    } else {
                        // Receives the live items reference, which after filtering is the filtered
                        // list, so the position indexes that list.
                        clickListener.onFavoritesLoaded(getAdapterPosition(), items);
                    }
                }
            });

            titleView = itemView.findViewById(R.id.txt_maintext);
            subtitleView = itemView.findViewById(R.id.txt_subtext);
            forwardArrowView = itemView.findViewById(R.id.txt_forwardarrowicon);
            checkIcon = itemView.findViewById(R.id.img_check);


            if (screenType.equalsIgnoreCase("Create Your Favorite")) {
                forwardArrowView.setVisibility(View.GONE);
            } else {
                forwardArrowView.setVisibility(View.VISIBLE);
            }
        }

        public void bind(FavoriteData favorite) {
            try {
                titleView.setText(favorite.getTitle());
                subtitleView.setText(favorite.getDesc());
                Log.d("TAG", "bind: "+favorite.isFavorite());

                // Shows the icon for favorites on the create screen and hides it otherwise.
                if (favorite.isFavorite() && screenType.equalsIgnoreCase("Create Your Favorite")) {
                    checkIcon.setVisibility(View.VISIBLE);
                } else {
                    checkIcon.setVisibility(View.GONE);
                }

            } catch (Exception exception) {

                exception.printStackTrace();
            }
        }
    }

    @Override
    public Filter getFilter() {
        // Created once, and its source list is copied when it is built, so later searches always
        // start from that copy and never see changes made to items afterwards.
        if (filter == null) {
            filter = new FavoriteFilter(this, items);
        }
        return filter;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so RecyclerView never reuses a holder built for one
        // position at another; onCreateViewHolder ignores the value and always builds the same
        // row.
        return position;
    }

    public class FavoriteFilter extends Filter {

        private final List<FavoriteData> originalItems;
        private final List<FavoriteData> filteredResults;
        private FavoriteAdapter adapter;

        private FavoriteFilter(FavoriteAdapter adapter, List<FavoriteData> sourceItems) {
            super();
            this.adapter = adapter;
            this.originalItems = new LinkedList<>(sourceItems);
            this.filteredResults = new ArrayList<>();
        }


        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // A new list is built on every run. It is handed out as the results, and after a
            // publish items refers to that object.
            final List<FavoriteData> filteredResults = new ArrayList<>();
            final FilterResults filterResults = new FilterResults();

            // The length check runs before trimming, so a constraint of only spaces trims to an
            // empty pattern, which every title startsWith, and all items are returned again.
            if (constraint.length() == 0) {
                filteredResults.addAll(originalItems);
            } else {
                // Case-insensitive prefix match: a constraint of " Ele" becomes ele and matches
                // the title "Electricity Bill " after trimming and lowercasing, but not "Pay
                // Electricity".
                final String filterPattern = constraint.toString().toLowerCase().trim();

                for (final FavoriteData favorite : originalItems) {

                    if (favorite.getTitle().trim().toLowerCase().startsWith(filterPattern)) {

                        filteredResults.add(favorite);
                    }
                }
            }
            filterResults.values = filteredResults;
            filterResults.count = filteredResults.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {
            // items is replaced by the result list itself, filteredItems gets a copy of its
            // contents, and then every row is rebound.
            adapter.filteredItems.clear();
            items = (List<FavoriteData>) filterResults.values;
            adapter.filteredItems.addAll((ArrayList<FavoriteData>) filterResults.values);
            adapter.notifyDataSetChanged();
        }

    }

}
