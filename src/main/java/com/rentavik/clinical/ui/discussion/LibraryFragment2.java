/*
 * Shows a fixed two-row list, Cases then Library, and passes a tap on either row to the
 * LibraryListener set from outside. onCreateView builds the RecyclerView with a divider and the
 * inner adapter, and switches off the layout's swipe-to-refresh. The adapter tags each row's click
 * area with its position when binding. Its single click handler reads that tag back to choose
 * which listener method to call.
 */
package com.rentavik.clinical.ui.discussion;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.customviews.DividerDecoration;
import com.rentavik.clinical.ui.activities.base.BaseFragment;
import com.rentavik.clinical.ui.adapter.StableIdAdapter;
import com.rentavik.clinical.ui.viewholder.LibraryViewHolder;
import com.rentavik.pedrounds.R;

public final class LibraryFragment2 extends BaseFragment {

	private RecyclerView recyclerView;
	/**
	 * Must be assigned before any row is tapped, because onClick calls it directly.
	 */
	public LibraryListener listener;
	public interface LibraryListener {
		void onLibrarySelected();
		void onCasesSelected();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.layout_str_recyclerview, container, false);
		recyclerView = rootView.findViewById(R.id.recyclerview);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		final Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.profile_ll_divider);
		recyclerView.addItemDecoration(new DividerDecoration(divider));
		final LibraryListAdapter adapter = new LibraryListAdapter(getActivity());
		recyclerView.setAdapter(adapter);
		final SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
		// Refreshing is stopped and the gesture disabled, since the rows come from a fixed array
		// and nothing reloads them.
		swipeRefreshLayout.setRefreshing(false);
		swipeRefreshLayout.setEnabled(false);
		return rootView;

	}
	final class LibraryListAdapter extends StableIdAdapter implements View.OnClickListener {

		/**
		 * Row order matters: index 0 leads to onCasesSelected and index 1 to onLibrarySelected in
		 * onClick.
		 */
		String[] titles = new String[]{"Cases", "Library"};

		LibraryListAdapter(Context context) {
			super(context, true);
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			final LibraryViewHolder libraryViewHolder = (LibraryViewHolder) holder;
			// onClick reads back the position stored here. Setting it at bind time keeps it
			// correct when a holder is reused for another row.
			libraryViewHolder.clickArea.setTag(position);
			libraryViewHolder.titleText.setText(titles[position]);
			libraryViewHolder.subTitleText.setVisibility(View.GONE);
			libraryViewHolder.countText.setText("Saved by you");
			libraryViewHolder.thumbnailImage.setVisibility(View.GONE);

		}

		@Override
		public int getItemCount() {
			return titles.length;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			final LibraryViewHolder libraryViewHolder = new LibraryViewHolder(LayoutInflater.from(context), parent, false);
			// The adapter itself is the one listener for every row; the row's tag tells the rows
			// apart.
			libraryViewHolder.clickArea.setOnClickListener(this);
			return libraryViewHolder;
		}

		@Override
		public void onClick(View v) {
			final int pos = (Integer)v.getTag();
			// Only positions 0 and 1 exist in the array, and any other value falls through and
			// does nothing.
			switch (pos){
				case 0:
					listener.onCasesSelected();
					break;
				case 1:
					listener.onLibrarySelected();
					break;
			}

		}
	}
}
