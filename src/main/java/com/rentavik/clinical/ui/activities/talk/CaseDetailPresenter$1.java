package com.rentavik.clinical.ui.activities.talk;

import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.analytics.ScreenName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.network.response.TalkResponse;
import com.rentavik.clinical.profile.ThreadNode;

/**
 * Handles the result of a reply request. On success it logs the event, shows the first reply and
 * removes the tracker entry named by contentId.
 */
final class CaseDetailPresenter$1 implements ResultCallback {

    final CaseDetailPresenter presenter;

    CaseDetailPresenter$1(CaseDetailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResult(Object o) {
        TalkResponse response = (TalkResponse) o;
        presenter.view.hideProgress();
        // A successful response with no replies takes the error path and shows a toast.
        if (response.success && response.replies != null && response.replies.size() > 0) {
            ThreadNode thread = response.replies.get(0);
            // Action and screen are set on the shared Analytics object before logging, and they
            // stay set afterwards.
            Analytics analytics = presenter.sessionState;
            analytics.action = ActionName.talk;
            analytics.screen = ScreenName.commentSuccessful;
            analytics.setEvent(EventName.commentSuccessful);
            presenter.view.resetSession();
            // With no selected topic, null is passed as the key.
            presenter.view.showRecord(thread, presenter.selectedTopic == null ? null : presenter.selectedTopic.key);
            presenter.view.showTopicContent();
            presenter.tracker.deleteByName(presenter.contentId);
        } else {
            presenter.view.showShortToast(presenter.view.onScreenSelected(response));
        }
        // Runs on both paths.
        presenter.view.dismissDialog();
    }
}
