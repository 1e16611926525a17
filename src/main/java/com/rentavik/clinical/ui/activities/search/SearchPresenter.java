package com.rentavik.clinical.ui.activities.search;

// State of the search screen: its view, the selected tab and the current query.
public final class SearchPresenter {
    SearchView view;
    SearchView.SearchType selectedTab;
    /**
     * Null until SearchActivity.onCreate sets it to the empty string.
     */
    String query;

    public SearchPresenter(SearchView view) {
        this.view = view;
    }
}
