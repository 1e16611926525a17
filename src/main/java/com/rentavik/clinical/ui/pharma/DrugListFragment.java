/*
 * Lists drug brands page by page from the application's data store. onViewCreated reads the id and
 * type from the arguments and puts a BrandAdapter for results and a SearchAdapter for messages
 * into one CompositeAdapter. It then attaches an endless-scroll listener and loads the first page.
 * Each loadItems call disables the scroll listener and submits a ContentNode query whose skip
 * comes from the result store and whose fields depend on the type. The callback appends results,
 * shows an empty or error message, and re-enables paging when more may follow. The scroll listener
 * is attached only between onStart and onStop.
 */
package com.rentavik.clinical.ui.pharma;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.adapter.SearchAdapter;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.content.model2.ContentNode;
import com.rentavik.clinical.ui.adapter.BrandAdapter;
import com.rentavik.clinical.ui.adapter.CompositeAdapter;
import com.rentavik.clinical.ui.adapter.RoundsViewHolderFactory;
import com.rentavik.clinical.ui.watchers.EndlessScrollListener;
import com.rentavik.pedrounds.R;

import java.util.Arrays;
import java.util.List;

public final class DrugListFragment extends androidx.fragment.app.Fragment {

    /**
     * Holds the loaded brands; its offset sets the skip of each request, and its item count
     * decides when the empty message shows.
     */
    private BrandAdapter resultStore;
    /**
     * Used here only to display the empty or error message through setQuery.
     */
    private SearchAdapter adapter;
    private RecyclerView recyclerView;
    private Context context;
    /**
     * Requests the next page on scroll; loadItems turns its enabled flag off before each request,
     * and only the callback turns it back on.
     */
    private EndlessScrollListener refreshListener = new EndlessScrollListener() {

        @Override
        public final void onLoadMore() {
            loadItems();
        }
    };
    private String itemId;
    private int itemType;
    private LinearLayoutManager layoutManager;
    /**
     * Set before each request and cleared only when a successful result carries children.
     */
    private boolean loading;
    /**
     * Empty-result texts indexed in loadItems: 0 for combinations (type 3), 1 for brands (type 2
     * and the default), 2 for similar brands (type 4).
     */
    private String[] emptyMessages;


    public static DrugListFragment newDefaultInstance() {
        // Type 1 falls to the default case in loadItems, so the query carries no id or filter
        // fields.
        return newInstance(null, 1);
    }

    public static DrugListFragment newInstance(String itemId, int type) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_id", itemId);
        bundle.putInt("extra_type", type);
        final DrugListFragment drugListFragment = new DrugListFragment();
        drugListFragment.setArguments(bundle);
        return drugListFragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_recyclerview, container, false);
    }

    /**
     * Kept so loadItems can tell whether the fragment is attached and can pass it to
     * getErrorMessage.
     */
    @Override public final void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        itemType = args.getInt("extra_type");
        itemId = args.getString("extra_id");

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);

        CompositeAdapter adapter = new CompositeAdapter(new RoundsViewHolderFactory(getContext()));

        this.adapter = new SearchAdapter(getContext());
        resultStore = new BrandAdapter(getContext());

        recyclerView.addOnScrollListener(refreshListener);

        adapter.addAdapter(resultStore);
        adapter.addAdapter(this.adapter);

        recyclerView.setAdapter(adapter);

        emptyMessages = new String[] {
                getString(R.string.no_combinations_found_for_your_country),
                getString(R.string.no_brand_for_your_country),
                getString(R.string.no_similar_brands_found_for_your_country)
        };

        // emptyMessages must be built before this first load, or every case falls back to an empty
        // string.
        loadItems();

    }

    @Override public final void onStart() {
        super.onStart();
        if (recyclerView != null) {
            // Removing first keeps the listener registered once, even though onViewCreated already
            // added it.
            recyclerView.removeOnScrollListener(refreshListener);
            recyclerView.addOnScrollListener(refreshListener);
        }
    }

    @Override public final void onStop() {
        super.onStop();
        recyclerView.removeOnScrollListener(refreshListener);
    }

    private void loadItems() {

        loading = true;

        ContentNode keywords = new ContentNode();

        // skip is read from resultStore's offset on every call.
        keywords.skip = resultStore.getOffset();
        if (refreshListener != null) {
            refreshListener.enabled = false;
        }
        String emptyMessage;

        // The item type selects which kind of brand list is requested.
        switch (itemType) {

            // Type 2 filters by title2; type 3 does too and sets expanded; type 4 sets itemId and
            // hidden; any other type sends only skip.
            case 2:
                keywords.title2 = itemId;
                emptyMessage =
                        emptyMessages != null ? emptyMessages[1] : "";
                break;

            case 4:
                keywords.itemId = itemId;
                keywords.hidden = true;
                emptyMessage =
                        emptyMessages != null ? emptyMessages[2] : "";
                break;

            case 3:
                keywords.expanded = true;
                keywords.title2 = itemId;
                emptyMessage =
                        emptyMessages != null ? emptyMessages[0] : "";
                break;

            default:
                emptyMessage =
                        emptyMessages != null ? emptyMessages[1] : "";

        }

        // Without an attached context, the method returns before submitting, with the listener
        // already disabled and loading still true.
        if (context == null) {
            return;
        }
        final String finalEmptyMessage = emptyMessage;
        DailyRoundApplication.getInstance().getDataStore().submit(keywords, new ResultCallback<ContentNode>() {
            @Override public final void onResult(ContentNode o) {
                ContentNode result = (ContentNode) o;
                if (result.success) {
                    adapter.setItemsShown(false);
                    // A success with null children adds nothing and leaves loading set, but
                    // hasMore still decides whether paging resumes.
                    if (result.children != null) {
                        List items = Arrays.asList(result.children);
                        resultStore.addItems(items);
                        loading = false;
                        // The empty message appears only when the store holds no items after this
                        // page is added.
                        if (resultStore.getItems().size() == 0) {
                            adapter.setQuery(finalEmptyMessage);
                        }
                    }
                    if (!result.hasMore) {
                        if (refreshListener != null) {
                            refreshListener.enabled = false;
                        }
                    } else {
                        if (refreshListener != null) {
                            refreshListener.enabled = true;
                        }
                    }

                } else {
                    // On failure the error text is shown and paging is re-enabled, so scrolling
                    // can request again.
                    adapter.setQuery(result.getErrorMessage(context));
                    if (refreshListener != null) {
                        refreshListener.enabled = true;
                    }
                }
            }
        });

    }


    /**
     * Saves the id and type, which onActivityCreated reads back after recreation.
     */
    @Override public final void onSaveInstanceState(Bundle outState) {
        outState.putString("extra_id", itemId);
        outState.putInt("extra_type", itemType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {

        // In the androidx lifecycle this runs after onViewCreated, so these values replace the
        // ones already read from the arguments and used for the first load; emptyMessages is
        // rebuilt with the same three strings.
        if (savedInstanceState != null) {
            itemType = savedInstanceState.getInt("extra_type");
            itemId = savedInstanceState.getString("extra_id");
        }

        super.onActivityCreated(savedInstanceState);

        emptyMessages = new String[] {
                getString(R.string.no_combinations_found_for_your_country),
                getString(R.string.no_brand_for_your_country),
                getString(R.string.no_similar_brands_found_for_your_country)
        };

    }

}
