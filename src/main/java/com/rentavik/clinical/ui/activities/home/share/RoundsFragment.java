/*
 * List fragment that shows rounds from a database cursor, with a footer for paging and
 * swipe-to-refresh. ReceiverFragment gets its loader callbacks from createReceiver, and they hand
 * each loaded cursor to roundsAdapter and toggle the not-found view. Refreshes and page loads
 * submit LegacyProfileResponse requests to the application's data store and report back through
 * callbacks. The package-private fields loading, hasMore, swipeRefresh and roundsAdapter are
 * shared with RoundsRefreshCallback, which resets them when a refresh returns. hasMore and
 * hasRefreshPending survive recreation through the saved-instance bundle, and a pending refresh
 * runs once the activity exists again.
 */
package com.rentavik.clinical.ui.activities.home.share;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.database.loaders.rounds.RoundCountLoader;
import com.rentavik.clinical.ui.watchers.EndlessScrollListener;
import com.rentavik.clinical.network.response.LegacyProfileResponse;
import com.rentavik.clinical.ui.activities.base.ReceiverFragment;
import com.rentavik.clinical.ui.adapter.CompositeAdapter;
import com.rentavik.clinical.ui.adapter.CursorRoundsAdapter;
import com.rentavik.clinical.ui.adapter.RoundsViewHolderFactory;
import com.rentavik.clinical.ui.adapter.SingleItemAdapter;
import com.rentavik.clinical.ui.customviews.NoSupportAnimLinearLayoutManager;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.viewholder.FooterViewHolder;
import com.rentavik.clinical.util.DebugLog;
import com.rentavik.pedrounds.R;

public final class RoundsFragment extends ReceiverFragment {

    /**
     * Cleared only when a load-more response is successful with error code 1004; refresh responses
     * and other load-more responses set it back to true.
     */
    boolean hasMore = true;
    /**
     * When true at onActivityCreated, a refresh is scheduled 500 ms later and the flag is cleared.
     */
    public boolean hasRefreshPending;
    /**
     * Set by refreshData and cleared by RoundsRefreshCallback; while true, further refreshes and
     * load-more requests are ignored.
     */
    boolean loading = false;
    CursorRoundsAdapter roundsAdapter;
    SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    @Deprecated
    private SingleItemAdapter footerAdapter;

