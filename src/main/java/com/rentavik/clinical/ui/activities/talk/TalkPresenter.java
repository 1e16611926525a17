/*
 * Decides what the talk feed fetches and when, and drives the screen only through TalkView.
 * configure must run before init and any load, since it sets feedType and topicKey, which pick the
 * request type, the offset count and the tab. loadFeed starts at offset zero behind the loading
 * flag, while refresh continues from the number of rows already stored for feedType; both go
 * through loadCases, which turns infinite scroll off for the length of the request. topicKey "135"
 * and "101" mean the best and all tabs; any other key loads without changing tab highlights.
 */
package com.rentavik.clinical.ui.activities.talk;

import android.text.TextUtils;

import com.clevertap.android.sdk.CleverTapAPI;
import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.analytics.ScreenName;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.database.table.RoundsTable;
import com.rentavik.clinical.model.ApiResult;
import com.rentavik.clinical.profile.Credential;
import com.rentavik.clinical.content.model.Talk;
import com.rentavik.clinical.network.request.talk.TalkListRequest;
import com.rentavik.clinical.sync.ClinicalService;
import com.rentavik.clinical.sync.Preferences;
import com.rentavik.clinical.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class TalkPresenter {

    /**
     * Set by loadFeed and cleared only in its request callback; while true, further loadFeed calls
     * return at once.
     */
    boolean loading;
    TalkView view;
    public int feedType;
    public String topicKey;
    public boolean hasSponsoredAds;
    private ClinicalService repository;
    private RoundsTable feedDao;
    private Analytics analytics;
    private Preferences preferences;
    private Credential selectedTopic;
    private String firstItemId;
    private boolean firstItemSaved;

    private boolean tipShown;

    /**
     * Topic names sent with type-16 requests; configure seeds it with the selected topic and
     * setTopicFilter replaces it.
     */
    private List<String> topicNames;


    public TalkPresenter(TalkView view, ClinicalService repository, RoundsTable feedDao, Analytics analytics, Preferences preferences) {
        this.view = view;
        this.repository = repository;
        this.feedDao = feedDao;
        this.analytics = analytics;
        this.preferences = preferences;
        topicNames = new ArrayList<>();
    }

    public void init() {
        analytics.action = ActionName.app;
        analytics.screen = ScreenName.talkListScreen;
        analytics.setEvent(EventName.viewed);

        // A missing stored id reads as "no_id".
        firstItemId = preferences.getString("pref_first_item_id", "no_id");
    }


    public void refresh() {
        view.resetTopicFilter();
        // Success with no further pages hides the trailing row and stops infinite scroll; failure
        // puts the error message in that row and re-enables scrolling so the next scroll retries;
        // success with more pages hides the row and keeps scrolling on.
        loadCases(false, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                ApiResult response = (ApiResult) result;
                if (response.isSuccess() && !response.data.loadMore) {
                    view.clearTopicFilter();
                    view.disableInfiniteScroll();
                } else if (!response.isSuccess()) {
                    view.filterByTopic(response.errorMessage);
                    view.enableInfiniteScroll();
                } else {
                    view.clearTopicFilter();
                    view.enableInfiniteScroll();
                }
            }
        });//Load next cases
    }


    private void loadCases(boolean fresh, final ResultCallback<ApiResult> resultCallback) {
        view.disableInfiniteScroll();
        int start = 0;
        // Example: with 20 rows stored under feedType's flags, a non-fresh request asks from
        // offset 20, while a fresh one always starts at 0.
        if (!fresh) {
            start = feedDao.countByFlags(feedType);
        }

        final TalkListRequest request = new TalkListRequest();
        // Other feed types set no fetch parameters on the request.
        switch (feedType) {
            case 4:
                request.fetchSaved(start);
                break;
            case 1:
                request.fetchPage(start);
                break;
            case 8:
                request.fetchByHash(start, topicKey);
                break;
            case 16:
                request.fetchByTopics(start, topicNames);
                break;
        }
        repository.submit(request, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                ApiResult response = (ApiResult) result;
                Object payload = response.payload;
                // Only a Talk array is shown, each item tagged with the request's filter first;
                // infinite scroll is re-enabled and the caller's callback runs whatever the
                // payload.
                if (payload instanceof Talk[]) {
                    Talk[] talks = (Talk[]) payload;
                    for (Talk talk : talks) {
                        talk.flags = request.filter;
                    }
                    view.showCases(talks);
                }

                view.enableInfiniteScroll();
                if (resultCallback != null) resultCallback.onResult(response);
            }
        });
    }

    public void configure(int type, Credential selectedTopic, boolean selectedTopicInfo) {
        this.selectedTopic = selectedTopic;
        // Example: no topic, or one with an empty name, gives "101", which is then switched to
        // "135", so the default tab is best cases; a topic named "cardio" keeps that key and is
        // also added to topicNames.
        if (selectedTopic != null && selectedTopic.name != null) topicNames.add(selectedTopic.name);
        if (selectedTopic != null) {
            topicKey = TextUtils.isEmpty(selectedTopic.name) ? "101" : selectedTopic.name;
        } else {
            topicKey = "101";
        }
        if ("101".equalsIgnoreCase(topicKey)) {
            topicKey = "135";
        }
        feedType = type;
        hasSponsoredAds = false;
    }

    private void showBestCases() {
        view.showLoading();
        view.highlightBestTab();
        view.unhighlightAllTab();
        loadFeed(true);
    }

    private void showAllCases() {
        view.showLoading();
        view.highlightAllTab();
        view.unhighlightBestTab();
        loadFeed(true);
    }


    public void loadFeed(boolean clearResults) {
        if (loading) return;
        loading = true;
        // Only fresh loads log the pull-to-refresh event, plus a CleverTap "FeedsLoaded" event
        // when AppUtils has a selected topic.
        if (clearResults) {
            analytics.action = ActionName.hashlist.withDetailFrom(ActionName.talk);
            analytics.screen = ScreenName.pullToRefresh;
            analytics.setEvent(EventName.pullToRefresh);
            String topicName = AppUtils.getInstance().selectedTopic;
            if (topicName != null) {
                HashMap<String, Object> props = new HashMap<>();
                props.put("source", topicName);
                CleverTapAPI.getDefaultInstance(analytics.context).pushEvent("FeedsLoaded", props);
            }
        }
        view.setRefreshing(true);
        loadCases(true, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                view.setRefreshing(false);
                loading = false;
            }
        });
    }

    public void clearTips() {
        preferences.put("topic_dialog_shown", false);
        preferences.put("show_whats_new", false);
    }

    public void reloadCurrentTab() {
        if ("135".equalsIgnoreCase(topicKey)) {
            showBestCases();
        } else if ("101".equalsIgnoreCase(topicKey)) {
            showAllCases();
        } else {
            loadFeed(true);
        }
    }

    public void setTopicFilter(List<String> topics) {
        if (topicNames != null) topicNames.clear();
        topicNames.addAll(topics);
        reloadCurrentTab();
    }

    public void saveFirstItem(String id) {
        // The first id is persisted only on the best-cases tab.
        if ("135".equalsIgnoreCase(topicKey)) {
            firstItemSaved = true;
            preferences.put("pref_first_item_id", (Object) id);
        }
    }

    public void onSectionChanged(int section, int position) {
        // Logs one sponsor view per run of settled ranges that carry a sponsored title; for
        // example sponsored, sponsored, plain, sponsored logs twice.
        String sponsoredTitle = view.getSectionTitle(section, position);
        boolean isSponsoredAd = !TextUtils.isEmpty(sponsoredTitle);
        if (isSponsoredAd && !tipShown) {
            tipShown = true;
            Analytics.trackSponsorView(sponsoredTitle);
        } else if (!isSponsoredAd) {
            tipShown = false;
        }
    }
}
