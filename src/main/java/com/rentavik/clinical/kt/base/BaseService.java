/*
 * An abstract service base whose onBind returns null, so clients cannot bind to it.
 */
package com.rentavik.clinical.kt.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class BaseService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
