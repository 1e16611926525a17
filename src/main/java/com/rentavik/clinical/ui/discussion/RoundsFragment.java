/*
 * Lists credential entries, showing issuer and license number, from a CommentListResponse fetched
 * through the application data store. Two paths submit the same request: a swipe refresh, and a
 * one-off check in onCreateView when needsSync is set, which refreshes if the last community sync
 * is missing or over an hour old. Both share the loading flag, so only one request runs at a time.
 * Each result replaces the adapter's response, rebinds the list and stops the spinner. Tapping a
 * row opens TalksListActivity for the credential at the position stored on that row.
 */
package com.rentavik.clinical.ui.discussion;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.customviews.DividerDecoration;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.network.response.CommentListResponse;
import com.rentavik.clinical.profile.Credential;
import com.rentavik.clinical.sync.ContentProviderPreferences;
import com.rentavik.clinical.ui.activity.TalksListActivity;
import com.rentavik.clinical.ui.adapter.StableIdAdapter;
import com.rentavik.clinical.ui.viewholder.LibraryViewHolder;
import com.rentavik.clinical.util.RippleEffectApplier;
import com.rentavik.pedrounds.R;

public final class RoundsFragment extends Fragment {
    /**
     * Set by the owner before the view is created; onCreateView consumes it once, clearing it
     * before scheduling the sync check.
     */
    public boolean needsSync;
    TalksAdapter adapter;
    /**
     * Shared by the swipe and auto-refresh paths so only one request is in flight; each result
     * callback clears it.
     */
    boolean loading = false;
    SwipeRefreshLayout refreshLayout;
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public final void onRefresh() {
            // Skips the request while one is already loading, or once the fragment is detached and
            // getActivity returns null.
            if (!RoundsFragment.this.loading && RoundsFragment.this.getActivity() != null) {
                RoundsFragment.this.loading = true;
                CommentListResponse loadMoreUnansweredRequest = new CommentListResponse(true);
                DailyRoundApplication.getInstance().getDataStore().submit(loadMoreUnansweredRequest, new ResultCallback() {
                    @Override
                    public final void onResult(Object obj) {
                        CommentListResponse response = (CommentListResponse) obj;
                        // The whole response replaces the adapter's data, and the list rebinds
                        // from it.
                        RoundsFragment.this.adapter.response = response;
                        RoundsFragment.this.adapter.notifyDataSetChanged();
                        RoundsFragment.this.refreshLayout.setRefreshing(false);
                        RoundsFragment.this.loading = false;
                    }
                });
            }
        }
    };
    private Context context;
    private Handler handler;
    private RecyclerView recyclerView;

    @Override
    public final void onResume() {
        super.onResume();
        Analytics.trackScreenView(getActivity(), "Talk");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_str_recyclerview, container, false);

        context = getActivity();
        // UI updates from the delayed sync check are sent through the application's mainHandler.
        handler = ((DailyRoundApplication) getActivity().getApplication()).mainHandler;
        adapter = new TalksAdapter(context);

        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        Drawable lineDrawable = ContextCompat.getDrawable(getContext(), R.drawable.profile_ll_divider);
        recyclerView.addItemDecoration(new DividerDecoration(lineDrawable));
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(refreshListener);
        recyclerView.setAdapter(adapter);

        if (needsSync) {
            needsSync = false;
            context.getApplicationContext();
            // The preference lookup runs in the task posted through
            // DailyRoundApplication.postDelayed; only the view work is handed on to the main
            // handler.
            DailyRoundApplication.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    long lastCommunitySync = ContentProviderPreferences.getInstance(context)
                            .getLong("communitylastsyncts", -1L);
                    // Refresh only if the community feed never synced or the last sync is older than an hour.
                    if (lastCommunitySync == -1 || System.currentTimeMillis() - lastCommunitySync > AlarmManager.INTERVAL_HOUR) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                if (!RoundsFragment.this.loading && RoundsFragment.this.getActivity() != null) {
                                    RoundsFragment.this.loading = true;
                                    // This path starts the spinner itself because no swipe gesture
                                    // has done so.
                                    RoundsFragment.this.refreshLayout.setRefreshing(true);
                                    CommentListResponse loadMoreUnansweredRequest = new CommentListResponse(true);
                                    DailyRoundApplication.getInstance().getDataStore().submit(loadMoreUnansweredRequest, new ResultCallback() {
                                        @Override
                                        public final void onResult(Object obj) {
                                            CommentListResponse response = (CommentListResponse) obj;
                                            RoundsFragment.this.adapter.response = response;
                                            RoundsFragment.this.adapter.notifyDataSetChanged();
                                            RoundsFragment.this.refreshLayout.setRefreshing(false);
                                            RoundsFragment.this.loading = false;
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }
        return root;
    }


    final class TalksAdapter extends StableIdAdapter implements View.OnClickListener {
        /**
         * Null until the first request returns, which keeps getItemCount at 0.
         */
        CommentListResponse response;

        TalksAdapter(Context context) {
            super(context, true);
        }


        @Override
        public final long getItemId(int position) {
            // The position doubles as the id, so ids follow list order and change when a refresh
            // reorders items.
            return position;
        }

        @Override
        public final int getItemCount() {
            if (response == null)
                return 0;
            return response.items.size();
        }

        @Override
        public final void onClick(View view) {
            // The row position saved as the tag in onBindViewHolder picks the credential from the
            // current response.
            int pos = ((Integer) view.getTag()).intValue();
            Credential credential = response.items.get(pos);
            Intent intent = TalksListActivity.createIntent(context, credential);
            RoundsFragment.this.startActivity(intent);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);

            LibraryViewHolder libraryViewHolder = new LibraryViewHolder(inflater, viewGroup, false);
            // The adapter itself is the click listener for every row, so it relies on the tag to
            // tell rows apart.
            libraryViewHolder.clickArea.setOnClickListener(this);

            return libraryViewHolder;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            LibraryViewHolder holder = (LibraryViewHolder) viewHolder;
            holder.clickArea.setTag(Integer.valueOf(position));
            Credential item = response.items.get(position);
            RippleEffectApplier.applyRippleEffect(holder.clickArea);
            holder.titleText.setText(item.issuer);
            // TextUtils.isEmpty treats null and an empty string alike, hiding the subtitle for
            // either.
            if (TextUtils.isEmpty(item.licenseNumber)) {
                holder.subTitleText.setVisibility(View.GONE);
            } else {
                holder.subTitleText.setVisibility(View.VISIBLE);
                holder.subTitleText.setText(item.licenseNumber);
            }
            // Recycled holders get their thumbnail, count, arrow animation and rotation, selection
            // and expanded state reset, so nothing left by an earlier binding carries over.
            holder.thumbnailImage.setVisibility(View.GONE);
            holder.countText.setVisibility(View.GONE);
            holder.arrowIcon.clearAnimation();
            holder.arrowIcon.setVisibility(View.VISIBLE);
            holder.arrowIcon.setRotation(0);
            holder.clickArea.setSelected(false);
            holder.expanded = false;
            // The divider is hidden for a holder flagged as the first child.
            if (holder.isFirstChild) {
                holder.divider.setVisibility(View.GONE);
            }
        }

    }

}
