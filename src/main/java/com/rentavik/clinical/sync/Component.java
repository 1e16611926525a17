/*
 * Declares no members; ComponentImpl implements it as an empty type.
 */
package com.rentavik.clinical.sync;

public interface Component {
}
