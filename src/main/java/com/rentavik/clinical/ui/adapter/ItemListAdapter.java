/*
 * Base RecyclerView adapter over a list of items, where subclasses supply a one-time holder setup
 * and a per-position bind. onBindViewHolder calls initViewHolder the first time a holder is bound
 * and bindItemView on every bind. The list starts null and is created by the first non-null
 * addItems.
 */
package com.rentavik.clinical.ui.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.ui.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemListAdapter<T extends BaseViewHolder, D>
        extends StableIdAdapter {

    protected List<D> items;

    public ItemListAdapter(final Context context) {
        super(context, true);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final T baseViewHolder = (T) holder;
        // The holder's isInitialized flag makes setup run once per holder, however often the
        // holder is recycled.
        if (!baseViewHolder.isInitialized) {
            initViewHolder(baseViewHolder);
            baseViewHolder.isInitialized = true;
        }
        bindItemView(baseViewHolder, position);
    }

    protected abstract void initViewHolder(T holder);

    protected abstract void bindItemView(T holder, int position);

    @Override
    public final int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    public final D getItem(int position) {
        // Positions at or past the end return null; the list must already exist.
        if(position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    public final List<D> getItems() {
        return items;
    }

    /**
     * Drops the list without notifying the view.
     */
    public final void clear() {
        items = null;
    }

    public void addItems(List<D> newItems) {
        if(newItems != null && items == null) {
            items = new ArrayList<>();
        }
        if(items != null && newItems != null) {
            // The view is refreshed only when addAll changed the list, so an empty batch causes no
            // refresh.
            if(items.addAll(newItems)) {
                notifyDataSetChanged();
            }
        }
    }
}
