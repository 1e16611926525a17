/*
 * Inflates the search group header layout without attaching it to the parent, since RecyclerView
 * attaches it itself. It keeps the title text view for binding.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.pedrounds.R;

public final class GroupHeaderViewHolder extends BaseViewHolder {

    public TextView groupHeaderTitle;

    public GroupHeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.layout_search_group_header, parent, false));
        groupHeaderTitle = (RoundsTextView) itemView.findViewById(R.id.group_header_title);
    }

}
