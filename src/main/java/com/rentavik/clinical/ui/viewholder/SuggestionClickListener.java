/*
 * Click listener for a search suggestion row that hands the clicked view and its content item to
 * the row holder, which opens the item with the holder's current query.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.View;

import com.rentavik.clinical.content2.ContentItem;

public final class SuggestionClickListener implements View.OnClickListener {

    final SuggestionViewHolder holder;
    final ContentItem contentAction;

    public SuggestionClickListener(SuggestionViewHolder holder, ContentItem contentAction) {
        this.holder = holder;
        this.contentAction = contentAction;
    }

    @Override
    public final void onClick(View v) {
        holder.handleClick(v, contentAction);
    }
}
