/*
 * A base view holder that fetches the TypefaceProvider for the item's context and offers two
 * helpers. One sets the alt default typeface on text views; the other routes clicks on views to
 * the holder itself. onClick is empty here, so subclasses override it to react to the views passed
 * to setClickListeners.
 */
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

    // Every view passed is styled.
    protected static void applyBoldTypeface(final TextView... views) {
        // A null view is skipped.
        for (final TextView view : views) {
            if (view != null) {
                view.setTypeface(TypefaceProvider.getDefaultTypefaceAlt());
            }
        }
    }

    // Every view passed gets this listener.
    protected final void setClickListeners(final View... views) {
        // A null entry throws NullPointerException here, unlike applyBoldTypeface, which skips
        // nulls.
        for (int i = 0; i < views.length; i++)
            views[i].setOnClickListener(this);
    }

    
    @Override
    public void onClick(View view) {}
}
