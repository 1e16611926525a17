/*
 * Builds Branch deep-link objects and plain-text share intents from a ShareContent holder.
 * buildLinkProperties describes the shared item itself, buildUniversalObject supplies the channel
 * and feature, and getShareText picks the share message template. shareContent sends
 * ShareContent.buildMessageText as an ACTION_SEND intent, aimed at one app when that package is
 * installed. The deprecated buildBranchLinkBuilder packs the same fields into a short-link builder
 * as parameters.
 */
package com.rentavik.clinical.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.rentavik.pedrounds.R;

import java.util.Locale;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.BranchShortLinkBuilder;

/**
 *
 * Utility methods for creating social share links for the content.
 */
public final class ShareUtils {

    @Deprecated
    public static BranchShortLinkBuilder buildBranchLinkBuilder(Context context, ShareContent content) {
        BranchShortLinkBuilder linkBuilder = new BranchShortLinkBuilder(context);
        linkBuilder.setChannel(content.linkTitle);
        linkBuilder.setFeature(content.linkDescription);
        // Stage is fixed at "1", and channel and feature reuse the link title and link description
        // fields.
        linkBuilder.setStage("1");
        linkBuilder.addParameters("contentID", content.contentId);
        linkBuilder.addParameters("contentType", content.contentType);
        linkBuilder.addParameters("name", content.name);
        linkBuilder.addParameters("profilePic", content.profilePicUrl);
        linkBuilder.addParameters("userID", content.userId);
        linkBuilder.addParameters("title", content.title);
        // This parameter carries the formatted message text rather than the raw description.
        linkBuilder.addParameters("contentDescription", content.buildMessageText());
        // imageUrl is added only when it is non-empty, so links without an image omit the key.
        if (!TextUtils.isEmpty(content.imageUrl)) {
            linkBuilder.addParameters("imageUrl", content.imageUrl);
        }
        return linkBuilder;
    }

    public static BranchUniversalObject buildLinkProperties(ShareContent content) {
        BranchUniversalObject linkProperties = new BranchUniversalObject();
        // The canonical identifier joins type and id; for example, type "case" and id "42" give
        // "case/42".
        linkProperties.setCanonicalIdentifier(content.contentType + "/" + content.contentId);
        linkProperties.setTitle(content.title);
        linkProperties.setContentDescription(content.description);
        linkProperties.setContentImageUrl(content.imageUrl);
        linkProperties.setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC);
        linkProperties.addContentMetadata("contentID", content.contentId).addContentMetadata("contentType", content.contentType);
        return linkProperties;
    }

    public static LinkProperties buildUniversalObject(ShareContent content) {
        LinkProperties o = new LinkProperties();
        o.setChannel(content.linkTitle);
        o.setFeature(content.linkDescription);
        return o;
    }

    public static String getShareText(Context context, boolean isWhatsapp) {
        // WhatsApp targets get their own string resource.
        int resource = isWhatsapp ? R.string.branch_io_share_text_whatsapp : R.string.branch_io_share_text;
        return context.getString(resource);
    }

    /**
     * Contents (title, description, image url, ...) to use inside Branch-IO configuration for the deep linking
     * and social share links.
     */
    public static final class ShareContent {
        public String contentId;
        public String contentType;
        public String name;
        public String profilePicUrl;
        public String extraText;
        public String userId;
        public String title;
        public String description;
        public String imageUrl;
        public String packageName;
        public String linkTitle;
        public String linkDescription;

        public boolean isWhatsAppTarget() {
            // True only when packageName names the WhatsApp app, which switches on bold-title
            // formatting.
            return TextFormatter.equalsNonNull("com.whatsapp", packageName);
        }

        public String buildMessageText() {
            // WhatsApp renders text between asterisks as bold, so the title is wrapped only for
            // that target.
            String mainText = TextUtils.isEmpty(title) ? "" : String.format(Locale.getDefault(), isWhatsAppTarget() ? "*%s*" : "%s", title);
            String subText = TextUtils.isEmpty(description) ? "" : description.trim();
            // Extra text follows the description after a blank line; when there is no description,
            // it stands alone.
            if (!TextUtils.isEmpty(extraText)) {
                if (!TextUtils.isEmpty(subText))
                    subText += "\n\n";
                subText += extraText.trim();
            }
            String fullText = mainText + "\n" + subText;
            // Trimming drops the separating newline when one side is empty; for example, title "A"
            // with no body gives "A\n", which trims to "A".
            return fullText.trim();
        }
    }

    public static void shareContent(Context context, ShareContent shareContent) {
        try {
            Intent emailIntent = new Intent();
            emailIntent.setAction(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_TEXT, shareContent.buildMessageText());
            emailIntent.setType("text/plain");

            // Pinning the package sends the intent straight to that app; if the app is not
            // installed, the intent is resolved normally.
            if (shareContent.packageName != null) {
                try {
                    PackageManager packageManager = context.getPackageManager();
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(shareContent.packageName, 0);
                    if (applicationInfo != null) {
                        emailIntent.setPackage(shareContent.packageName);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // user does not seem to have this app, so ignore
                }
            }
            context.startActivity(emailIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
