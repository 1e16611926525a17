/*
 * Receives a chapter fetched from the data store. Only while the fragment is still attached, it
 * stores the chapter on the fragment and calls bindFile to render it.
 */
package com.rentavik.clinical.ui.discussion;

import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.article.Chapter;

final class PocLoadListener implements ResultCallback<Chapter> {
	final PointOfCareFragment fragment;

	PocLoadListener(PointOfCareFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResult(Chapter rawResponse) {
		final Chapter item = (Chapter) rawResponse;
		if (fragment.isAdded()) {
			fragment.pocFile = item;
			fragment.bindFile();
		}
	}
}
