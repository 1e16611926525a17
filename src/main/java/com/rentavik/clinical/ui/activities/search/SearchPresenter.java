package com.rentavik.clinical.ui.activities.search;

// State of the search screen: its view, the selected tab and the current query.
public final class SearchPresenter {
    SearchView2 view;
    SearchView2.SearchType selectedTab;
    /**
     * Null until SearchActivity.onCreate sets it to the empty string.
     */
    String query;

    public SearchPresenter(SearchView2 view) {
        this.view = view;
    }
}
