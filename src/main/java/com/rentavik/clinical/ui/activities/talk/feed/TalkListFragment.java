/*
 * Shows a feed of cases in one RecyclerView whose CompositeAdapter stacks an optional topic-info
 * row, a cursor-backed case list and a search list, in that order. Cases are read from the
 * application database by a CursorLoader filtered on the feed type, while the TalkPresenter
 * fetches content and calls back through the TalkView methods here. The presenter field is public
 * and must be assigned before onCreate, which configures it from the arguments built by
 * newInstance. Scroll, swipe and tab events go to the presenter, and two broadcast receivers,
 * registered in onViewCreated and removed in onDestroy, rebind the list and open PDFs.
 */
package com.rentavik.clinical.ui.activities.talk.feed;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.adapter.SearchAdapter;
import com.rentavik.clinical.adapter.element.ElementCursorAdapter;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.media.ScrollPauseListener;
import com.rentavik.clinical.media.IntentFactory;
import com.rentavik.clinical.profile.Credential;
import com.rentavik.clinical.util.AppLogger;
import com.rentavik.clinical.util.UiHelper;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.clinical.util.broadcast.BroadcastHelper;
import com.rentavik.clinical.ui.adapter.CompositeAdapter;
import com.rentavik.clinical.ui.adapter.SingleItemAdapter;
import com.rentavik.clinical.ui.adapter.RoundsViewHolderFactory;
import com.rentavik.clinical.ui.activity.IntentHandler;
import com.rentavik.clinical.ui.customviews.NoSupportAnimLinearLayoutManager;
import com.rentavik.clinical.ui.customviews.RoundsButton;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.viewholder.TopicInfoViewHolder;
import com.rentavik.clinical.ui.dialog.topic.TopicChooserDialog;
import com.rentavik.clinical.ui.watchers.EndlessScrollListener;
import com.rentavik.clinical.kt.base.BaseSupportFragment;
import com.rentavik.clinical.kt.g.home.menu.LoadingViewModel;
import com.rentavik.clinical.ui.adapter.SingleItemAdapter.BindListener;
import com.rentavik.clinical.ui.activities.talk.TalkPresenter;
import com.rentavik.clinical.ui.activities.talk.TalkView;
import com.rentavik.clinical.content.model.Talk;
import com.rentavik.pedrounds.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TalkListFragment extends BaseSupportFragment implements View.OnClickListener, TalkView {

    /**
     * Created only when the presenter reports sponsored ads; otherwise it stays null, which the
     * loader callbacks check for.
     */
    private SingleItemAdapter topicAdapter;
    private ElementCursorAdapter casesAdapter;
    private SearchAdapter searchAdapter;
    public TalkPresenter presenter;
    /**
     * Activity-scoped view model whose isLoading flag follows scrolling; it stays null if there
     * was no activity in onCreate.
     */
    private LoadingViewModel viewModel3;
    private ScrollPauseListener imageScrollListener;
    /**
     * Main-thread handler taken from the application in onViewCreated; setRefreshing and the
     * first-load post rely on it, so they must not run earlier.
     */
    private Handler handler4;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View casesTabs;
    private CompositeAdapter adapter;
    /**
     * Cleared by the first-load block in onViewCreated, so that delayed load is posted at most
     * once.
     */
    private boolean firstLoad;
    private SwipeRefreshLayout refreshLayout;
    private RoundsButton bestCasesButton;
    private RoundsButton allCasesButton;
    /**
     * A single instance, so its hashCode gives the same loader id in initLoader and destroyLoader.
     */
    private final CasesLoaderCallbacks cursorCallbacks = new CasesLoaderCallbacks();

    /**
     * Packs the feed type, topic and tab flag into arguments so they survive fragment re-creation;
     * topic_info is always stored as false.
     */
    public static TalkListFragment newInstance(int feedType, Credential topic, boolean addAllCasesTab) {
        TalkListFragment fragment = new TalkListFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("topic_info", false);
        arguments.putInt("extra_talk_type", feedType);
        arguments.putSerializable("topic", topic);
        arguments.putBoolean("extra_show_best_all_cases", addAllCasesTab);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (getActivity() != null) {
            viewModel3 = ViewModelProviders.of(getActivity()).get(LoadingViewModel.class);
        }
        if (arguments != null) {
            // When the type key is missing, feed type 16 is used; without any arguments the
            // presenter is not configured at all.
            presenter.configure(arguments.getInt("extra_talk_type", 16), (Credential) arguments.getSerializable("topic"), arguments.getBoolean("topic_info", false));
        }
        // init runs whether or not configure did, and after it when it did.
        presenter.init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rounds, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.clearTips();
        // Needs an attached activity, because the handler comes from its application.
        handler4 = ((DailyRoundApplication) getActivity().getApplication()).mainHandler;
        allCasesButton = (RoundsButton) view.findViewById(R.id.btnAllCases);
        bestCasesButton = (RoundsButton) view.findViewById(R.id.btnBestCases);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        casesTabs = view.findViewById(R.id.casesTabs);
        layoutManager = new NoSupportAnimLinearLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // Moves the pull-to-refresh spinner's end position 40 dp down, converted to pixels for
        // this screen.
        refreshLayout.setProgressViewOffset(false, 0, UiHelper.getInstance().dpToPx(40));
        // Pauses image loading while the list scrolls; it is attached in onStart and detached in
        // onStop rather than here.
        imageScrollListener = new ScrollPauseListener(ImageLoader.getInstance());
        adapter = new CompositeAdapter(new RoundsViewHolderFactory(getActivity()));
        casesAdapter = new ElementCursorAdapter<>(getActivity());
        // Lets case rows launch their intents through this fragment.
        casesAdapter.host = new IntentHandler() {
            @Override
            public final void onIntentReady(Intent intent) {
                TalkListFragment.this.startActivity(intent);
            }
        };
        // The topic-info row is added first so it sits above the cases; closing its preview dialog
        // forces a feed reload.
        if (presenter.hasSponsoredAds) {
            topicAdapter = new SingleItemAdapter(getActivity(), presenter.hasSponsoredAds, 3, 5350);
            topicAdapter.listener = new BindListener() {
                @Override
                public final void bind(RecyclerView.ViewHolder holder) {
                    TopicInfoViewHolder topicInfo = (TopicInfoViewHolder) holder;
                    if (TalkListFragment.this.getContext() != null) {
                        topicInfo.setPreviewText(AppUtils.getInstance().getFirstTopicName(), new DialogInterface.OnDismissListener() {
                            @Override
                            public final void onDismiss(DialogInterface dialog) {
                                TalkListFragment.this.presenter.loadFeed(true);
                            }
                        });
                    }
                }
            };
            adapter.addAdapter(topicAdapter);
        }
        // Adapter order fixes item positions: cases come after the optional topic row and before
        // the search results.
        adapter.addAdapter(casesAdapter);
        adapter.addAdapter(searchAdapter = new SearchAdapter(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(paginationListener);
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // With change animations off, a row that is rebound in place does not cross-fade.
        if (itemAnimator instanceof androidx.recyclerview.widget.SimpleItemAnimator) {
            ((androidx.recyclerview.widget.SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        refreshLayout.setOnRefreshListener(refreshListener);
        // The loader id is the callbacks' hashCode, the same id that destroyLoader uses in
        // onDestroy.
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(cursorCallbacks.hashCode(), null, cursorCallbacks);
        // For feed types 1, 8, 4 and 16 on the first load, a delayed task posts the non-forced
        // feed load to the main handler.
        if ((presenter.feedType == 1 || presenter.feedType == 8 || presenter.feedType == 4 || presenter.feedType == 16) && firstLoad) {
            firstLoad = false;
            getActivity().getApplication();
            DailyRoundApplication.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    handler4.post(new Runnable() {
                        @Override
                        public final void run() {
                            presenter.loadFeed(false);
                        }
                    });
                }
            });
        }
        // Both receivers stay registered until onDestroy, so broadcasts can arrive while the
        // fragment is stopped; introCloseListener checks isAdded before touching the adapter.
        BroadcastHelper.registerReceiver(getContext(), "intro_close", introCloseListener);
        BroadcastHelper.registerReceiver(getContext(), "open_pdf", pdfOpenListener);
        allCasesButton.setOnClickListener(this);
        bestCasesButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the current tab once the activity exists; the tab buttons call the same method
        // after changing the topic key.
        presenter.reloadCurrentTab();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The layout is null before onViewCreated, hence the check; stopping the spinner here
        // keeps it from still showing when the fragment returns.
        SwipeRefreshLayout swipeLayout = refreshLayout;
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen view on every resume, not just once.
        Analytics.trackScreenView(getActivity(), "Feed");
    }

    @Override
    public void onStart() {
        super.onStart();
        recyclerView.addOnScrollListener(imageScrollListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        recyclerView.removeOnScrollListener(imageScrollListener);
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy and releases what onViewCreated set up: the loader with the
        // same id, the pagination listener, both receivers and any dialog still showing.
        androidx.loader.app.LoaderManager.getInstance(this).destroyLoader(cursorCallbacks.hashCode());
        recyclerView.removeOnScrollListener(paginationListener);
        adapter.cancel();
        BroadcastHelper.unregisterReceiver(getContext(), introCloseListener);
        BroadcastHelper.unregisterReceiver(getContext(), pdfOpenListener);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        recyclerView.removeAllViews();
        // Drops the adapter's cache reference so it is not held after the fragment is destroyed.
        casesAdapter.cache = null;
        super.onDestroy();
    }

    @Override
    public void disableInfiniteScroll() {
        // Stops onLoadMore from firing until enableInfiniteScroll turns it back on.
        paginationListener.enabled = false;
    }

    @Override
    public void resetTopicFilter() {
        searchAdapter.refresh();
    }

    @Override
    public void enableInfiniteScroll() {
        paginationListener.enabled = true;
    }

    @Override
    public void showCases(Talk[] items) {
        casesAdapter.addElements(items);
        // Passes the adapter's first id to the presenter after the new cases are added.
        presenter.saveFirstItem(casesAdapter.firstId);
    }

    @Override
    public void clearTopicFilter() {
        searchAdapter.setItemsShown(false);
    }

    @Override
    public void filterByTopic(String query) {
        searchAdapter.setQuery(query);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Turning the spinner on schedules a check 7500 ms later that turns it off if it is still
        // showing, so a load that never reports back cannot leave it spinning.
        if (refreshing) {
            refreshLayout.setRefreshing(true);
            handler4.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (refreshLayout.isRefreshing()) {
                        setRefreshing(false);
                    }
                }
            }, 7500);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Each tab sets its own fixed topic key on the presenter and then reloads the current tab.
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
        // Resource 0 removes the background instead of setting one.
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
        // Waits 1000 ms on a Handler for the calling thread's looper; the isAdded check skips the
        // dialog if the fragment was detached meanwhile, since getChildFragmentManager needs an
        // attached fragment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (isAdded()) {
                    TopicChooserDialog chooser = new TopicChooserDialog();
                    chooser.listener = new TopicChooserDialog.TopicSelectionListener() {
                        @Override
                        public final void onTopicsSelected(Map<String, String> map) {
                            // Only the keys of the selection map become the filter; its values are
                            // ignored.
                            List<String> list = new ArrayList<>();
                            for (String s : map.keySet()) {
                                list.add(s);
                            }
                            presenter.setTopicFilter(list);
                        }
                    };
                    chooser.show(getChildFragmentManager(), "Topic_Chooser");
                }
            }
        }, 1000);
    }

    @Override
    public void showLoading() {
        refreshLayout.setRefreshing(true);
    }

    @Override
    public String getSectionTitle(int position, int adapterPosition) {
        // Passes both the list position and the adapter position to the case adapter.
        return casesAdapter.findSponsoredId(position, adapterPosition);
    }

    @Override
    public boolean handleBackPressed() {
        // Never consumes back presses, leaving them to the host.
        return false;
    }

    /**
     * Pages the feed: while enabled, onLoadMore asks the presenter for more, and scrolling also
     * drives the shared isLoading flag.
     */
    private EndlessScrollListener paginationListener = new EndlessScrollListener() {
        private boolean scrollingDown = false;

        @Override
        public final void onLoadMore() {
            presenter.refresh();
        }

        @Override
        public final void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);
            scrollingDown = dy > 0;
            if (viewModel3 != null) {
                // Any vertical movement sets isLoading to false; a dy of 0 leaves it unchanged.
                if (dy < 0) {
                    viewModel3.isLoading.setValue(Boolean.FALSE);
                } else if (dy > 0) {
                    viewModel3.isLoading.setValue(Boolean.FALSE);
                }
            }
        }

        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            AppLogger.errorTagged("sponsored_scroll", "state: ".concat(String.valueOf(newState)));
            // State 0 is RecyclerView.SCROLL_STATE_IDLE; when scrolling stops, the presenter gets
            // the first and last visible positions and isLoading goes back to true.
            if (newState == 0) {
                presenter.onSectionChanged(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
            }
            if (viewModel3 != null && newState == 0) {
                viewModel3.isLoading.setValue(Boolean.TRUE);
            }
        }

    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public final void onRefresh() {
            // Pull-to-refresh forces a full reload rather than paging.
            presenter.loadFeed(true);
        }
    };

    private boolean initialLoad = true;

    private BroadcastHelper.ExtrasReceiver introCloseListener = new BroadcastHelper.ExtrasReceiver() {
        @Override
        public final void handleExtras(Bundle extras) {
            // Rebinds every case row, but only while the fragment is attached.
            if (TalkListFragment.this.isAdded()) {
                casesAdapter.notifyDataSetChanged();
            }
        }
    };

    private BroadcastHelper.ExtrasReceiver pdfOpenListener = new BroadcastHelper.ExtrasReceiver() {
        @Override
        public final void handleExtras(Bundle extras) {
            // Reads a file path from the pdf extra; with no extras or no path, control falls
            // through to the download-failed toast.
            if (extras != null) {
                String pdfFile = extras.getString("pdf");
                if (pdfFile != null) {
                    try {
                        // Tries the dedicated PDF intent first; if no activity handles it, a plain
                        // view intent on the parsed path is tried, and if that also fails a toast
                        // names the path.
                        Intent intent = IntentFactory.createPdfViewIntent(getContext(), new File(pdfFile));
                        startActivity(intent);
                        return;
                    } catch (ActivityNotFoundException e) {
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(pdfFile));
                            intent.addFlags(268435456);
                            startActivity(intent);
                            return;
                        } catch (ActivityNotFoundException e1) {
                            Toast.makeText(getContext(), getString(R.string.toast_rounds_pdf_reader_unavailable, pdfFile), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }
            }
            // Reached only when no path was given, since every branch that has a path returns.
            Toast.makeText(getContext(), R.string.toast_rounds_download_failed, Toast.LENGTH_LONG).show();
        }
    };

    final class CasesLoaderCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks {
        @Override
        public void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
            Cursor cursor = (Cursor) data;
            // A cursor with rows goes through changeCursor, an empty one through swapCursor.
            if (cursor.moveToFirst()) {
                casesAdapter.changeCursor(cursor);
            } else {
                casesAdapter.swapCursor(cursor);
            }
            if (topicAdapter != null) {
                topicAdapter.notifyDataSetChanged();
            }
            // Only feed type 4 shows the no-saved-contents message, and only for an empty cursor;
            // every other result hides the container when the view exists.
            if (presenter.feedType == 4 && cursor.getCount() == 0) {
                View root = getView();
                if (root != null) {
                    View notFound = root.findViewById(R.id.not_found_container);
                    notFound.setVisibility(View.VISIBLE);
                    notFound.setSelected(false);
                    ((RoundsTextView) root.findViewById(R.id.tvContentNotFound)).setText(R.string.no_saved_contents_found);
                }
            } else {
                View root = getView();
                if (root != null) {
                    root.findViewById(R.id.not_found_container).setVisibility(View.GONE);
                }
            }
        }

        @Override
        public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Feed type 4 selects rows with bit 2 set in boolean_flags; any other type selects
            // rows whose flags hold every bit of the type, for example type 8 gives "flags & 8 ==
            // 8". SQLite binds & tighter than ==, so the masked value is what gets compared. Rows
            // are sorted by sort_order and then by newest published_on first.
            String selection = presenter.feedType == 4 ? "boolean_flags & 2 == 2" : "flags & " + presenter.feedType + " == " + presenter.feedType;
            return new androidx.loader.content.CursorLoader(getActivity(), DailyRoundApplication.getInstance().getDatabase().getUri(),
                    null, selection, null, "sort_order, published_on DESC");
        }

        @Override
        public void onLoaderReset(androidx.loader.content.Loader loader) {
            // Clears the adapter's cursor so it keeps no reference to the reset loader's data.
            casesAdapter.changeCursor(null);
        }

    }

}
