/*
 * Shows a sorted list of content tree nodes and narrows it through an Android Filter. While the
 * query is empty every item shows; otherwise only nodes whose findMatchInTree result is zero or
 * more show. The filter builds matches in performFiltering, then publishResults copies them into
 * filteredItems, stores the query and refreshes. Each holder receives the query and the highlight
 * flag when bound.
 */
package com.rentavik.clinical.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.tree.ContentTreeNode;
import com.rentavik.clinical.ui.viewholder.LibraryItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public final class SearchAdapter extends StableIdAdapter implements Filterable {

    private QueryFilter filter;
    /**
     * Null until setItems is called; getItemCount treats null as empty.
     */
    private List<ContentTreeNode> items;
    private List<ContentTreeNode> filteredItems;
    /**
     * Passed to each holder on bind; after changing it, visible rows redraw only once the adapter
     * is refreshed.
     */
    public boolean highlight;
    /**
     * Set only when filter results are published; empty selects items, anything else selects
     * filteredItems.
     */
    String query;

    public SearchAdapter(Context context) {
        super(context, true);
        filter = new QueryFilter();
    }

    @Override
    public int getItemViewType(int position) {
        return 5360;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes whenever filtering shifts it.
        return position;
    }

    public void setItems(List<ContentTreeNode> list) {
        // The list is sorted before it is stored, and the same list object is kept, so later
        // outside changes to it show up here.
        ContentTreeNode.sortByOrder(list);
        this.items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (TextUtils.isEmpty(query)) {
            return items == null ? 0 : items.size();
        } else {
            return filteredItems == null ? 0 : filteredItems.size();
        }
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LibraryItemViewHolder(LayoutInflater.from(context), parent,  false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder hol, int position) {
        LibraryItemViewHolder holder = (LibraryItemViewHolder) hol;
        // Uses the same query test as getItemCount, so the list read here matches the count
        // reported.
        ContentTreeNode node = TextUtils.isEmpty(query) ? items.get(position) : filteredItems.get(position);
        holder.filterQuery = query;
        holder.bind(node, highlight);
    }

    final class QueryFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String constraintText = (String) constraint;
            // The query is stored when results are published, so getItemCount switches lists
            // together with them.
            FilterResults results = new FilterResults();
            List<ContentTreeNode> temp;
            if (!TextUtils.isEmpty(constraintText)) {
                temp = new ArrayList<>();
                // Runs on the Filter's worker thread and reads items for the whole scan.
                for (int i = 0; i < items.size(); i++) {
                    ContentTreeNode node = items.get(i);
                    if (node.findMatchInTree(constraintText) >= 0) {
                        temp.add(node);
                    }
                }
            } else {
                // An empty query yields no matches, but publishResults also stores that empty
                // query, so the full list is shown.
                temp = new ArrayList<>(0);
            }
            results.values = temp;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<ContentTreeNode> temp = (List<ContentTreeNode>) results.values;
            // The list is created once and afterwards cleared and refilled, so its object stays
            // the same across filter runs.
            if (filteredItems == null) {
                filteredItems = new ArrayList<>(temp.size());
            } else {
                filteredItems.clear();
            }
            filteredItems.addAll(temp);
            query = (String) constraint;
            notifyDataSetChanged();
        }
    }

}
