/*
 * Static helpers for showing and sharing Rounds talks. They compute poll percentages that include
 * the current user's own answer, bind the title and a truncated body to TextViews, and share a
 * talk through a generated short link. They also open YouTube videos, falling back to the browser.
 * Sharing runs asynchronously: a progress dialog stays up until the link callback fires, and that
 * callback starts the share.
 */
package com.rentavik.clinical.util;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.content.model.Talk;
import com.rentavik.clinical.content.model.Thumbnail;
import com.rentavik.clinical.ui.span.RoundedTagSpan;
import com.rentavik.pedrounds.R;

/** A helper class to populate Rounds module in various modules. */
public final class RoundsViewHelper {

  /**
   * The returned array holds four whole percentages for options 1 to 4; any rounding shortfall is
   * added to the first option with the highest percentage. For counts 1, 1, 1, 0 this gives 34,
   * 33, 33, 0. If nobody has answered, all four values are 0.
   */
  public static int[] computeAnswerPercentages(Talk talk, Resources res, String answeredTag) {
    // start with default value
    int answeredOption1 = talk.answeredOption1;
    int answeredOption2 = talk.answeredOption2;
    int answeredOption3 = talk.answeredOption3;
    int answeredOption4 = talk.answeredOption4;
    int solvedCount = talk.solvedCount;

    // If the tag names one of the options, the user's own answer is added to that option and to
    // the total, which the stored counts do not yet include.
    if (TextFormatter.equalsNonNull(answeredTag, res.getString(R.string.tag_my_answer_option_1))) {
      answeredOption1++;
      solvedCount++;
    } else if (TextFormatter.equalsNonNull(
        answeredTag, res.getString(R.string.tag_my_answer_option_2))) {
      answeredOption2++;
      solvedCount++;
    } else if (TextFormatter.equalsNonNull(
        answeredTag, res.getString(R.string.tag_my_answer_option_3))) {
      answeredOption3++;
      solvedCount++;
    } else if (TextFormatter.equalsNonNull(
        answeredTag, res.getString(R.string.tag_my_answer_option_4))) {
      answeredOption4++;
      solvedCount++;
    }

    // compute percentages if total answered is greater than zero
    final int[] count = {answeredOption1, answeredOption2, answeredOption3, answeredOption4};
    final int[] percent = new int[4];
    if (solvedCount > 0) {
      int totalPercent = 0;
      int max = -1;
      for (int i = 0; i < 4; i++) {
        // The float result is truncated toward zero, so the percentages can sum to less than 100
        // but never to more.
        percent[i] = (int) ((float) count[i] / solvedCount * 100.0f);
        totalPercent += percent[i];
        if (max < 0) {
          max = i;
        } else if (percent[i] > percent[max]) {
          max = i;
        }
      }
      // correct percentages
      if (totalPercent < 100) {
        percent[max] += 100 - totalPercent;
      }
    }
    return percent;
  }

  /** Set a share button click listener for the specified talk */
  public static void setShareOnClick(final View shareView, final Talk talk) {
    shareView.setOnClickListener(v -> shareRound(v.getContext(), talk, false));
  }

