/*
 * Wraps LocalBroadcastManager so a caller sends a Bundle under an action and an ExtrasReceiver
 * gets that Bundle back without handling the Intent. Sending packs the bundle as the single
 * "extras" extra, and ExtrasReceiver reads the same key, so sender and receiver must both go
 * through this class.
 */
package com.rentavik.clinical.util.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class BroadcastHelper {

	public static void sendBroadcast(Context context, String action, Bundle bundle) {
		Intent intent = new Intent(action);
		intent.putExtra("extras", bundle);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void registerReceiver(Context context, String action, ExtrasReceiver receiver) {
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
	}

	public static void unregisterReceiver(Context context, ExtrasReceiver receiver) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}

	public static abstract class ExtrasReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Passes null when the intent carries no "extras" bundle.
			handleExtras(intent.getBundleExtra("extras"));
		}

		public abstract void handleExtras(Bundle extras);
	}
}
