/*
 * Starts a loader for the callbacks a subclass supplies once the activity exists, and destroys it
 * in onDestroy; a null from createReceiver skips both steps.
 */
package com.rentavik.clinical.ui.activities.base;

import android.os.Bundle;

public abstract class ReceiverFragment extends BaseFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        androidx.loader.app.LoaderManager.LoaderCallbacks receiver = createReceiver();
        if (receiver != null) {
            // The loader id is the callbacks' hashCode, so onDestroy reaches the same loader only
            // if createReceiver yields an equal hashCode on each call.
            androidx.loader.app.LoaderManager.getInstance(this).initLoader(receiver.hashCode(), null, receiver);
        }
    }


    @Override
    public void onDestroy() {
        androidx.loader.app.LoaderManager.LoaderCallbacks receiver = createReceiver();
        if (receiver != null) {
            androidx.loader.app.LoaderManager.getInstance(this).destroyLoader(receiver.hashCode());
        }
        super.onDestroy();
    }


    protected abstract androidx.loader.app.LoaderManager.LoaderCallbacks createReceiver();
}
