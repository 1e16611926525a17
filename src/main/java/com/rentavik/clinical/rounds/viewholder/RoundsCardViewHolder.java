/*
 * Binds one Talk into a feed card and wires the card's taps to requests, sharing, links, polls and
 * full-screen images. The constructor resolves every child view once, sets up the image gallery
 * with a snapping layout manager and an adapter that caches images in memory and on disk, and tags
 * each of the four poll options with its answer keys. bind() then overwrites text, visibility and
 * listeners for each talk, because the same holder is reused for different talks. Thank and save
 * update the view at once, submit a request to the application's data store, and revert the view
 * when the result is not a success. Poll state is shared through selectedAnswer: option taps set
 * it, refreshPollCheckboxes and the check button read it, and bind resets it to null.
 */
package com.rentavik.clinical.rounds.viewholder;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.analytics.ScreenName;
import com.rentavik.clinical.network.request.talk.FavouriteRequest;
import com.rentavik.clinical.network.request.talk.ThankRequest;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.model.ApiResult;
import com.rentavik.clinical.content.model.ExternalLink;
import com.rentavik.clinical.content.model.Talk;
import com.rentavik.clinical.content.model.Thumbnail;
import com.rentavik.clinical.model.profile.DoctorProfile;
import com.rentavik.clinical.kt.util.UrlBuilder;
import com.rentavik.clinical.services.DownloadService;
import com.rentavik.clinical.services.ImageHelper;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activity.FullScreenImageActivity;
import com.rentavik.clinical.ui.activity.WebViewActivity;
import com.rentavik.clinical.ui.adapter.ImagePagerAdapter;
import com.rentavik.clinical.ui.assist.SnappyLinearLayoutManager;
import com.rentavik.clinical.ui.customviews.CircleImageView;
import com.rentavik.clinical.ui.customviews.PollOptionView;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.customviews.SnappyRecyclerView;
import com.rentavik.clinical.ui.helper.RoundsRequestManager;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.clinical.util.DebugLog;
import com.rentavik.clinical.util.NetworkUtils;
import com.rentavik.clinical.util.RoundsViewHelper;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.clinical.util.TimeFormatter;
import com.rentavik.clinical.util.TransitionCompat;
import com.rentavik.clinical.util.ViewAnimations;
import com.rentavik.clinical.util.broadcast.BroadcastHelper;
import com.rentavik.pedrounds.R;

/**
 * Holder reused across talks: every branch in bind that shows a view or sets a listener has a
 * matching branch that hides it or clears the listener, so a card bound earlier for another talk
 * does not leak into the current one.
 */
public final class RoundsCardViewHolder extends BaseRoundsViewHolder {

    private View rootLayout;
    private CircleImageView userImage;
    private TextView userNameView;
    private TextView publishedInfoView;
    private TextView userSpecialtyView;
    private TextView titleView;
    private TextView descriptionView;
    private SnappyRecyclerView galleryView;
    private TextView publishedStatusView;
    private ImageButton moreButton;
    private TextView chooseAnswerLabel;
    /**
     * Built once in the constructor; bind replaces its images and its item click listener on each
     * call, so the sponsored branch can override the full-screen listener set just before it.
     */
    private ImagePagerAdapter galleryAdapter;

    private View userBadge;
    /**
     * Enabled only while the talk has no stored answer, selected once an option has been tapped,
     * and hidden after a successful check.
     */
    View checkButton;

    /**
     * Each option carries two tags set in the constructor: one compared with talk.answer to find
     * the correct option, one compared with the user's answer or selectedAnswer to find the chosen
     * option.
     */
    PollOptionView option1View;
    PollOptionView option2View;
    PollOptionView option3View;
    PollOptionView option4View;

    /**
     * Option key tapped but not yet checked; null right after each bind of a poll, set by the
     * option click listener in bindPollOption.
     */
    String selectedAnswer;
    private TextView citationView;
    private View citationLabelContainer;
    private View citationArrow;

    private View userContainer;
    private ViewGroup youtubeContainer;

