/*
 * Clickable span on a recent-update title. A tap asks the entry for its intent and starts it
 * through the outer library fragment.
 */
package com.rentavik.clinical.ui.discussion;

import android.content.Intent;
import android.view.View;

import com.rentavik.clinical.content.ContentEntry;
import com.rentavik.clinical.util.TextFormatter;

final class RecentUpdateClickListener extends TextFormatter.NoUnderlineSpan {
  final LibraryFragment.RecentUpdatesCallbacks callbacks;
  final ContentEntry entry;

  RecentUpdateClickListener(LibraryFragment.RecentUpdatesCallbacks callbacks, ContentEntry entry) {
    this.callbacks = callbacks;
    this.entry = entry;
  }

  @Override
  public final void onClick(View view) {
    Intent intent = entry.toIntent(callbacks.fragment.getContext());
    // An entry may return a null intent, in which case the tap is ignored.
    if (intent != null) {
      callbacks.fragment.startActivity(intent);
    }
  }
}
