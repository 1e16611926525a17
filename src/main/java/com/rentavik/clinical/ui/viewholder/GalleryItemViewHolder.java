/*
 * Inflates one gallery page and keeps references to its image, page number label, divider and
 * download progress bar for callers to fill; it sets no content or state itself.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.pedrounds.R;

public final class GalleryItemViewHolder extends BaseViewHolder {

    public final ImageView imageView;
    public final TextView pageNumberText;
    public final View divider;
    public final ProgressBar progressBar;

    public GalleryItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.galleryitem_rounds, parent, false));
        imageView = itemView.findViewById(R.id.image);
        // The cast to RoundsTextView throws a ClassCastException if the layout uses another view
        // type for this id.
        pageNumberText = (RoundsTextView) itemView.findViewById(R.id.page_number);
        divider = itemView.findViewById(R.id.divider);
        progressBar = itemView.findViewById(R.id.progressBarDownload);
    }
}
