/*
 * Declares the screen callbacks a view offers on top of BaseView: showing or hiding the loading,
 * content, retry and empty-state panels, plus showing a count, topic details and a record.
 */
package com.rentavik.clinical.ui.activities.base;

import com.rentavik.clinical.network.response.TalkResponse;
import com.rentavik.clinical.profile.ThreadNode;

public interface ActivityContract extends BaseView {
    void hideLoading();

    void showLoading();

    void hideContent();

    void showContent();

    void hideRetry();

    void showRetry();

    void hideEmptyState();

    void showEmptyState();

    void showCount(int count);

    void showTopicDetails(String key, String topic, String type);

    void showRecord(ThreadNode item, String source);

    String onScreenSelected(TalkResponse talkDetailsResponse);
}
