/*
 * Image reference with a fixed url and settable pixel width and height.
 */
package com.rentavik.clinical.profile;

import java.io.Serializable;

public final class ImageInfo implements Serializable {

    public int height;

    public int width;

    public final String url;

    public ImageInfo(String url) {
        this.url = url;
    }

}
