/*
 * Holds one footer row that shows either a stale state or the current search query. refresh and
 * setQuery set the two fields, make the row visible and redraw it, and the bind listener hands
 * both fields to the footer holder.
 */
package com.rentavik.clinical.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.ui.adapter.SingleItemAdapter;
import com.rentavik.clinical.ui.viewholder.FooterViewHolder;

public final class SearchAdapter extends SingleItemAdapter {
    String query;
    boolean stale;

    public SearchAdapter(Context context) {
        super(context, false, 1, 5030);
        this.listener = new BindListener(){

            @Override
            public final void bind(RecyclerView.ViewHolder viewHolder) {
                FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;
                footerViewHolder.showState(SearchAdapter.this.stale,SearchAdapter.this.query);
            }
        };
    }

    public final void refresh() {
        // When the row is already visible and stale, nothing would change, so the redraw is
        // skipped.
        if (this.areItemsShown() && this.stale) {
            return;
        }
        // Clearing the query while marking stale lets the footer show the stale state rather than
        // an old query.
        this.query = null;
        this.stale = true;
        this.setItemsShown(true);
        notifyDataSetChanged();
    }

    public final void setQuery(String query) {
        this.query = query;
        this.stale = false;
        this.setItemsShown(true);
        notifyDataSetChanged();
    }
}
