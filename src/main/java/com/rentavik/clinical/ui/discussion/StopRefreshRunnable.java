/*
 * Clears the swipe-refresh indicator; refresh posts this runnable 2000 ms after showing it.
 */
package com.rentavik.clinical.ui.discussion;

final class StopRefreshRunnable implements Runnable {
  final LibraryFragment fragment;

  StopRefreshRunnable(LibraryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    fragment.swipeRefresh.setRefreshing(false);
  }
}
