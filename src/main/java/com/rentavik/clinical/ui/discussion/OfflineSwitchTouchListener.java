/*
 * Intercepts taps on the offline checkbox so it never toggles directly. On finger release it reads
 * the stored keep_files_offline value and shows a go-online or go-offline confirmation built from
 * it, leaving the actual change to OfflineSwitchDialogListener.
 */
package com.rentavik.clinical.ui.discussion;

import android.view.MotionEvent;
import android.view.View;

import com.rentavik.clinical.sync.Preferences;
import com.rentavik.pedrounds.R;

final class OfflineSwitchTouchListener implements View.OnTouchListener {
  final LibraryFragment fragment;
  final Preferences preferences;

  OfflineSwitchTouchListener(LibraryFragment fragment, Preferences preferences) {
    this.fragment = fragment;
    this.preferences = preferences;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    switch (event.getActionMasked()) {
      // Returning true on ACTION_UP consumes the release, so the checkbox's own click never runs;
      // every other action returns false and passes through.
      case MotionEvent.ACTION_UP:
        final boolean keepOffline = preferences.getBoolean("keep_files_offline", false);
        final int title = (keepOffline ? R.string.go_online_title : R.string.go_offline_title);
        final int message = (keepOffline ? R.string.go_online_msg : R.string.go_offline_msg);
        final int positiveButtonRes = (keepOffline ? R.string.yes_go_online : R.string.yes_go_offline);

        // A dialog still showing from an earlier tap is dismissed so repeated taps do not stack
        // dialogs. The new one is stored on the fragment so onDestroy can dismiss it.
        if (fragment.dialog != null && fragment.dialog.isShowing()) {
          fragment.dialog.dismiss();
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragment.getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveButtonRes, new OfflineSwitchDialogListener(this, keepOffline));
        // The negative button has no listener, so it only closes the dialog and leaves the setting
        // unchanged.
        builder.setNegativeButton(android.R.string.no, null);
        fragment.dialog = builder.create();
        fragment.dialog.show();
        return true;
    }
    return false;
  }
}
