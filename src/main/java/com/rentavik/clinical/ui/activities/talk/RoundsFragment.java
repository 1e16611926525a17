/*
 * Displays a scrolling feed of talks for one feed type, with best/all tab buttons, pull-to-refresh
 * and endless loading. TalkPresenter decides what to fetch and drives this fragment through the
 * TalkView methods. A CursorLoader over the database URI feeds query results into the cases
 * adapter. A CompositeAdapter stacks an optional sponsored row, the cases list and a trailing
 * SearchAdapter row. onCreate must build and configure the presenter before onViewCreated reads
 * its feedType and hasSponsoredAds, and the intro-close and PDF broadcast receivers stay
 * registered from view creation until onDestroy.
 */
package com.rentavik.clinical.ui.activities.talk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.adapter.SearchAdapter;
import com.rentavik.clinical.adapter.element.ElementCursorAdapter;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.media.IntentFactory;
import com.rentavik.clinical.media.ScrollPauseListener;
import com.rentavik.clinical.profile.Credential;
import com.rentavik.clinical.content.model.Talk;
import com.rentavik.clinical.sync.ContentProviderPreferences;
import com.rentavik.clinical.ui.activities.base.BaseFragment;
import com.rentavik.clinical.ui.activity.IntentHandler;
import com.rentavik.clinical.ui.adapter.CompositeAdapter;
import com.rentavik.clinical.ui.adapter.RoundsViewHolderFactory;
import com.rentavik.clinical.ui.adapter.SingleItemAdapter;
import com.rentavik.clinical.ui.customviews.NoSupportAnimLinearLayoutManager;
import com.rentavik.clinical.ui.customviews.RoundsButton;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.dialog.topic.TopicChooserDialog;
import com.rentavik.clinical.util.AppLogger;
import com.rentavik.clinical.util.UiHelper;
import com.rentavik.clinical.util.broadcast.BroadcastHelper;
import com.rentavik.clinical.ui.watchers.EndlessScrollListener;
import com.rentavik.pedrounds.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows the Latest Rounds.
 */
public final class RoundsFragment extends BaseFragment implements View.OnClickListener, TalkView {

