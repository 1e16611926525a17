/*
 * Image-loading callback for a suggestion row: a failed or empty load falls back to the holder's
 * type icon, and a successful one tags the icon view with the linker id.
 */
package com.rentavik.clinical.ui.viewholder;

import android.graphics.Bitmap;
import android.view.View;

import com.rentavik.clinical.content2.ContentItem;
import com.rentavik.pedrounds.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public final class SuggestionImageLoadListener extends SimpleImageLoadingListener {
    /**
     * The holder whose icon gets tagged on success, which may differ from the holder rebound on
     * failure.
     */
    final SuggestionViewHolder imageHolder;
    final SuggestionViewHolder holder;
    final ContentItem item;
    final String linkerId;

    public SuggestionImageLoadListener(SuggestionViewHolder holder, ContentItem item, SuggestionViewHolder imageHolder, String linkerId) {
        this.holder = holder;
        this.item = item;
        this.imageHolder = imageHolder;
        this.linkerId = linkerId;
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Rebinding resets the icon to the one for the item's content type and clears any linker
        // tag.
        holder.bind(item);
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A completed load with a null bitmap is treated like a failure.
        if(loadedImage != null) {
            imageHolder.infoIcon.setTag(R.id.linker_id, linkerId);
        }else {
            holder.bind(item);
        }
    }
}
