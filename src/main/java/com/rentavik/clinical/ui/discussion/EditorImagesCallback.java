/*
 * Fills the editors' photo strip once the data store answers the attachment request. It fits as
 * many square slots as the screen width allows and puts one photo from response.images in each
 * slot, with a chevron in the last slot. Each photo goes into a new ImageView loaded through
 * ImageHelper. Nothing is drawn if the fragment has been detached or the response holds no images.
 */
package com.rentavik.clinical.ui.discussion;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.model.profile.DoctorProfile;
import com.rentavik.clinical.network.response.AttachmentResponse;
import com.rentavik.clinical.services.ImageHelper;
import com.rentavik.clinical.ui.helper.RoundsRequestManager;
import com.rentavik.pedrounds.R;

final class EditorImagesCallback implements ResultCallback<AttachmentResponse> {
  final LibraryFragment fragment;
  final LinearLayout layout;

  EditorImagesCallback(LibraryFragment fragment, LinearLayout layout) {
    this.fragment = fragment;
    this.layout = layout;
  }

  @Override
  public final void onResult(AttachmentResponse result) {
    AttachmentResponse response = (AttachmentResponse) result;
    // The result arrives asynchronously, so the fragment may be gone by then; the isAdded check
    // keeps requireContext from throwing.
    if (fragment.isAdded() && response.images != null) {
      fragment.editorTitle.setVisibility(View.VISIBLE);
      int photoSizePx = (int) fragment.requireContext().getResources().getDimension(R.dimen.editor_image_width);
      int screenWidth = fragment.requireContext().getResources().getDisplayMetrics().widthPixels;
      int photoMargin = (int) fragment.requireContext().getResources().getDimension(R.dimen.pad_big_normal);
      int photoSizeWithMargin = photoSizePx + 2 * photoMargin;
      int nbSlots = screenWidth / photoSizeWithMargin;
      // Example: a 1080 px screen with 120 px photos and 10 px margins gives 140 px slots, which
      // makes 7 slots with 100 px left over.
      int left = screenWidth % photoSizeWithMargin;

      int length = response.images.length;
      // With 10 images, 7 slots are used and sideMargin is 100 / 14 + 10 = 17, so 7 × (120 + 34) =
      // 1078 px fills the row. With zero slots or zero images the loop adds nothing, but the title
      // stays visible.
      int photoCount = Math.min(nbSlots, length);
      // spread the leftover width over both sides of every photo
      int sideMargin = photoCount > 0 ? left / (photoCount * 2) + photoMargin : photoMargin;
      for (int l = 0; l < photoCount; l++) {
        // The last used slot always gets the chevron, so at most photoCount - 1 photos appear and
        // a single slot shows only the chevron. The chevron also has no bottom margin.
        if (l == photoCount - 1) {
          ImageView imageView = new ImageView(fragment.getContext());
          ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER;
          imageView.setScaleType(scaleType);
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(photoSizePx, photoSizePx);
          params.setMargins(sideMargin, photoMargin, sideMargin, 0);
          imageView.setLayoutParams(params);
          imageView.setImageResource(R.drawable.selector_ic_chevron_right_grey_to_primary);
          layout.addView(imageView);
        } else {
          DoctorProfile profile = response.images[l];
          // A null profile adds no view, so that slot stays empty and the row ends up narrower.
          if (profile == null) {
            continue;
          }
          ImageView imageView = new ImageView(fragment.getContext());
          ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER;
          imageView.setScaleType(scaleType);
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(photoSizePx, photoSizePx);
          params.setMargins(sideMargin, photoMargin, sideMargin, photoMargin);
          imageView.setLayoutParams(params);
          layout.addView(imageView);
          ImageHelper.loadPhotoPlaceholder((RoundsRequestManager) Glide.with(fragment),
              profile.firstName, profile.lastName, profile.profilePic, imageView);
        }
      }
    }
  }
}
