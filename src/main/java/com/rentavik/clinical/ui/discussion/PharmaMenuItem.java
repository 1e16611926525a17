/*
 * Library menu entry for drugs, which updateItems always places first. toIntent opens
 * PharmaHomeActivity, the title comes from the owning fragment's resources, and the subtitle and
 * drawable-scheme thumbnail are fixed strings.
 */
package com.rentavik.clinical.ui.discussion;

import android.content.Context;
import android.content.Intent;

import com.rentavik.clinical.content.ContentEntry;
import com.rentavik.clinical.ui.pharma.activities.PharmaHomeActivity;
import com.rentavik.pedrounds.R;

final class PharmaMenuItem extends ContentEntry {
  final LibraryFragment fragment;

  PharmaMenuItem(LibraryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final Intent toIntent(Context context) {
    return new Intent(context, PharmaHomeActivity.class);
  }

  @Override
  public final String getTitle() {
    // getString needs the fragment attached to a context.
    return fragment.getString(R.string.drugs);
  }

  @Override
  public final String getSubTitle() {
    return "Complete drug info, brands & pricing";
  }

  @Override
  public final String getThumbnail() {
    return "drawable://2131230987";
  }

}
