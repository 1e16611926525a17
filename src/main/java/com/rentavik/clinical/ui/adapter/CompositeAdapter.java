/*
 * Chains several RecyclerView adapters into one list, with positions running through the children
 * in the order they were added. Each position call walks the children, subtracting each child's
 * count until the position falls inside one. Holders for every child come from one
 * ViewHolderFactory, so it must handle every view type the children return. Each child gets a
 * ChildObserver that turns its notifications into composite ones shifted by the combined size of
 * the children before it, and cancel is passed on to each child that is Cancellable.
 */
package com.rentavik.clinical.ui.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.callbacks.Cancellable;
import com.rentavik.clinical.ui.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public final class CompositeAdapter extends RecyclerView.Adapter implements Cancellable {

    /**
     * List order is display order; adapters are added here but never removed.
     */
    protected List<RecyclerView.Adapter> adapters;
    protected ViewHolderFactory factory;

    public CompositeAdapter(ViewHolderFactory factory) {
        adapters = new ArrayList<>();
        this.factory = factory;
    }

    public void addAdapter(RecyclerView.Adapter adapter) {
        adapters.add(adapter);
        // One observer per call; adding the same adapter twice registers two observers and counts
        // its items twice.
        adapter.registerAdapterDataObserver(new ChildObserver(adapter));
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerView.Adapter adapter : adapters) {
            count += adapter.getItemCount();
        }
        return count;
    }

    @Override
    public long getItemId(int position) {
        // Example: children holding 2 and 3 items; position 3 passes the first (3 >= 2, so it
        // becomes 1) and returns the second child's id for its position 1.
        for (RecyclerView.Adapter adapter : adapters) {
            int count = adapter.getItemCount();
            if (position < count) {
                return adapter.getItemId(position);
            }
            position -= count;
        }
        // A position past every child gives 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        for (RecyclerView.Adapter adapter : adapters) {
            int count = adapter.getItemCount();
            if (position < count) {
                return adapter.getItemViewType(position);
            }
            position -= count;
        }
        // A position past the last child gives -1.
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder hol, int position) {
        BaseViewHolder holder = (BaseViewHolder) hol;
        for (RecyclerView.Adapter adapter : adapters) {
            int count = adapter.getItemCount();
            if (position < count) {
                // The child binds with its own local position; a position past the end binds
                // nothing.
                adapter.onBindViewHolder(holder, position);
                return;
            }
            position -= count;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type has already come from the owning child, so the factory alone chooses the
        // holder class.
        return factory.createHolder(parent, viewType);
    }

    @Override
    public void cancel() {
        for (RecyclerView.Adapter adapter : adapters) {
            if (adapter instanceof Cancellable) {
                ((Cancellable) adapter).cancel();
            }
        }
    }

    public interface ViewHolderFactory {
        BaseViewHolder createHolder(ViewGroup parent, int viewType);
    }

    /**
     * Shifts a child's changed range by the counts of all earlier children and reports it as
     * changed; a child not in the list forces a full refresh. Example: earlier children hold 4
     * items and the child changes its positions 1 to 2, so composite positions 5 to 6 are
     * reported.
     */
    public void insertChildRange(RecyclerView.Adapter child, int positionStart, int itemCount) {
        int index = adapters.indexOf(child);
        if (index != -1) {
            int offset = 0;
            for (int i = 0; i < index; i++) {
                offset += adapters.get(i).getItemCount();
            }
            notifyItemRangeChanged(positionStart + offset, itemCount);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Same offset rule as above, reported as an insertion.
     */
    public void removeChildRange(RecyclerView.Adapter child, int positionStart, int itemCount) {
        int index = adapters.indexOf(child);
        if (index != -1) {
            int offset = 0;
            for (int i = 0; i < index; i++) {
                offset += adapters.get(i).getItemCount();
            }
            notifyItemRangeInserted(positionStart + offset, itemCount);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Same offset rule, reported as a removal; the offsets use the earlier children's counts at
     * the moment of the call.
     */
    public void moveChildRange(RecyclerView.Adapter child, int fromPosition, int itemCount) {
        int index = adapters.indexOf(child);
        if (index != -1) {
            int offset = 0;
            for (int i = 0; i < index; i++) {
                offset += adapters.get(i).getItemCount();
            }
            notifyItemRangeRemoved(fromPosition + offset, itemCount);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the child it watches so each range can be shifted to that child's place in the
     * combined list.
     */
    final class ChildObserver extends RecyclerView.AdapterDataObserver {
        RecyclerView.Adapter adapter;

        public ChildObserver(RecyclerView.Adapter a) {
            adapter = a;
        }

        @Override
        public void onChanged() {
            // A full change in any one child refreshes the whole composite.
            CompositeAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            insertChildRange(adapter, positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            removeChildRange(adapter, positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            moveChildRange(adapter, positionStart, itemCount);
        }
    }

}
