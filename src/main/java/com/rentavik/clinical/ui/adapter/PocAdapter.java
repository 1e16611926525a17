/*
 * Wraps one POCViewHolder through SingleItemAdapter and relays its content-loaded callback to the
 * listener passed in. The adapter registers itself on every bound holder, and cancel clears the
 * outer listener so callbacks that arrive later are dropped.
 */
package com.rentavik.clinical.ui.adapter;

import android.content.Context;

import com.rentavik.clinical.ui.viewholder.BaseViewHolder;
import com.rentavik.clinical.ui.viewholder.POCViewHolder;

public final class PocAdapter extends SingleItemAdapter implements POCViewHolder.IContentLoadedListener {

    private POCViewHolder.IContentLoadedListener contentListener;

    public PocAdapter(Context context, POCViewHolder.IContentLoadedListener listener) {
        super(context, true, 3, 5190);
        contentListener = listener;
    }


    @Override
    public void onBindViewHolder(BaseViewHolder hol, int position) {
        ((POCViewHolder) hol).setContentLoadedListener(this);
        // The listener is registered before the superclass binds, so the holder already reports
        // here when it is bound.
        super.onBindViewHolder(hol, position);
    }

    @Override
    public void cancel() {
        super.cancel();
        contentListener = null;
    }

    @Override
    public void onContentLoaded(POCViewHolder holder) {
        // After cancel the listener is null and the callback is ignored.
        if (contentListener != null) {
            contentListener.onContentLoaded(holder);
        }
    }
}
