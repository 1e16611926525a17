/*
 * Shows either the user's favourites or the entries of one library folder in a RecyclerView,
 * choosing the mode from an "isFavorite" flag and an "extra_Library_Id" string read from saved
 * state or, failing that, the arguments. onCreateView reads that state, fills the header from the
 * user repository's item for the library id and attaches a SearchableListAdapter.
 * onActivityCreated then starts a loader whose callbacks fill the adapter. When a library load
 * comes back empty, the id is submitted to the data store as an ItemResponse, and the adapter is
 * filled from the returned media instead.
 */
package com.rentavik.clinical.ui.discussion;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.customviews.DividerDecoration;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.content.ContentEntry;
import com.rentavik.clinical.model.ContentItem;
import com.rentavik.clinical.loader.FolderLoader;
import com.rentavik.clinical.network.response.ItemResponse;
import com.rentavik.clinical.ui.activities.base.BaseFragment;
import com.rentavik.clinical.ui.adapter.SearchableListAdapter;
import com.rentavik.clinical.ui.customviews.NoSupportAnimLinearLayoutManager;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.pedrounds.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the entries of a library folder, or the user's favourites.
 */
public final class LibraryListFragment extends BaseFragment {
    /**
     * Its hashCode is the loader id in both initLoader and destroyLoader, so both calls must use
     * this same instance to reach the same loader.
     */
    private LibraryLoaderCallbacks loaderCallbacks = new LibraryLoaderCallbacks();
    RecyclerView recyclerView;
    private View notFoundContainer;
    private boolean isFavorite;
    /**
     * Null when neither the saved state nor the arguments held an id; only favourites mode can run
     * without it.
     */
    @Nullable
    private String libraryId;
    private TextView headerTitle;
    SearchableListAdapter adapter;

    /**
     * Builds the argument Bundle, not a fragment, and sets only the library id, so a fragment
     * given these arguments runs in library mode because "isFavorite" then defaults to false.
     */
    public static Bundle newInstance(String libraryId) {
        Bundle b = new Bundle();
        b.putString("extra_Library_Id", libraryId);
        return b;
    }

    @Override
    public final void onResume() {
        super.onResume();
        Analytics.trackScreenView(getActivity(), "Library list");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_librarylist, container, false);
        // Saved state wins over the arguments, so the values written in onSaveInstanceState
        // survive recreation.
        Bundle state = savedInstanceState == null ? getArguments() : savedInstanceState;
        if (state != null) {
            isFavorite = state.getBoolean("isFavorite", false);
            libraryId = state.getString("extra_Library_Id");
        }
        recyclerView = root.findViewById(R.id.recyclerview);
        notFoundContainer = root.findViewById(R.id.not_found_container);
        recyclerView.addItemDecoration(new DividerDecoration(getContext()));
        headerTitle = root.findViewById(R.id.library_header_title);
        // Without an id in library mode only a toast is shown; the adapter below is still
        // attached, so the list simply stays empty.
        if (libraryId == null && !isFavorite) {
            Toast.makeText(getContext(), "Failed to load the library", Toast.LENGTH_SHORT).show();
        } else {
            if (!isFavorite) {
                // then get the actual title
                ContentItem cItem = DailyRoundApplication.getInstance().getUserRepository().findByName(libraryId);
                // The header shows the item's introduction text; a missing item or an empty
                // introduction hides the header.
                if (cItem != null && !TextUtils.isEmpty(cItem.introduction)) headerTitle.setText(cItem.introduction);
                else headerTitle.setVisibility(View.GONE);
            } else {
                headerTitle.setVisibility(View.GONE);
            }
        }
        adapter = new SearchableListAdapter(getContext());
        recyclerView.setLayoutManager(new NoSupportAnimLinearLayoutManager());
        recyclerView.setAdapter(adapter);
        return root;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        androidx.loader.app.LoaderManager.getInstance(this).destroyLoader(loaderCallbacks.hashCode());
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Both keys match those read in onCreateView, so a recreated fragment restores its mode
        // and library.
        outState.putString("extra_Library_Id", libraryId);
        outState.putBoolean("isFavorite", isFavorite);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) this.libraryId = savedInstanceState.getString("extra_Library_Id");
        // LoaderManager reuses a loader already running under this id and only otherwise calls
        // onCreateLoader.
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(loaderCallbacks.hashCode(), null, loaderCallbacks);
    }

    final class LibraryLoaderCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks, ResultCallback {
        @Override
        public final androidx.loader.content.Loader<FolderLoader.Result> onCreateLoader(int id, Bundle args) {
            // In library mode the loader comes from FolderLoader.create with this object as its
            // ResultCallback, so onResult below can rewrite the items of a result it is handed.
            if (isFavorite) {
                // mode 4 loads the favourites
                FolderLoader favoritesLoader = new FolderLoader(getActivity());
                favoritesLoader.mode = 4;
                return favoritesLoader;
            } else return FolderLoader.create(getActivity(), 3, libraryId, this);
        }

        @Override
        public final void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
            FolderLoader.Result result = (FolderLoader.Result) data;
            ArrayList<ContentEntry> dataList = result.items;
            // A non-empty result hides the not-found view and goes straight to the adapter in
            // either mode.
            if (dataList.size() > 0) {
                notFoundContainer.setVisibility(View.INVISIBLE);
                if (isFavorite) {
                    adapter.setItems(dataList);
                } else {
                    adapter.setItems(dataList);
                }
            } else {
                // favourites show the empty view, a library item is requested instead
                if (isFavorite) {
                    notFoundContainer.setVisibility(View.VISIBLE);
                    RoundsTextView errorTv = notFoundContainer.findViewById(R.id.tvContentNotFound);
                    errorTv.setText(R.string.text_library_no_favorites);
                } else {
                    // Empty library results fall back to a request to the data store; with no id
                    // nothing is requested and the list stays empty.
                    if (libraryId != null) {
                        ItemResponse request = new ItemResponse();
                        request.text = libraryId;
                        DailyRoundApplication.getInstance().getDataStore().submit(request, new ResultCallback<ItemResponse>() {
                            @Override
                            public void onResult(ItemResponse object) {
                                final ItemResponse response = (ItemResponse) object;
                                // Views, context and activity are touched only while the fragment
                                // is still added, so a reply that arrives after it was removed is
                                // ignored.
                                if (isAdded()) {
                                    if (response.success) {
                                        if (response.media != null && response.media.length > 0) {
                                            List items = Arrays.asList(response.media);
                                            adapter.setItems(items);
                                        } else {
                                            // A successful reply with no media leaves nothing to
                                            // show, so the toast is followed by finishing the host
                                            // activity.
                                            Toast.makeText(getContext(), "Content is not available", Toast.LENGTH_SHORT).show();
                                            getActivity().finish();
                                        }
                                    } else {
                                        Toast.makeText(getContext(), response.getErrorMessage(getContext()), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }

        /**
         * Nothing is released here; the adapter keeps its last items when the loader resets.
         */
        @Override
        public final void onLoaderReset(androidx.loader.content.Loader loader) {
        }

        @Override
        public final void onResult(Object object) {
            // In library mode the flat item list is replaced by whatever ContentEntry.buildTree
            // returns for the library id; favourites are left as loaded.
            FolderLoader.Result result = (FolderLoader.Result) object;
            if (!isFavorite) {
                result.items = ContentEntry.buildTree(libraryId, result.items);
            }
        }
    }
}
