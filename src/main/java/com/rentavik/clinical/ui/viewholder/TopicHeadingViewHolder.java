/*
 * Holds a topic section heading row that exposes only its title view for callers to fill in.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.pedrounds.R;

public final class TopicHeadingViewHolder extends BaseViewHolder {

    public TopicHeadingViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.item_topic_heading, parent, false));
    }

    /**
     * The cast requires the layout's title view to be a RoundsTextView.
     */
    public final TextView titleView = (RoundsTextView) itemView.findViewById(R.id.section_title);

}
