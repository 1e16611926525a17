/*
 * Shows a mix of ToolItem and ContentItem entries, both of them ContentAction, in one RecyclerView
 * of SuggestionViewHolder rows. onBindViewHolder first resets the state a holder shares across
 * items, then branches on the item's class. Tools get an icon chosen from their flags and a
 * chevron click handler. Content items get their title and a thumbnail loaded with rounded
 * corners. searchText is copied into each bound holder's query, and addItems appends items and
 * reports only the inserted range.
 */
package com.rentavik.clinical.ui.adapter;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.content2.ContentAction;
import com.rentavik.clinical.content2.ContentItem;
import com.rentavik.clinical.editor.ToolItem;
import com.rentavik.clinical.ui.viewholder.SuggestionClickListener;
import com.rentavik.clinical.ui.viewholder.SuggestionImageLoadListener;
import com.rentavik.clinical.ui.viewholder.SuggestionViewHolder;
import com.rentavik.clinical.ui.viewholder.ToolClickListener;
import com.rentavik.clinical.ui.viewholder.ToolSimpleClickListener;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.pedrounds.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

public final class RoundsAdapter extends RecyclerView.Adapter {

	public ArrayList<ContentAction> items = new ArrayList<>();
	public String searchText = null;

	@Override public int getItemViewType(int position) {
		// Every row reports 5160, the tens group that RoundsViewHolderFactory turns into a
		// SuggestionViewHolder.
		return 5160;
	}

	@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return new SuggestionViewHolder(LayoutInflater.from(parent.getContext()), parent);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		SuggestionViewHolder viewHolder = (SuggestionViewHolder) holder;

		final ContentAction contentItem = items.get(position);
		// Holders are recycled, so the icon's parent is deselected here. Only a searchable tool
		// selects it again.
		viewHolder.query = searchText;
		((View) viewHolder.infoIcon.getParent()).setSelected(false);

		if (contentItem instanceof ToolItem) {

			final ToolItem toolItem = (ToolItem) contentItem;
			Resources resources = viewHolder.itemView.getResources();
			int paddingPx = resources.getDimensionPixelSize(R.dimen.pad_small);

			viewHolder.valueView.setText(toolItem.key);

			viewHolder.infoIcon.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
			// Clearing the linker tag stops a content item bound to this holder later from
			// skipping its image load because of a stale URL match.
			viewHolder.infoIcon.setTag(R.id.linker_id, null);

			// Icons follow a fixed precedence. A searchable tool shows the star even if it has
			// been opened. Next, any tool with openCount above zero shows history. Only after that
			// does the type choose the library, calculator or drug icon.
			if (toolItem.searchable) {
				viewHolder.infoIcon.setImageResource(R.drawable.selector_ic_star);
				((View) viewHolder.infoIcon.getParent()).setSelected(true);
			} else if (toolItem.openCount > 0) {
				viewHolder.infoIcon.setImageResource(R.drawable.ic_history);
			} else if ("lib_file".equals(toolItem.type)) {
				viewHolder.infoIcon.setImageResource(R.drawable.ic_library_small);
			} else if ("calc".equals(toolItem.type)) {
				viewHolder.infoIcon.setImageResource(R.drawable.ic_calculator);
			} else {
				viewHolder.infoIcon.setImageResource(R.drawable.ic_drug_small);
			}

			viewHolder.deleteIcon.setImageResource(R.drawable.selector_ic_chevron_right_grey_to_primary);

			viewHolder.deleteIcon.setOnClickListener(new ToolClickListener(viewHolder, toolItem));

			// Row taps are wired only for weight 1 or 4. Other weights get null, so a recycled row
			// does not keep the previous item's listener.
			boolean supported = toolItem.weight == 1 || toolItem.weight == 4;
			if (supported) {
				viewHolder.itemView.setOnClickListener(new ToolSimpleClickListener(viewHolder, toolItem));
			} else {
				viewHolder.itemView.setOnClickListener(null);
			}

		} else if (contentItem instanceof ContentItem) {

			final ContentItem suggestion = (ContentItem) contentItem;
			Resources resources = viewHolder.itemView.getResources();
			float radius = resources.getDimension(R.dimen.suggestion_radius);

			viewHolder.valueView.setText(suggestion.title);

			String imageThumb = suggestion.thumbnail;

			// With no thumbnail, the linker tag is cleared and the holder's own bind call fills
			// the icon.
			if (TextUtils.isEmpty(imageThumb)) {
				viewHolder.infoIcon.setTag(R.id.linker_id, null);
				viewHolder.bind(suggestion);
			} else {

				String viewLinker = (String) viewHolder.infoIcon.getTag(R.id.linker_id);
				// The linker tag holds the URL last loaded into this icon. When it matches, only
				// the image load is skipped; padding, chevron and click listener are still set.
				if (TextFormatter.equalsNonNull(viewLinker, imageThumb)) {
					// no need to recreate image
					viewHolder.infoIcon.setPadding(0, 0, 0, 0);
					viewHolder.deleteIcon.setImageResource(R.drawable.selector_ic_chevron_right_grey_to_primary);
					viewHolder.itemView.setOnClickListener(new SuggestionClickListener(viewHolder, suggestion));
					return;
				}

				// Options are built for each load: rounded corners with the suggestion radius, the
				// search icon while loading, memory caching only, and callbacks posted through the
				// application's main handler.
				DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
						.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer((int) radius));
				builder.cacheInMemory(true);
				builder.showImageOnLoading(R.drawable.ic_search);
				builder.handler(DailyRoundApplication.getInstance().mainHandler);
				DisplayImageOptions options = builder.build();

				ImageLoader.getInstance().displayImage(imageThumb, viewHolder.infoIcon, options,
						new SuggestionImageLoadListener(viewHolder, suggestion, viewHolder, imageThumb));

				// Padding is removed so the thumbnail fills the icon area, unlike the padded tool
				// icons.
				viewHolder.infoIcon.setPadding(0, 0, 0, 0);
			}

			viewHolder.deleteIcon.setImageResource(R.drawable.selector_ic_chevron_right_grey_to_primary);

			viewHolder.itemView.setOnClickListener(new SuggestionClickListener(viewHolder, suggestion));
		}
	}

	/**
	 * A null array is ignored. Items go at the end, so with 3 items present and 2 added, the
	 * reported range is start 3, count 2.
	 */
	public void addItems(ContentItem[] tools) {
		if (tools != null) {
			int posStart = items.size();

			Collections.addAll(items, tools);

			notifyItemRangeInserted(posStart, tools.length);
		}
	}

	@Override public int getItemCount() {
		// items is a public field and can be set to null from outside; the count then reads zero.
		return items == null ? 0 : items.size();
	}

}
