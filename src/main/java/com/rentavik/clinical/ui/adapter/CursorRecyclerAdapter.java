/*
 * Presents the rows of a database Cursor through a RecyclerView adapter, leaving per-holder setup,
 * row binding and a cursor-replaced hook to subclasses. Binding moves the single shared cursor to
 * the requested row and passes that same object to bindItem. Item ids are positions. The count is
 * zero while itemsShown is false or the cursor is null or closed. swapCursor hands the old cursor
 * back to the caller open, while changeCursor closes it.
 */
package com.rentavik.clinical.ui.adapter;

import android.content.Context;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.ui.viewholder.BaseViewHolder;

public abstract class CursorRecyclerAdapter<T extends BaseViewHolder> extends StableIdAdapter {

    /**
     * Keeps the Context passed to the constructor.
     */
    Context context2;
    Cursor cursor;

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        T viewHolder = (T) holder;

        Cursor cursor = getItemAt(position);
        // The holder's isInitialized flag makes onViewHolderInit run once per holder, not on every
        // rebind of a recycled holder.
        if (!viewHolder.isInitialized) {
            onViewHolderInit(viewHolder);
            viewHolder.isInitialized = true;
        }
        bindItem(viewHolder, cursor);
    }

    protected CursorRecyclerAdapter(Context context) {
        super(context, true);
        this.context2 = context;
        // This runs inside the super call of a subclass constructor, so the subclass's field
        // initializers and constructor body have not yet run when onCursorChanged first receives
        // null.
        onCursorChanged(this.cursor = null);
    }

    @Override
    public int getItemCount() {
        if (itemsShown && cursor != null && !cursor.isClosed()) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    public final Cursor swapCursor(Cursor newCursor) {
        // Sameness is decided by Cursor.equals, so passing the current cursor again returns null
        // and skips the refresh. A null current cursor always counts as a change, even when
        // newCursor is also null.
        boolean cursorChanged = cursor != null ? !cursor.equals(newCursor) : true;
        if (cursorChanged) {
            Cursor oldCursor = cursor;
            cursor = newCursor;
            onCursorChanged(newCursor);
            notifyDataSetChanged();
            // The previous cursor is returned still open, and the caller is responsible for
            // closing it.
            return oldCursor;
        }
        return null;
    }

    // Unlike swapCursor, the previous cursor is closed; growth is reported as an insertion.
    public final void changeCursor(Cursor newCursor) {
        boolean cursorChanged = true;
        if (cursor != null) {
            cursorChanged = !cursor.equals(newCursor);
        }
        if (cursorChanged) {

            int oldCount;
            if (cursor == null) {
                oldCount = 0;
            } else {
                // The old row count is read before close, because the closed cursor cannot be
                // queried afterwards.
                oldCount = cursor.getCount();
                cursor.close();
            }
            int newCount;
            if (newCursor == null) {
                newCount = 0;
            } else {
                newCount = newCursor.getCount();
            }

            cursor = newCursor;
            onCursorChanged(newCursor);
            // Example: 10 old rows and 15 new rows notify an insertion of 5 items at position 10.
            // Starting from 0 rows, shrinking, or keeping the same count all fall back to a full
            // refresh.
            if (newCount > oldCount &&
                    oldCount > 0) {
                notifyItemRangeInserted(oldCount, newCount - oldCount);
            } else {
                notifyDataSetChanged();
            }
        }
    }

    public abstract void onViewHolderInit(T holder);

    protected abstract void onCursorChanged(Cursor cursor);

    /**
     * Returns the adapter's own cursor after moving it, so a caller must read the row before the
     * next call moves it elsewhere.
     */
    protected final Cursor getItemAt(int position) {
        this.cursor.moveToPosition(position);
        return this.cursor;
    }

    public abstract void bindItem(T holder, Cursor item);
}
