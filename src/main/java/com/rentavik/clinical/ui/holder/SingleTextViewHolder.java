/*
 * A view holder for a single-text row: create inflates single_text_view without attaching it to
 * the parent, and the private constructor keeps its text view for callers to fill.
 */
package com.rentavik.clinical.ui.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.holder.base.BaseViewHolder;
import com.rentavik.pedrounds.R;

public final class SingleTextViewHolder extends BaseViewHolder {

    public TextView textView;

    public static SingleTextViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.single_text_view, parent, false);
        return new SingleTextViewHolder(itemView);
    }

    private SingleTextViewHolder(View itemView)  {
        super(itemView);
        // The cast requires text_view to be a RoundsTextView in this layout, or construction fails
        // with ClassCastException.
        this.textView = (RoundsTextView) itemView.findViewById(R.id.text_view);
    }
}
