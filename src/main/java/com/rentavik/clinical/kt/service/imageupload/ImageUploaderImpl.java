/*
 * Parses a JSON array of image ids, builds upload requests with UrlBuilder, tells the listener an
 * upload has started and submits the requests as one batch to ClinicalService. Progress and the
 * final outcome are reported by UploadCallback, which shares a counter created here and reaches
 * the listener through this instance's notifier.
 */
package com.rentavik.clinical.kt.service.imageupload;

import com.rentavik.clinical.kt.util.UrlBuilder;
import com.rentavik.clinical.content.callback.ItemCallback;
import com.rentavik.clinical.network.request.compose.ThumbnailUploadRequest;
import com.rentavik.clinical.sync.ClinicalService;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import org.json.JSONArray;

public final class ImageUploaderImpl implements ImageUploader {

    private final ClinicalService roundsApi;
    final UploadListener notifier;

    @Override
    public final void upload(String talkId, String idsJson) {
        try {
            // A null talkId does nothing at all: no message and no request.
            if (talkId != null) {
                String[] imageIds = null;
                // A null idsJson leaves imageIds null, and that null is passed to UrlBuilder as it
                // is.
                if (idsJson != null) {
                    JSONArray idsArray = new JSONArray(idsJson);
                    int size = idsArray.length();
                    imageIds = new String[size];

                    for(int i = 0; i < size; ++i) {
                        // optString turns entries that are not strings, such as numbers, into
                        // their text form.
                        imageIds[i] = idsArray.optString(i);
                    }
                }

                ThumbnailUploadRequest[] requests = UrlBuilder.buildTalkResources(imageIds, talkId);
                // The counter is held in a Ref so that the callback can increment it across the
                // results of this batch.
                Ref.IntRef counter = new Ref.IntRef();
                counter.element = 0;
                // The start message is shown even when requests is null, in which case nothing is
                // submitted.
                notifier.showMessage("Uploading Images", "Images for the case are being uploaded");
                if (requests != null) {
                    roundsApi.submitBatch(requests, (ItemCallback)(new UploadCallback(requests, counter, imageIds, this, idsJson, talkId)));
                }
            }
        } catch (Throwable thrown) {
            // Rethrows without wrapping, so malformed idsJson reaches the caller as the original
            // JSONException.
            throw sneakyThrow(thrown);
        }

    }

    // Rethrows checked exceptions such as JSONException without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public ImageUploaderImpl(ClinicalService roundsApi, UploadListener interactor) {
        Intrinsics.checkParameterIsNotNull(roundsApi, "roundsApi");
        Intrinsics.checkParameterIsNotNull(interactor, "interactor");
        this.roundsApi = roundsApi;
        this.notifier = interactor;
    }
}
