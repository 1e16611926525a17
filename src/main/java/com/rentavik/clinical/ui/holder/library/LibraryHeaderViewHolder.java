/*
 * A header row holder for the library list: create inflates view_holder_librarylist_header without
 * attaching it, and the constructor keeps the title view.
 */
package com.rentavik.clinical.ui.holder.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.holder.base.BaseViewHolder;
import com.rentavik.pedrounds.R;

public final class LibraryHeaderViewHolder extends BaseViewHolder  {

    private TextView titleView;

    public static LibraryHeaderViewHolder create(LayoutInflater inflater, ViewGroup parent)  {
        View itemView = inflater.inflate(R.layout.view_holder_librarylist_header, parent, false);
        return new LibraryHeaderViewHolder(itemView);
    }

    private LibraryHeaderViewHolder(View itemView) {
        super(itemView);
        // The cast requires library_header_title to be a RoundsTextView in the layout, or
        // construction fails with ClassCastException.
        titleView = (RoundsTextView) itemView.findViewById(R.id.library_header_title);
    }

}
