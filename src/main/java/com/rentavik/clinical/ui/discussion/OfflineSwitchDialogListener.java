/*
 * Positive-button handler of the offline confirmation dialog. It flips keep_files_offline from the
 * value captured when the dialog opened. It mirrors the new value into the checkbox, the user
 * repository, the label and the progress display, and starts a sync when turning the setting on.
 */
package com.rentavik.clinical.ui.discussion;

import android.content.DialogInterface;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.pedrounds.R;

final class OfflineSwitchDialogListener implements android.content.DialogInterface.OnClickListener {
  final OfflineSwitchTouchListener touchListener;
  /**
   * Setting value when the dialog was built; the new value is its inverse, not the current
   * checkbox state.
   */
  final boolean offline;

  OfflineSwitchDialogListener(OfflineSwitchTouchListener touchListener, boolean offline) {
    this.touchListener = touchListener;
    this.offline = offline;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // toggle the offline setting
    boolean enable = !offline;
    touchListener.fragment.offlineSwitch.setChecked(enable);
    // persist the new setting
    touchListener.preferences.put("keep_files_offline", Boolean.valueOf(enable));
    DailyRoundApplication.getInstance().getUserRepository().setEnabled(enable);
    if (enable) {
      // trigger a sync
      touchListener.fragment.startSync();
    }
    // update the description
    String status = touchListener.fragment.getString(R.string.offline_availability, enable ? "Yes" : "No");
    touchListener.fragment.downloadLabel.setText(status);
    // -1 shows the initialising state when enabling while online, and hides the progress display
    // otherwise.
    touchListener.fragment.showDownloadProgress(-1);
  }
}
