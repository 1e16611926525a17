/*
 * Shows a single header row that renders one talk with a rounds card holder. The element and host
 * fields are set from outside, and the bind listener reads them each time the row binds.
 */
package com.rentavik.clinical.adapter.element;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.content.model.Talk;
import com.rentavik.clinical.rounds.viewholder.RoundsCardViewHolder;
import com.rentavik.clinical.ui.activity.IntentHandler;
import com.rentavik.clinical.ui.adapter.SingleItemAdapter;

/**
 * The type Element header adapter.
 */
public final class ElementHeaderAdapter extends SingleItemAdapter {
    /**
     * The Element.
     */
    public Talk element;
    /**
     * The Host.
     */
    public IntentHandler host;

    public ElementHeaderAdapter(Context context) {
        super(context, true, 2, 5430);
        this.listener = new BindListener(){

            @Override
            public final void bind(RecyclerView.ViewHolder viewHolder) {
                RoundsCardViewHolder roundsCardViewHolder = (RoundsCardViewHolder) viewHolder;
                // With no element set, the holder is left as it was and no host is attached.
                if (ElementHeaderAdapter.this.element != null) {
                    roundsCardViewHolder.bind(ElementHeaderAdapter.this.element);
                    roundsCardViewHolder.setActivity(ElementHeaderAdapter.this.host);
                }
            }
        };
    }
}
