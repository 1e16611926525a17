/*
 * Lists alert notifications in a recycler whose CompositeAdapter joins an ArticleAdapter of alerts
 * with a SearchAdapter row that carries load status. onStart calls refreshAlerts, which uses the
 * loading flag to block overlapping refreshes and calls loadAlerts. loadAlerts requests from
 * offset 0 and replaces the list, while the scroll listener's onLoadMore requests from the current
 * alert count and appends. Each reply's loadMore flag sets whether scrolling may fetch again, and
 * after each load the empty layout shows an empty or offline message. Three invite buttons build
 * share content and share it through a progress dialog.
 */
package com.rentavik.clinical.ui.activities.home;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.adapter.SearchAdapter;
import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.analytics.ScreenName;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.deleted.DeletedRecord;
import com.rentavik.clinical.network.request.talk.NotificationRequest;
import com.rentavik.clinical.model.ApiResult;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.adapter.ArticleAdapter;
import com.rentavik.clinical.ui.adapter.CompositeAdapter;
import com.rentavik.clinical.ui.adapter.RoundsViewHolderFactory;
import com.rentavik.clinical.ui.customviews.NoSupportAnimLinearLayoutManager;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.util.NetworkUtils;
import com.rentavik.clinical.util.ShareUtils2;
import com.rentavik.clinical.util.ShareUtils;
import com.rentavik.clinical.ui.watchers.EndlessScrollListener;
import com.rentavik.pedrounds.R;

public class NotificationActivity extends BaseActivity {

    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyMessage;
    /**
     * Dialog shown while share content is prepared; the posted share runnable or onDestroy
     * dismisses it.
     */
    private ProgressDialog progressDialog2;

