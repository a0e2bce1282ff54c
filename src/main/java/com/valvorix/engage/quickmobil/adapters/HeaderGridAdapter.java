/*
 * Lays out sectioned data in a RecyclerView grid by inserting one header row before each section's
 * items. getItemCount rebuilds sectionMap from the abstract section counts. getItemViewType,
 * onBindViewHolder and the span lookup all read that map, so they rely on the count having been
 * taken first. Subclasses supply counts, holders and binding, and the final overrides turn flat
 * positions into section and item indices.
 */
package com.valvorix.engage.quickmobil.adapters;

import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

import java.util.List;

public abstract class HeaderGridAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Maps each header's flat position to its section index; any position not in the map is an
     * item.
     */
    private final ArrayMap<Integer, Integer> sectionMap = new ArrayMap<>();

    private GridLayoutManager layoutManager;

    public abstract int getSectionCount();

    public abstract int getItemCountInSection(int sectionIndex);

    public abstract VH createViewHolder(ViewGroup parent, boolean header);

    public abstract void bindHeaderViewHolder(VH viewHolder, int sectionIndex);

    public abstract void bindItemViewHolder(VH viewHolder, int sectionIndex, int sectionItemIndex, int itemIndex);

    public final boolean isHeaderPosition(int position) {
        return sectionMap.get(position) != null;
    }

    public final void setGridLayoutManager(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;

        if (layoutManager == null) {
            return;
        }

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (isHeaderPosition(position)) {
                    // Headers take the full span count so they fill a row, while items take one
                    // cell. Reading the field lets the lookup follow whichever manager was last
                    // set.
                    return HeaderGridAdapter.this.layoutManager.getSpanCount();
                }
                return 1;
            }
        });

    }

    /**
     * Returns the section index and the index within that section for an item position, walking
     * the keys to find the last header before it. The loop relies on keys arriving in ascending
     * order. With sections of 2 and 3 items the map is {0:0, 3:1}, and position 5 gives {1, 5-3-1}
     * = {1, 1}.
     */
    private int[] resolveSection(int itemPosition) {

        synchronized (sectionMap) {
            Integer sectionStart = -1;
            for (Integer key : sectionMap.keySet()) {
                if (itemPosition <= key) {
                    break;
                }
                sectionStart = key;
            }

            return new int[]{sectionMap.get(sectionStart), itemPosition - sectionStart - 1};
        }
    }

    @Override
    public final int getItemCount() {
        sectionMap.clear();
        int position = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            sectionMap.put(position, i);
            // Each section takes one header position plus its items, so counts of 2 and 3 yield 3
            // + 4 = 7 rows.
            position += getItemCountInSection(i) + 1;
        }
        return position;
    }

    @Override
    @Deprecated
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 marks a header, matching getItemViewType.
        return createViewHolder(parent, viewType == 0);
    }

    @Override
    @Deprecated
    public final int getItemViewType(int position) {
        return isHeaderPosition(position) ? 0 : 1;
    }

    @Override
    @Deprecated
    public final void onBindViewHolder(VH holder, int position) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = null;
        if (holder.itemView.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            // A grid manager's params are swapped for staggered-grid params so that one code path
            // can set height and full span. Under a grid manager, header width comes from the span
            // lookup.
            layoutParams = new StaggeredGridLayoutManager.LayoutParams(GridLayoutManager.LayoutParams.MATCH_PARENT, GridLayoutManager.LayoutParams.MATCH_PARENT);
        } else if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        }
        if (isHeaderPosition(holder.getAdapterPosition())) {
            if (layoutParams != null) {
                layoutParams.height = GridLayoutManager.LayoutParams.WRAP_CONTENT;
                layoutParams.setFullSpan(true);
            }
            bindHeaderViewHolder(holder, sectionMap.get(holder.getAdapterPosition()));
        } else {
            if (layoutParams != null) {
                layoutParams.height = GridLayoutManager.LayoutParams.WRAP_CONTENT;
                layoutParams.setFullSpan(false);
            }
            int[] section = resolveSection(holder.getAdapterPosition());
            // The last argument counts items across all sections. Subtracting the section index
            // plus one removes the headers up to this one, so position 5 above gives 5 - 2 = 3.
            bindItemViewHolder(holder, section[0], section[1], holder.getAdapterPosition() - (section[0] + 1));
        }
        if (layoutParams != null) {
            holder.itemView.setLayoutParams(layoutParams);
        }
    }

    @Override
    @Deprecated
    public final void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }
}
