/*
 * Callbacks that a case-detail presenter uses to drive its screen, on top of the shared
 * ActivityContract.
 */
package com.rentavik.clinical.ui.activities.talk;

import com.rentavik.clinical.content.model.Talk;
import com.rentavik.clinical.profile.ThreadNode;
import com.rentavik.clinical.ui.activities.base.ActivityContract;

import java.util.ArrayList;

public interface TalkView2 extends ActivityContract {

    /**
     * Called when a request succeeds but carries error code 1004.
     */
    void showSessionExpired();

    void showLoadingFooter();

    void disableInfiniteScroll();

    /**
     * Sent as skip in the detail request.
     */
    int getTalkType();

    void showDownloadError();

    /**
     * Shown when a case download succeeds but returns no cases.
     */
    void showEmptyState2();

    void showNoConnection();

    void showTopicDetails(ThreadNode item, String organization, String userTitle, boolean isNew, String comment, String topic, int notifications);

    void showCaseDetails(Talk item);

    void showMessage(String str);

    void showCaseHeader(String recordId, String title);

    void showTopic(ThreadNode notifications);

    void showTopics(ArrayList<ThreadNode> topics);

    void showSearchText(String text);

    void showTopicContent();

    void setTitle(String title);

    /**
     * Requested after every detail response while the presenter's refresh flag is set.
     */
    void reloadTopics();

    void navigateHome();

    void dismissDialog();

}
