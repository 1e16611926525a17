/*
 * Fills one feed card that points to a calculator, a case or a library item, chosen by the item's
 * content type. The constructor looks up the child views once. Each call to bind sets a type label
 * and icon, builds the header text, routes taps to the application's deep-link opener and the more
 * button to sharing, and then shows an optional thumbnail sized to the screen width. From there,
 * the image loader's callbacks decide whether the image and its progress bar stay visible.
 */
package com.rentavik.clinical.rounds.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.content.model.Talk;
import com.rentavik.clinical.content.model.Thumbnail;
import com.rentavik.clinical.services.ImageHelper;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.util.RoundsViewHelper;
import com.rentavik.pedrounds.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * ViewHolder for dcards that link to a calculator, a case or a library file.
 */
public final class RoundsDcardViewHolder extends BaseRoundsViewHolder {
    private TextView titleView;
    private ImageView iconView;
    private TextView descriptionView;
    private ImageButton moreButton;
    ImageView imageView;
    ProgressBar progressBar;
    /**
     * Built on the first bind that has a thumbnail and reused by later binds of this holder. It
     * caches in memory and on disk, and fades images in over 450 ms.
     */
    private DisplayImageOptions imageOptions;

    public RoundsDcardViewHolder(View view) {
        super(view);
        iconView = (ImageView) view.findViewById(R.id.layout_rounds_dcard_icon);
        imageView = (ImageView) view.findViewById(R.id.layout_rounds_dcard_image);
        progressBar = (ProgressBar) view.findViewById(R.id.layout_rounds_dcard_progress_bar);
        // The casts need the layout to supply RoundsTextView views at these ids, or a
        // ClassCastException is thrown.
        titleView = (RoundsTextView) view.findViewById(R.id.layout_rounds_dcard_title);
        descriptionView = (RoundsTextView) view.findViewById(R.id.layout_rounds_dcard_description);
        moreButton = (ImageButton) view.findViewById(R.id.layout_rounds_dcard_more_button);
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.rentavik.clinical.rounds.viewholder.BaseRoundsViewHolder#
    * bind(com.rentavik.clinical.content.model.Talk)
    */
    @Override
    public final void bind(Talk talk) {
        // These are final locals so that the anonymous click listener can capture this item's
        // values.
        final String contentType = talk.contentType;
        final String contentId = talk.contentId;
        final String title = talk.title;
        String titleText;
        int icon;
        // Any content type not listed gets the library label and icon. A null content type makes
        // the string switch throw a NullPointerException.
        switch (contentType) {
            case "lib_calc":
                titleText = titleView.getResources().getString(R.string.text_calculator);
                icon = R.drawable.ic_calculator;
                break;
            case "lib_file":
                titleText = titleView.getResources().getString(R.string.text_library);
                icon = R.drawable.library;
                break;
            case "talk":
                titleText = titleView.getResources().getString(R.string.text_case);
                icon = R.drawable.ic_stethoscope;
                break;
            default:
                titleText = titleView.getResources().getString(R.string.text_library);
                icon = R.drawable.library;
        }
        iconView.setImageResource(icon);
        // The header string resource is formatted with two arguments: the type label first, then
        // the item title.
        titleView.setText(titleView.getResources()
                .getString(R.string.text_dcard_header_title, titleText, title));
        // The listener is set again on every bind, so a reused view opens the item it currently
        // shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DailyRoundApplication) getContext().getApplicationContext()).openDeepLink(getContext(), contentType, contentId, title);
            }
        });

        RoundsViewHelper.setShareOnClick(moreButton, talk);
        final Thumbnail thumbnail = talk.getFirstThumbnail();
        RoundsViewHelper.bindTruncatedText(descriptionView, talk);
        int imageHeight;
        // Both views are hidden explicitly because an earlier bind of this holder may have made
        // them visible.
        if (thumbnail == null) {
            imageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            return;
        } else {
            // The gallery's maximum height is the fallback, used when the thumbnail reports a
            // height of 0.
            imageHeight = itemView.getResources().getDimensionPixelSize(R.dimen.gallery_image_max_height);
            int imageWidth = itemView.getResources().getDisplayMetrics().widthPixels;
            if (thumbnail.getHeight() != 0) {
                // scale the thumbnail's height to the full screen width
                float scaledImageHeight = (float) imageWidth * thumbnail.getHeight() / thumbnail.getWidth();
                // The cast truncates toward zero, so 720.9 becomes 720.
                imageHeight = (int) scaledImageHeight;
            }
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // The height is in pixels and is written into the image view's existing layout params.
            params.height = imageHeight;
            imageView.setVisibility(View.VISIBLE);
            // The progress bar stays up until a loader callback below changes it.
            progressBar.setVisibility(View.VISIBLE);
            if (imageOptions == null) {
                imageOptions = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(450)).build();
            }
            // When loading starts, both views are shown. On failure or cancellation, both are
            // hidden. On completion, only the image stays visible.
            ImageHelper.displayImage(thumbnail.url, imageView, imageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    imageView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // A failed load collapses the whole image area instead of leaving an empty
                    // frame.
                    imageView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    imageView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    imageView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }

    }
}