    /**
     * Next-page loader attached in setupListeners. It turns itself off before requesting so more
     * scroll events cannot send duplicate requests, and only a successful reply with loadMore true
     * turns it back on. After a failure it stays off and the error text goes to the status row.
     */
    private EndlessScrollListener loader = new EndlessScrollListener() {
        @Override
        public void onLoadMore() {
            adapter.refresh();
            loader.enabled = false;
            // The offset is the number of alerts already shown, so with 20 loaded the request asks
            // for the page after the first 20.
            DailyRoundApplication.getInstance().getDataStore()
                    .submit(new NotificationRequest(alertListAdapter.getItemCount()),
                            new ResultCallback<ApiResult>() {
                                @Override
                                public void onResult(ApiResult response) {
                                    if (response.isSuccess()) {
                                        if (response.data.loadMore) {
                                            NotificationActivity.this.adapter.setQuery(null);
                                            loader.enabled = true;
                                        } else {
                                            loader.enabled = false;
                                            NotificationActivity.this.adapter.setQuery(null);
                                        }
                                        alertListAdapter.addArticles((DeletedRecord[]) response.payload);
                                        emptyLayout.setVisibility(alertListAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                                        emptyMessage.setText(NetworkUtils.isOnline(NotificationActivity.this) ? R.string.notification_no_alert : R.string.notification_offline);
                                    } else {
                                        adapter.setQuery(response.errorMessage);
                                    }
                                    // Runs for failures too, so the empty layout reflects what is
                                    // still listed; the message is the offline text when the
                                    // device is offline.
                                    emptyLayout.setVisibility(alertListAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                                    emptyMessage.setText(NetworkUtils.isOnline(NotificationActivity.this) ? R.string.notification_no_alert : R.string.notification_offline);
                                }
                            });
        }
    };

    LinearLayout emptyLayout;
    private ShimmerRecyclerView recyclerView;
    private ArticleAdapter alertListAdapter;
    private SearchAdapter adapter;
    /**
     * True from the start of refreshAlerts until loadAlerts reports back, so a pull during a load
     * does nothing.
     */
    private boolean loading = false;
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshAlerts();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        recyclerView = (ShimmerRecyclerView) findViewById(R.id.recyclerview);
        emptyLayout = (LinearLayout) findViewById(R.id.no_alert_layout);
        // The message view is looked up inside the empty layout, not the whole screen.
        emptyMessage = (RoundsTextView) emptyLayout.findViewById(R.id.text);
        recyclerView.setLayoutManager(new NoSupportAnimLinearLayoutManager());
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Views must be found first, since setupListeners uses both the recycler and the swipe
        // layout; loadAlerts attaches the listeners again after each load.
        setupListeners();

        Analytics tracker = Analytics.instance;
        tracker.action = ActionName.app;
        tracker.setScreenName("CaseList").setEventName("View");
        initToolbar("Alerts");
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CompositeAdapter adapter1 = new CompositeAdapter(new RoundsViewHolderFactory(this));
        alertListAdapter = new ArticleAdapter(this);
        adapter = new SearchAdapter(this);
        // Adding order sets row order: alerts first, then the status row.
        adapter1.addAdapter(alertListAdapter);
        adapter1.addAdapter(adapter);
        recyclerView.setAdapter(adapter1);

        // Each invite button logs its target, builds the share content right away, shows the
        // progress dialog, and posts the share to the application, which dismisses dialogs before
        // opening the share.
        findViewById(R.id.whatsapp_invite).setOnClickListener(view -> {
            Analytics shareTracker = Analytics.instance;
            shareTracker.action = ActionName.appShare;
            shareTracker.setScreenName("WhatsApp").setEventName("Share");
            final NotificationActivity activity = this;
            ShareUtils.ShareContent shareContent = ShareUtils2.buildShareContent(activity, "WhatsApp", "com.whatsapp");
            progressDialog2 = new ProgressDialog(NotificationActivity.this);
            progressDialog2.setMessage(activity.getResources().getString(R.string.initialising));
            progressDialog2.show();
            DailyRoundApplication.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    activity.dismissDialogs();
                    if (progressDialog2 != null && progressDialog2.isShowing()) progressDialog2.dismiss();
                    ShareUtils.shareContent(activity, shareContent);
                }
            });
        });

        // Same flow as the first button, with the Email label and target package.
        findViewById(R.id.gmail_invite).setOnClickListener(view -> {
            Analytics shareTracker = Analytics.instance;
            shareTracker.action = ActionName.appShare;
            shareTracker.setScreenName("Email").setEventName("Share");
            final NotificationActivity activity = this;
            ShareUtils.ShareContent shareContent = ShareUtils2.buildShareContent(activity, "Email", "com.google.android.gm");
            progressDialog2 = new ProgressDialog(NotificationActivity.this);
            progressDialog2.setMessage(activity.getResources().getString(R.string.initialising));
            progressDialog2.show();
            DailyRoundApplication.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    activity.dismissDialogs();
                    if (progressDialog2 != null && progressDialog2.isShowing()) progressDialog2.dismiss();
                    ShareUtils.shareContent(activity, shareContent);
                }
            });
        });

        // An empty package name is passed for the generic share option.
        findViewById(R.id.invite_other_way).setOnClickListener(view -> {
            Analytics shareTracker = Analytics.instance;
            shareTracker.action = ActionName.appShare;
            shareTracker.setScreenName("Other").setEventName("Share");
            final NotificationActivity activity = this;
            ShareUtils.ShareContent shareContent = ShareUtils2.buildShareContent(activity, "Other", "");
            progressDialog2 = new ProgressDialog(NotificationActivity.this);
            progressDialog2.setMessage(activity.getResources().getString(R.string.initialising));
            progressDialog2.show();
            DailyRoundApplication.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    activity.dismissDialogs();
                    if (progressDialog2 != null && progressDialog2.isShowing()) progressDialog2.dismiss();
                    ShareUtils.shareContent(activity, shareContent);
                }
            });
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreenView(this, "Notification");
    }

    private void loadAlerts(final ResultCallback<ApiResult> resultCallback) {
        // The shimmer stays up until the reply arrives and comes down whether or not it succeeded.
        recyclerView.showShimmerAdapter();
        DailyRoundApplication.getInstance().getDataStore()
                .submit(new NotificationRequest(0), new ResultCallback<ApiResult>() {
                    @Override
                    public void onResult(ApiResult response) {
                        // swap the shimmer placeholder back for the real list
                        ShimmerRecyclerView recyclerView = NotificationActivity.this.recyclerView;
                        recyclerView.hideShimmerAdapter();
                        if (response.isSuccess()) {
                            ArticleAdapter articleAdapter = alertListAdapter;
                            DeletedRecord[] deletedRecords = (DeletedRecord[]) response.payload;
                            // A first-page reply replaces the list, and the reply's loadMore flag
                            // sets whether scrolling may fetch further pages; on failure the
                            // current alerts and loader state stay as they were.
                            articleAdapter.articles.clear();
                            articleAdapter.addArticles(deletedRecords);
                            loader.enabled = response.data.loadMore;
                        }
                        emptyLayout.setVisibility(alertListAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                        emptyMessage.setText(NetworkUtils.isOnline(NotificationActivity.this) ? R.string.notification_no_alert : R.string.notification_offline);
                        // The caller's callback runs after the list and empty state are updated;
                        // refreshAlerts uses it to clear its loading flag.
                        if (resultCallback != null) {
                            resultCallback.onResult(response);
                        }
                        setupListeners();
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads alerts each time the screen becomes visible, unless a load is already running.
        refreshAlerts();
    }

    @Override
    public void onDestroy() {
        // Open dialogs are dismissed before the activity goes, since a dialog still showing would
        // leak its window.
        dismissDialogs();
        if (progressDialog2 != null && progressDialog2.isShowing()) progressDialog2.dismiss();
        super.onDestroy();
    }

    private void setupListeners() {
        recyclerView.setNestedScrollingEnabled(false);
        swipeRefresh.setOnRefreshListener(refreshListener);
        recyclerView.addOnScrollListener(loader);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts as back; the item is still passed to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public final void refreshAlerts() {
        if (!loading) {
            loading = true;
            recyclerView.showShimmerAdapter();
            Analytics tracker = Analytics.instance;
            tracker.action = ActionName.inotifications;
            tracker.screen = ScreenName.pullToRefresh;
            tracker.setEvent(EventName.pulled);
            // Clears the flag and stops the pull indicator whatever the reply was, so a failed
            // load does not block later refreshes.
            loadAlerts(new ResultCallback() {
                @Override
                public void onResult(Object response) {
                    loading = false;
                    swipeRefresh.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any running pull indicator so it is not left spinning when the screen returns.
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.destroyDrawingCache();
            swipeRefresh.clearAnimation();
        }
    }
}
