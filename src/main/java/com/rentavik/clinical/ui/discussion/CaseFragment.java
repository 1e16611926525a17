/*
 * Shows one page of a flip-through case: its image sized to the screen width with a progress bar
 * while loading, or, when no case data is set, a thanks panel with a done button. onCreateView
 * builds the view holder and image options and captures the hosting FlipCaseActivity. The click
 * handlers later use that activity's isExternal, progressDialog, finishTask and caseId.
 * onViewCreated starts the image load or wires the done button, and it always wires the share
 * button, which waits for a short link before handing the content to ShareUtils.
 */
package com.rentavik.clinical.ui.discussion;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.profile.Attachment;
import com.rentavik.clinical.ui.activity.FlipCaseActivity;
import com.rentavik.clinical.ui.viewholder.FlipCaseViewHolder;
import com.rentavik.clinical.util.ShareUtils;
import com.rentavik.pedrounds.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

public final class CaseFragment extends Fragment {
    /**
     * Page shown by this fragment, set by the owner before the view is built; when null, the
     * fragment shows the thanks panel instead of an image.
     */
    public Attachment caseData;
    protected DisplayImageOptions displayOptions;
    private FlipCaseActivity activity;
    /**
     * Shows the progress bar when the image starts loading and hides it on failure, completion or
     * cancellation; it touches viewHolder, so it only works after onCreateView.
     */
    private ImageLoadingListener imageListener = new ImageLoadingListener() {
        @Override
        public final void onLoadingStarted(String str, View view) {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public final void onLoadingFailed(String str, View view, FailReason failReason) {
            viewHolder.progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onLoadingComplete(String str, View view, Bitmap bitmap) {
            viewHolder.progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onLoadingCancelled(String str, View view) {
            viewHolder.progressBar.setVisibility(View.GONE);
        }
    };
    FlipCaseViewHolder viewHolder;

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {
        viewHolder = new FlipCaseViewHolder(inflater, container);
        // Memory and disk caching are both on, so revisiting a page reuses the downloaded image.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        displayOptions = builder.build();
        if (caseData != null) {
            // Width is the screen width less one card elevation on each side: a 1080 px screen
            // with 8 px elevation gives 1064 px.
            int parentWidth = requireContext().getResources().getDisplayMetrics().widthPixels;
            int elevation = requireContext().getResources().getDimensionPixelSize(R.dimen.card_elevation);
            parentWidth -= 2 * elevation;
            // 400 is kept when the size calculation throws, for example on a missing image or a
            // zero height, which makes the integer division fail.
            int parentHeight = 400;
            try {
                parentHeight = (caseData.image.width * parentWidth) / caseData.image.height;
            } catch (Exception e) {
            }
            viewHolder.imageView.getLayoutParams().height = parentHeight;
            viewHolder.imageView.getLayoutParams().width = parentWidth;
        }
        // The host must be a FlipCaseActivity or this cast throws ClassCastException; both click
        // handlers below read its fields.
        activity = (FlipCaseActivity) getActivity();
        return viewHolder.itemView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (caseData != null) {
            ImageLoader.getInstance().displayImage(caseData.image.url, viewHolder.imageView, displayOptions, imageListener);
            viewHolder.pageNumberText.setText(caseData.url);
        } else {
            viewHolder.contentContainer.setVisibility(View.GONE);
            viewHolder.thanksContainer.setVisibility(View.VISIBLE);
            viewHolder.doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Inside the app, the done tap shows an indeterminate dialog stored on the
                    // activity and posts the activity's finishTask; when opened externally, it
                    // simply finishes.
                    if (!activity.isExternal) {
                        activity.progressDialog = new ProgressDialog(activity, R.style.Theme_AppCompat_Light_Dialog_Alert);
                        activity.progressDialog.setIndeterminate(true);
                        activity.progressDialog.setMessage("Updating");
                        activity.progressDialog.show();
                        DailyRoundApplication.post(activity.finishTask);
                    } else {
                        activity.finish();
                    }
                }
            });
        }
        viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ProgressDialog dialog = new ProgressDialog(activity);
                dialog.setMessage("Initiating , please wait");
                dialog.show();
                ShareUtils.ShareContent shareData = new ShareUtils.ShareContent();
                shareData.linkTitle = "General";
                shareData.linkDescription = "Share";
                // The share targets the activity's caseId with content type case_flip, not this
                // page's own data.
                shareData.contentId = activity.caseId;
                shareData.contentType = "case_flip";
                shareData.description = "";
                // The short link is created in the background while the dialog is showing. The
                // share goes out once it is ready.
                ShareUtils.buildBranchLinkBuilder(activity, shareData).generateShortUrl(new Branch.BranchLinkCreateListener() {
                    @Override
                    public void onLinkCreate(String shortUrl, BranchError error) {
                        // Fall back to the generic invite page when no short link was created.
                        shareData.extraText = shortUrl == null ? "http://share.appsite.example/invite" : shortUrl;
                        // Any exception from dismissing is swallowed so the share still goes out;
                        // only a null shortUrl triggers the fallback, and the BranchError is not
                        // inspected.
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                        ShareUtils.shareContent(activity, shareData);
                    }
                });
            }
        });
    }

}
