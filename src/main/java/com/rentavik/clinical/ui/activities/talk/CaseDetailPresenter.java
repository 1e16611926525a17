/*
 * Drives a case-detail screen through the TalkView2 interface. A case arrives through
 * detailCallback, or from downloadCase over the api when that callback gets null, and
 * showCaseDetails then fills the screen and calls fetchCaseDetails to load the reply threads.
 * contentId must be set before either request, since both send it as the case key. After a reply
 * is posted, ReplyPostCallback shows the new thread, records an analytics event and deletes the
 * tracker entry named by contentId.
 */
package com.rentavik.clinical.ui.activities.talk;

import android.text.TextUtils;

import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.analytics.ScreenName;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.content.model.Talk;
import com.rentavik.clinical.database.table.RoundsTable;
import com.rentavik.clinical.network.request.talk.TalkListRequest;
import com.rentavik.clinical.network.response.TalkResponse;
import com.rentavik.clinical.profile.ThreadNode;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.model.ApiResult;
import com.rentavik.clinical.sync.ClinicalDataStore;
import com.rentavik.clinical.sync.ClinicalService;

import java.util.ArrayList;

public final class CaseDetailPresenter {

    Analytics sessionState;

    TalkView2 view;

    ClinicalDataStore tracker;

    private UserProfile launchParams;

    RoundsTable database;

    ArrayList<ThreadNode> topics;

    ClinicalService api;

    /**
     * Case key sent in both requests and deleted from tracker after a successful reply; the
     * constructor does not set it.
     */
    String contentId;

    /**
     * When true, fetchCaseDetails asks the view to reload topics after every response, whatever
     * its outcome.
     */
    boolean shouldRefresh;

    /**
     * Its key is passed along with a newly posted thread; when null, a null key is passed.
     */
    ThreadNode selectedTopic;

    public CaseDetailPresenter(TalkView2 view, RoundsTable database, ClinicalService api,
                               ClinicalDataStore tracker, Analytics sessionState, UserProfile launchParams) {
        this.view = view;
        this.database = database;
        this.api = api;
        this.sessionState = sessionState;
        this.launchParams = launchParams;
        this.tracker = tracker;
    }

    /**
     * Stops paging and shows the footer spinner before the request, so a scroll cannot start a
     * second load while this one runs. The response splits three ways: a successful one with
     * errorCode 1004 counts as an expired session, a failed one shows the view's message for it,
     * and any other shows its replies if the list is non-null.
     */
    public final void fetchCaseDetails() {
        this.view.disableInfiniteScroll();
        this.view.showLoadingFooter();
        TalkResponse request = new TalkResponse();
        request.skip = this.view.getTalkType();
        request.contentId = this.contentId;
        this.api.submit(request, new ResultCallback<TalkResponse>() {
            @Override
            public final void onResult(TalkResponse o) {
                TalkResponse response = (TalkResponse) o;
                if (response.success && response.errorCode == 1004) {
                    CaseDetailPresenter.this.view.showSessionExpired();
                } else if (!response.success) {
                    CaseDetailPresenter.this.view.dismissDialog();
                    CaseDetailPresenter.this.view.showMessage(CaseDetailPresenter.this.view.onScreenSelected(response));
                } else {
                    CaseDetailPresenter.this.view.showLoadingFooter();
                    if (response.replies != null) {
                        CaseDetailPresenter.this.view.showTopics(response.replies);
                        CaseDetailPresenter.this.view.dismissDialog();
                    }
                }
                if (shouldRefresh)
                    view.reloadTopics();
            }
        });
    }

    /**
     * Nothing is shown or sent when the application reports it is not enabled; only
     * showNoConnection runs in that case.
     */
    public final void downloadCase() {
        TalkListRequest request = new TalkListRequest();
        request.fetchById(this.contentId);
        if (!DailyRoundApplication.getInstance().isEnabled()) {
            this.view.showNoConnection();
            return;
        }
        this.view.showProgress("Downloading...");
        api.submit(request, new ResultCallback() {
            @Override
            public final void onResult(Object o) {
                ApiResult response = (ApiResult) o;
                CaseDetailPresenter.this.view.hideProgress();
                if (response.isSuccess()) {
                    // Only the first case is used: a payload of three cases displays items[0] and
                    // drops the other two.
                    Talk[] items = (Talk[]) response.payload;
                    if (items == null || items.length <= 0) {
                        view.showEmptyState2();
                    } else {
                        showCaseDetails(items[0]);
                    }
                } else {
                    view.showDownloadError();
                }
            }
        });
    }

    /**
     * Fills the screen only when launchParams is present; without it the call just hides progress.
     * The title falls back to "Case Details" when item.title is null or empty, and
     * fetchCaseDetails runs last, so the case is on screen before its threads arrive.
     */
    final void showCaseDetails(Talk item) {
        if (launchParams != null) {
            view.setTitle(TextUtils.isEmpty(item.title) ? "Case Details" : item.title);
            view.showTopicDetails(launchParams.username, launchParams.headline, launchParams.organization);
            view.showCaseDetails(item);
            view.startTransition();
            view.showCaseHeader(item.recordId, item.title);
            fetchCaseDetails();
        }
        view.hideProgress();
    }

    /**
     * A null Talk falls back to downloading the case; any other goes straight to showCaseDetails.
     */
    final ResultCallback<Talk> detailCallback = new ResultCallback() {
        @Override
        public final void onResult(Object o) {
            Talk talk = (Talk) o;
            view.hideLoading();
            if (talk == null) {
                downloadCase();
            } else {
                showCaseDetails(talk);
            }
        }
    };

    static final class ReplyPostCallback implements ResultCallback {

        final CaseDetailPresenter presenter;

        ReplyPostCallback(CaseDetailPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public final void onResult(Object o) {
            TalkResponse response = (TalkResponse) o;
            presenter.view.hideProgress();
            // Success alone is not enough: the reply list must hold at least one thread, and only
            // the first one is shown.
            if (response.success && response.replies != null && response.replies.size() > 0) {
                ThreadNode thread = response.replies.get(0);
                // Mutates the Analytics instance the presenter was built with, so its action and
                // screen stay set after this call.
                Analytics analytics = presenter.sessionState;
                analytics.action = ActionName.talk;
                analytics.screen = ScreenName.commentSuccessful;
                analytics.setEvent(EventName.commentSuccessful);
                presenter.view.resetSession();
                presenter.view.showRecord(thread, presenter.selectedTopic == null ? null : presenter.selectedTopic.key);
                presenter.view.showTopicContent();
                presenter.tracker.deleteByName(presenter.contentId);
            } else {
                presenter.view.showShortToast(presenter.view.onScreenSelected(response));
            }
            // Runs on both paths, so the dialog closes whether the post succeeded or failed.
            presenter.view.dismissDialog();
        }
    }
}
