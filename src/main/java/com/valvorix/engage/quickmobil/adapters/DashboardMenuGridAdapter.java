/*
 * Shows a list of DashboardMenus in a RecyclerView as cells of one fixed width, each with a text
 * and an image, and reports taps as the tapped cell's adapter position through an IndexCallback.
 * onCreateViewHolder and onBindViewHolder hand off to the public create and bind methods, which
 * inflate dashboard_menu_grid_single and fill the holder. Entries with a null name are hidden in
 * place rather than removed, so getItemCount still counts them.
 */
package com.valvorix.engage.quickmobil.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.models.DashboardMenus;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.util.List;

public class DashboardMenuGridAdapter extends RecyclerView.Adapter {
    Context context;
    private final LayoutInflater inflater;
    /**
     * Written into every inflated cell's layout params as its width, so all cells share it
     * whatever the layout file sets.
     */
    private int itemWidth;
    private IndexCallback listener;
    /**
     * May be null after construction is skipped by a caller's own list handling; getItemCount then
     * reports zero.
     */
    List<DashboardMenus> menus;

    public DashboardMenuGridAdapter(Context context, List<DashboardMenus> list, int itemWidth, IndexCallback indexCallback) {
        this.context = context;
        this.menus = list;
        this.listener = indexCallback;
        this.itemWidth = itemWidth;
        this.inflater = LayoutInflater.from(context);
        // The list must not be null here, because toString() is called on it for this log line.
        Log.d("TAG", "CustomGridAdapterForDashboardMenus dashboardMenusList: " + list.toString());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createMenuViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindMenuViewHolder((DashboardMenuViewHolder) viewHolder, position);
    }

    public DashboardMenuViewHolder createMenuViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating against the parent with attachToRoot false gives the view layout params from
        // the parent, which the holder constructor edits; RecyclerView attaches the view later.
        return new DashboardMenuViewHolder(this.inflater.inflate(R.layout.dashboard_menu_grid_single, viewGroup, false), this.itemWidth);
    }

    public void bindMenuViewHolder(DashboardMenuViewHolder dashboardMenuViewHolder, int position) {
        if (dashboardMenuViewHolder instanceof DashboardMenuViewHolder) {
            // Binds by the holder's adapter position, not by the position argument.
            dashboardMenuViewHolder.bind(this.menus.get(dashboardMenuViewHolder.getAdapterPosition()));
        }
    }

    @Override
    public int getItemCount() {
        List<DashboardMenus> list = this.menus;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    public class DashboardMenuViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;

        public DashboardMenuViewHolder(View view, int width) {
            super(view);
            // Relies on the layout params that inflating against the parent created; without them
            // getLayoutParams() would return null.
            view.getLayoutParams().width = width;
            this.textView = (TextView) view.findViewById(R.id.grid_text);
            this.imageView = (ImageView) view.findViewById(R.id.grid_image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time and can be RecyclerView.NO_POSITION (-1)
                    // while an update is pending; it is passed on unchanged.
                    DashboardMenuGridAdapter.this.listener.onIndex(DashboardMenuViewHolder.this.getAdapterPosition());
                }
            });
        }

        public void bind(DashboardMenus dashboardMenus) {
            // Text and image are applied before the name check, so a hidden entry still gets its
            // image resource set; the named branch then sets both again.
            this.textView.setText(dashboardMenus.getMenuName());
            this.imageView.setImageResource(dashboardMenus.getMenuImageId());
            // Entries without a name are hidden with GONE so they take no grid space. Named
            // ones are set back to VISIBLE because holders are reused.
            if (dashboardMenus.getMenuName() != null) {
                Log.d("TAG", "CustomGridAdapterForDashboardMenus if: " + dashboardMenus.getMenuName());
                this.itemView.setVisibility(View.VISIBLE);
                this.textView.setText(dashboardMenus.getMenuName());
                this.imageView.setImageResource(dashboardMenus.getMenuImageId());
                return;
            }
            Log.d("TAG", "CustomGridAdapterForDashboardMenus else: " + dashboardMenus.getMenuName());
            this.itemView.setVisibility(View.GONE);
        }
    }
}
