/*
 * Callbacks through which image upload state reaches its listener: an uploading flag, a start
 * message, percentage progress, a success notice and a retry prompt carrying the talk id and image
 * ids.
 */
package com.rentavik.clinical.kt.service.imageupload;

public interface UploadListener {

    void setUploading(boolean status);

    void showSuccess(String title, String uploading_images_for_the_case);

    void showProgress(String title, String message, int progress);

    void showRetry(String message, String talkId, String[] ids);

    void showMessage(String heading, String message);
}
