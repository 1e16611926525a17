/*
 * Builds the ShareContent for an invite link. It reads the local user id from the first row of a
 * content-provider query, loads that user's profile, and fills in the link, package, name, picture
 * and description. If the lookup fails, the error is printed and the id and profile stay null, so
 * content without a name or picture is still returned.
 */
package com.rentavik.clinical.util;

import android.content.Context;
import android.database.Cursor;

import com.rentavik.clinical.database.ContentUris;
import com.rentavik.clinical.media.ProfileRepository;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.util.ShareUtils.ShareContent;
import com.rentavik.pedrounds.R;

public final class ShareUtils2 {

	public static ShareContent buildShareContent(Context context, String url, String packageName) {
		String userId = null;
		UserProfile profile = null;
		try {

			Cursor cursor = context.getContentResolver().query(ContentUris.LocalUserUris.notifyOnUri,
				null, null, null, null);
			if (cursor != null) {
				// Only the first row is read; an empty cursor leaves userId null and the profile
				// unloaded.
				if (cursor.moveToFirst()) {
					userId = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
					profile = ProfileRepository.getInstance(context).getProfile(userId);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		ShareContent shareContent = new ShareContent();
		shareContent.linkTitle = url;
		shareContent.packageName = packageName;
		shareContent.linkDescription = "Share";
		shareContent.contentType = "invite";
		shareContent.userId = userId;
		if (profile != null) {
			shareContent.name = TextFormatter.getDisplayName(profile);
			shareContent.profilePicUrl = profile.organization;
		}
		shareContent.title = "";
		// Uses the WhatsApp-specific share text when isWhatsAppTarget is true for this content,
		// otherwise the general share text.
		shareContent.description = context.getResources().getString(shareContent.isWhatsAppTarget() ?
			R.string.share_text_from_share_screen_whatsapp : R.string.share_text_from_share_screen);
		return shareContent;
	}
}
