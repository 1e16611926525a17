/*
 * Lists the calls the search screens make on the result fragment: replacing or appending items,
 * switching the empty state, list, loader and load-more on and off, showing or dismissing the
 * offline snackbar, and scheduling or cancelling the delayed search.
 */
package com.rentavik.clinical.ui.activities.search;

import com.rentavik.clinical.content2.ContentItem;
import com.rentavik.clinical.ui.activities.base.SessionRefreshable;

public interface SearchResultView extends SessionRefreshable {
    void setResults(ContentItem[] contentItems);

    void showEmptyState();

    void showResultsList();

    void hideResultsList();

    void enableLoadMore();

    void notifyAdapterChanged();

    int getResultCount();

    void hideLoader();

    void showNoResultsMessage();

    void showNoInternetSnackbar();

    void dismissSnackbar();

    void cancelPendingSearch();

    void clearResults();

    void setSearchQuery(String query);

    void appendResults(ContentItem[] contentItems);

    void disableLoadMore();

    void scheduleSearch(int delay);

    void hideEmptyState();
}
