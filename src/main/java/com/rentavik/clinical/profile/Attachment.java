/*
 * Attachment with a fixed name; url and image are assigned afterwards.
 */
package com.rentavik.clinical.profile;

public final class Attachment {

    public ImageInfo image;

    public String url;

    public final String name;

    public Attachment(String name) {
        this.name = name;
    }
}
