/*
 * Library menu entry that opens the challenge screen. toIntent targets that activity, the title
 * comes from the owning fragment's string resources, and the subtitle and drawable-scheme
 * thumbnail are fixed strings.
 */
package com.rentavik.clinical.ui.discussion;

import android.content.Context;
import android.content.Intent;

import com.rentavik.clinical.content.ContentEntry;
import com.rentavik.clinical.ui.activity.ChallengeActivity;
import com.rentavik.pedrounds.R;

final class ChallengesMenuItem extends ContentEntry {
  final LibraryFragment fragment;

  ChallengesMenuItem(LibraryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final Intent toIntent(Context context) {
    return new Intent(context, ChallengeActivity.class);
  }

  @Override
  public final String getTitle() {
    // getString reads resources through the fragment, so this only works while the fragment is
    // attached to a context.
    return fragment.getString(R.string.challenges_and_reads);
  }

  @Override
  public final String getSubTitle() {
    return "Solve long case challenges";
  }

  @Override
  public final String getThumbnail() {
    return "drawable://2131230968";
  }

}
