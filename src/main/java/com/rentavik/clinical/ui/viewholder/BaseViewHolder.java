/*
 * Base RecyclerView holder that stores itself as its item view's tag, so code that has only the
 * view can get the holder back.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public int tagPosition;
    public boolean isInitialized = false;

    public BaseViewHolder(View itemView) {
        super(itemView);
        itemView.setTag(this);
    }
}
