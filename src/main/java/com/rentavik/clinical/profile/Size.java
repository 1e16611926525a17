/*
 * Settable width and height pair; the constructor takes width first.
 */
package com.rentavik.clinical.profile;

public final class Size {

    public int height;

    public int width;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
