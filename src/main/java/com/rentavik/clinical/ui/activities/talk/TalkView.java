/*
 * Lists the screen operations TalkPresenter calls, implemented by RoundsFragment, so the presenter
 * reaches the list, tabs and spinner only through these methods.
 */
package com.rentavik.clinical.ui.activities.talk;

import com.rentavik.clinical.content.model.Talk;
import com.rentavik.clinical.ui.activities.base.SessionRefreshable;

public interface TalkView extends SessionRefreshable {
    void showCases(Talk[] cases);

    void enableInfiniteScroll();

    void clearTopicFilter();

    void highlightBestTab();

    void unhighlightAllTab();

    void highlightAllTab();

    void unhighlightBestTab();

    void showTopicChooser();

    void showLoading();

    void filterByTopic(String string);

    void disableInfiniteScroll();

    void resetTopicFilter();

    void setRefreshing(boolean refreshing);

    /**
     * The presenter treats a non-empty result as a sponsored item at that position.
     */
    String getSectionTitle(int sectionIndex, int itemPosition);
}
