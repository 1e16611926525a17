package com.rentavik.clinical.util;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.rentavik.clinical.ui.activity.WebViewActivity;

public final class LinkSpan extends ClickableSpan {
	private String url;

	LinkSpan(String url) {
		this.url = url;
	}

	/**
	 * Called when the span is clicked and gives it an opportunity to
	 * handle the event.
	 *
	 * @param widget The widget that was clicked.
	 */
	@Override
	public final void onClick(View widget) {
		if (AppUtils.getInstance().matchesDeeplinkPrefix(url)) {
			AppUtils.getInstance().openUrl(url);
			return;
		}
		Intent webViewIntent = WebViewActivity.createIntent(widget.getContext(), url, "");
		widget.getContext().startActivity(webViewIntent);
	}
}
