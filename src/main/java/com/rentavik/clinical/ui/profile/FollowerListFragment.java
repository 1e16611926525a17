/*
 * Shows a paged list of users related to one profile, either followers or followed users depending
 * on the key_type argument, with pull-to-refresh and load-on-scroll. onCreateView looks up the
 * user in ProfileRepository and finishes the activity when none is found. Otherwise it stacks
 * followersAdapter and followAdapter in a CompositeAdapter and loads the first page. Every page
 * goes through requestPage, which disables scrollListener while a request is in flight and
 * re-enables it only on some outcomes. The loading flag guards only first-page loads.
 */
package com.rentavik.clinical.ui.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.adapter.SearchAdapter;
import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.ui.watchers.EndlessScrollListener;
import com.rentavik.clinical.media.ProfileRepository;
import com.rentavik.clinical.network.response.FollowResponse;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.ui.activities.base.BaseFragment;
import com.rentavik.clinical.ui.adapter.CompositeAdapter;
import com.rentavik.clinical.ui.adapter.FollowerListAdapter;
import com.rentavik.clinical.ui.adapter.RoundsViewHolderFactory;
import com.rentavik.clinical.ui.customviews.NoSupportAnimLinearLayoutManager;
import com.rentavik.pedrounds.R;

public final class FollowerListFragment extends BaseFragment {

	private CompositeAdapter userAdapter;

	private FollowerListAdapter followersAdapter;

	private SearchAdapter followAdapter;

	private RecyclerView recyclerView;

	private SwipeRefreshLayout swipeRefresh;

	private UserProfile user;

	private int listType = 1;

	/**
	 * Type 1 is also the default used when the key is absent.
	 */
	public static Bundle followersArguments(String userId) {
		Bundle bundle = new Bundle();
		bundle.putInt("key_type", 1);
		bundle.putString("key_user_id", userId);
		return bundle;
	}

	public static Bundle followingArguments(String userId) {
		Bundle bundle = new Bundle();
		bundle.putInt("key_type", 2);
		bundle.putString("key_user_id", userId);
		return bundle;
	}

	@Override
	public final View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.layout_str_recyclerview, container, false);
		recyclerView = view.findViewById(R.id.recyclerview);
		NoSupportAnimLinearLayoutManager layoutManager = new NoSupportAnimLinearLayoutManager();
		recyclerView.setLayoutManager(layoutManager);
		swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
		swipeRefresh.setOnRefreshListener(refreshListener);
		recyclerView.addOnScrollListener(scrollListener);

		String userId = getArguments().getString("key_user_id");
		user = ProfileRepository.getInstance(getContext()).getUser(userId);
		listType = getArguments().getInt("key_type", 1);

		Activity activity = getActivity();

		// Without a known user no request can be built, so the activity is closed before any
		// adapter is created or any load starts.
		if (user == null) {
			showToast(getString(R.string.toast_profile_unknown_user));
			activity.finish();
			return view;
		}


		Analytics analytics = Analytics.instance;
		analytics.action = ActionName.app;
		analytics.setScreenName("FollowerList").setEvent(EventName.viewed);

		userAdapter = new CompositeAdapter(new RoundsViewHolderFactory(getContext()));
		followersAdapter = new FollowerListAdapter(activity);
		followAdapter = new SearchAdapter(activity);
		userAdapter.addAdapter(followersAdapter);
		userAdapter.addAdapter(followAdapter);
		recyclerView.setAdapter(userAdapter);
		loadUsers(false);
		return view;
	}

	/**
	 * During a swipe the layout already shows its own spinner, so the spinner is only turned on
	 * here for the initial load.
	 */
	private void loadUsers(boolean refresh) {
		if (loading || !isAdded()) {
			return;
		}
		loading = true;
		if (!refresh) {
			swipeRefresh.setRefreshing(true);
		}
		requestPage(0);
	}

	/**
	 * page is an item offset sent as skip, not a page number. The first load uses 0, and later
	 * loads pass the count of items already shown, for example 20 after twenty users.
	 */
	private void requestPage(final int page) {
		final FollowResponse request = new FollowResponse(user.userId);
		request.followType = listType;
		request.skip = page;
		// Disabled before submitting so that further scrolling cannot start an overlapping
		// request.
		scrollListener.enabled = false;
		DailyRoundApplication.getInstance().getDataStore().submit(request, new ResultCallback<FollowResponse>() {
			@Override
			public final void onResult(FollowResponse data) {
				FollowResponse response = (FollowResponse) data;
				if (!FollowerListFragment.this.isAdded()) {
					return;
				}
				// In this branch the scroll listener stays disabled, so paging stops and the
				// follow section hides its items.
				if (response.success && (response.errorCode == 1004 || request.followers.size() == 0)) {
					followAdapter.setItemsShown(false);
				} else if (!response.success) {
					scrollListener.enabled = true;
					followAdapter.setQuery(response.getErrorMessage(FollowerListFragment.this.getContext()));
				} else {
					scrollListener.enabled = true;
					// Offset 0 replaces the current list, so a refresh does not duplicate users;
					// other offsets append.
					if (page == 0) {
						followersAdapter.users.clear();
						followersAdapter.addUsers(response.followers);
					} else {
						followersAdapter.addUsers(response.followers);
					}
					followAdapter.refresh();
				}
				// Reached on every outcome for an attached fragment, so the spinner and the
				// loading flag are reset after each such result.
				loading = false;
				swipeRefresh.setRefreshing(false);
			}
		});
	}

	@Override
	public final void onResume() {
		super.onResume();
		Analytics.trackScreenView(getActivity(), "follow");
	}

	/**
	 * Calls requestPage directly, bypassing loadUsers and the loading flag; overlap is prevented
	 * by enabled, which requestPage clears.
	 */
	private EndlessScrollListener scrollListener = new EndlessScrollListener() {
		@Override
		public final void onLoadMore() {
			requestPage(followersAdapter.getItemCount());
			followAdapter.refresh();
		}
	};

	private boolean loading = false;

	SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public final void onRefresh() {
			loadUsers(true);
		}
	};

}
