/*
 * An underline-free span for one entry of the chapter's jump list. A tap asks the owning fragment
 * to scroll to the view whose id matches the reference id.
 */
package com.rentavik.clinical.ui.discussion;

import android.view.View;

import com.rentavik.clinical.article.Reference;
import com.rentavik.clinical.util.TextFormatter;

final class JumpLinkClickListener extends TextFormatter.NoUnderlineSpan {
	final Reference reference;
	final PointOfCareFragment fragment;

	JumpLinkClickListener(PointOfCareFragment fragment, Reference reference) {
		this.fragment = fragment;
		this.reference = reference;
	}

	@Override
	public void onClick(final View view) {
		fragment.scrollToTag(reference.referenceId);
	}
}
