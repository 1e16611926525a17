/*
 * Lists selectable topics from a data-store request and reports selections to a
 * TopicSelectionListener. onCreate reads the arguments set in newInstance, and onActivityCreated
 * then builds the adapter and submits the request. When the request succeeds, the callback fills
 * the adapter and hides the progress view. With showSelected on, the response's group keys become
 * the adapter's selected ids, and each matching credential is reported as already selected. The
 * adapter calls back into onItemSelected, onItemDeselected and onLimitReached, which forward to
 * the listener or show a toast.
 */
package com.rentavik.clinical.ui.activities.topics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.network.response.CommentListResponse;
import com.rentavik.clinical.profile.Credential;
import com.rentavik.clinical.ui.activities.base.BaseFragment;
import com.rentavik.clinical.ui.adapter.SelectableListAdapter;
import com.rentavik.pedrounds.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class TopicChooserFragment extends BaseFragment implements SelectableListAdapter.SelectionListener {
    private SelectableListAdapter adapter;
    /**
     * Maximum number of selections passed to the adapter; it is -1 when the argument is missing
     * and 0 when there are no arguments at all.
     */
    private int selectionLimit;
    private boolean showSelected;
    /**
     * Maps each loaded credential's name to its issuer; a repeated name keeps the last issuer.
     */
    private Map<String, String> selectedTopics;
    /**
     * Must be assigned before the response arrives and before any item is toggled, since those
     * paths call it directly.
     */
    public TopicSelectionListener listener;
    private RecyclerView recyclerView;
    private View progressView;

    public static TopicChooserFragment newInstance(boolean showSelected, int selectionLimit) {
        TopicChooserFragment fragment = new TopicChooserFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_selected_topics", showSelected);
        bundle.putInt("selection_limit", selectionLimit);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            showSelected = arguments.getBoolean("show_selected_topics", false);
            selectionLimit = arguments.getInt("selection_limit", -1);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_topic_chooser, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rlTopics);
        progressView = view.findViewById(R.id.progress);
        // Progress starts visible and is hidden only when the topic request succeeds.
        setProgressVisible(true);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built here, after onCreate, so selectionLimit is already read when it
        // becomes maxSelection.
        adapter = new SelectableListAdapter(getActivity());
        adapter.listener = this;
        adapter.maxSelection = selectionLimit;
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        selectedTopics = new HashMap<>();
        DailyRoundApplication.getInstance().getDataStore().submit(
                new CommentListResponse(false), new ResultCallback() {
                    @Override
                    public final void onResult(Object obj) {
                        // The callback result is cast to CommentListResponse; success decides
                        // between filling the list and showing an error.
                        CommentListResponse response = (CommentListResponse) obj;
                        if (response.success) {
                            // Flattens every group's credentials into one list in map iteration
                            // order, also recording each one in selectedTopics.
                            ArrayList arrayList = new ArrayList();
                            if (response.itemsByGroup != null) {
                                for (Map.Entry<String, ArrayList<Credential>> entry : response.itemsByGroup.entrySet()) {
                                    for (Credential credential : entry.getValue()) {
                                        selectedTopics.put(credential.name, credential.issuer);
                                        arrayList.add(credential);
                                    }
                                }
                            }
                            SelectableListAdapter topicAdapter = adapter;
                            // Without showSelected the adapter's selection is cleared; with it,
                            // the adapter holds response.groups itself, not a copy, and a null
                            // groups list also clears it.
                            ArrayList<String> selectedKeys = showSelected ? response.groups : null;
                            topicAdapter.items.clear();
                            topicAdapter.items.addAll(arrayList);
                            if (selectedKeys == null) {
                                topicAdapter.selectedIds.clear();
                            } else {
                                topicAdapter.selectedIds = selectedKeys;
                            }
                            topicAdapter.notifyDataSetChanged();
                            // Reports preselected topics: for each credential whose name equals a
                            // group key ignoring case, the listener gets that key and the issuer.
                            // For example, groups [Cardiology] and a credential named cardiology
                            // issued by X yield onTopicSelected(Cardiology, X). A credential
                            // listed in two groups, or a repeated key, fires more than once.
                            if (showSelected && response.itemsByGroup != null && response.groups != null) {
                                for (Map.Entry<String, ArrayList<Credential>> entry2 : response.itemsByGroup.entrySet()) {
                                    for (Credential credential2 : entry2.getValue()) {
                                        for (String str : response.groups) {
                                            if (str.equalsIgnoreCase(credential2.name)) {
                                                listener.onTopicSelected(str, credential2.issuer);
                                            }
                                        }
                                    }
                                }
                            }
                            setProgressVisible(false);
                            return;
                        }
                        // On failure only a toast is shown, and only while the fragment still has
                        // an activity.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), response.getErrorMessage(getActivity()), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void setProgressVisible(boolean isVisible) {
        if (isVisible) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onItemSelected(String choicePath, String label) {
        // Forwards adapter selections straight to the listener.
        listener.onTopicSelected(choicePath, label);
    }

    @Override
    public final void onItemDeselected(String choicePath) {
        listener.onTopicDeselected(choicePath);
    }

    @Override
    public final void onLimitReached(int limit) {
        // Formats the limit in the default locale; a limit of 3 gives Only 3 topics can be
        // selected.
        Toast.makeText(getContext(), String.format(Locale.getDefault(), "Only %d topics can be selected", limit), Toast.LENGTH_SHORT).show();
    }

    /**
     * The host implements this to receive topic picks; on the preselection path, choicePath is the
     * group key and label is the credential's issuer.
     */
    public interface TopicSelectionListener {
        void onTopicSelected(String choicePath, String label);

        void onTopicDeselected(String choicePath);
    }
}
