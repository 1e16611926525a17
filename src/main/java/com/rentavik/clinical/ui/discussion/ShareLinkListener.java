/*
 * Completes a share once the short link is ready. If the fragment is attached, it hides the
 * loading UI, caches the link and opens the share flow.
 */
package com.rentavik.clinical.ui.discussion;

import com.rentavik.clinical.util.ShareUtils;

final class ShareLinkListener implements io.branch.referral.Branch.BranchLinkCreateListener {
	final ShareUtils.ShareContent content;
	final PointOfCareFragment fragment;

	ShareLinkListener(PointOfCareFragment fragment, ShareUtils.ShareContent content) {
		this.fragment = fragment;
		this.content = content;
	}

	@Override
	public void onLinkCreate(final String link, final io.branch.referral.BranchError error) {
		if (fragment.isAdded()) {
			fragment.d();
			// On error shareUrl stays null, so the next share asks for a link again, and this
			// share uses the fixed fallback URL.
			fragment.shareUrl = error != null ? null : link;
			content.extraText = (fragment.shareUrl == null) ? "http://share.example/invite" : fragment.shareUrl;
			ShareUtils.shareContent(fragment.getContext(), content);
		}
	}
}