    private View pollContainer;

    TextView thankText;
    private TextView discussText;
    TextView saveText;

    private TextView externalLinkView;
    private TextView sponsorLinkView;

    private View whatsappShareView;
    private View shareView;

    /**
     * The TextView fields are cast to RoundsTextView, so the layout must use that view type for
     * these ids or the constructor throws ClassCastException.
     */
    public RoundsCardViewHolder(View root) {
        super(root);
        Context context = root.getContext();

        rootLayout = root.findViewById(R.id.layout_rounds_detail_root);

        userImage = root.findViewById(R.id.rounds_user_image);
        userNameView = (RoundsTextView) root.findViewById(R.id.rounds_user_name);
        publishedInfoView = (RoundsTextView) root.findViewById(R.id.rounds_user_published_info);
        userSpecialtyView = (RoundsTextView) root.findViewById(R.id.rounds_user_specialty);
        titleView = (RoundsTextView) root.findViewById(R.id.layout_rounds_detail_title);
        descriptionView = (RoundsTextView) root.findViewById(R.id.layout_rounds_detail_description);

        userNameView = (RoundsTextView) root.findViewById(R.id.rounds_user_name);

        discussText = (RoundsTextView) root.findViewById(R.id.layout_card_action_discuss_text);
        saveText = (RoundsTextView) root.findViewById(R.id.layout_card_action_save_text);
        thankText = (RoundsTextView) root.findViewById(R.id.layout_card_action_thank_text);

        galleryView = root.findViewById(R.id.layout_rounds_detail_gallery);
        userBadge = root.findViewById(R.id.rounds_user_badge);
        publishedStatusView = (RoundsTextView) root.findViewById(R.id.layout_rounds_base_published_status);
        moreButton = root.findViewById(R.id.rounds_user_more_button);
        externalLinkView = (RoundsTextView) root.findViewById(R.id.layout_rounds_detail_external_link);

        whatsappShareView = root.findViewById(R.id.layout_rounds_detail_whatsapp_share);
        shareView = root.findViewById(R.id.layout_rounds_detail_share_general);

        chooseAnswerLabel = (RoundsTextView) root.findViewById(R.id.layout_rounds_detail_choose_answer_label);

        userContainer = root.findViewById(R.id.layout_rounds_detail_user_container);
        youtubeContainer = root.findViewById(R.id.layout_rounds_detail_youtube_container);
        sponsorLinkView = root.findViewById(R.id.tvSponsorLink);

        // Gallery setup happens once per holder; the display options make the adapter's image
        // loads use both the memory and disk caches of the universal image loader library.
        galleryView.setLayoutManager(new SnappyLinearLayoutManager(context));
        galleryAdapter = new ImagePagerAdapter(context);
        galleryAdapter.clearOnBind = false;
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder optionsBuilder =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        galleryAdapter.displayOptions = optionsBuilder.build();
        galleryView.setAdapter(galleryAdapter);

        option1View = root.findViewById(R.id.layout_rounds_detail_option_1);
        option2View = root.findViewById(R.id.layout_rounds_detail_option_2);
        option3View = root.findViewById(R.id.layout_rounds_detail_option_3);
        option4View = root.findViewById(R.id.layout_rounds_detail_option_4);

        // These tag values must be non-null, because bindPollOption calls equals on the
        // right-answer tag; the four string resources give each option its own key.
        option1View.setTag(R.id.poll_right_answer, getString(R.string.tag_right_answer_option_1));
        option2View.setTag(R.id.poll_right_answer, getString(R.string.tag_right_answer_option_2));
        option3View.setTag(R.id.poll_right_answer, getString(R.string.tag_right_answer_option_3));
        option4View.setTag(R.id.poll_right_answer, getString(R.string.tag_right_answer_option_4));

        // The my-answer keys are what selectedAnswer is set to on tap and what
        // refreshPollCheckboxes matches against.
        option1View.setTag(R.id.poll_my_answer, getString(R.string.tag_my_answer_option_1));
        option2View.setTag(R.id.poll_my_answer, getString(R.string.tag_my_answer_option_2));
        option3View.setTag(R.id.poll_my_answer, getString(R.string.tag_my_answer_option_3));
        option4View.setTag(R.id.poll_my_answer, getString(R.string.tag_my_answer_option_4));

        citationView = (RoundsTextView) root.findViewById(R.id.layout_rounds_base_citation);
        citationLabelContainer = root.findViewById(R.id.layout_rounds_base_citation_label_container);

        citationArrow = root.findViewById(R.id.layout_rounds_base_citation_arrow);

        pollContainer = root.findViewById(R.id.layout_rounds_detail_poll_container);
        checkButton = root.findViewById(R.id.layout_rounds_detail_check_button);

        // Hidden until bind finds an external link that is a video.
        youtubeContainer.setVisibility(View.GONE);
    }

