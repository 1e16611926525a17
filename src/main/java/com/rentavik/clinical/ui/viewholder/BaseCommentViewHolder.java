/*
 * Base for comment rows; each subclass fills its views from one ThreadNode through bind.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.View;

import com.rentavik.clinical.profile.ThreadNode;

public abstract class BaseCommentViewHolder extends BaseViewHolder {
    public BaseCommentViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(ThreadNode node);
}
