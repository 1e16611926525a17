/*
 * Keeps per-submission state (step, submission, attachments, screen model) alongside a
 * SubmissionView and session manager. finishSubmission refreshes the session and then finishes the
 * view, and hasPendingState reports whether a screen model is active.
 */
package com.rentavik.clinical.ui.activities.submit;

import android.net.Uri;

import com.rentavik.clinical.model2.Keywords;
import com.rentavik.clinical.profile.UserSessionManager;

import java.util.ArrayList;

public final class SubmissionController {
    String stepNumber;
    Keywords talk;
    ArrayList<Uri> attachments;
    SubmitView.ScreenModel screenModel;

    SubmissionView view;
    UserSessionManager session;
    public SubmissionController(SubmissionView view,UserSessionManager settings) {
        this.view = view;
        this.session = settings;

    }
    public final void finishSubmission() {
        // The session is refreshed before the view finishes, so the result is delivered after the
        // refresh has been requested.
        view.refreshSession();

        view.finishWithResult();
    }
    public final boolean hasPendingState() {
        // A maxLength of -1 counts as no pending state, the same as a null screenModel.
        return screenModel != null && screenModel.maxLength != -1;
    }
}
