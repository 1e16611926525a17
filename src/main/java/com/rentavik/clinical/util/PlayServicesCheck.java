/*
 * Abstraction over an availability check that returns true when it passes.
 */
package com.rentavik.clinical.util;

public interface PlayServicesCheck {
	boolean checkAvailable();

}
