/*
 * Library home screen, made of four parts: a one-column list of fixed menu entries around loaded
 * folders, rows for the five most recently updated folders, the editors' photo strip, and an
 * offline-download switch with a progress display. onCreateView wires the views and helper
 * listeners and requests the editors' images. onStart starts two loaders and registers a local
 * progress receiver, and onStop destroys both loaders and unregisters the receiver, so the two
 * methods must stay balanced. Loader results flow into updateItems and into the recent-update
 * rows, and sync requests go to BackGroundService through startSync.
 */
package com.rentavik.clinical.ui.discussion;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.constants.BroadcastActions;
import com.rentavik.clinical.database.ContentUris;
import com.rentavik.clinical.content.ContentEntry;
import com.rentavik.clinical.loader.CursorLoader;
import com.rentavik.clinical.loader.FolderLoader;
import com.rentavik.clinical.network.response.AttachmentResponse;
import com.rentavik.clinical.services.BackGroundService;
import com.rentavik.clinical.sync.ContentProviderPreferences;
import com.rentavik.clinical.ui.adapter.LibraryAdapter;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.util.NetworkUtils;
import com.rentavik.pedrounds.R;

import java.util.ArrayList;

/**
 * Home fragment of the library, listing its main folders.
 */
public final class LibraryFragment extends androidx.fragment.app.Fragment {
  /**
   * Heading above the editors' strip; EditorImagesCallback makes it visible once images arrive.
   */
  View editorTitle;
  TextView downloadLabel;
  CheckBox offlineSwitch;
  SwipeRefreshLayout swipeRefresh;
  /**
   * Offline confirmation dialog. OfflineSwitchTouchListener replaces it on each tap, and onDestroy
   * dismisses whichever one is still showing.
   */
  Dialog dialog;
  /**
   * Public flag read once in onCreateView. When true, it is cleared and a refresh without the
   * swipe indicator is scheduled.
   */
  public boolean needsRefresh = false;

  private RecentUpdatesCallbacks recentUpdatesCallbacks;
  private TextView downloadStatus;
  private ProgressBar downloadProgress;

  private LibraryAdapter adapter;
  private GridLayoutManager layoutManager;
  private RecyclerView recyclerView;
  private LinearLayout recentUpdatesLayout;
  private View rootView;
  private ItemsLoaderCallbacks loaderCallbacks;

