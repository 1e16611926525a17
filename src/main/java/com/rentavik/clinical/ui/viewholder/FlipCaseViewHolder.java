/*
 * Inflates one page of the flippable case view and keeps references to its content and thanks
 * containers, the page image, the title and page number, and the share, progress and done
 * controls. It only looks up views, and callers fill and show them.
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

/**
 * Holds references to the views inside the item template defined
 * within the associated layout resource: <b>R.layout.flipview_case_page</b>.
 */
public final class FlipCaseViewHolder extends BaseViewHolder {

    public final View contentContainer;
    public final View thanksContainer;

    public final ImageView imageView;
    public final TextView titleText;
    public final TextView pageNumberText;

    public final View shareButton;
    public final ProgressBar progressBar;
    public final View doneButton;

    public FlipCaseViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.flipview_case_page, parent, false));
        contentContainer = itemView.findViewById(R.id.container_content);
        thanksContainer = itemView.findViewById(R.id.container_thanks);

        imageView = itemView.findViewById(R.id.image);
        titleText = (RoundsTextView) itemView.findViewById(R.id.title);
        pageNumberText = (RoundsTextView) itemView.findViewById(R.id.page_number);

        shareButton = itemView.findViewById(R.id.action_share);
        progressBar = itemView.findViewById(R.id.progressBarDownload);

        // The done button is searched for inside the thanks container rather than the whole page,
        // so it resolves to the control within that container.
        doneButton = thanksContainer.findViewById(R.id.action_done);
    }
}
