/*
 * Library menu entry for saved content, which updateItems always places last. Its title comes from
 * the owning fragment's resources, and its subtitle and drawable-scheme thumbnail are fixed
 * strings.
 */
package com.rentavik.clinical.ui.discussion;

import android.content.Context;
import android.content.Intent;

import com.rentavik.clinical.content.ContentEntry;
import com.rentavik.DrawerItem;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.pedrounds.R;

final class SavedMenuItem extends ContentEntry {
  final LibraryFragment fragment;

  SavedMenuItem(LibraryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final Intent toIntent(Context context) {
    // The screen is chosen by the ordinal of DrawerItem.SAVED, so reordering that enum changes the
    // value passed.
    return SingleFragmentActivity.createIntent(context, DrawerItem.SAVED.ordinal());
  }

  @Override
  public final String getTitle() {
    return fragment.getString(R.string.saved);
  }

  @Override
  public final String getSubTitle() {
    return "All your saved content ";
  }

  @Override
  public final String getThumbnail() {
    return "drawable://2131231038";
  }

}
