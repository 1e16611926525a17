/*
 * Binds one image of a point of care detail page to a row view that is inflated elsewhere. bind
 * shows the title under the image and starts loading the picture from its url while the progress
 * bar spins. It also wires a tap on the image to open the full-screen viewer with a shared-element
 * transition from this view.
 */
package com.rentavik.clinical.ui.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.rentavik.clinical.article.Image;
import com.rentavik.clinical.services.ImageHelper;
import com.rentavik.clinical.ui.activity.FullScreenImageActivity;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.util.RippleEffectApplier;
import com.rentavik.clinical.util.TransitionCompat;
import com.rentavik.pedrounds.R;

/*
    View holder for Point of Care Details Images
*/
public final class PocImageViewHolder {
    public ImageView image;
    public TextView subtitle;
    // to indicate image loading progress
    public ProgressBar progressBar;

    public PocImageViewHolder(View itemView) {
        this.image = itemView.findViewById(R.id.poc_image);
        this.subtitle = (RoundsTextView) itemView.findViewById(R.id.poc_image_subtitle);
        this.progressBar = itemView.findViewById(R.id.poc_progress_bar);
    }

    /**
     * urls is handed unchanged to the full-screen viewer together with this image's url; image
     * must not be null because its fields are read at once.
     */
    public final void bind(final String[] urls, final Image image) {
        final String url = image.url;
        final String title = image.title;
        final int imageId = image.getImageIdNumber();

        progressBar.setIndeterminate(true);

        this.subtitle.setText(title);
        RippleEffectApplier.applyRippleEffect(this.subtitle);

        this.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = FullScreenImageActivity
                        .createIntent(PocImageViewHolder.this.image.getContext(), urls, url);

                String transitionName = PocImageViewHolder.this.image
                        .getResources().getString(R.string.full_screen_transition_ref);
                // The cast requires the view's context to be an Activity; any other context throws
                // ClassCastException on tap.
                final Activity activity = (Activity) PocImageViewHolder.this.image.getContext();

                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(activity, PocImageViewHolder.this.image, transitionName);
                // The view gets the same transition name that the options were built with, before
                // the activity starts.
                TransitionCompat.applyTransitionName(PocImageViewHolder.this.image, transitionName);
                ActivityCompat.startActivity(activity, intent, options.toBundle());
            }
        });

        // -1 marks an image without an id number, and in that case the view keeps the id from its
        // layout.
        if (imageId != -1)
            this.image.setId(imageId);

        ImageHelper.loadImageWithProgress(url, this.image, this.progressBar);
    }
}
