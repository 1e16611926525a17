/*
 * Estimates the Java heap in use, in mebibytes.
 */
package com.rentavik.clinical.util;

public final class MemoryInfo {

	public static double getUsedMemoryMb() {
		double totalMemory = Runtime.getRuntime().totalMemory();
		double freeMemory = Runtime.getRuntime().freeMemory();
		double maxMemory = Runtime.getRuntime().maxMemory();
		double usedMem;
		if (maxMemory == totalMemory) {
			usedMem = maxMemory - freeMemory;
		} else {
			usedMem = totalMemory - freeMemory;
		}
		// Dividing by 2^20 converts bytes to MiB; for example, 52428800 bytes gives 50.0.
		return usedMem / 1048576.0;
	}
}
