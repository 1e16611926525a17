package com.rentavik.clinical.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.callbacks.Cancellable;

/**
 * Base adapter that keeps its own itemsShown flag, which subclasses can use to decide how many
 * items they report (it is not RecyclerView's stable-ID setting). The cancel hook from Cancellable
 * does nothing here.
 */
public abstract class StableIdAdapter<T extends RecyclerView.ViewHolder> extends
		RecyclerView.Adapter<T> implements Cancellable {

	protected boolean itemsShown = false;

	protected Context context;

	public StableIdAdapter(Context context, boolean itemsShown){
		this.context = context;
		this.itemsShown = itemsShown;
		// The check runs before setHasStableIds, which RecyclerView rejects once observers are
		// registered.
		if (hasObservers())
			throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
		// RecyclerView's stable-ID setting is always true here, whatever the itemsShown flag holds.
		setHasStableIds(true);
	}

	@Override
	public T onCreateViewHolder(ViewGroup parent, int viewType) {
		return null;
	}

	/**
	 * Updates the flag. When it changes, the items are reported as inserted
	 * (flag set) or removed (flag cleared).
	 *
	 * @param shown the new value of the flag
	 */
	public final void setItemsShown(boolean shown) {
		if (shown != itemsShown) {
			int count = -1;
			// The count is read while the flag still says "present" when clearing, and after it is
			// set when setting. This way getItemCount in subclasses that depend on the flag
			// returns the rows actually shown.
			if (!shown)
				count = getItemCount();
			itemsShown = shown;
			if (shown)
				count = getItemCount();
			if (count != -1) {
				if (shown) {
					notifyItemRangeInserted(0, count);
					return;
				}
				notifyItemRangeRemoved(0, count);
				return;
			}
			notifyDataSetChanged();
		}
	}

	public final boolean areItemsShown() {
		return itemsShown;
	}

	@Override
	public void cancel() {
		
	}
}
