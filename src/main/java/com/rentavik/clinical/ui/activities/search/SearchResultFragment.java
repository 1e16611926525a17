/*
 * Shows the results of one search in a RecyclerView and implements SearchResultView for the
 * SearchResultPresenter it creates from its arguments. One list joins a loading and status adapter
 * with the results adapter. A search runs when searchRunnable comes off the Handler, and
 * showSuggestions cancels any waiting post before it schedules a new one. Scrolling near the end
 * asks for more, using the current result count as the offset. The presenter switches load-more
 * off while a request is in flight and on again when results arrive.
 */
package com.rentavik.clinical.ui.activities.search;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.customviews.DividerDecoration;
import com.google.android.material.snackbar.Snackbar;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.adapter.SearchAdapter;
import com.rentavik.clinical.content2.ContentItem;
import com.rentavik.clinical.ui.activities.base.BaseFragment;
import com.rentavik.clinical.ui.activities.home.HomePresenter;
import com.rentavik.clinical.ui.adapter.CompositeAdapter;
import com.rentavik.clinical.ui.adapter.RoundsAdapter;
import com.rentavik.clinical.ui.adapter.RoundsViewHolderFactory;
import com.rentavik.clinical.ui.customviews.NoSupportAnimLinearLayoutManager;
import com.rentavik.clinical.ui.watchers.EndlessScrollListener;
import com.rentavik.pedrounds.R;

public final class SearchResultFragment extends BaseFragment implements SearchResultView {
    private View resultContainer, emptyContainer;
    private RecyclerView resultsList;
    private Snackbar snackbar;
    SearchResultPresenter presenter;
    private CompositeAdapter adapter;
    RoundsAdapter resultAdapter;
    private SearchAdapter loadingAdapter;
    private Handler handler;
    private EndlessScrollListener scrollListener;
    /**
     * A delayed search first refreshes the loader row, then requests results from offset 0, which
     * replaces the current list.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            presenter.updateView();
            presenter.search(0);
        }
    };

    public static SearchResultFragment newInstance(int tabType, String text) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("search_text", text);
        // The tab type is stored as an enum ordinal, and onCreate turns it back into an enum.
        bundle.putInt("tab_type", tabType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new SearchResultPresenter(this, DailyRoundApplication.getInstance().getDataStore());
        Bundle args = getArguments();
        String query = args.getString("search_text");
        // The ordinal indexes ItemType.values(), so an ordinal past the last constant throws
        // ArrayIndexOutOfBoundsException.
        HomePresenter.ItemType tabType = HomePresenter.ItemType.values()[args.getInt("tab_type")];
        presenter.query = query;
        presenter.tabType = tabType;
        // The handler is created in onCreate, so scheduleSearch and cancelPendingSearch only work
        // after this point.
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resultContainer = view.findViewById(R.id.searchResultContainer);
        emptyContainer = view.findViewById(R.id.activity_search_empty_container);
        // The empty state is visible until showSuggestions hides it for a non-empty query.
        emptyContainer.setVisibility(View.VISIBLE);
        resultsList = (RecyclerView) view.findViewById(R.id.rlSearchResults);

        adapter = new CompositeAdapter(new RoundsViewHolderFactory(getActivity()));
        resultAdapter = new RoundsAdapter();
        loadingAdapter = new SearchAdapter(getActivity());
        scrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                // The offset is the number of results already shown; with 20 items this calls
                // search(20), and because pageIndex is above 0 the response is appended.
                presenter.search(resultAdapter.getItemCount());
            }
        };

        // The loading adapter is added before the results adapter, and the results adapter is the
        // one the presenter fills.
        adapter.addAdapter(loadingAdapter);
        adapter.addAdapter(resultAdapter);
        resultsList.setLayoutManager(new NoSupportAnimLinearLayoutManager());
        Drawable divider = ContextCompat.getDrawable(getActivity(), R.drawable.profile_ll_divider);
        resultsList.addItemDecoration(new DividerDecoration(divider));
        resultsList.setAdapter(adapter);
        resultsList.addOnScrollListener(scrollListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps searchRunnable from running on the presenter after the fragment is
        // gone.
        presenter.view.cancelPendingSearch();
    }

    @Override
    public void appendResults(ContentItem[] contentItems) {
        // Items are added only when isAdded() is true, otherwise the results are dropped.
        if (isAdded()) {
            resultAdapter.addItems(contentItems);
        }
    }

    @Override
    public void disableLoadMore() {
        // The listener stays off until the presenter calls enableLoadMore after a successful
        // response.
        scrollListener.enabled = false;
    }

    @Override
    public void scheduleSearch(int delay) {
        // Each call posts the same runnable again, so callers cancel first to keep a single
        // pending search.
        handler.postDelayed(searchRunnable, delay);
    }

    @Override
    public void hideEmptyState() {
        emptyContainer.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyState() {
        emptyContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showResultsList() {
        resultsList.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideResultsList() {
        resultsList.setVisibility(View.GONE);
    }

    @Override
    public void enableLoadMore() {
        scrollListener.enabled = true;
    }

    @Override
    public void notifyAdapterChanged() {
        loadingAdapter.refresh();
    }

    @Override
    public int getResultCount() {
        // The adapter exists only after onViewCreated, so 0 is returned before the view is built.
        return resultAdapter != null ? resultAdapter.getItemCount() : 0;
    }

    @Override
    public void hideLoader() {
        loadingAdapter.setItemsShown(false);
    }

    @Override
    public void showNoResultsMessage() {
        // getString needs an attached fragment, so the message is skipped once the fragment is
        // detached.
        if (isAdded()) loadingAdapter.setQuery(getString(R.string.no_results));
    }

    @Override
    public void setSearchQuery(String query) {
        resultAdapter.searchText = query;
    }

    @Override
    public void setResults(ContentItem[] contentItems) {
        if (isAdded()) {
            // A page-0 response replaces the list, unlike appendResults, which keeps what is
            // already shown.
            resultAdapter.items.clear();
            resultAdapter.addItems(contentItems);
        }
    }

    @Override
    public void showNoInternetSnackbar() {
        // A new snackbar is built only when there is none or isShown() on the current one is false.
        // Repeated offline calls do not stack snackbars.
        if (snackbar == null || !snackbar.isShown()) {
            snackbar = Snackbar.make(resultContainer, getString(R.string.please_check_internet_settings), Snackbar.LENGTH_LONG)
                    .setAction("Connect", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The Connect action opens the system Wi-Fi settings screen.
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    });

            int color = ContextCompat.getColor(getActivity(), R.color.primary_color);
            snackbar.setActionTextColor(color);
            snackbar.show();
        }
    }

    @Override
    public void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    @Override
    public void cancelPendingSearch() {
        // removeCallbacks drops every pending post of searchRunnable, not just the newest.
        handler.removeCallbacks(searchRunnable);
    }

    @Override
    public void clearResults() {
        if (resultAdapter.items != null) {
            // The size is read before clearing so the removal notice covers all removed rows; an
            // empty list gives a range of 0.
            int size = resultAdapter.items.size();
            resultAdapter.items.clear();
            resultAdapter.notifyItemRangeRemoved(0, size);
        }
    }
}
