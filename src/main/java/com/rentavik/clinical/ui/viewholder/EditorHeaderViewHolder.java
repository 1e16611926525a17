/*
 * Inflates a header row whose root view is itself the text view, so the header text is reached by
 * casting itemView instead of by an id lookup.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.pedrounds.R;

public final class EditorHeaderViewHolder extends BaseViewHolder {

    public final TextView headerText;

    public EditorHeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.listitem_editor_header, parent, false));
        headerText = (RoundsTextView) itemView;
    }
}
