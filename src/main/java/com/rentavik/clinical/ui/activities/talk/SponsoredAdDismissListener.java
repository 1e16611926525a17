/*
 * Reloads the fragment's feed from offset zero, through loadFeed's busy guard, when the dialog it
 * is attached to is dismissed.
 */
package com.rentavik.clinical.ui.activities.talk;

import android.content.DialogInterface;

final class SponsoredAdDismissListener implements DialogInterface.OnDismissListener {

    final SponsoredAdBinder binder;

    SponsoredAdDismissListener(SponsoredAdBinder sponsoredAdBinder) {
        binder = sponsoredAdBinder;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        binder.fragment.presenter.loadFeed(true);
    }
}
