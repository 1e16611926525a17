/*
 * Binds a highlight card with the talk's title, subtitle and first thumbnail image. A tap opens
 * the talk's content through the application's deep-link handler, which gets the content type,
 * content id and title.
 */
package com.rentavik.clinical.rounds.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.content.model.Talk;
import com.rentavik.clinical.content.model.Thumbnail;
import com.rentavik.clinical.services.ImageHelper;
import com.rentavik.pedrounds.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public final class HighlightCardHolder extends BaseRoundsViewHolder {

  private TextView titleView;
  private TextView subtitleView;
  private ImageView imageView;

  public HighlightCardHolder(View itemView) {
    super(itemView);

    titleView = itemView.findViewById(R.id.layout_rounds_hcard_title);
    subtitleView = itemView.findViewById(R.id.layout_rounds_hcard_subtitle);
    imageView = itemView.findViewById(R.id.layout_rounds_hcard_image);
  }

  @Override public void bind(final Talk talk) {
    Thumbnail[] multiImages = talk.multiThumbnails;
    titleView.setText(talk.title);
    subtitleView.setText(talk.subTitle);
    // With no thumbnails, the image view is hidden.
    if (multiImages != null && multiImages.length > 0) {
      // Only the first thumbnail is used. A null or empty url hides the image view, just as having
      // no thumbnails does.
      Thumbnail thumbnail = multiImages[0];
      String url = thumbnail.url;

      // Start lazy load the image
      DisplayImageOptions options = ImageHelper.buildRoundedOptions(getContext());
      if (!TextUtils.isEmpty(url)) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
        imageView.setVisibility(View.VISIBLE);
      } else {
        imageView.setVisibility(View.GONE);
      }
    } else {
      imageView.setVisibility(View.GONE);
    }
    // The listener is replaced on each bind so it captures the current talk. The content id and
    // type are read when the tap happens.
    itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        String contentId = talk.contentId;
        String contentType = talk.contentType;
        // The application context is cast to DailyRoundApplication, which holds openDeepLink.
        DailyRoundApplication app = (DailyRoundApplication) getContext().getApplicationContext();
        app.openDeepLink(getContext(), contentType, contentId, talk.title);
      }
    });
  }
}
