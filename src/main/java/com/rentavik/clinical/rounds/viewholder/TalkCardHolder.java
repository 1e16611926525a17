/*
 * Binds a card for a talk that carries an external link. It shows the title, a truncated
 * description, the first link's url and the first thumbnail with a progress bar, then binds the
 * shared actions. A tap goes to openDetail, which starts TalkDetailActivity directly or, when the
 * inherited activity field is set, hands the intent to that activity. The image options are built
 * on the first bind that has a thumbnail and reused by this holder after that.
 */
package com.rentavik.clinical.rounds.viewholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.rentavik.clinical.content.model.ExternalLink;
import com.rentavik.clinical.content.model.Talk;
import com.rentavik.clinical.content.model.Thumbnail;
import com.rentavik.clinical.services.ImageHelper;
import com.rentavik.clinical.ui.activities.talk.TalkDetailActivity;
import com.rentavik.clinical.util.RoundsViewHelper;
import com.rentavik.pedrounds.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public final class TalkCardHolder extends RoundsActionViewHolder {

  ImageView image;
  ProgressBar progressBar;
  private TextView titleView;
  private TextView descriptionView;
  private TextView linkView;
  private DisplayImageOptions imageOptions;

  public TalkCardHolder(View itemView) {
    super(itemView);

    image = itemView.findViewById(R.id.ivCardImage);
    progressBar = itemView.findViewById(R.id.layout_rounds_ext_card_progress_bar);
    titleView = itemView.findViewById(R.id.layout_rounds_ext_card_title);
    descriptionView = itemView.findViewById(R.id.layout_rounds_ext_card_description);
    linkView = itemView.findViewById(R.id.layout_rounds_ext_card_link);
  }

  @Override public void bind(final Talk talk) {

    String title = talk.title;
    titleView.setText(title);

    final ExternalLink[] extLinks = talk.extLinks;
    // With no external link, binding stops after the title. The click handler, description, link
    // text and image are cleared, and the activity is left as it was.
    if (extLinks == null || extLinks.length == 0) {
      itemView.setOnClickListener(null);
      descriptionView.setText(null);
      linkView.setVisibility(View.GONE);
      image.setVisibility(View.GONE);
      progressBar.setVisibility(View.GONE);
      return;
    }

    // Only the first external link is used, and only its url is shown.
    final ExternalLink link = extLinks[0];

    // Card taps pass sendTap as false to openDetail.
    itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        openDetail(view.getContext(), talk, false);
      }
    });

    RoundsViewHelper.bindTruncatedText(descriptionView, talk);

    linkView.setText(link.url);
    linkView.setVisibility(View.VISIBLE);

    // The thumbnail comes from talk.getFirstThumbnail, apart from the external links.
    final Thumbnail thumbnail = talk.getFirstThumbnail();
    if (thumbnail == null) {
      image.setVisibility(View.GONE);
      progressBar.setVisibility(View.GONE);

    } else {
      // Set visible here because an earlier failed or cancelled load on this recycled holder may
      // have hidden it.
      image.setVisibility(View.VISIBLE);

      // Built once and kept in the field. RoundedBitmapDisplayer takes a corner radius in pixels,
      // here 450.
      if (imageOptions == null) {
        imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new RoundedBitmapDisplayer(450))
            .build();

      }
      // The progress bar shows when loading starts and hides on every outcome. A failed or
      // cancelled load also hides the image, which stays hidden until a later bind with a
      // thumbnail.
      ImageHelper.displayImage(thumbnail.url, image, imageOptions, new ImageLoadingListener() {
        @Override public void onLoadingStarted(String imageUri, View view) {
          progressBar.setVisibility(View.VISIBLE);

        }

        @Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
          image.setVisibility(View.GONE);
          progressBar.setVisibility(View.GONE);

        }

        @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
          progressBar.setVisibility(View.GONE);

        }

        @Override public void onLoadingCancelled(String imageUri, View view) {
          image.setVisibility(View.GONE);
          progressBar.setVisibility(View.GONE);
        }
      });
    }

    // Reached only when the talk has at least one external link, so a card with no link gets no
    // actions bound.
    bindActions(talk);
  }

  /**
   * Without an activity the detail screen starts at once from the given context. Otherwise the
   * intent gets the has_transition extra and goes to activity.onIntentReady instead of being
   * started here.
   */
  @Override
  protected final void openDetail(Context context, Talk talk, boolean sendTap) {
    // The detail screen is keyed by recordId, not by contentId.
    String id = talk.recordId;
    if (activity == null) {
      context.startActivity(TalkDetailActivity.createIntentWithTapped(context, id, sendTap, talk.title));
    } else {
      Intent intent = TalkDetailActivity.createIntentWithTapped(context, id, sendTap, talk.title);
      intent.putExtra("has_transition", true);

      List<Pair<View, String>> listPair = new ArrayList<>();

      int size = listPair.size();
      Pair[] mPairs = new Pair[size];
      listPair.toArray(mPairs);

      activity.onIntentReady(intent);
    }
  }
}