  /**
   * Size of the last list handed to the adapter. updateItems skips the adapter update when a new
   * list has the same size.
   */
  private int itemCount;

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_library, container, false);
    // The root takes focus in touch mode and the soft keyboard is kept hidden, so no child view
    // starts with focus or the keyboard.
    rootView.setFocusableInTouchMode(true);
    rootView.requestFocus();
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    NestedScrollView scrollView = rootView.findViewById(R.id.scrollView);
    scrollView.setNestedScrollingEnabled(false);

    editorTitle = rootView.findViewById(R.id.fragment_library_editor_title);
    swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
    swipeRefresh.setOnRefreshListener(refreshListener);

    recyclerView = rootView.findViewById(R.id.recyclerview);
    recentUpdatesLayout = rootView.findViewById(R.id.recent_updates_linear_layout);
    downloadLabel = (RoundsTextView) rootView.findViewById(R.id.download_library_files_label);
    downloadStatus = (RoundsTextView) rootView.findViewById(R.id.tvDownloadStatus);
    TextView title = (RoundsTextView) rootView.findViewById(R.id.title_text_view);
    TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
    // getSimCountryIso gives the SIM's two-letter country code and may be empty; the title text is
    // chosen from it.
    String userCountry = telephonyManager.getSimCountryIso().toLowerCase();
    final boolean isInIndia = userCountry.equalsIgnoreCase("IN") || userCountry.equalsIgnoreCase("91");
    title.setText(isInIndia ? "India’s most comprehensive Drug Database, guidelines collection & CMEs" : "Evidence based & comprehensive reference library with Drugs, Guidelines, CME and more");

    offlineSwitch = rootView.findViewById(R.id.download_library_files_switch);
    downloadProgress = rootView.findViewById(R.id.progressBarDownload);

    // The same preferences object is handed to the touch listener. That listener reads the offline
    // flag from it, and its dialog writes the flag back.
    ContentProviderPreferences prefs = ContentProviderPreferences.getInstance(getActivity());
    // This call must run after offlineSwitch and downloadLabel are looked up, because it writes to
    // both.
    updateOfflineSwitch();
    offlineSwitch.setOnTouchListener(new OfflineSwitchTouchListener(this, prefs));
    layoutManager = new GridLayoutManager(getContext(), 1);
    recyclerView.setLayoutManager(layoutManager);
    // The adapter is kept across view recreation while the fragment instance lives, so its list
    // survives a rebuilt view.
    if (adapter == null) {
      adapter = new LibraryAdapter(getContext());
    }
    recyclerView.setAdapter(adapter);
    // trigger a one-off sync when it was requested
    if (needsRefresh) {
      needsRefresh = false;
      getActivity().getApplication();
      // The refresh runs later through RefreshOnResumeRunnable, which checks that the fragment is
      // still added before syncing.
      DailyRoundApplication.postDelayed(new RefreshOnResumeRunnable(this));
    }

    final LinearLayout editorsPhotosLayout = rootView.findViewById(R.id.editors_photos_linear_layout);
    rootView.findViewById(R.id.editors_photos_linear_layout).setOnClickListener(new EditorsClickListener(this));
    // A new AttachmentResponse is submitted to the data store, and the answer is delivered to
    // EditorImagesCallback, which adds views to the strip.
    AttachmentResponse attachmentResponse = new AttachmentResponse();
    DailyRoundApplication.getInstance().getDataStore().submit(attachmentResponse, new EditorImagesCallback(this, editorsPhotosLayout));
    return rootView;
  }

  private void updateOfflineSwitch() {
    // Reads keep_files_offline, defaulting to false, and mirrors it into the checkbox and the
    // label. This runs on create and on every resume, so changes made elsewhere show up.
    boolean downloadLibraryFiles = ContentProviderPreferences.getInstance(getActivity()).getBoolean("keep_files_offline", false);
    offlineSwitch.setChecked(downloadLibraryFiles);
    String status = getString(R.string.offline_availability, downloadLibraryFiles ? "Yes" : "No");
    downloadLabel.setText(status);
  }

  /**
   * A swipe-to-refresh always shows the indicator, which refresh clears after two seconds.
   */
  private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
    @Override
    public final void onRefresh() {
      refresh(true);
    }
  };

  // starts a sync while attached, optionally showing the refresh indicator for a moment
  void refresh(boolean showRefreshing) {
    // Without an activity the call does nothing, since both the indicator and BackGroundService
    // need the host.
    if (getActivity() != null) {
      if (showRefreshing) {
        swipeRefresh.setRefreshing(true);
        // A fixed 2000 ms timer clears the indicator; it does not wait for the sync to finish.
        swipeRefresh.postDelayed(new StopRefreshRunnable(this), 2000);
      }
      startSync();
    }
  }

  final void startSync() {
    // Enqueues a request intent carrying the extra type 7. The fragment must be attached, since
    // getActivity supplies the context.
    Intent request = new Intent();
    request.putExtra("type", 7);
    BackGroundService.enqueue(getActivity(), request);
  }

  @Override
  public final void onResume() {
    super.onResume();
    // The switch is refreshed on every resume, then a screen view named library is recorded.
    updateOfflineSwitch();
    Analytics.trackScreenView(getActivity(), "library");
  }

  @Override
  public final void onStart() {
    super.onStart();
    if (loaderCallbacks == null) {
      loaderCallbacks = new ItemsLoaderCallbacks();
    }
    // Reset to 0 before the loaders start, so the first list they produce always differs in size
    // and reaches the adapter.
    itemCount = 0;
    // Each loader's id is its callbacks object's identity hash code. onStop destroys the loader by
    // that id and drops the object, so the next onStart creates new callbacks and fresh loaders.
    androidx.loader.app.LoaderManager.getInstance(this).initLoader(loaderCallbacks.hashCode(), null, loaderCallbacks);
    if (recentUpdatesCallbacks == null) {
      recentUpdatesCallbacks = new RecentUpdatesCallbacks();
    }
    androidx.loader.app.LoaderManager.getInstance(this).initLoader(recentUpdatesCallbacks.hashCode(), null, recentUpdatesCallbacks);
    // Download progress broadcasts are received only between onStart and onStop.
    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).registerReceiver(progressReceiver, BroadcastActions.DownloadActions.PROGRESS_FILTER);
  }

  @Override
  public final void onStop() {
    if (loaderCallbacks != null) {
      androidx.loader.app.LoaderManager.getInstance(this).destroyLoader(loaderCallbacks.hashCode());
      loaderCallbacks = null;
    }
    if (recentUpdatesCallbacks != null) {
      androidx.loader.app.LoaderManager.getInstance(this).destroyLoader(recentUpdatesCallbacks.hashCode());
      recentUpdatesCallbacks = null;
    }
    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(progressReceiver);
    super.onStop();
  }

  @Override
  public final void onDestroy() {
    // Dismissing here keeps a dialog from outliving its fragment.
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
    super.onDestroy();
  }

  private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
    @Override
    public final void onReceive(Context context, Intent intent) {
      // A missing progress extra reads as 0, which shows the initialising state.
      int progress = intent.getIntExtra("progress", 0);
      showDownloadProgress(progress);
    }
  };

  /**
   * Shows the progress bar and status only while progress is below 100, offline files are enabled
   * and the device is connected; otherwise both are hidden. Example: 0 or -1 shows an
   * indeterminate bar with the initialising text, 45 shows a determinate bar at 45 with the
   * formatted status, and 100 hides both.
   */
  void showDownloadProgress(int progress) {
    final boolean isOfflineEnabled = ContentProviderPreferences.getInstance(getContext()).getBoolean("keep_files_offline", false);
    boolean isOnline = NetworkUtils.isConnected(getContext());
    if (progress < 100 && isOfflineEnabled && isOnline) {
      if (progress <= 0) {
        downloadProgress.setVisibility(View.VISIBLE);
        downloadStatus.setVisibility(View.VISIBLE);
        downloadStatus.setText(R.string.initialising);
        downloadProgress.setIndeterminate(true);
      } else {
        downloadProgress.setVisibility(View.VISIBLE);
        downloadStatus.setVisibility(View.VISIBLE);
        downloadProgress.setIndeterminate(false);
        String percentage = getString(R.string.download_status, progress);
        downloadProgress.setProgress(progress);
        downloadStatus.setText(percentage);
      }
    } else {
      downloadProgress.setVisibility(View.GONE);
      downloadStatus.setVisibility(View.GONE);
      downloadProgress.setIndeterminate(false);
    }
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    // Stores the current list size under bundle_item_count. onActivityCreated reads it back and
    // keeps the current value when the key is absent.
    outState.putInt("bundle_item_count", itemCount);
    super.onSaveInstanceState(outState);
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (savedInstanceState != null) {
      itemCount = savedInstanceState.getInt("bundle_item_count", itemCount);
    }
  }

  /**
   * Builds the list in a fixed order: drugs first, then the loaded folders, then challenges,
   * rounds cases and saved. Example: 3 folders give 7 entries. Null data or null items still
   * yields the four fixed entries.
   */
  private void updateItems(FolderLoader.Result data) {
    PharmaMenuItem pharma = new PharmaMenuItem(this);
    SavedMenuItem saved = new SavedMenuItem(this);
    ChallengesMenuItem challenges = new ChallengesMenuItem(this);
    RoundsMenuItem roundsCase = new RoundsMenuItem(this);
    ArrayList<ContentEntry> items = new ArrayList<>();
    items.add(pharma);
    if (data != null && data.items != null) {
      items.addAll(data.items);
    }
    items.add(challenges);
    items.add(roundsCase);
    items.add(saved);
    int newItemCount = items.size();
    // The adapter gets the new list only when the size changes, so a reload with the same number
    // of entries leaves the shown list unchanged.
    if (itemCount != newItemCount || newItemCount == 0) {
      itemCount = newItemCount;
      adapter.libraryItems = items;
      // notify the adapter's observers that the data set changed
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Loads the five most recently updated folders and renders each one as a row with a clickable
   * title and its age.
   */
  final class RecentUpdatesCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks {
    /**
     * Outer fragment exposed for RecentUpdateClickListener, which starts activities through it.
     */
    final LibraryFragment fragment = LibraryFragment.this;

    @Override
    public final void onLoadFinished(androidx.loader.content.Loader loader, Object result) {
      // The result's cursor field carries the ArrayList built in load, not a Cursor.
      ArrayList<ContentEntry> children = (ArrayList<ContentEntry>) ((CursorLoader.CursorResult) result).cursor;
      if (children != null && children.size() > 0) {
        // Old rows are removed before rebuilding, so repeated loads do not stack duplicate rows.
        recentUpdatesLayout.removeAllViews();
        recentUpdatesLayout.setVisibility(View.VISIBLE);

        for (int i = 0; i < children.size(); i++) {

          final SpannableStringBuilder sb = new SpannableStringBuilder();

          View viewItem = LayoutInflater.from(getActivity()).inflate(R.layout.text_view_with_shadow_top_down, null);
          TextView titleText = (RoundsTextView) viewItem.findViewById(R.id.title_container);
          // LinkMovementMethod is needed for the clickable span on the title to receive taps.
          titleText.setMovementMethod(LinkMovementMethod.getInstance());

          String timeString;
          ContentEntry content = children.get(i);
          long time = content.lastUpdated;

          // Age is computed in whole seconds against lastUpdated and bucketed with integer
          // division. Example: 7500 s is 125 min, which becomes 2 hr and gives 2hrs ago; 90 days
          // gives 3mo ago; 400 days is 13 months and gives 1y ago. A negative age gives Just now.
          long currentTime = System.currentTimeMillis() / 1000;
          long diff = currentTime - time;

          if (diff < 10) {
            timeString = "Just now";
          } else if (diff < 60) {
            timeString = "A few seconds ago";
          } else {
            diff /= 60;
            if (diff < 60) {
              timeString = diff == 1 ? "1min ago" : diff + "mins ago";
            } else {
              diff /= 60;
              if (diff < 24) {
                timeString = diff == 1 ? "1hr ago" : diff + "hrs ago";
              } else {
                diff /= 24;
                if (diff < 30) {
                  timeString = diff + "d ago";
                } else {
                  diff /= 30;
                  if (diff < 12) {
                    timeString = diff + "mo ago";
                  } else {
                    timeString = (diff / 12) + "y ago";
                  }
                }
              }
            }
          }
          String contentTitle = content.getTitle();
          int start = sb.length();
          sb.append(contentTitle);
          int end = sb.length();
          // The title range becomes a RecentUpdateClickListener span that opens the entry when
          // tapped.
          sb.setSpan(new RecentUpdateClickListener(this, content), start, end, 0);
          sb.append("\n");

          start = sb.length();
          sb.append(timeString);
          end = sb.length();
          // The age line is bold and drawn at 85% of the text size.
          sb.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
          sb.setSpan(new RelativeSizeSpan(0.85f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          titleText.setText(sb);
          recentUpdatesLayout.addView(viewItem);
        }
      } else {
        // INVISIBLE hides the section but keeps its space in the layout.
        recentUpdatesLayout.setVisibility(View.INVISIBLE);
      }
    }

    @Override
    public final void onLoaderReset(androidx.loader.content.Loader loader) {

    }

    @Override
    public final androidx.loader.content.Loader<CursorLoader.CursorResult> onCreateLoader(int id, Bundle args) {
      return new CursorLoader(getContext()) {
        @Override
        public final void registerObserver(ContentObserver observer) {
          // Watches the folders URI including its descendants, so changes to any folder row notify
          // the loader's observer.
          getContext().getContentResolver().registerContentObserver(ContentUris.FoldersUris.notifyOnUri, true, observer);
        }

        @Override
        public final void unregisterObserver(ContentObserver observer) {
          getContext().getContentResolver().unregisterContentObserver(observer);
        }

        @Override
        public final Object load() {
          // Queries folder rows of type 1, newest first by last_updated. The limit of 5 is placed
          // in the sort clause, because this query form has no limit argument.
          String type = "1";
          String selection = "type=?";
          String sort = "last_updated DESC LIMIT 5";
          Cursor cursor = getContext().getContentResolver().query(
              ContentUris.FoldersUris.notifyOnUri,
              null, selection, new String[]{type}, sort
          );
          ArrayList<ContentEntry> items = new ArrayList<>();
          // A null cursor yields an empty list. Otherwise every row is read through
          // FolderLoader.readRow and the cursor is closed afterwards.
          if (cursor != null) {
            if (cursor.moveToFirst()) {
              do {
                items.add(FolderLoader.readRow(cursor));
              } while (cursor.moveToNext());
            }
            cursor.close();
          }
          CursorResult result = new CursorResult();
          result.cursor = items;
          return result;
        }
      };
    }
  }

  /**
   * Passes the folder loader's results to updateItems.
   */
  final class ItemsLoaderCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks {

    @Override
    public final void onLoadFinished(androidx.loader.content.Loader loader, Object result) {
      FolderLoader.Result data = (FolderLoader.Result) result;
      updateItems(data);
    }

    @Override
    public final void onLoaderReset(androidx.loader.content.Loader loader) {
    }

    @Override
    public final androidx.loader.content.Loader<FolderLoader.Result> onCreateLoader(int id, Bundle args) {
      // Pushes the four fixed entries before the folder query runs, so the list is not empty while
      // loading.
      updateItems(null);
      return FolderLoader.create(getActivity(), 2, "100", null);
    }
  }
}
