/*
 * Runs the search screen: a text box, one tab per SearchType, and a SearchResultFragment that
 * shows the results. The activity is its own SearchView2, so calls made through presenter.view
 * come straight back to it. onCreate adds the tabs and creates the fragment once through
 * searchInType. After that, each text change or tab pick goes through showSuggestions, which
 * resets the fragment's presenter with the tab and query and schedules a delayed search. The clear
 * button is shown only while the text is non-empty.
 */
package com.rentavik.clinical.ui.activities.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.material.tabs.TabLayout;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.activities.home.HomeView;
import com.rentavik.clinical.ui.customviews.RoundsEditText;
import com.rentavik.pedrounds.R;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements TextWatcher,
        View.OnClickListener,
        TabLayout.OnTabSelectedListener,
        SearchView2 {
    private ImageButton clearButton;
    private RoundsEditText searchEditText;
    private TabLayout tabLayout;
    /**
     * Holds the selected tab and query that text changes and tab picks update.
     */
    private SearchPresenter presenter;
    private String selectedTabType = SearchType.ALL.category;
    /**
     * The fragment placed by searchInType, kept so showSuggestions can reach its presenter.
     */
    private SearchResultFragment resultFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        presenter = new SearchPresenter(this);

        setupToolbar();
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        clearButton = (ImageButton) findViewById(R.id.cross);
        searchEditText = (RoundsEditText) findViewById(R.id.etSearchText);

        tabLayout.addOnTabSelectedListener(this);

        //add listeners
        clearButton.setOnClickListener(this);
        searchEditText.addTextChangedListener(this);

        getIntent().getParcelableArrayListExtra("tab_models");
        // Tabs are added in SearchType declaration order. Each tab carries its SearchType, which
        // onTabSelected(tab) reads back.
        for (SearchType searchType : SearchType.values()) {
            // Adding the first tab to the empty TabLayout selects it, which fires onTabSelected;
            // showSuggestions does nothing then because no fragment exists yet.
            presenter.view.onScreenSelected(searchType);
        }

        // The screen starts on the ALL tab with an empty query, and searchInType creates the
        // single result fragment.
        presenter.selectedTab = SearchType.ALL;
        presenter.query = "";
        presenter.view.searchInType(presenter.selectedTab, presenter.query);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cross) {
            // showError empties the text box, which fires onTextChanged with empty text, hiding
            // the clear button and showing the empty state.
            presenter.view.showError();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreenView(this, "menu_search");

        // Focus goes back to the search box each time the screen resumes.
        searchEditText.requestFocus();
    }

    public static Intent createIntent(Context context, ArrayList<HomeView.ScreenRequest> tabRequests) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putParcelableArrayListExtra("tab_models", tabRequests);
        return intent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.view.resetSession();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            resetSession();
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();
        // Empty text hides the clear button through hideLoading, and any other text shows it
        // through navigateHome.
        if (TextUtils.isEmpty(text)) {
            presenter.view.hideLoading();
        } else {
            presenter.view.navigateHome();
        }

        presenter.query = text;
        // Every keystroke re-runs showSuggestions, which cancels the search still waiting from the
        // previous keystroke.
        presenter.view.showSuggestions(presenter.selectedTab, presenter.query);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // The tag is the SearchType set in onScreenSelected, so the cast holds for tabs added
        // there.
        presenter.selectedTab = (SearchType) tab.getTag();
        presenter.view.showSuggestions(presenter.selectedTab, presenter.query);
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public final void showError() {
        // setText fires the TextWatcher, so clearing here runs the same path as deleting the text
        // by hand.
        searchEditText.setText("");
    }

    @Override
    public final void onScreenSelected(SearchType searchType) {
        TabLayout.Tab tab = tabLayout.newTab().setText(searchType.label);
        tab.setTag(searchType);
        tabLayout.addTab(tab);
    }

    @Override
    public final void searchInType(SearchType searchType, String query) {
        // The fragment maps this ordinal back through HomePresenter.ItemType.values(), so the two
        // enums are matched by position.
        resultFragment = SearchResultFragment.newInstance(searchType.ordinal(), query);
        getSupportFragmentManager().beginTransaction().replace(R.id.searchFragmentContainer, resultFragment).commit();
    }

    @Override
    public final void navigateHome() {
        clearButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hideLoading() {
        clearButton.setVisibility(View.GONE);
    }

    @Override
    public final void showSuggestions(SearchType tab, String q) {
        // This stays null until searchInType has run, and in that case nothing happens.
        SearchResultFragment resultFragment = this.resultFragment;
        if (resultFragment != null) {
            SearchResultPresenter resultPresenter = resultFragment.presenter;
            // Old results are removed before the new query, so results for a previous query never
            // stay on screen.
            resultPresenter.view.clearResults();
            resultPresenter.selectedTab = tab;
            resultPresenter.query = q;

            // Only one search is pending at a time, because any search still waiting is cancelled
            // before the new one is scheduled.
            resultPresenter.view.cancelPendingSearch();

            if (!TextUtils.isEmpty(resultPresenter.query)) {
                resultPresenter.view.hideEmptyState();
                resultPresenter.view.showResultsList();

            } else {
                resultPresenter.view.showEmptyState();
                resultPresenter.view.hideResultsList();
            }

            // When the application's isEnabled() is false, the no-internet snackbar is shown;
            // otherwise any snackbar is dismissed.
            if (!DailyRoundApplication.getInstance().isEnabled()) {
                resultPresenter.view.showNoInternetSnackbar();
            } else {
                resultPresenter.view.dismissSnackbar();
            }

            if (DailyRoundApplication.getInstance().isEnabled()
                    && !TextUtils.isEmpty(resultPresenter.query)
                    && resultPresenter.query.length() >= 3) {
                resultPresenter.loading = true;

                // short queries still being typed wait a little before searching
                int delay = 0;
                // "asp" (3 chars, no trailing space) waits 400 ms, "asp " or "aspirin" search at
                // once, and 1–2 character queries drop to the 300 ms branch below.
                if (!resultPresenter.query.endsWith(" ") && resultPresenter.query.length() < 5) {
                    delay = 400;
                }

                resultPresenter.view.scheduleSearch(delay);
                resultPresenter.updateView();

            } else if (!TextUtils.isEmpty(resultPresenter.query)) {
                // A non-empty query reaches this branch when it is under 3 characters or when
                // isEnabled() is false.
                resultPresenter.view.scheduleSearch(300);
                resultPresenter.updateView();
            }
        }
    }
}
