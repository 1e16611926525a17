package com.rentavik.clinical.network;

import android.content.Context;

/**
 * Class used to provide context to network request
 */
public final class RequestContext {
    /**
     * Holds the context and request code of a call; response stays null until set.
     */
    public Context context;
    public ApiResponse response = null;
    public int retryCount;

}
