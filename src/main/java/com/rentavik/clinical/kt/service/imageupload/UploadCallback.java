/*
 * Receives per-item results of a batch image upload and turns them into UploadListener calls. A
 * null response marks the upload as in progress. A non-null response reports success, progress or
 * a retry prompt and then clears the uploading flag. The counter is shared with the upload call in
 * ImageUploaderImpl and counts successful responses only.
 */
package com.rentavik.clinical.kt.service.imageupload;

import com.rentavik.clinical.content.callback.ItemCallback;
import com.rentavik.clinical.network.request.compose.ThumbnailUploadRequest;
import com.rentavik.clinical.model.ApiResult;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

final class UploadCallback implements ItemCallback {

    final ThumbnailUploadRequest[] requests;
    final Ref.IntRef counter;
    final String[] ids;
    final ImageUploaderImpl outer;
    final String idsJson;
    final String talkId;

    @Override
    public final void deliver(int count, ApiResult response) {
        // A null response is treated as still running and only sets the uploading flag to true.
        if (response != null) {
            UploadListener listener;
            String text;
            String[] retryIds;
            if (response.isSuccess()) {
                ++this.counter.element;
                // count comes from whoever calls deliver; once the number of successes reaches it,
                // success is reported instead of progress.
                if (this.counter.element < count) {
                    listener = outer.notifier;
                    String title = "Uploading Images";
                    text = "Uploading...";
                    // The percentage is taken against requests.length and rounded down by integer
                    // division; for example, 2 successes out of 5 requests gives 2*100/5 = 40.
                    int progress = this.counter.element * 100 / this.requests.length;
                    listener.showProgress(title, text, progress);
                } else {
                    outer.notifier.showSuccess("Images Uploaded Successfully", "Images for the case were uploaded");
                }
            } else if (response.getErrorMessage() == null) {
                listener = outer.notifier;
                text = "Image Upload Failed. Please Retry";
                String retryTalkId = talkId;
                retryIds = ids;
                listener.showRetry(text, retryTalkId, retryIds);
            } else {
                listener = outer.notifier;
                String errorMessage = response.getErrorMessage();
                Intrinsics.checkExpressionValueIsNotNull(errorMessage, "imageUploadResponse.responseMessage");
                String message = errorMessage;
                String retryTalkId = talkId;
                retryIds = ids;
                listener.showRetry(message, retryTalkId, retryIds);
            }

            // Runs after every non-null response, including intermediate progress ones.
            outer.notifier.setUploading(false);
        } else {
            outer.notifier.setUploading(true);
        }

    }

    UploadCallback(ThumbnailUploadRequest[] requests, Ref.IntRef counter, String[] ids, ImageUploaderImpl outer, String idsJson, String talkId) {
        this.requests = requests;
        this.counter = counter;
        this.ids = ids;
        this.outer = outer;
        this.idsJson = idsJson;
        this.talkId = talkId;
    }
}
