package com.rentavik.clinical.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * ResultReceiver that discards every result delivered to it.
 */
public final class EmptyResultReceiver extends ResultReceiver {
    /**
     * Create a new ResultReceive to receive results.  Your
     * {@link #onReceiveResult} method will be called from the thread running
     * <var>handler</var> if given, or from an arbitrary thread if null.
     */
    public EmptyResultReceiver(Handler handler) {
        super(handler);
    }

    /**
     * Both resultCode and resultData are ignored.
     */
    @Override
    protected final void onReceiveResult(int resultCode, Bundle resultData) {

    }
}
