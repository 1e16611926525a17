/*
 * Inflates the add-discussion row and exposes its new-comment text field so callers can read or
 * clear the typed comment.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import com.rentavik.pedrounds.R;

public final class AddDiscussionViewHolder extends BaseViewHolder {

    public AddDiscussionViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.layout_add_discussion, parent, false));
    }

    /**
     * Field initializers run after the super constructor call, so itemView is already set when
     * this lookup runs.
     */
    public EditText commentField = itemView.findViewById(R.id.etNewComment);
}
