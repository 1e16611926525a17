/*
 * First step of the delayed refresh scheduled by onCreateView. If the fragment is still added, it
 * posts RefreshPostRunnable to the application's main handler.
 */
package com.rentavik.clinical.ui.discussion;

import com.rentavik.clinical.DailyRoundApplication;

final class RefreshOnResumeRunnable implements Runnable {
  final LibraryFragment fragment;

  RefreshOnResumeRunnable(LibraryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    // When the fragment is no longer added, nothing is posted and no sync starts.
    if (fragment.isAdded()) {
      Runnable syncOnResume = new RefreshPostRunnable(this);
      ((DailyRoundApplication) fragment.getActivity().getApplication()).mainHandler.post(syncOnResume);
    }
  }
}
