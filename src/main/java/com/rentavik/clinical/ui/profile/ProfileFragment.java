/*
 * Shows a user's profile as a RecyclerView made of four stacked sections: a profile info card, a
 * publications header, a cursor-backed list of the user's posts, and a load-more/error row. The
 * cached profile from onCreate is shown first. onViewCreated may then start a network fetch, and
 * fetchProfile pairs that fetch with a first page of publications. Further pages are requested by
 * the endless scroll listener through fetchPublications. The flags canLoadMore and the listener's
 * enabled state gate repeated requests, and they are updated in the request callbacks. The cursor
 * loader is built here and handed to the base class through createReceiver.
 */
package com.rentavik.clinical.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.database.loaders.user.RoundsByUserLoader;
import com.rentavik.clinical.ui.watchers.EndlessScrollListener;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.network.request.talk.TalkListRequest;
import com.rentavik.clinical.model.ApiResult;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.media.ProfileRepository;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activities.base.ReceiverFragment;
import com.rentavik.clinical.ui.adapter.CompositeAdapter;
import com.rentavik.clinical.ui.adapter.RoundsViewHolderFactory;
import com.rentavik.clinical.ui.adapter.SingleItemAdapter;
import com.rentavik.clinical.ui.holder.profile.ProfileInfoViewHolder;
import com.rentavik.clinical.ui.holder.profile.ProfilePublicationHolder;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.clinical.ui.profile.edit.ProfileEditFragment;
import com.rentavik.clinical.util.DebugLog;
import com.rentavik.clinical.util.NetworkUtils;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.pedrounds.R;

public final class ProfileFragment extends ReceiverFragment
{
  /**
   * Built in onViewCreated only when a profile is already known, so it stays null otherwise and
   * createReceiver then returns null.
   */
  private RoundsByUserLoader cursorLoader = null;

  private RecyclerView recyclerView;
  private SwipeRefreshLayout refreshLayout;
  private UserProfile profile;
  private boolean isFetching, refreshImmediately, canLoadMore;
  private SingleItemAdapter profileInfoSection, publicationsSection;
  private ElementCursorAdapter publicationsAdapter;
  private SearchAdapter loadMoreAdapter;
  private String userId;

  EndlessScrollListener refreshListener = new EndlessScrollListener()
  {
    @Override
    public void onLoadMore()
    {
      if (profile == null) return;
      // The next page starts after the rows already shown; for example, with 20 publications
      // loaded, the request asks from offset 20.
      int offset = publicationsAdapter.getItemCount();
      fetchPublications(offset);
    }
  };

  /**
   * Creates a new arguments Bundle for this Fragment instance.
   */
  public static Bundle newInstance(String userId)
  {
    Bundle args = new Bundle();
    args.putString("extra_user_id", userId);
    // Arguments made here always ask for a network refresh as soon as the view is created.
    args.putBoolean("extra_refresh_request_immediate", true);
    return args;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    userId = getArguments().getString("extra_user_id");
    refreshImmediately = getArguments().getBoolean("extra_refresh_request_immediate");
    ProfileRepository repository = ProfileRepository.getInstance(getActivity());
    // The cached copy lets the first layout show data before any network result arrives.
    profile = repository.getCachedProfile(userId);
  }

  @Override
  public void onResume()
  {
    reloadProfile();
    super.onResume();
    Analytics.trackScreenView(getActivity(), "Profile");
  }

