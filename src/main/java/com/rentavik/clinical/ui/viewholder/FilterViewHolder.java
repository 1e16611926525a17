/*
 * Holds one filter list row made of a title, a subtitle, a checkbox and a separate click target,
 * inflated from the filter item layout; binding and click wiring are done by whoever uses the
 * holder.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.pedrounds.R;

public final class FilterViewHolder extends BaseViewHolder {

    public FilterViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.listitem_filter, parent, false));
    }

    /**
     * The cast assumes the layout's text view is a RoundsTextView and fails with a
     * ClassCastException otherwise; the same holds for the subtitle below.
     */
    public final TextView textView = (RoundsTextView) itemView.findViewById(R.id.text);
    public final View clickAction = itemView.findViewById(R.id.primary_click_action);
    public final CheckBox checkBox = itemView.findViewById(R.id.checkbox);
    public final TextView subtextView = (RoundsTextView) itemView.findViewById(R.id.subtext);

}
