/*
 * Holds one tag list row whose single text view callers fill in.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.pedrounds.R;

public final class TagViewHolder extends BaseViewHolder {

    public TagViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.listitem_tag, parent, false));
    }

    /**
     * The cast requires the layout's text view to be a RoundsTextView.
     */
    public TextView textView = (RoundsTextView) itemView.findViewById(R.id.text);
}