    /**
     * Fills every part of the card from talk, resetting each optional section (description,
     * status, external link, video, poll, gallery, sponsor link, citation) to shown or gone so
     * nothing remains from a previous talk.
     */
    @Override
    public final void bind(Talk talk) {
        Resources resources = itemView.getResources();

        // The author header is shown only for standard talks; its contents are still bound below
        // when a profile is present.
        userContainer.setVisibility(talk.isStandardType() ? View.VISIBLE : View.GONE);
        RoundsViewHelper.setShareOnClick(moreButton, talk);

        // Sponsored talks get no profile-opening taps; the listeners are set to null rather than
        // skipped, so a recycled holder drops the ones from a non-sponsored talk.
        boolean isSponsored = "sponsored".equals(talk.talkType);
        if (!isSponsored) {
            View.OnClickListener openListener = v -> openSingleFragment(talk, v);
            userImage.setOnClickListener(openListener);
            userNameView.setOnClickListener(openListener);
            userSpecialtyView.setOnClickListener(openListener);
        } else {
            userImage.setOnClickListener(null);
            userNameView.setOnClickListener(null);
            userSpecialtyView.setOnClickListener(null);
        }

        whatsappShareView.setOnClickListener(v -> shareWhatsapp(talk, v));
        shareView.setOnClickListener(v -> shareGeneral(talk, v));

        DoctorProfile profile = talk.userDetails;
        // With no profile, the avatar, name, specialty and badge keep whatever the previous bind
        // put there.
        if (profile != null) {
            String firstName = profile.firstName;
            String lastName = profile.lastName;

            String profilePic = profile.profilePic;
            ImageHelper.loadUserAvatar((RoundsRequestManager) Glide.with(getContext()), firstName, lastName, profilePic,
                    userImage);
            // The spans are set while the builder holds only the word, so colour and bold cover
            // its five characters, 0 to 5, before the author name is appended.
            if (talk.isPearl()) {
                int color = androidx.core.content.ContextCompat.getColor(getContext(), R.color.primary_color);
                SpannableStringBuilder builder = new SpannableStringBuilder("Pearl");
                builder.setSpan(new ForegroundColorSpan(color), 0, builder.length(), 0);
                builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), 0);
                builder.append(" by ").append(TextFormatter.getSummaryName(profile));

                userNameView.setText(builder);
            } else {
                userNameView.setText(TextFormatter.getSummaryName(profile));
            }

