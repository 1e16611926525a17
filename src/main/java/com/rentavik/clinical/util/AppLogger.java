/*
 * Thin wrappers over android.util.Log that prefix each tag with "CaseApp " and log only while
 * AppConfig.debugMode is true; the flag is read on every call.
 */
package com.rentavik.clinical.util;

import android.util.Log;

import com.rentavik.clinical.config.AppConfig;

public final class AppLogger {

	public static void debugTagged(String tag, String message) {
		if (AppConfig.debugMode) {
			Log.d("CaseApp " + tag, message);
		}
	}

	public static void infoTagged(String tag, String message) {
		if (AppConfig.debugMode) {
			Log.i("CaseApp " + tag, message);
		}
	}

	public static void errorTagged(String tag, String message) {
		if (AppConfig.debugMode) {
			Log.e("CaseApp " + tag, message);
		}
	}

	public static void debug(String message) {
		if (AppConfig.debugMode) {
			Log.d("CaseApp", message);
		}
	}
}
