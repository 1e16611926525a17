/*
 * Wraps another adapter and inserts title header rows into its list. sectionHeaders maps a list
 * position to the Section shown there. Headers take view type 0, and every inner view type is
 * raised by one so it cannot clash, then lowered again before the inner adapter creates its
 * holder. Other positions become inner positions by subtracting the headers before them. An
 * observer on the inner adapter updates hasContent and forwards each change with the same
 * positions. While the inner adapter is empty, the whole list, headers included, counts as zero
 * rows.
 */
package com.rentavik.clinical.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.pedrounds.R;

public final class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	boolean hasContent = true;

	private static final int SECTION_HEADER = 0;

	RecyclerView.Adapter adapter;
	private final Context context;

	private int headerLayoutRes;

	private int headerTextId;

	private LayoutInflater inflater;

	public SparseArray<Section> sectionHeaders = new SparseArray<SectionedAdapter.Section>();

	public SectionedAdapter(Context context, RecyclerView.Adapter baseAdapter) {

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		headerLayoutRes = R.layout.layout_recyclerview_section;
		headerTextId = R.id.section_text;

		adapter = baseAdapter;
		this.context = context;

		adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override public void onChanged() {
				hasContent = adapter.getItemCount() > 0;
				SectionedAdapter.this.notifyDataSetChanged();
			}

			@Override public void onItemRangeChanged(int positionStart, int itemCount) {
				hasContent = adapter.getItemCount() > 0;
				SectionedAdapter.this.notifyItemRangeChanged(positionStart, itemCount);
			}

			@Override public void onItemRangeInserted(int positionStart, int itemCount) {
				hasContent = adapter.getItemCount() > 0;
				SectionedAdapter.this.notifyItemRangeInserted(positionStart, itemCount);
			}

			@Override public void onItemRangeRemoved(int positionStart, int itemCount) {
				hasContent = adapter.getItemCount() > 0;
				SectionedAdapter.this.notifyItemRangeRemoved(positionStart, itemCount);
			}

		});
	}

	@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		if (viewType == SECTION_HEADER) {
			View view = LayoutInflater.from(context).inflate(headerLayoutRes, parent, false);
			return new SectionHeaderHolder(view, headerTextId);
		} else {
			// Undoes the +1 added in getItemViewType, so an inner type 5160 arrives here as 5161
			// and is passed on as 5160.
			return adapter.onCreateViewHolder(parent, viewType - 1);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		if (isSectionHeader(position)) {
			((SectionHeaderHolder) holder).titleView.setText(sectionHeaders.get(position).title);
		} else {
			adapter.onBindViewHolder(holder, toAdapterPosition(position));
		}
	}

	@Override public int getItemViewType(int position) {

		if (isSectionHeader(position)) {
			return SECTION_HEADER;
		}

		return adapter.getItemViewType(toAdapterPosition(position)) + 1;
	}

	/**
	 * Walks the sections in ascending key order and subtracts one for each whose offset is at or
	 * below the position, stopping at the first larger one. With offsets 0 and 3, position 5 maps
	 * to inner position 3. A header position gives -1.
	 */
	private int toAdapterPosition(int position) {
		if (isSectionHeader(position)) {
			return -1;
		}

		int offset = 0;
		for (int index = 0; index < sectionHeaders.size(); index++) {
			Section section = sectionHeaders.valueAt(index);

			if (section.offset <= position) {
				offset--;
			} else {
				break;
			}
		}

		return position + offset;
	}

	private boolean isSectionHeader(int position) {
		return sectionHeaders.get(position) != null;
	}

	@Override public long getItemId(int position) {

		if (isSectionHeader(position)) {
			// Header ids count down from Integer.MAX_VALUE by the header's index among the keys:
			// the first header gets MAX_VALUE, the second MAX_VALUE - 1.
			return Integer.MAX_VALUE - sectionHeaders.indexOfKey(position);
		} else {
			return adapter.getItemId(toAdapterPosition(position));
		}
	}

	@Override public int getItemCount() {
		if (hasContent) {
			return adapter.getItemCount() + sectionHeaders.size();
		} else {
			return 0;
		}
	}

	/**
	 * The constructor stores its first argument in position, not offset. offset stays 0 until it
	 * is assigned directly.
	 */
	public static final class Section {

		/**
		 * The current position of the header.
		 */
		public int position;

		/**
		 * Compared with list positions to count the headers that come before an item.
		 */
		public int offset;

		/**
		 * The title that will be displayed on the header.
		 */
		CharSequence title;

		public Section(int offset, CharSequence charSequence) {
			this.position = offset;
			this.title = charSequence;
		}
	}

	public static final class SectionHeaderHolder extends RecyclerView.ViewHolder {
		public TextView titleView;

		public SectionHeaderHolder(View view, int textId) {
			super(view);

			// The header layout's text view must be a RoundsTextView, or this cast fails.
			titleView = (RoundsTextView) view.findViewById(textId);
		}
	}
}
