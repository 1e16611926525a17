/*
 * Library menu entry for rounds cases, which updateItems places right after challenges. Its intent
 * comes from AppScreenActivity.createRoundsIntent and its title from the owning fragment's
 * resources, while the subtitle and drawable-scheme thumbnail are fixed strings.
 */
package com.rentavik.clinical.ui.discussion;

import android.content.Context;
import android.content.Intent;

import com.rentavik.clinical.content.ContentEntry;
import com.rentavik.clinical.ui.activity.AppScreenActivity;
import com.rentavik.pedrounds.R;

final class RoundsMenuItem extends ContentEntry {
  final LibraryFragment fragment;

  RoundsMenuItem(LibraryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final Intent toIntent(Context context) {
    return AppScreenActivity.createRoundsIntent(context);
  }

  @Override
  public final String getTitle() {
    return fragment.getString(R.string.rounds_cases);
  }

  @Override
  public final String getSubTitle() {
    return "All the rounds cases";
  }

  @Override
  public final String getThumbnail() {
    return "drawable://2131230973";
  }

}
