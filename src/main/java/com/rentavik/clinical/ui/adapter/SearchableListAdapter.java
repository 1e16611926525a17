/*
 * Lists content entries and filters them through Android's Filter mechanism. items holds the full
 * list, sorted by setItems. ListFilter computes matches off the main thread, and publishResults
 * copies them into filteredItems and records the query. While the query is empty, the count and
 * binding use the full list; otherwise they use filteredItems. Each holder also receives the query
 * as filterText.
 */
package com.rentavik.clinical.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.content.ContentEntry;
import com.rentavik.clinical.ui.viewholder.LibraryViewHolder;

import java.util.ArrayList;
import java.util.List;

public final class SearchableListAdapter extends StableIdAdapter implements Filterable {

    /**
     * The full list as given to setItems, already sorted.
     */
    private List<ContentEntry> items;
    private ListFilter filter = new ListFilter();
    /**
     * Reused across filter runs: it is cleared and refilled on each publish.
     */
    private List<ContentEntry> filteredItems;
    /**
     * Set only by publishResults, so it reflects the last published filter rather than one still
     * being computed.
     */
    String query;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LibraryViewHolder vh = (LibraryViewHolder) holder;
        ContentEntry item = null;
        if (TextUtils.isEmpty(query)) {
            item = items.get(position);
        } else {
            item = filteredItems.get(position);
        }
        vh.filterText = query;
        vh.bind(item);
    }

    public SearchableListAdapter(Context context) {
        super(context, true);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so the same id can refer to different entries before and after
        // filtering.
        return position;
    }

    public final void setItems(List<ContentEntry> items) {
        // sortByOrder runs before the list is stored, and the given list itself is kept.
        ContentEntry.sortByOrder(items);
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        if (TextUtils.isEmpty(query)) {
            return items == null ? 0 : items.size();
        } else {
            return filteredItems == null ? 0 : filteredItems.size();
        }
    }

    @Override
    public final Filter getFilter() {
        return filter;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LibraryViewHolder(LayoutInflater.from(context), parent, false);
    }

    final class ListFilter extends Filter {

        @Override
        protected final FilterResults performFiltering(CharSequence constraint) {
            // The cast requires the constraint to be a String or null.
            String query = (String) constraint;
            FilterResults results = new FilterResults();
            List<ContentEntry> matches;
            // An empty query produces no matches, and once published that empty query switches the
            // adapter back to the full list.
            boolean isEmpty = TextUtils.isEmpty(query);
            if (!isEmpty) {
                matches = new ArrayList<ContentEntry>();
                // items must already be set. An entry matches when findMatchInTree returns 0 or more.
                for (int i = 0; i < items.size(); i++) {
                    ContentEntry item = items.get(i);
                    if (item.findMatchInTree(query) >= 0) {
                        matches.add(item);
                    }
                }
            } else {
                matches = new ArrayList<ContentEntry>(0);
            }
            results.values = matches;
            return results;
        }

        @Override
        protected final void publishResults(CharSequence constraint, FilterResults results) {
            // Android delivers publishResults on the main thread, so the lists and query are
            // updated there.
            ArrayList<ContentEntry> list = (ArrayList<ContentEntry>) results.values;
            if (filteredItems == null) {
                filteredItems = new ArrayList<ContentEntry>(list.size());
            } else {
                filteredItems.clear();
            }
            filteredItems.addAll(list);
            // The query is assigned after filteredItems is refilled, so getItemCount and binding
            // switch lists only once the matches are in place.
            SearchableListAdapter.this.query = (String) constraint;
            notifyDataSetChanged();
        }
    }
}
