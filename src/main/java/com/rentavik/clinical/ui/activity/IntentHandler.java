package com.rentavik.clinical.ui.activity;

import android.content.Intent;

/**
 * Callback for handing an {@link Intent} over to its receiver.
 */
public interface IntentHandler {

    /**
     * Receives the Intent once it is built; the implementer decides what follows.
     */
    void onIntentReady(Intent intent);
}
