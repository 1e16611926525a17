/*
 * Base of the loader results; its clear does nothing unless a subclass overrides it.
 */
package com.rentavik.clinical.loader;

public abstract class ResultBase {

    protected void clear() {
    }

}
