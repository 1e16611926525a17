/*
 * Declares the callbacks a search screen implements to show suggestions, run a query in one
 * category, react to a selected category tab, go home and report errors or finished loading, and
 * the categories themselves as an enum.
 */
package com.rentavik.clinical.ui.activities.search;

import com.rentavik.clinical.ui.activities.base.BaseView;

/**
 * View for search results split by {@link SearchType}.
 */
public interface SearchView2 extends BaseView {

    void showSuggestions(SearchType type, String suggestion);

    void searchInType(SearchType type, String query);

    void onScreenSelected(SearchType type);

    void navigateHome();

    void showError();

    void hideLoading();

    /**
     * Search category: display label and category key.
     */
    enum SearchType {
        ALL("All", ""),
        CASES("Cases", "talk"),
        DRUG("Drugs", "pharma"),
        BRANDS("Brands", "bpharma"),
        LIBRARY("Library", "library");

        String category;
        String label;

        /**
         * Arguments come label first and category second, the reverse of the field order above, so
         * CASES gets label Cases and category talk.
         */
        SearchType(String label, String category) {
            this.label = label;
            this.category = category;
        }
    }
}
