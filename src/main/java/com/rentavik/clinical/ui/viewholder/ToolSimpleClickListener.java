/*
 * Click listener for a tool suggestion that always forwards the click to the row holder, which
 * opens the tool with the holder's query.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.View;

import com.rentavik.clinical.editor.ToolItem;

public final class ToolSimpleClickListener implements View.OnClickListener{

    final ToolItem tool;
    final SuggestionViewHolder holder;

    public ToolSimpleClickListener(SuggestionViewHolder holder, ToolItem tool) {
        this.holder = holder;
        this.tool = tool;
    }

    @Override
    public final void onClick(View v) {
        holder.handleClick(v, tool);
    }

}
