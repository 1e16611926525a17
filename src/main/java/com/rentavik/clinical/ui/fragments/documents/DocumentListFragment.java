/*
 * Lists content tree nodes for one of several load modes, loading them first through a ModeLoader
 * and falling back to a server request when the local result is empty. The mode and optional id
 * array come from the arguments set by the static factories, are kept in fields, and go through
 * the saved state. onViewCreated builds the loader, createReceiver hands it to the base class, and
 * each result reaches displayItems. displayItems either fills the adapter or, when nothing was
 * found and the mode is not 6, finishes the host activity. The finished flag and isAdded checks
 * drop results that arrive after the fragment is gone.
 */
package com.rentavik.clinical.ui.fragments.documents;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.database.loaders.content.ModeLoader;
import com.rentavik.clinical.loader.PharmaLoader;
import com.rentavik.clinical.loader.ResultBase;
import com.rentavik.clinical.tree.ContentTreeNode;
import com.rentavik.clinical.content.model2.ContentLabel;
import com.rentavik.clinical.ui.activities.base.ReceiverFragment;
import com.rentavik.clinical.ui.adapter.SearchAdapter;
import com.rentavik.pedrounds.R;

import java.util.Arrays;
import java.util.List;

public final class DocumentListFragment extends ReceiverFragment {

    /**
     * Load type 1, with no ids; when nothing is found locally, the server is asked with a fixed
     * label.
     */
    public static DocumentListFragment newRecentInstance() {
        DocumentListFragment fragment = new DocumentListFragment();
        Bundle args = new Bundle();
        args.putInt("extra_load_type", 1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Load type 4 with a one-element id array; an empty local result is retried on the server with
     * that id as the label.
     */
    public static DocumentListFragment newByFileIdInstance(String fileId) {
        DocumentListFragment fragment = new DocumentListFragment();
        Bundle args = new Bundle();
        args.putInt("extra_load_type", 4);
        args.putStringArray("extra_file_id", new String[] {fileId});
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Load type 6 is the only mode for which an empty result leaves the screen open instead of
     * finishing the activity.
     */
    public static DocumentListFragment newBookmarkedInstance() {
        DocumentListFragment fragment = new DocumentListFragment();
        Bundle args = new Bundle();
        args.putInt("extra_load_type", 6);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Load type 2 reuses the extra_file_id key to carry the user id; this mode has no server
     * fallback, so an empty result finishes the activity.
     */
    public static DocumentListFragment newByAuthorInstance(String userId) {
        DocumentListFragment fragment = new DocumentListFragment();
        Bundle args = new Bundle();
        args.putInt("extra_load_type", 2);
        args.putStringArray("extra_file_id", new String[] {userId});
        fragment.setArguments(args);
        return fragment;
    }


    private SearchAdapter adapter;

    private int loadType;

    private String[] fileIds;

    private ModeLoader loader;

    /**
     * Set in onDestroy so that displayItems ignores any load or network result delivered
     * afterwards.
     */
    private boolean finished;

    @Override
    public final View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_recyclerview, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        adapter = new SearchAdapter(getContext());

        recyclerView.setAdapter(adapter);

        fileIds = getArguments().getStringArray("extra_file_id");
        // The local copy is passed to the loader, while later callbacks read the field. A value
        // restored in onActivityCreated therefore changes the fallback and finish decisions, but
        // not the loader's own mode.
        int loadType = getArguments().getInt("extra_load_type");
        this.loadType = loadType;
        loader = new ModeLoader(loadType, fileIds) {
            @Override
            public final void onLoadedData(ResultBase result) {
                PharmaLoader.ListResult listResult = (PharmaLoader.ListResult) result;
                // A null result and an empty list are treated alike and both go to the server
                // fallback.
                if (listResult != null && listResult.items.size() > 0) {
                    displayItems(listResult.items);
                } else {
                    // Nothing loaded locally: request it from the server where the load type allows
                    ContentLabel labelRequest = null;
                    // Only modes 1 and 4 have a server request. Mode 4 also needs a non-empty id
                    // array, and only its first id is used.
                    if (DocumentListFragment.this.loadType == 1) {
                        labelRequest = new ContentLabel();
                        labelRequest.label2 = "100";
                    } else if (DocumentListFragment.this.loadType == 4) {
                        String[] ids = DocumentListFragment.this.fileIds;
                        if (ids != null && ids.length > 0) {
                            labelRequest = new ContentLabel();
                            labelRequest.label2 = ids[0];
                        }
                    }

                    // No request could be built, so an empty list is passed on, which finishes the
                    // activity unless the mode is 6.
                    if (labelRequest == null) {
                        DocumentListFragment.this.displayItems(null);
                        return;
                    }
                    ResultCallback<ContentLabel> resultListener = new ResultCallback<ContentLabel>(){

                        @Override
                        public final void onResult(ContentLabel data) {
                            ContentLabel labelResponse = (ContentLabel) data;
                            // The response may arrive after the fragment has been detached, when
                            // its context is no longer available for the toast or the list.
                            if (!DocumentListFragment.this.isAdded()) {
                                return;
                            }
                            if (labelResponse.success) {
                                ContentTreeNode[] attachments = labelResponse.attachments;
                                DocumentListFragment.this.displayItems(Arrays.asList(attachments));
                                return;
                            }
                            // On failure the list stays as it is, and only the error message is
                            // shown.
                            Toast.makeText(DocumentListFragment.this.getContext(),
                                    labelResponse.getErrorMessage(DocumentListFragment.this.getContext()),
                                    Toast.LENGTH_LONG).show();
                        }


                    };
                    DailyRoundApplication.getInstance().getDataStore().submit(labelRequest, resultListener);
                }
            }

            // The loader uses the fragment's current context rather than one captured when the
            // loader was built.
            @Override
            public final Context getContext() {
                return DocumentListFragment.this.getContext();
            }
        };
    }

    @Override
    public final androidx.loader.app.LoaderManager.LoaderCallbacks createReceiver() {
        return loader;
    }

    private void displayItems(List<ContentTreeNode> contentTreeNodes) {
        // Results are dropped once the fragment is detached or has passed onDestroy.
        if (!isAdded() || finished) {
            return;
        }
        if (contentTreeNodes != null && contentTreeNodes.size() > 0) {
            adapter.setItems(contentTreeNodes);
        } else if(loadType != 6){
            // An empty result for any mode other than 6 closes the whole host activity, not just
            // this fragment.
            getActivity().finish();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saved so that a recreated fragment gets the same mode and ids back in onActivityCreated.
        outState.putStringArray("extra_file_id", fileIds);
        outState.putInt("extra_load_type", loadType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // Restored values replace those read from the arguments in onViewCreated, which runs
        // earlier in the lifecycle.
        if (savedInstanceState != null) {
            fileIds = savedInstanceState.getStringArray("extra_file_id");
            loadType = savedInstanceState.getInt("extra_load_type");
        }
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public final void onDestroy() {
        finished = true;
        super.onDestroy();
    }
}
