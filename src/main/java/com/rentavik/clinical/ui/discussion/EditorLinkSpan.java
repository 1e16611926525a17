/*
 * Makes an editor's name in a text tappable: a tap opens SingleFragmentActivity for that editor's
 * user id, using the owning fragment's context.
 */
package com.rentavik.clinical.ui.discussion;

import android.text.style.ClickableSpan;
import android.view.View;

import com.rentavik.clinical.editor.Editor;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;

final class EditorLinkSpan extends ClickableSpan {
	final Editor editor;
	final PointOfCareFragment fragment;

	EditorLinkSpan(PointOfCareFragment fragment, Editor editor) {
		this.fragment = fragment;
		this.editor = editor;
	}

	@Override
	public void onClick(final View widget) {
		fragment.getContext().startActivity(SingleFragmentActivity.createIntent(fragment.getContext(), editor.userId));
	}
}
