/*
 * Inflates the jump links row and gives its single text view the default alternate typeface;
 * ReferenceClickListener reads this field to get a context for its broadcast.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.util.TypefaceProvider;
import com.rentavik.pedrounds.R;

public final class JumpLinksViewHolder extends BaseViewHolder {

    public TextView jumpLinksView;

    public JumpLinksViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.listitem_jump_links, parent, false));

        jumpLinksView = (RoundsTextView) itemView.findViewById(R.id.jump_links);

        TypefaceProvider typefaceProvider = TypefaceProvider.getInstance(
                itemView.getContext());
        jumpLinksView.setTypeface(typefaceProvider.getDefaultTypefaceAlt());
    }
}