  /**
   * @param context A context.
   * @param talk A daily content.
   * @param whatsApp True to share via whatsApp if available.
   */
  public static void shareRound(final Context context, Talk talk, boolean whatsApp) {
    final String contentId = talk.recordId;
    final String now = talk.title;

    // Only the first thumbnail URL, if there is one, becomes the share image.
    String[] bgImageUrls = Thumbnail.getUrls(talk.multiThumbnails);
    String imageUrl = null;
    if (bgImageUrls.length > 0) {
      imageUrl = bgImageUrls[0];
    }

    final Analytics analytics = Analytics.instance;
    analytics.action = ActionName.todayChallenge;
    analytics.setScreenName(now).setEventName("Share");

    String talkDescription = TextFormatter.truncateText(talk.getPlainBody());

    // The message is shown until the link callback dismisses the dialog.
    String successMsg = whatsApp ? "Initiating WhatsApp, please wait" : "Initializing";
    final ProgressDialog pd = new ProgressDialog(context);
    pd.setMessage(successMsg);
    pd.show();

    final ShareUtils.ShareContent content = new ShareUtils.ShareContent();
    content.linkTitle = whatsApp ? "WhatsApp" : "Normal";
    // Setting com.whatsapp as the package name directs the share to WhatsApp; null leaves the app
    // choice to the system.
    content.packageName = whatsApp ? "com.whatsapp" : null;
    content.linkDescription = "Share";
    content.contentId = contentId;
    content.contentType = "talk";
    content.imageUrl = imageUrl;
    content.userId = talk.userId;
    content.name = TextFormatter.getSummaryName(talk.userDetails);
    content.profilePicUrl = talk.userDetails.profilePic;
    content.title = now;

    // The description is capped at 240 characters before the share text is appended.
    if (talkDescription != null && talkDescription.length() > 240) {
      talkDescription = talkDescription.substring(0, 240);
    }
    final String body = ShareUtils.getShareText(context, whatsApp);
    content.description = talkDescription + " " + body;

    ShareUtils.buildLinkProperties(content).generateShortUrl(context, ShareUtils.buildUniversalObject(content), new io.branch.referral.Branch.BranchLinkCreateListener() {
      @Override
      public void onLinkCreate(String url, io.branch.referral.BranchError e) {
        // When link generation returns no URL, a fixed invite link is shared instead.
        content.extraText =
            url != null
                ? url
                : "http://share.caseapp.example/invite";
        // The dialog is checked before dismissing, because it may already have been closed.
        if (pd.isShowing()) {
          pd.dismiss();
        }
        ShareUtils.shareContent(context, content);
      }
    });
  }

  public static boolean bindTruncatedText(TextView talkDescView, Talk talk) {
    boolean hasImageUrl = talk.multiThumbnails != null && talk.multiThumbnails.length > 0;

    final int linkColor = ContextCompat.getColor(talkDescView.getContext(), R.color.hyperlink_color);
    // Talks that have thumbnails get a shorter limit: 170 characters against 510.
    final int maxLength = hasImageUrl ? 170 : 510;
    String sourceText = talk.getPlainBody();
    SpannableStringBuilder chkTxt =
        TextFormatter.truncateWithSuffix(sourceText, maxLength, "...Read More", linkColor);
    if (chkTxt == null || chkTxt.length() <= 0) {
      talkDescView.setVisibility(View.GONE);
      return false;
    } else {
      talkDescView.setVisibility(View.VISIBLE);
      talkDescView.setText(chkTxt);
      // Returns true when the built text, suffix included, is shorter than the trimmed body, which
      // signals that the body was cut.
      return chkTxt.length() < sourceText.trim().length();
    }
  }

  public static void bindTitle(TextView talkTitleView, Talk talk) {
    Context context = talkTitleView.getContext();
    if (talk.isEditorsPick) {
      talkTitleView.setTypeface(Typeface.DEFAULT);

      // append "Editor's pick" to the end of the text
      SpannableStringBuilder builder = new SpannableStringBuilder(talk.title);
      builder.append(" ");
      // The bold span covers the title and the trailing space, but not the tag appended next.
      builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), 0);

      final int dstart = builder.length();
      builder.append(context.getString(R.string.text_rounds_editors_pick));
      final int dend = builder.length();
      final int bkgndColor = ContextCompat.getColor(context, R.color.highlight_color);
      final int textSize =
          talkTitleView.getResources().getDimensionPixelSize(R.dimen.tag_text_size);
      // The editor's pick label is drawn as a rounded, highlighted tag that uses the smaller tag
      // text size.
      builder.setSpan(
          new RoundedTagSpan(bkgndColor, textSize),
          dstart,
          dend,
          0);
      talkTitleView.setText(builder);
    } else {
      talkTitleView.setTypeface(Typeface.DEFAULT_BOLD);
      talkTitleView.setText(talk.title);
    }
  }

  public static void openYoutubeVideo(Context context, String videoId) {
    try {
      // Tries the YouTube app first; if no activity handles the vnd.youtube scheme, the same video
      // opens by its web URL.
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
      intent.putExtra("force_fullscreen", true);
      context.startActivity(intent);
    } catch (ActivityNotFoundException ex) {
      Intent intent =
          new Intent(
              Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId));
      intent.putExtra("force_fullscreen", true);
      context.startActivity(intent);
    }
  }
}
