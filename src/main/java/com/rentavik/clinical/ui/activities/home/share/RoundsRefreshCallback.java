/*
 * Handles the result of a rounds refresh: it stops the spinner, clears the fragment's loading flag
 * and resets hasMore, and only when the fragment is still added does it check whether to show the
 * no-network dialog. That dialog appears only when the refresh failed, no network is available and
 * the list is empty, and its retry or dismiss goes through RoundsRefreshDismissListener.
 */
package com.rentavik.clinical.ui.activities.home.share;

import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.network.response.LegacyProfileResponse;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.util.NetworkUtils;

final class RoundsRefreshCallback implements ResultCallback<LegacyProfileResponse> {

    final RoundsFragment fragment;

    RoundsRefreshCallback(RoundsFragment roundsFragment) {
        this.fragment = roundsFragment;
    }

    @Override
    public final void onResult(LegacyProfileResponse object) {
        LegacyProfileResponse response = (LegacyProfileResponse) object;
        // These resets run before the isAdded check, so the fragment can refresh again even if the
        // result arrives while it is detached.
        fragment.swipeRefresh.setRefreshing(false);
        fragment.loading = false;
        fragment.hasMore = true;
        if (fragment.isAdded()) {
            //if fail and offline
            if (!response.success && !NetworkUtils.isNetworkAvailable(fragment.getContext()) && fragment.roundsAdapter.getItemCount() == 0) {
                ((BaseActivity) fragment.getActivity()).showNoNetworkDialog(new RoundsRefreshDismissListener(this));
            }
        }
    }
}