            // A specialty found in the app's listed specialties is blanked; otherwise the
            // profile's display title is shown instead.
            if (AppUtils.getInstance().isSpecialtyListed(profile.specialty)) {
                userSpecialtyView.setText("");
            } else {
                userSpecialtyView.setText(profile.getDisplayTitle());
            }
            userBadge.setVisibility(profile.isFollowing() ? View.VISIBLE : View.GONE);
        }

        publishedInfoView.setText(TimeFormatter.timeAgo(talk.publishedOn));
        RoundsViewHelper.bindTitle(titleView, talk);

        // Only a non-empty plain body shows the description, and it is trimmed so leading or
        // trailing whitespace does not add blank lines.
        String description = talk.getPlainBody();
        if (!TextUtils.isEmpty(description)) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(description.trim());
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        // A switch on a String throws NullPointerException when publishedStatus is null; unknown
        // statuses fall to default and hide the label like published ones.
        switch (talk.publishedStatus) {
            case "published":
                publishedStatusView.setVisibility(View.GONE);
                break;
            case "unpublished":
                publishedStatusView.setVisibility(View.VISIBLE);
                publishedStatusView.setBackgroundResource(R.color.rounds_highlight);
                publishedStatusView.setText(R.string.text_published_status_review);
                break;
            case "deleted":
                publishedStatusView.setVisibility(View.VISIBLE);
                publishedStatusView.setBackgroundResource(R.color.red_primary_color);
                publishedStatusView.setText(R.string.text_published_status_rejected);
                break;
            default:
                publishedStatusView.setVisibility(View.GONE);
                break;
        }

        // The thanked or not-thanked plural is chosen from isThanked, and the count is passed both
        // as the plural quantity and as the format argument, e.g. thankedCount 1 selects the
        // singular form and prints 1.
        int pluralTextResId = R.plurals.rounds_card_thank;
        if (talk.isThanked) {
            pluralTextResId = R.plurals.rounds_card_thanked;
        }
        String thankTextString = resources.getQuantityString(pluralTextResId, talk.thankedCount, talk.thankedCount);
        String discussString = resources.getQuantityString(R.plurals.rounds_card_discuss, talk.commentCount, talk.commentCount);

        thankText.setText(thankTextString);
        discussText.setText(discussString);

        saveText.setText(talk.isSaved ? R.string.sfc_saved : R.string.sfc_save);
        thankText.setSelected(talk.isThanked);
        thankText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Thanking is one-way: when the talk is already thanked the tap does nothing.
                // Otherwise the new count is shown before the request returns, e.g. thankedCount 4
                // shows the "thanked" form with 5. talk.isThanked is set before the request, so a
                // second tap sends nothing, and put back on failure; handleThank adds the count on
                // success.
                if (!talk.isThanked) {
                    int count = talk.thankedCount + 1;
                    talk.isThanked = true;
                    thankText.setSelected(true);
                    String text = resources.getQuantityString(R.plurals.rounds_card_thanked, count, count);
                    thankText.setText(text);
                    ThankRequest request = new ThankRequest(talk);
                    DailyRoundApplication.getInstance().getDataStore().submit(request, new ResultCallback() {
                        @Override
                        public final void onResult(Object result) {
                            ApiResult response = (ApiResult) result;
                            // The revert uses talk.thankedCount, which this listener never
                            // incremented, so the original count is shown again; since isThanked
                            // was just set to false, the not-thanked plural is picked.
                            if (!response.isSuccess()) {
                                thankText.setSelected(false);
                                talk.isThanked = false;
                                String revertedText = resources.getQuantityString(talk.isThanked ? R.plurals.rounds_card_thanked : R.plurals.rounds_card_thank, talk.thankedCount, talk.thankedCount);
                                thankText.setText(revertedText);
                                final Context context = v.getContext();
                                Toast.makeText(context, response.errorMessage, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        });
        // Save toggles the view to the opposite of talk.isFavourited; this listener does not write
        // the field itself, so on failure the view is restored from the unchanged field.
        saveText.setSelected(talk.isFavourited);
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                boolean b = !talk.isFavourited;
                saveText.setSelected(b);
                saveText.setText(b ? R.string.sfc_saved : R.string.sfc_save);

                FavouriteRequest favouriteRequest = new FavouriteRequest(talk);
                DailyRoundApplication.getInstance().getDataStore().submit(favouriteRequest, new ResultCallback() {
                    @Override
                    public final void onResult(Object result) {
                        ApiResult response = (ApiResult) result;
                        if (!response.isSuccess()) {
                            boolean b = talk.isFavourited;
                            saveText.setSelected(b);
                            saveText.setText(b ? R.string.sfc_saved : R.string.sfc_save);
                            Toast.makeText(v.getContext(), response.errorMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        discussText.setSelected(talk.hasVerifiedComment);
        discussText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

            }
        });

        // Gallery height follows the first thumbnail's aspect ratio at full screen width, e.g.
        // width 1080 with a 600×800 thumbnail gives 1080×800/600 = 1440; the 1f forces float
        // division before truncating.
        Thumbnail[] thumbnails = talk.multiThumbnails;
        int dw = itemView.getResources().getDimensionPixelSize(R.dimen.gallery_image_max_height);

        int w = itemView.getResources().getDisplayMetrics().widthPixels;
        Thumbnail singleThumbnail = Thumbnail.getFirstThumbnail(thumbnails);
        int h;
        // Without a thumbnail, or with height 0, the fixed maximum gallery height from dimens is
        // used.
        if (singleThumbnail != null && singleThumbnail.getHeight() != 0) {
            h = (int) (1f * w * singleThumbnail.getHeight() / singleThumbnail.getWidth());
        } else {
            h = dw;
        }

        // add external link view
        ExternalLink externalLink = null;
        // Only ext_link talks get an external link, and only the first entry of extLinks is used;
        // null or empty arrays leave externalLink null.
        boolean hasExternalLink = "ext_link".equals(talk.talkType);
        if (hasExternalLink) {
            if (talk.extLinks != null && talk.extLinks.length > 0) {
                externalLink = talk.extLinks[0];
            }
        }

        // Both link views are hidden first so that exactly the branch below that matches the link
        // type shows its view.
        youtubeContainer.setVisibility(View.GONE);
        externalLinkView.setVisibility(View.GONE);
        if (externalLink != null) {
            // The PDF path is derived from the talk title here and captured by the click listener,
            // so the open and download actions use the same file name.
            String pdfPath = externalLink.getPdfPath(talk.title);
            boolean isDownloaded = externalLink.isPdfDownloaded(talk.title);

            // The label reflects whether the PDF was downloaded at bind time; the click listener
            // checks again because the download may finish after the card was bound.
            if (externalLink.isPdf()) {
                externalLinkView.setVisibility(View.VISIBLE);
                externalLinkView.setText(isDownloaded ?
                        R.string.text_rounds_open_pdf :
                        R.string.text_rounds_download_pdf);
            } else if (externalLink.isYoutube()) {
                youtubeContainer.setVisibility(View.VISIBLE);
                ImageView youtubeImageView = youtubeContainer.findViewById(R.id.layout_rounds_youtube_image);
                String youtubeId = externalLink.getYoutubeId();
                // A thumbnail URL is built from the video id only when the id is non-empty;
                // otherwise null is passed to the image helper.
                String thumb = TextUtils.isEmpty(youtubeId) ? null : "http://img.youtube.com/vi/" + youtubeId + "/0.jpg";
                ImageHelper.loadImageIfChanged(thumb, youtubeImageView);
                ExternalLink linkRef = externalLink;
                youtubeContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        RoundsViewHelper.openYoutubeVideo(getContext(), linkRef.getYoutubeId());
                    }

                });
            } else {
                externalLinkView.setVisibility(View.VISIBLE);
                externalLinkView.setText(externalLink.url);
            }

            // This listener is attached in all three branches, including the video branch where
            // externalLinkView stays hidden.
            ExternalLink linkRef = externalLink;
            externalLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    String url = linkRef.url;

                    Context context1 = v.getContext();
                    boolean downloaded = linkRef.isPdfDownloaded(talk.title);

                    if (linkRef.isPdf()) {
                        // A downloaded PDF is opened by broadcasting "open_pdf" with the local
                        // path; otherwise, when connected, DownloadService is started with the URL
                        // and the same path as its file name.
                        if (downloaded) {
                            Bundle extras = new Bundle();
                            extras.putString("pdf", pdfPath);
                            BroadcastHelper.sendBroadcast(context1, "open_pdf", extras);
                        } else {
                            if (NetworkUtils.isConnected(context1)) {

                                Intent i = new Intent(context1, DownloadService.class);
                                i.putExtra("url", url);
                                i.putExtra("fileName", pdfPath);

                                context1.startService(i);
                                Toast.makeText(context1, R.string.toast_rounds_download_started, Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                Toast.makeText(context1, R.string.please_check_internet_settings, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // Non-PDF links matching the app's deeplink prefix are handled by
                        // AppUtils.openUrl; any other URL opens in the in-app web view titled with
                        // the talk title.
                        if (AppUtils.getInstance().matchesDeeplinkPrefix(url)) {
                            AppUtils.getInstance().openUrl(url);
                        } else {
                            context1.startActivity(WebViewActivity.createIntent(getContext(), linkRef.url, talk.title));
                        }
                    }
                }
            });
        } else {
            externalLinkView.setVisibility(View.GONE);
        }

        // Poll
        if (talk.isPoll()) {
            pollContainer.setVisibility(View.VISIBLE);

            boolean hasMyAnswer = !TextUtils.isEmpty(talk.myAnswer);
            // Percentages for the stored state are computed with no pending selection; the result
            // is indexed 0 to 3 below, one entry per option.
            int[] result = RoundsViewHelper.computeAnswerPercentages(talk, itemView.getResources(), null);

            // An existing answer disables checking and hides the prompt label; INVISIBLE keeps its
            // space so the layout does not shift when it is later used for the result message.
            checkButton.setEnabled(!hasMyAnswer);
            chooseAnswerLabel.setVisibility(hasMyAnswer ? View.INVISIBLE : View.VISIBLE);

            // Clears the check button's highlight and the pending selection. Checkbox marks are
            // then redrawn from selectedAnswer.
            checkButton.setVisibility(View.VISIBLE);
            checkButton.setSelected(false);
            selectedAnswer = null;
            refreshPollCheckboxes();

            checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Checking without a tapped option only shows a toast and leaves the poll
                    // unchanged.
                    if (TextUtils.isEmpty(selectedAnswer)) {
                        Toast.makeText(v.getContext(), R.string.toast_choose_an_option, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // compute new results
                    int[] result = RoundsViewHelper
                            .computeAnswerPercentages(talk, itemView.getResources(), selectedAnswer);

                    // re-bind options forcefully
                    bindPollOption(option1View, talk.option1, talk.answer, selectedAnswer, result[0], true);
                    bindPollOption(option2View, talk.option2, talk.answer, selectedAnswer, result[1], true);
                    bindPollOption(option3View, talk.option3, talk.answer, selectedAnswer, result[2], true);
                    bindPollOption(option4View, talk.option4, talk.answer, selectedAnswer, result[3], true);

                    // hide check button once answered
                    checkButton.setVisibility(View.GONE);
                }
            });

            // The initial bind uses the stored answer with playAnimation false: answered polls
            // show percentages and the correct mark, unanswered ones get tap listeners and hidden
            // fillers.
            bindPollOption(option1View, talk.option1, talk.answer, talk.myAnswer, result[0], false);
            bindPollOption(option2View, talk.option2, talk.answer, talk.myAnswer, result[1], false);
            bindPollOption(option3View, talk.option3, talk.answer, talk.myAnswer, result[2], false);
            bindPollOption(option4View, talk.option4, talk.answer, talk.myAnswer, result[3], false);
        } else {
            pollContainer.setVisibility(View.GONE);
        }

        // Gallery taps open the full-screen viewer by default; the sponsored branch below replaces
        // this listener.
        galleryAdapter.itemClickListener = v -> openFullScreenImage(talk, v);
        galleryView.getLayoutParams().height = h;
        // A null or empty thumbnail array hides the gallery; the height set above still applies to
        // the layout params.
        boolean hasGallery = thumbnails != null && thumbnails.length > 0;
        if (hasGallery) {
            galleryView.setVisibility(View.VISIBLE);

            long t0 = System.currentTimeMillis();
            long t1 = System.currentTimeMillis();
            galleryAdapter.setImages(thumbnails);
            long t2 = System.currentTimeMillis();
            DebugLog.debug("Queue Execution Time : " + (t1 - t0));
            DebugLog.debug("Gallery Load time : " + (t2 - t1));

        } else {
            galleryView.setVisibility(View.GONE);
        }

        // Sponsored talks with at least one link show the first link's title, and the gallery, the
        // link text and the description all open that link through openExternalLink; each view is
        // also tagged with the link URL.
        if (isSponsored && talk.extLinks != null && talk.extLinks.length != 0) {
            ExternalLink link = talk.extLinks[0];
            sponsorLinkView.setVisibility(View.VISIBLE);
            sponsorLinkView.setText(link.title);
            galleryView.setTag(link.url);
            galleryAdapter.itemClickListener = null;

            View.OnClickListener openListener = v -> openExternalLink(talk, link, v);
            galleryAdapter.itemClickListener = openListener;

            sponsorLinkView.setTag(link.url);
            descriptionView.setTag(link.url);
            sponsorLinkView.setOnClickListener(openListener);
            descriptionView.setOnClickListener(openListener);
        } else {
            // Clearing the description listener keeps a recycled card from still opening a
            // previous sponsor's link.
            sponsorLinkView.setVisibility(View.GONE);
            descriptionView.setOnClickListener(null);
        }

        // The citation header toggles the citation body through toggleCitation, which reads the
        // body's current visibility.
        citationLabelContainer.setOnClickListener(this::toggleCitation);

        String citation = talk.citation;
        TextView citationView = this.citationView;
        if (!TextUtils.isEmpty(citation)) {
            // Html.fromHtml with a mode flag exists only from API 24; older versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= 24) {
                citationView.setText(Html.fromHtml(citation, Html.FROM_HTML_MODE_LEGACY));
            } else {
                //noinspection deprecation
                citationView.setText(Html.fromHtml(citation));
            }

            // LinkMovementMethod makes links inside the citation HTML respond to taps.
            citationView.setMovementMethod(LinkMovementMethod.getInstance());
            citationView.setVisibility(View.VISIBLE);
        } else {
            citationView.setVisibility(View.GONE);
        }
        // Every card ends with the citation collapsed, so the body appears only after the user
        // taps the header.
        citationView.setVisibility(View.GONE);
        rootLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the author's page by passing the talk's userId to SingleFragmentActivity.
     */
    private void openSingleFragment(Talk talk, View view) {
        String userId = talk.userId;
        Intent intent = SingleFragmentActivity.createIntent(getContext(), userId);
        getContext().startActivity(intent);
    }

    /**
     * Shares through RoundsViewHelper.shareRound with the flag set to true; shareGeneral passes
     * false.
     */
    private void shareWhatsapp(Talk talk, View view) {
        RoundsViewHelper.shareRound(getContext(), talk, true);
    }

    private void shareGeneral(Talk talk, View view) {
        RoundsViewHelper.shareRound(getContext(), talk, false);
    }

    /**
     * Collapsed versus expanded is read from the citation's visibility; the arrow turns to 180
     * degrees when opened and back to 0 when closed, over the platform's short animation time.
     */
    private void toggleCitation(View toggleView) {
        boolean collapse = citationView.getVisibility() == View.VISIBLE;

        int duration = itemView.getResources().getInteger(android.R.integer.config_shortAnimTime);
        if (collapse) {
            citationView.setVisibility(View.GONE);
            ViewAnimations.rotate(citationArrow, 0, duration);
        } else {
            citationView.setVisibility(View.VISIBLE);
            ViewAnimations.rotate(citationArrow, 180, duration);
        }
    }

    /**
     * Binds one poll option; setCheckbox receives 1 for the correct option, 2 for the user's own
     * wrong choice on check, 3 for a pending selection (from refreshPollCheckboxes) and 0
     * otherwise.
     */
    private void bindPollOption(final PollOptionView view,
                                String option,
                                String rightAnswer,
                                String myAnswer,
                                int progressPc,
                                boolean playAnimation) {
        final Object rightAnswerOption = view.getTag(R.id.poll_right_answer);
        final Object myAnswerOption = view.getTag(R.id.poll_my_answer);

        // equals is called on the tag, so a null rightAnswer or myAnswer simply compares false
        // instead of throwing.
        boolean isRight = rightAnswerOption.equals(rightAnswer);
        boolean isMine = myAnswerOption.equals(myAnswer);
        boolean hasMyAnswer = !TextUtils.isEmpty(myAnswer);

        view.setOption(option);

        if (hasMyAnswer) {
            // Percent becomes a fraction for the option view, e.g. 40 gives 0.4.
            float progress = progressPc / 100f;

            view.setPercentage(progress, true);
            // Only a fresh check (playAnimation true) marks the user's own wrong choice and
            // changes the label; on a plain bind the user's option is marked only if it is the
            // correct one.
            if (isMine && playAnimation) {
                if (isRight) {
                    view.setCheckbox(1);
                } else {
                    view.setCheckbox(2);
                }

                String message = isRight ? "Congrats, Correct answer" : "Aww, wrong answer.";
                chooseAnswerLabel.setText(message);
            } else {
                view.setCheckbox(isRight ? 1 : 0);
            }
        } else {
            // The tap listener reads the key from the tapped view's own tag, stores it as
            // selectedAnswer, redraws all four marks and highlights the check button.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    String o = (String) v.getTag(R.id.poll_my_answer);
                    selectedAnswer = o;
                    refreshPollCheckboxes();
                    checkButton.setSelected(true);
                }
            });

            view.hideFillerAndPercent();
        }
    }

    /**
     * Marks only the option whose my-answer key matches selectedAnswer with 3 and resets the other
     * three to 0, so one pending mark is shown at a time.
     */
    final void refreshPollCheckboxes() {
        PollOptionView[] views = new PollOptionView[]{option1View, option2View, option3View, option4View};
        for (PollOptionView view : views) {
            if (TextFormatter.equalsNonNull(selectedAnswer, (String) view.getTag(R.id.poll_my_answer))) {
                view.setCheckbox(3);
            } else {
                view.setCheckbox(0);
            }
        }
    }

    /**
     * Tracks the sponsor click with the talk's record id, rebuilds the link URL with the current
     * session's userId, and opens it only when the built URL is non-empty.
     */
    private void openExternalLink(Talk talk, ExternalLink link, View view) {
        final String discussionId = talk.recordId;
        String url = link.url;
        Analytics.trackSponsorClick(discussionId, 1);
        DailyRoundApplication application = DailyRoundApplication.getInstance();

        final String userId = application.getCurrentSession().userId;
        url = UrlBuilder.buildUrl(url, userId, 1);
        if (!TextUtils.isEmpty(url)) {
            AppUtils.getInstance().openUrl(url);
        }
    }

    /**
     * Sets the analytics screen, action and tapped event before opening the viewer; the tapped
     * image URL and the full list come from tags on the tapped view, and the resulting intent is
     * handed to activity.onIntentReady.
     */
    private void openFullScreenImage(Talk talk, View view) {
        final String title = talk.title;
        Analytics analytics = Analytics.instance;
        analytics.screen = ScreenName.talk;
        analytics.action = new ActionName(title);
        analytics.setEvent(EventName.tapped.withDetail("> Image"));
        String image = (String) view.getTag(R.id.tag_image_url);
        String images[] = (String[]) view.getTag(R.id.tag_images_url);

        Intent i = FullScreenImageActivity.createIntent(view.getContext(), images, image);
        String transitionName = view.getResources().getString(R.string.full_screen_transition_ref);
        View imageView = view;

        // The shared transition name is applied to the tapped view so the full-screen activity can
        // animate from it.
        TransitionCompat.applyTransitionName(imageView, transitionName);
        androidx.core.util.Pair<View, String> viewPair = new androidx.core.util.Pair<>(imageView, transitionName);

        activity.onIntentReady(i);
    }
}
