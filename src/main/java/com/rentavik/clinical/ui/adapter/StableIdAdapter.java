package com.rentavik.clinical.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.callbacks.Cancellable;

/**
 * Base adapter that keeps its own stableIds flag, which subclasses can use to decide how many
 * items they report. The cancel hook from Cancellable does nothing here.
 */
public abstract class StableIdAdapter<T extends RecyclerView.ViewHolder> extends
		RecyclerView.Adapter<T> implements Cancellable {

	protected boolean stableIds = false;

	protected Context context;

	public StableIdAdapter(Context context, boolean hasStableIds){
		this.context = context;
		this.stableIds = hasStableIds;
		// The check runs before setHasStableIds, which RecyclerView rejects once observers are
		// registered.
		if (hasObservers())
			throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
		// RecyclerView's stable-ID setting is always true here, whatever the stableIds flag holds.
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
	 * @param hasStableIds the new value of the flag
	 */
	public final void setStableIds(boolean hasStableIds) {
		if (hasStableIds != stableIds) {
			int count = -1;
			// The count is read while the flag still says "present" when clearing, and after it is
			// set when setting. This way getItemCount in subclasses that depend on the flag
			// returns the rows actually shown.
			if (!hasStableIds)
				count = getItemCount();
			stableIds = hasStableIds;
			if (hasStableIds)
				count = getItemCount();
			if (count != -1) {
				if (hasStableIds) {
					notifyItemRangeInserted(0, count);
					return;
				}
				notifyItemRangeRemoved(0, count);
				return;
			}
			notifyDataSetChanged();
		}
	}

	public final boolean isStableIds() {
		return stableIds;
	}

	@Override
	public void cancel() {
		
	}
}
