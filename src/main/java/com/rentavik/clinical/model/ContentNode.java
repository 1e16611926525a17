/*
 * Marker type for orderable content; adds nothing to Orderable.
 */
package com.rentavik.clinical.model;

public interface ContentNode extends Orderable {
}