  private void reloadProfile()
  {
    ProfileRepository repository = ProfileRepository.getInstance(getActivity());
    // Replaces the held profile with the repository's current one and rebinds only the info card;
    // the publications header picks up the change the next time it is bound.
    profile = repository.getProfile(userId);
    if (profileInfoSection != null) {
      profileInfoSection.notifyDataSetChanged();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The Edit menu decision is made once, from whatever profile was held when the view was
    // created.
    if (profile != null) {
      // The Edit menu is offered only when the profile belongs to the signed-in user.
      setHasOptionsMenu(AppUtils.getInstance().isCurrentUser(profile.userId));
    } else {
      setHasOptionsMenu(false);
    }
    return inflater.inflate(R.layout.content_profile_view, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    recyclerView = view.findViewById(R.id.profile_view_recycler);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setNestedScrollingEnabled(false);

    // The composite adapter shows its parts in the order they are added: info card, publications
    // header, publication rows, then the load-more row.
    CompositeAdapter adapter = new CompositeAdapter(new RoundsViewHolderFactory(getActivity()));
    profileInfoSection = new SingleItemAdapter(getActivity(), true, 1, 5310);
    publicationsSection = new SingleItemAdapter(getActivity(), true, 2, 5320);
    publicationsAdapter = new ElementCursorAdapter<>(getActivity());
    loadMoreAdapter = new SearchAdapter(getActivity());

    SingleItemAdapter.BindListener publicationListener = new SingleItemAdapter.BindListener()
    {
      @Override
      public void bind(RecyclerView.ViewHolder holder)
      {
        ProfilePublicationHolder vh = (ProfilePublicationHolder) holder;
        if (profile != null) {
          UserProfile profile = ProfileFragment.this.profile;
          // The "no posts" text depends on how many rows the cursor adapter currently holds, not
          // on publishedCount.
          boolean noPosts = publicationsAdapter.getItemCount() == 0;
          vh.noPostsText.setVisibility(noPosts ? View.VISIBLE : View.GONE);
          // A count of exactly 1 uses the singular string; any other value, including 0, is
          // formatted into the plural string.
          if (profile.publishedCount == 1) {
            vh.publicationText.setText(vh.itemView.getResources().getString(R.string.
                text_profile_publication_1));
          } else {
            vh.publicationText.setText(vh.itemView.getResources().getString(R.string.
                text_profile_publications, profile.publishedCount));
          }
        }
      }
    };

    SingleItemAdapter.BindListener profileInfoListener = new SingleItemAdapter.BindListener()
    {
      @Override
      public void bind(RecyclerView.ViewHolder holder)
      {
        ProfileInfoViewHolder vh = (ProfileInfoViewHolder) holder;
        if (profile != null) {
          vh.bind(profile);
        }
      }
    };

    profileInfoSection.listener = profileInfoListener;
    publicationsSection.listener = publicationListener;
    adapter.addAdapter(profileInfoSection);
    adapter.addAdapter(publicationsSection);
    adapter.addAdapter(publicationsAdapter);
    adapter.addAdapter(loadMoreAdapter);
    recyclerView.setAdapter(adapter);

    if (profile != null) {
      cursorLoader = new RoundsByUserLoader(profile.userId)
      {
        @Override
        public Context getContext()
        {
          return getActivity();
        }

        @Override
        public void onCursorLoaded(Cursor cursor)
        {
          String res = cursor != null ? "not null cursor" : "null";
          DebugLog.debug(ProfileFragment.this.logTag + ":" + "onDataLoaded():" + res);
          // Each newly loaded cursor replaces the old one in the publications section.
          publicationsAdapter.changeCursor(cursor);
        }
      };
    }

    DebugLog.debug("Locale country:" + requireContext().getResources().getConfiguration().locale.getCountry());
    refreshLayout = view.findViewById(R.id.profile_view_swipe_refresh_layout);
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
    {
      @Override
      public void onRefresh()
      {
        // Pull-to-refresh does nothing until a profile is held, because the id is taken from that
        // profile.
        if (profile != null) fetchProfile(true, profile.userId);
      }
    });
    // A fetch also starts when nothing was cached, even if no immediate refresh was requested.
    if (refreshImmediately || profile == null) {
      fetchProfile(false, userId);
    }
    recyclerView.addOnScrollListener(refreshListener);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    inflater.inflate(R.menu.menu_option_single_button, menu);
    MenuItem menuItem = menu.findItem(R.id.menu_single_item);
    menuItem.setTitle(getString(R.string.edit));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();
    if (id == R.id.menu_single_item) {
      // Edit always opens the signed-in session's profile, which matches the displayed one because
      // the menu is only enabled for the current user.
      UserProfile profile = DailyRoundApplication.getInstance().getCurrentSession().getProfile();
      Bundle args = ProfileEditFragment.newInstance(profile.userId);
      Intent intent = SingleFragmentActivity.createIntent(getActivity(), 112,
          TextFormatter.getDisplayName(profile), args);
      startActivity(intent);
    }
    // Returning false lets other handlers still see the selection.
    return false;
  }

  @Override
  public androidx.loader.app.LoaderManager.LoaderCallbacks createReceiver()
  {
    // The base class receives the loader as its LoaderCallbacks; this is null when the view was
    // created without a profile.
    return cursorLoader;
  }

  private void fetchProfile(boolean forced, String userId)
  {
    // When offline, the spinner is stopped and a toast is shown instead of sending a request.
    if (!NetworkUtils.isConnected(getActivity())) {
      Toast.makeText(getActivity(), getString(R.string.io_error), Toast.LENGTH_SHORT).show();
      refreshLayout.setRefreshing(false);
      return;
    }
    // Only user-initiated refreshes turn the spinner on, but every result turns it off.
    if (forced) refreshLayout.setRefreshing(true);
    ProfileUpdateRequest request = new ProfileUpdateRequest();
    request.userId = userId;
    DailyRoundApplication.getInstance().getDataStore().submit(request, new ResultCallback<ProfileUpdateRequest>()
    {
      @Override
      public void onResult(ProfileUpdateRequest o)
      {
        ProfileUpdateRequest result = (ProfileUpdateRequest) o;
        // The fragment may be detached by the time the callback runs, so nothing touches views or
        // the activity in that case.
        if (!isAdded()) return;
        refreshLayout.setRefreshing(false);
        if (result.success) {
          reloadProfile();
        } else if (result.errorCode == 1001) {
          result.applySession(getActivity());
          if (getActivity() instanceof SingleFragmentActivity) {
            getActivity().finish();
          }
        }
      }
    });
    // Publications are requested right away rather than after the profile result, so with no
    // profile held yet this call returns without fetching.
    fetchPublications(0);
  }

  private void fetchPublications(int offset)
  {
    if (profile == null) return;
    // Offset 0 is always allowed so a refresh can restart the list; later pages need canLoadMore
    // to have been set by an earlier result.
    if ((offset == 0) || canLoadMore) {
      if (isFetching) return;
      TalkListRequest request = new TalkListRequest();
      // The signed-in user sees their sent posts, while others' profiles request posts for that
      // user id.
      if (AppUtils.getInstance().isCurrentUser(profile.userId)) {
        request.fetchSent(offset);
      } else {
        request.fetchForUser(offset, profile.userId);
      }
      // The scroll listener is turned off while a page is in flight and turned back on in the
      // callback, so scrolling cannot queue a second request.
      refreshListener.enabled = false;
      DailyRoundApplication.getInstance().getDataStore().submit(request, new ResultCallback()
      {
        @Override
        public void onResult(Object o)
        {
          ApiResult result = (ApiResult) o;
          if (!isAdded()) return;
          refreshLayout.setRefreshing(false);
          // Result code 1004 stops paging and hides the load-more row.
          if (result.code == 1004) {
            canLoadMore = false;
            loadMoreAdapter.setItemsShown(false);
          } else {
            // A failure keeps paging possible and shows the error message in the load-more row.
            if (!result.isSuccess()) {
              canLoadMore = true;
              loadMoreAdapter.setQuery(result.errorMessage);
            } else {
              canLoadMore = true;
              loadMoreAdapter.setItemsShown(false);
            }
          }
          // The list is refreshed after every result, including errors, so rows already loaded
          // stay in step with the adapter.
          publicationsAdapter.notifyDataSetChanged();
          refreshListener.enabled = true;
        }
      });
    }
  }
}