    private final RoundCountLoader cursorCallback = new RoundCountLoader() {

        @Override
        public final Context getContext() {
            return RoundsFragment.this.getContext();
        }

        @Override
        public final void onCursorLoaded(Cursor cursor) {
        // The adapter takes the new cursor before the empty check, so the list and the not-found
        // view always describe the same data.
        roundsAdapter.changeCursor(cursor);
            // The not-found view shows only for a non-null cursor with zero rows; a null cursor
            // hides it.
            if (cursor == null || cursor.getCount() != 0) {
                hideNotFound();
            }
            else
            {
                showNotFound();
            }

        }
    };
    private RecyclerView.OnScrollListener loadMoreListener = new EndlessScrollListener() {
        // Guards against overlapping page requests. It is reset only when the response arrives
        // while the fragment is added, so a response that arrives after detaching leaves it true
        // and this listener asks for no more pages.
        boolean loadInProgress = false;

        @Override
        public final void onLoadMore() {
            // A page is requested only when no page or refresh request is running, more data may
            // exist, and the fragment has an activity.
            if (!loadInProgress && roundsAdapter != null && RoundsFragment.this.hasMore && RoundsFragment.this.getActivity() != null && !loading) {
                loadInProgress = true;
                final LegacyProfileResponse request = new LegacyProfileResponse();
                request.count = 2;
                request.active = true;
                // The footer shows its loading state before the request is submitted.
                updateFooter(true, true, null);
                DebugLog.debug("get url Load more called - challenge fragment");
                DailyRoundApplication.getInstance().getDataStore().submit(request, new ResultCallback<LegacyProfileResponse>() {
                    @Override
                    public final void onResult(LegacyProfileResponse value) {
                        LegacyProfileResponse response = (LegacyProfileResponse) value;
                        if (isAdded()) {
                            // Success with error code 1004 means no more pages, so the footer is
                            // hidden. A failure keeps hasMore true and shows the error in the
                            // footer, so the next scroll tries again, and any other success leaves
                            // the footer loading.
                            if (response.success && response.errorCode == 1004) {
                                hasMore = false;
                                updateFooter(false, false, null);
                            } else if (!response.success) {
                                hasMore = true;
                                updateFooter(true, false, response.getErrorMessage(getContext()));
                            } else {
                                hasMore = true;
                                updateFooter(true, true, null);
                            }
                            loadInProgress = false;
                        }
                    }

                });

            }

        }


    };
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public final void onRefresh() {
            // True because the swipe gesture already shows the spinner.
            refreshData(true);
        }
    };

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_rounds, viewGroup, false);
        // The main-thread handler stored here is what onActivityCreated posts the pending refresh
        // to, so this must run first, as the fragment lifecycle provides.
        this.handler = ((DailyRoundApplication) getActivity().getApplication()).mainHandler;
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.recyclerview);
        NoSupportAnimLinearLayoutManager linearLayoutManager = new NoSupportAnimLinearLayoutManager();//linear layout manager
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.swipeRefresh = (SwipeRefreshLayout) inflate.findViewById(R.id.swipe_refresh_layout);
        inflate.findViewById(R.id.casesTabs).setVisibility(View.GONE);
        this.swipeRefresh.setOnRefreshListener(this.refreshListener);
        this.recyclerView.addOnScrollListener(this.loadMoreListener);
        final Context context = getContext();
        Analytics analytics = Analytics.instance;
        ActionName actionName = ActionName.app;
        analytics.action = actionName;
        String name = "user list";
        EventName eventName = EventName.viewed;
        analytics.setScreenName(name).setEvent(eventName);
        // Rounds are added before the footer so the footer is the last item in the combined list.
        CompositeAdapter compositeAdapter = new CompositeAdapter(new RoundsViewHolderFactory(context));
        this.roundsAdapter = new CursorRoundsAdapter(getActivity());
        this.footerAdapter = new SingleItemAdapter(context, false, 1, 5030);
        compositeAdapter.addAdapter(this.roundsAdapter);
        compositeAdapter.addAdapter(this.footerAdapter);
        this.recyclerView.setAdapter(compositeAdapter);
        return inflate;
    }



    @Override
    public final androidx.loader.app.LoaderManager.LoaderCallbacks createReceiver() {
        // ReceiverFragment uses these callbacks to receive the rounds cursor.
        return cursorCallback;
    }

    // Saves the paging state and whether a refresh is still pending
    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // These keys must match the ones read back in onActivityCreated.
        bundle.putBoolean("extra_has_more", this.hasMore);
        bundle.putBoolean("extra_refresh_data_task", this.hasRefreshPending);
        super.onSaveInstanceState(bundle);
    }

    // Restores the saved state and runs a pending refresh after a short delay
    @Override
    public final void onActivityCreated(Bundle bundle) {
        if (bundle != null) {
            // Missing keys keep the current field values.
            this.hasMore = bundle.getBoolean("extra_has_more", this.hasMore);
            this.hasRefreshPending = bundle.getBoolean("extra_refresh_data_task", this.hasRefreshPending);
        }
        if (this.hasRefreshPending) {
            // Cleared before posting, so the refresh runs once and a later save does not store the
            // flag as pending again.
            this.hasRefreshPending = false;
            this.handler.postDelayed(new Runnable() {
                public final void run() {
                    refreshData(false);
                }
            }, 500);
        }
        super.onActivityCreated(bundle);
    }

    /**
     * Does nothing once the fragment has no view; otherwise shows the container with the
     * loading_contents text.
     */
    private void showNotFound() {
        View view = this.getView();
        if (view != null) {
            View findViewById = view.findViewById(R.id.not_found_container);
            findViewById.setVisibility(View.VISIBLE);
            findViewById.setSelected(false);
            RoundsTextView roundsTextView = (RoundsTextView) view.findViewById(R.id.tvContentNotFound);
            int i = R.string.loading_contents;
            roundsTextView.setText(i);
        }
    }

    private void hideNotFound() {
        View view = this.getView();
        if (view != null) {
            view.findViewById(R.id.not_found_container).setVisibility(View.GONE);
        }
    }

    /**
     * With showFooter false the footer is hidden and the other arguments are ignored. With true it
     * is shown, and if its view holder is already bound, it gets the loading flag and error text;
     * if not, only its visibility changes.
     */
    private void updateFooter(boolean showFooter, boolean showLoading, String error) {
        SingleItemAdapter singleItemAdapter = this.footerAdapter;
        if (singleItemAdapter != null) {
            if (showFooter) {
                singleItemAdapter.setItemsShown(true);
                FooterViewHolder footerViewHolder = (FooterViewHolder) singleItemAdapter.currentHolder;
                if (footerViewHolder != null) {
                    footerViewHolder.showState(showLoading, error);
                    return;
                }
                return;
            }
            singleItemAdapter.setItemsShown(false);
        }
    }



    /**
     * Ignored while a refresh is running or when the fragment has no activity. isRefresh is true
     * when swipe-to-refresh already shows the spinner, and false when this call must turn it on;
     * loading is cleared later by RoundsRefreshCallback.
     */
    void refreshData(boolean isRefresh) {
        if (!this.loading && getActivity() != null) {
            this.loading = true;
            if (!isRefresh) {
                this.swipeRefresh.setRefreshing(true);
            }
            final LegacyProfileResponse request = new LegacyProfileResponse();
            request.count = 2;
            DailyRoundApplication.getInstance().getDataStore().submit(request, new RoundsRefreshCallback(this));
        }
    }


}
