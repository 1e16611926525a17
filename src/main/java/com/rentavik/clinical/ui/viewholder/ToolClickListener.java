/*
 * Click listener for a tool suggestion that opens the tool through the row holder only if it has a
 * nonzero last-opened day and open count.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.View;

import com.rentavik.clinical.editor.ToolItem;

public final class ToolClickListener implements View.OnClickListener {

    final ToolItem tool;
    final SuggestionViewHolder holder;

    public ToolClickListener(SuggestionViewHolder holder, ToolItem tool) {
        this.holder = holder;
        this.tool = tool;
    }

    @Override
    public final void onClick(View v) {
        // If either value is 0, the click is ignored and nothing opens.
        if((tool.getLastOpenedDay() != 0L && tool.openCount != 0L)) {
            holder.handleClick(v, tool);
        }
    }

}
