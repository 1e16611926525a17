/*
 * The display and navigation callbacks a submission screen implements for SubmissionController. It
 * extends SessionRefreshable, which supplies the refreshSession call that the controller makes
 * just before finishWithResult.
 */
package com.rentavik.clinical.ui.activities.submit;

import android.net.Uri;

import com.rentavik.clinical.model2.Keywords;
import com.rentavik.clinical.ui.activities.base.SessionRefreshable;

public interface SubmissionView extends SessionRefreshable {
    void showLoading();

    void hideLoading();

    void showNetworkError();

    void showEmptyState();

    /**
     * SubmissionController.finishSubmission calls this only after refreshSession.
     */
    void finishWithResult();

    void showTitle(String title);

    void showTitleRes(int resId);

    void showSubtitleRes(int resId);

    void showDraftSaved(String draftType);

    void showHeader();

    void showFieldError(String message);

    void enableSubmitButton();

    void disableSubmitButton();

    void showMessage(String message);

    void showMessageRes(int message);

    void hideConditions();

    /**
     * Takes the submission and a state code; SubmissionActivity uses codes such as 101, 201 and
     * 302 for the same submission flow.
     */
    void showFormForType(Keywords topic, int state);

    void showAttachmentAt(int position, Uri attachment);

    void showUploadProgress();

    void hideUploadProgress();

    void updateProgress(int current, int total);

    void showRetryPrompt();

    void showPermissionRationale();

    void openImagePicker();

    void openCamera();

    void openGallery();

    void addAttachment(Uri attachments);

    void showSubmissionSummary(String typ, String string, String caption);

    void clearDraft();
}
