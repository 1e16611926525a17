/*
 * Marker interface that makes every request Serializable.
 */
package com.rentavik.clinical.network.request;

import java.io.Serializable;

public interface Request extends Serializable {
}
