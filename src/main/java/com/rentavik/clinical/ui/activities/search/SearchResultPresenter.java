/*
 * Runs paged searches through ClinicalService and writes the results into a SearchResultView.
 * search(page) sends the query, the selected tab's category and the page as the skip value.
 * searchCallback then replaces the list for page 0 and appends to it for any later offset.
 * updateView chooses between refreshing the loader, the no-results message and hiding the loader,
 * based on loading, the result count and the query length.
 */
package com.rentavik.clinical.ui.activities.search;

import android.text.TextUtils;

import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.content2.ContentItem;
import com.rentavik.clinical.network.response.BadgeResponse;
import com.rentavik.clinical.sync.ClinicalService;
import com.rentavik.clinical.ui.activities.home.HomePresenter;
import com.rentavik.clinical.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

public final class SearchResultPresenter {
    String query;
    HomePresenter.ItemType tabType;
    SearchView2.SearchType selectedTab;
    SearchResultView view;
    boolean loading;
    int pageIndex;
    private ClinicalService service;

    public SearchResultPresenter(SearchResultView view, ClinicalService service) {
        this.view = view;
        this.service = service;
    }

    /**
     * page is an item offset, not a page number: 0 starts a new list and any positive value
     * continues it.
     */
    public final void search(int page) {
        this.loading = true;
        this.pageIndex = page;
        // Load-more stays off until a successful response turns it back on, so scrolling cannot
        // send overlapping requests.
        view.disableLoadMore();

        BadgeResponse mostViewedRequest = new BadgeResponse();
        mostViewedRequest.title3 = query;
        mostViewedRequest.skip = page;
        mostViewedRequest.description = selectedTab.category;

        AppLogger.debugTagged("SearchResult", "Making api call");
        service.submit(mostViewedRequest, searchCallback);
    }

    public final void updateView() {
        if (loading) {
            view.notifyAdapterChanged();
        } else {
            // With no results, "abc" shows the no-results message, while "ab" only hides the
            // loader.
            if (view.getResultCount() == 0) {
                if (!TextUtils.isEmpty(query) && query.length() >= 3) {
                    view.showNoResultsMessage();
                } else {
                    view.hideLoader();
                }
            } else {
                view.hideLoader();
            }
        }
    }

    private ResultCallback<BadgeResponse> searchCallback = new ResultCallback<BadgeResponse>() {
        @Override
        public void onResult(BadgeResponse response) {
            // When the response is unsuccessful or has no badges, only loading is cleared;
            // load-more stays off and updateView is not called.
            loading = false;
            if (response.success) {
                // Whether to append depends on the offset sent with the request, so search(0)
                // replaces and search(20) appends.
                boolean addAll = pageIndex > 0;
                ContentItem[] cases = response.badges;
                if (cases != null) {
                    view.enableLoadMore();
                    view.setSearchQuery(query);

                    // cases are left out of the search results
                    List<ContentItem> contentItems = new ArrayList<>();
                    for (ContentItem contentItem : cases) {
                        // Items whose content type is "case" are dropped, so a page can show fewer
                        // items than the server sent.
                        if (!"case".equals(contentItem.contentType)) {
                            contentItems.add(contentItem);
                        }
                    }

                    if (addAll) {
                        view.appendResults(contentItems.toArray(new ContentItem[contentItems.size()]));
                    } else {
                        view.setResults(contentItems.toArray(new ContentItem[contentItems.size()]));
                    }

                    updateView();
                }
            }
        }
    };

}
