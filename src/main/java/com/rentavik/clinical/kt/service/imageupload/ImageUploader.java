/*
 * Contract for starting an image upload for an id; the implementation reads imageIds as a JSON
 * array string.
 */
package com.rentavik.clinical.kt.service.imageupload;

public interface ImageUploader {

    void upload(String id, String imageIds);
}
