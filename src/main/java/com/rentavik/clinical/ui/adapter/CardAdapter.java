/*
 * Wraps a PocViewHolder card through SingleItemAdapter and relays its sections-empty callback to
 * the listener given at construction. The adapter sets itself as every bound holder's listener,
 * and cancel drops the outer listener so later callbacks are ignored.
 */
package com.rentavik.clinical.ui.adapter;

import android.content.Context;

import com.rentavik.clinical.ui.viewholder.BaseViewHolder;
import com.rentavik.clinical.ui.viewholder.PocViewHolder;

public final class CardAdapter extends SingleItemAdapter implements PocViewHolder.SectionsEmptyListener {

    private PocViewHolder.SectionsEmptyListener cardListener;

    public CardAdapter(Context context, PocViewHolder.SectionsEmptyListener listener) {
        super(context, true, 3, 5270);
        cardListener = listener;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder hol, int position) {
        ((PocViewHolder) hol).emptyListener = this;
        // The holder's listener is set before the superclass binds, so the holder already reports
        // here when it is bound.
        super.onBindViewHolder(hol, position);
    }

    @Override
    public void cancel() {
        super.cancel();
        // Cleared after the superclass cancels; onSectionsEmpty then does nothing.
        cardListener = null;
    }

    @Override
    public void onSectionsEmpty(PocViewHolder holder) {
        if (cardListener != null) {
            cardListener.onSectionsEmpty(holder);
        }
    }
}