    /**
     * Only when this is true at view creation, and the feed type is 1, 4, 8 or 16, does
     * onViewCreated schedule an extra non-clearing load; it is reset there so that happens once.
     */
    public boolean initialLoadPending;
    /**
     * Its hashCode doubles as the loader id, so initLoader and destroyLoader must keep using this
     * same instance.
     */
    private final CasesLoaderCallbacks loaderCallbacks = new CasesLoaderCallbacks();
    /**
     * Redraws every case row when an "intro_close" broadcast arrives; the isAdded check skips this
     * once the fragment is detached.
     */
    private BroadcastHelper.ExtrasReceiver introCloseListener = new BroadcastHelper.ExtrasReceiver() {
        @Override
        public void handleExtras(Bundle bundle) {
            if (isAdded()) {
                casesAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Opens the file path from an "open_pdf" broadcast, first through IntentFactory's PDF intent,
     * then through a generic ACTION_VIEW on the parsed path, and finally shows a toast naming the
     * path if no app handles either. A missing bundle or a missing "pdf" extra falls through to
     * the download-failed toast.
     */
    private BroadcastHelper.ExtrasReceiver openPdfListener = new BroadcastHelper.ExtrasReceiver() {
        @Override
        public void handleExtras(Bundle bundle) {
            if (bundle != null) {
                String path = bundle.getString("pdf");
                if (path != null) {
                    try {
                        Intent intent = IntentFactory.createPdfViewIntent(getContext(), new File(path));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getContext(), getString(R.string.toast_rounds_pdf_reader_unavailable, new Object[]{path}), Toast.LENGTH_LONG).show();
                        }
                    }
                    // Returning here keeps a handled path from also showing the download-failed
                    // toast.
                    return;
                }
            }
            Toast.makeText(getContext(), R.string.toast_rounds_download_failed, Toast.LENGTH_LONG).show();
        }
    };
    public RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    public TalkPresenter presenter;
    private SingleItemAdapter sponsoredAdAdapter;
    private CompositeAdapter concatAdapter;
    private boolean sponsoredEnabled = true;
    private ElementCursorAdapter casesAdapter;
    private SearchAdapter topicFilterAdapter;
    /**
     * Requests the next page through presenter.refresh when the list nears its end, and reports
     * scroll direction and idle state. The presenter turns enabled off while each request runs and
     * back on when it returns.
     */
    private final EndlessScrollListener infiniteScrollListener = new EndlessScrollListener() {

        private boolean scrollingDown = false;

        @Override
        public void onLoadMore() {
            presenter.refresh();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollingDown = dy > 0;
            if (scrollCallback != null) {
                // A dy of 0 notifies neither direction.
                if (dy < 0) {
                    scrollCallback.onScrollUp();
                } else if (dy > 0) {
                    scrollCallback.onScrollDown();
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            AppLogger.errorTagged("sponsored_scroll", "state: " + newState);
            // Visible positions are reported only once scrolling settles, so the presenter's
            // sponsor tracking sees where the list stopped rather than every frame.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                presenter.onSectionChanged(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
            }
            if (scrollCallback != null && newState == RecyclerView.SCROLL_STATE_IDLE) {
                scrollCallback.onScrollIdle();
            }
        }
    };
    private ScrollPauseListener imageLoaderHelper;
    private LinearLayoutManager layoutManager;
    private RoundsButton bestCasesButton, allCasesButton;
    private View casesTabs;
    /**
     * Pull-to-refresh reloads from offset zero and passes through loadFeed's busy guard.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            presenter.loadFeed(true);
        }
    };
    private Handler handler5;
    public ScrollListener scrollCallback;

    /**
     * Packs the arguments onCreate reads back, so the key names here and there must match; a
     * missing type falls back to 16 in onCreate.
     */
    public static RoundsFragment newInstance(int type, Credential topic, boolean isBestOrAllTopic) {
        RoundsFragment fragment = new RoundsFragment();
        Bundle args = new Bundle();
        args.putBoolean("topic_info", false);
        args.putInt("extra_talk_type", type);
        args.putSerializable("topic", topic);
        args.putBoolean("extra_show_best_all_cases", isBestOrAllTopic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built here, before any view exists, so configure and init run once per
        // fragment instance rather than once per view.
        presenter = new TalkPresenter(this, DailyRoundApplication.getInstance().getDataStore(), DailyRoundApplication.getInstance().getDatabase(), Analytics.instance, ContentProviderPreferences.getInstance(getApp()));
        Bundle args = this.getArguments();
        if (args != null) {
            int type = args.getInt("extra_talk_type", 16);
            Credential topic = (Credential) args.getSerializable("topic");
            presenter.configure(type, topic, args.getBoolean("extra_show_best_all_cases", false));
        }
        presenter.init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rounds, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Resets the topic-dialog and what's-new preference flags each time the view is created.
        presenter.clearTips();

        // The application's main handler is kept for UI work such as the refresh timeout and the
        // deferred first load.
        handler5 = ((DailyRoundApplication) getActivity().getApplication()).mainHandler;
        allCasesButton = view.findViewById(R.id.btnAllCases);
        bestCasesButton = view.findViewById(R.id.btnBestCases);
        recyclerView = view.findViewById(R.id.recyclerview);

        recyclerView = view.findViewById(R.id.recyclerview);
        casesTabs = view.findViewById(R.id.casesTabs);
        layoutManager = new NoSupportAnimLinearLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setProgressViewOffset(false, 0, UiHelper.getInstance().dpToPx(40));
        imageLoaderHelper = new ScrollPauseListener(ImageLoader.getInstance());
        concatAdapter = new CompositeAdapter(new RoundsViewHolderFactory(getActivity()));
        casesAdapter = new ElementCursorAdapter(getActivity());
        casesAdapter.host = new IntentHandler() {
            @Override
            public void onIntentReady(Intent intent) {
                startActivity(intent);
            }
        };

        // The sponsored row is added first so it sits above the cases; when hasSponsoredAds is
        // false, sponsoredAdAdapter stays null and onLoadFinished checks for that.
        if (presenter.hasSponsoredAds) {
            sponsoredAdAdapter = new SingleItemAdapter(getActivity(), presenter.hasSponsoredAds, 3, 5350);
            sponsoredAdAdapter.listener = new SponsoredAdBinder(this);
            concatAdapter.addAdapter(sponsoredAdAdapter);
        }

        // Adapter order fixes row order: cases come next, and the SearchAdapter row, which the
        // presenter uses for end-of-list state and error text, comes last.
        concatAdapter.addAdapter(casesAdapter);
        topicFilterAdapter = new SearchAdapter(getActivity());
        concatAdapter.addAdapter(topicFilterAdapter);
        recyclerView.setAdapter(concatAdapter);
        recyclerView.addOnScrollListener(infiniteScrollListener);
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Change animations are turned off when the animator supports it, so rebound rows do not
        // cross-fade on data updates.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof androidx.recyclerview.widget.SimpleItemAnimator) {
            ((androidx.recyclerview.widget.SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        swipeRefresh.setOnRefreshListener(refreshListener);
        // The loader starts the database query at once; results arrive in
        // CasesLoaderCallbacks.onLoadFinished.
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(loaderCallbacks.hashCode(), null, loaderCallbacks);
        // Types 1, 4, 8 and 16 are the feed types loadCases has a request branch for.
        boolean apiCallNeeded = (presenter.feedType == 1 || presenter.feedType == 8 || presenter.feedType == 4
                || presenter.feedType == 16);
        if (apiCallNeeded && initialLoadPending) {
            initialLoadPending = false;
            getActivity().getApplication();
            // The deferred load passes through DailyRoundApplication.postDelayed and then onto the
            // main handler, so loadFeed runs on the UI thread; if the load started from
            // onActivityCreated is still running, loadFeed's busy flag drops this one.
            DailyRoundApplication.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler5.post(new Runnable() {
                        @Override
                        public void run() {
                            presenter.loadFeed(false);
                        }
                    });
                }
            });
        }
        // These receivers are released in onDestroy, not when the view is destroyed.
        BroadcastHelper.registerReceiver(getContext(), "intro_close", introCloseListener);
        BroadcastHelper.registerReceiver(getContext(), "open_pdf", openPdfListener);
        allCasesButton.setOnClickListener(this);
        bestCasesButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Highlights the tab matching presenter.topicKey and starts a fresh load.
        presenter.reloadCurrentTab();
    }

    @Override
    public void onPause() {
        super.onPause();
        // swipeRefresh is null when no view was created, hence the check; the spinner is stopped
        // so it is not left running on return.
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.destroyDrawingCache();
            swipeRefresh.clearAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreenView(getActivity(), "Feed");
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pause-on-scroll image loading is attached between onStart and onStop only, paired so a
        // restart does not add it a second time.
        recyclerView.addOnScrollListener(imageLoaderHelper);
    }

    @Override
    public void onStop() {
        super.onStop();
        recyclerView.removeOnScrollListener(imageLoaderHelper);
    }

    @Override
    public void onDestroy() {
        // Teardown mirrors onViewCreated: the loader id, scroll listener and receivers registered
        // there are released here.
        androidx.loader.app.LoaderManager.getInstance(this).destroyLoader(loaderCallbacks.hashCode());
        recyclerView.removeOnScrollListener(infiniteScrollListener);
        concatAdapter.cancel();
        BroadcastHelper.unregisterReceiver(getContext(), introCloseListener);
        BroadcastHelper.unregisterReceiver(getContext(), openPdfListener);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        recyclerView.removeAllViews();
        // Drops the adapter's cache reference so it does not outlive the fragment.
        casesAdapter.cache = null;
        super.onDestroy();
    }

    @Override
    public void disableInfiniteScroll() {
        infiniteScrollListener.enabled = false;
    }

    @Override
    public void resetTopicFilter() {
        topicFilterAdapter.refresh();
    }


    @Override
    public void enableInfiniteScroll() {
        infiniteScrollListener.enabled = true;
    }

    @Override
    public void showCases(Talk[] talks) {
        // Hands the fetched talks to the adapter, then lets the presenter store the adapter's
        // first id, which it persists only on the best-cases tab.
        casesAdapter.addElements(talks);
        presenter.saveFirstItem(casesAdapter.firstId);
    }

    @Override
    public void clearTopicFilter() {
        topicFilterAdapter.setItemsShown(false);
    }

    @Override
    public void filterByTopic(String errorMessage) {
        // The presenter passes a failed request's error message here, and it becomes the query of
        // the trailing SearchAdapter row.
        topicFilterAdapter.setQuery(errorMessage);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // While refreshing, a timer stops the spinner after 1500 * 5 = 7500 ms if it is still
        // showing, so a request that never answers cannot leave it spinning.
        if (refreshing) {
            swipeRefresh.setRefreshing(true);
            handler5.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (swipeRefresh.isRefreshing()) {
                        setRefreshing(false);
                    }
                }
            }, 1500 * 5);
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Each button sets the key reloadCurrentTab recognises, "101" for all cases and "135" for
        // best cases, which then moves the highlight and reloads from the start.
        switch (view.getId()) {
            case R.id.btnAllCases:
                presenter.topicKey = "101";
                presenter.reloadCurrentTab();
                break;
            case R.id.btnBestCases:
                presenter.topicKey = "135";
                presenter.reloadCurrentTab();
                break;
        }
    }

