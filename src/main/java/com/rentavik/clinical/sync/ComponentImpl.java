/*
 * Empty Component, newly created by each AppComponentFactory get call.
 */
package com.rentavik.clinical.sync;

public final class ComponentImpl implements Component {
}
