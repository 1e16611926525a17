/*
 * Shows one row whose view type is fixed at construction. Binding goes to a pluggable
 * BindListener, and the last bound holder is kept in currentHolder for outside callers.
 */
package com.rentavik.clinical.ui.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.ui.viewholder.BaseViewHolder;

/**
 * Shows at most one row. The inherited itemsShown flag gives the count, 1 when set and 0 when
 * cleared, so setItemsShown inserts or removes the row.
 */
public class SingleItemAdapter extends StableIdAdapter<BaseViewHolder> {

	private final int viewType;
	private final int spanCount;

	public BaseViewHolder currentHolder;
	public BindListener listener;

	public SingleItemAdapter(Context context, boolean itemsShown, int spanCount, int itemViewType) {
		super(context, itemsShown);

		this.spanCount = spanCount;
		this.viewType = itemViewType;

	}

	@Override public void onBindViewHolder(BaseViewHolder holder, int position) {

		// Set even without a listener, so it always tracks whichever holder was bound last.
		currentHolder = holder;

		if (listener != null) {
			// A holder is marked initialized only when a listener is present, just before its
			// first bind.
			if (!holder.isInitialized) {
				holder.isInitialized = true;
			}

			listener.bind(holder);
		}
	}

	@Override public final int getItemViewType(int position) {
		return viewType;
	}

	@Override public final int getItemCount() {
		return itemsShown ? 1 : 0;
	}

	public interface BindListener<V extends RecyclerView.ViewHolder> {
		void bind(V holder);
	}

	/**
	 * Does nothing, yet installing it still lets holders be marked initialized.
	 */
	public static class EmptyBindListener<V extends RecyclerView.ViewHolder> implements BindListener<V> {
		@Override public void bind(V holder) {
		}
	}

}
