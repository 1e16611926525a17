package com.rentavik.clinical.ui.holder.base;

import android.view.View;
import android.widget.TextView;

import com.rentavik.clinical.util.TypefaceProvider;

public abstract class BaseViewHolder extends com.rentavik.clinical.ui.viewholder.BaseViewHolder implements View.OnClickListener {

    private TypefaceProvider fonts;

    public BaseViewHolder(View itemView) {
        super(itemView);
        fonts = TypefaceProvider.getInstance(itemView.getContext());
    }

    // Only the first view is styled.
    protected static void applyBoldTypeface(final TextView... views) {
        // Throws when called with no arguments. A null first view is skipped.
        final TextView view = views[0];
        if (view != null) {
            view.setTypeface(TypefaceProvider.getDefaultTypefaceAlt());
        }
    }

    // Only the first two views get this listener.
    protected final void setClickListeners(final View... views) {
        // Fewer than two views throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 2; i++)
            views[i].setOnClickListener(this);
    }

    
    /**
     * No-op by default. Views registered through setClickListeners do nothing unless a subclass
     * overrides this.
     */
    @Override
    public void onClick(View view) {}
}
