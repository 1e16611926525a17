/*
 * Click handler for the editors' photo strip. It builds a SingleFragmentActivity intent with a
 * fixed numeric argument and the title Editors, then starts it from the fragment's host activity.
 */
package com.rentavik.clinical.ui.discussion;

import android.content.Intent;
import android.view.View;

import com.rentavik.clinical.ui.activities.SingleFragmentActivity;

final class EditorsClickListener implements View.OnClickListener {
  final LibraryFragment fragment;

  EditorsClickListener(LibraryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View v) {
    Intent intent = SingleFragmentActivity.newIntent(fragment.getContext(),
            119, "Editors", null);
    fragment.getActivity().startActivity(intent);
  }
}