    @Override
    public void highlightBestTab() {
        bestCasesButton.setBackgroundResource(R.drawable.bg_rounded_rect_white);
    }

    @Override
    public void unhighlightAllTab() {
        allCasesButton.setBackgroundResource(0);
    }

    @Override
    public void highlightAllTab() {
        allCasesButton.setBackgroundResource(R.drawable.bg_rounded_rect_white);
    }

    @Override
    public void unhighlightBestTab() {
        bestCasesButton.setBackgroundResource(0);
    }

    @Override
    public void showTopicChooser() {
        // Waits 1000 ms before showing the chooser; the isAdded check skips it if the fragment was
        // detached in that time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    TopicChooserDialog chooserDialog = new TopicChooserDialog();
                    chooserDialog.listener = new TopicChooserDialog.TopicSelectionListener() {
                        @Override
                        public void onTopicsSelected(Map<String, String> topics) {
                            // Only the map's keys become the topic filter and the values are
                            // ignored; setTopicFilter replaces the previous list and reloads the
                            // current tab.
                            List<String> keys = new ArrayList<>();
                            for (String key : topics.keySet()) {
                                keys.add(key);
                            }
                            presenter.setTopicFilter(keys);
                        }
                    };
                    chooserDialog.show(getChildFragmentManager(), "Topic_Chooser");
                }
            }
        }, 1000);
    }

    @Override
    public String getSectionTitle(int sectionIndex, int itemPosition) {
        // The presenter treats a non-empty result as a sponsored item when deciding whether to log
        // a sponsor view.
        return casesAdapter.findSponsoredId(sectionIndex, itemPosition);
    }

    @Override
    public void showLoading() {
        swipeRefresh.setRefreshing(true);
    }

    /**
     * Host callback for scroll direction and idle events; the field is public and may be null, in
     * which case events are dropped.
     */
    public interface ScrollListener {
        void onScrollUp();

        void onScrollDown();

        void onScrollIdle();
    }

    /**
     * Declared with raw LoaderCallbacks, so onLoadFinished receives an Object and casts it to
     * Cursor.
     */
    final class CasesLoaderCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks {

        private CasesLoaderCallbacks() {
        }

        @Override
        public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Feed type 4 filters on bit 2 of boolean_flags; any other type is used as a bit mask
            // on flags, so type 16 gives "flags & 16 == 16" and matches rows with that bit set.
            String selection = presenter.feedType == 4 ? "boolean_flags & 2 == 2" : "flags & " + presenter.feedType + " == " + presenter.feedType;
            // Rows sort by sort_order, then newest published first.
            return new androidx.loader.content.CursorLoader(getActivity(), DailyRoundApplication.getInstance().getDatabase().getUri(), null, selection, null, "sort_order, published_on DESC");
        }

        @Override
        public void onLoadFinished(androidx.loader.content.Loader loader, Object o) {
            Cursor data = (Cursor) o;
            if (data.moveToFirst()) {
                casesAdapter.changeCursor(data);
            } else {
                casesAdapter.swapCursor(data);
            }
            // The sponsored row, when it exists, is redrawn after every cursor change.
            if (sponsoredAdAdapter != null) {
                sponsoredAdAdapter.notifyDataSetChanged();
            }

            //There are no saved contents
            if (presenter.feedType == 4 && data.getCount() == 0) {
                // Only an empty type-4 result shows the not-found panel with the no-saved-contents
                // text; every other result hides it. getView is null once the view is gone, so
                // both branches check it.
                View view = getView();
                if (view != null) {
                    View view1 = view.findViewById(R.id.not_found_container);
                    view1.setVisibility(View.VISIBLE);
                    view1.setSelected(false);
                    RoundsTextView tv = view.findViewById(R.id.tvContentNotFound);
                    tv.setText(R.string.no_saved_contents_found);
                }
            } else {
                View view = getView();
                if (view != null) {
                    view.findViewById(R.id.not_found_container).setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onLoaderReset(androidx.loader.content.Loader loader) {
            // Releases the cursor when the loader resets, for example after destroyLoader in
            // onDestroy.
            casesAdapter.changeCursor(null);
        }
    }
}
