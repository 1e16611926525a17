/*
 * Starts and stops BackgroundSoundService through two static helpers. Both build the same explicit
 * intent, tagged with this class's simple name as a category, so stop targets the service that
 * start launched.
 */
package com.rentavik.clinical.services;

import android.content.Context;
import android.content.Intent;

public class BackgroundSoundController {

    public static void start(Context context) {
        Intent intent = new Intent(context, BackgroundSoundService.class);
        intent.addCategory(BackgroundSoundController.class.getSimpleName());
        context.startService(intent);
    }
    public static void stop(Context context) {
        Intent intent = new Intent(context, BackgroundSoundService.class);
        intent.addCategory(BackgroundSoundController.class.getSimpleName());
        context.stopService(intent);
    }
}
