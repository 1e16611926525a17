/*
 * Debug logging that tags each message with the calling source file and prefixes it with the
 * caller's method and line. The caller is read from a fresh stack trace into shared static fields,
 * and the log call then reads those fields back. The public methods that use those fields are
 * synchronized so that the two steps stay paired.
 */
package com.rentavik.clinical.util;

import com.rentavik.clinical.config.AppConfig;

import java.util.Locale;

public final class DebugLog {

	/**
	 * Copied once during class initialisation, so later changes to AppConfig.debugMode have no
	 * effect on this class.
	 */
	private static boolean enabled = AppConfig.debugMode;

	static String callerFile;
	static String callerMethod;
	static int callerLine;

	private static String formatMessage(String message) {
		return "[" + callerMethod + ":" + callerLine + "]" + message;
	}

	/**
	 * Index 0 is the logging method that created the Throwable, so index 1 is its direct caller.
	 */
	private static void recordCaller(StackTraceElement[] stackTrace) {
		callerFile = stackTrace[1].getFileName();
		callerMethod = stackTrace[1].getMethodName();
		callerLine = stackTrace[1].getLineNumber();
	}

	public static synchronized void debug(String message) {
		if (!DebugLog.enabled) {
			return;
		}
		StackTraceElement[] stackTrace = new Throwable().getStackTrace();
		DebugLog.recordCaller(stackTrace);
		android.util.Log.d(callerFile, DebugLog.formatMessage(message));
	}

	public static synchronized void debugWithTag(String tag, String message) {
		if (!DebugLog.enabled) {
			return;
		}
		StackTraceElement[] stackTrace = new Throwable().getStackTrace();
		DebugLog.recordCaller(stackTrace);
		android.util.Log.d(callerFile,
				DebugLog.formatMessage(tag + ":" + message));
	}

	public static synchronized void error(String message) {
		if (!DebugLog.enabled) {
			return;
		}
		StackTraceElement[] stackTrace = new Throwable().getStackTrace();
		DebugLog.recordCaller(stackTrace);
		android.util.Log.e(callerFile, DebugLog.formatMessage(message));
	}

	/**
	 * This logs at error level through error(), so the recorded caller is debugFormat itself
	 * rather than the code that called it.
	 */
	public static void debugFormat(String format, String... args) {
		DebugLog.error(String.format(Locale.getDefault(), format, args));
	}
}
