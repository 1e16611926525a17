/*
 * Second step of the delayed refresh: calls refresh(false), which starts a sync without the swipe
 * indicator.
 */
package com.rentavik.clinical.ui.discussion;

final class RefreshPostRunnable implements Runnable {
  final RefreshOnResumeRunnable refreshOnResume;

  RefreshPostRunnable(RefreshOnResumeRunnable refreshOnResume) {
    this.refreshOnResume = refreshOnResume;
  }

  @Override
  public final void run() {
    refreshOnResume.fragment.refresh(false);
  }
}
