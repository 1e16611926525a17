/*
 * Shows a list of topics from a ChooserViewModel shared with the host activity and keeps the list
 * in step with the model's live data. onCreate gets the model and observes it. Errors become
 * toasts, loading toggles the progress view and topics replaces the adapter's array. Subtitle and
 * header carry a topic id to mark as selected or unselected. onViewCreated finds the views and
 * turns loading on. onActivityCreated builds the adapter and asks the model's repository to submit
 * a topic request whose callback is given the model.
 */
package com.rentavik.clinical.ui.activities.topics2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.kt.base.BaseSupportFragment;
import com.rentavik.clinical.kt.topicfilter.TopicFilterAdapter;
import com.rentavik.clinical.kt.topics.ChooserTopic;
import com.rentavik.clinical.kt.topics.ChooserViewModel;
import com.rentavik.clinical.kt.topics.TopicsLoadCallback;
import com.rentavik.clinical.kt.topics.TopicRepository;
import com.rentavik.clinical.kt.topics.TopicCallback;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.network.response.CommentListResponse;
import com.rentavik.pedrounds.R;

public class TopicChooserFragment extends BaseSupportFragment {
    /**
     * Scoped to the host activity and obtained in onCreate with the factory held in viewModel. It
     * stays null if onCreate ran without an activity.
     */
    private ChooserViewModel viewModel2;

    private void setLoading(final Boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);

    }

    /**
     * A failed topic load keeps the list as it was and reports the message in a toast.
     */
    private void showError(final String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Finds the first entry whose topicId equals id. A null entry counts as having a null topicId,
     * and it stays null even when it matches. The entry is replaced in place with a selected copy
     * and only that row is refreshed. Example: ids [a, b, c] with id "b" give position 1. An id
     * with no match leaves position at -1 and changes nothing. A null adapter also changes
     * nothing.
     */
    private void markSelected(String id) {
        TopicFilterAdapter adapter2 = adapter;
        if (adapter2 != null) {
            ChooserTopic[] topics = adapter2.topics;
            int position = -1;
            int index = 0;
            while (true) {
                if (index >= topics.length) {
                    break;
                }
                ChooserTopic c = topics[index];
                if (TextUtils.equals(id, c != null ? c.topicId : null)) {
                    position = index;
                    break;
                }
                index++;
            }
            if (position != -1) {
                ChooserTopic topic = topics[position];
                topics[position] = topic != null ? topic.withSelected(true) : null;
                adapter2.notifyItemChanged(position);
            }
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // Scoping to the activity hands the same instance to any other component of that
            // activity that asks for ChooserViewModel.
            viewModel2 = ViewModelProviders.of(getActivity(), viewModel).get(ChooserViewModel.class);
            viewModel2.errorMessage.observe(this, this::showError);
            viewModel2.loading.observe(this, this::setLoading);
            viewModel2.subtitle.observe(this, this::markSelected);
            viewModel2.topics.observe(this, this::updateTopics);
            viewModel2.header.observe(this, this::markDeselected);
        }
    }

    /**
     * A null array is ignored and the list keeps its old contents. A new array redraws the whole
     * list because its size may differ.
     */
    private void updateTopics(final ChooserTopic[] chooserTopics) {
        TopicFilterAdapter topicFilterAdapter = adapter;
        if (topicFilterAdapter != null && chooserTopics != null) {
            topicFilterAdapter.topics = chooserTopics;
            topicFilterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the same search as markSelected but stores an unselected copy. An id with no match, or
     * a null adapter, changes nothing.
     */
    private void markDeselected(String s) {
        TopicFilterAdapter adapter2 = adapter;
        if (adapter2 != null) {
            ChooserTopic[] topics = adapter2.topics;
            int position = -1;
            int index = 0;
            while (true) {
                if (index >= topics.length) {
                    break;
                }
                ChooserTopic c = topics[index];
                if (TextUtils.equals(s, c != null ? c.topicId : null)) {
                    position = index;
                    break;
                }
                index++;
            }
            if (position != -1) {
                ChooserTopic topic = topics[position];
                topics[position] = topic != null ? topic.withSelected(false) : null;
                adapter2.notifyItemChanged(position);
            }
        }
    }

    private RecyclerView topicsList;
    private TopicFilterAdapter adapter;
    private View progressBar;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_topic_chooser, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topicsList = (RecyclerView) view.findViewById(R.id.rlTopics);
        progressBar = view.findViewById(R.id.progress);
        // Turns the progress view on before the topic request is made in onActivityCreated.
        viewModel2.loading.setValue(Boolean.TRUE);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built only here, after onViewCreated has found topicsList. Until then the
        // observers that need the adapter skip their work.
        adapter = new TopicFilterAdapter(getContext(), viewModel2);
        topicsList.setLayoutManager(new LinearLayoutManager(getContext()));
        topicsList.setAdapter(adapter);
        // Request the topic list; the result is delivered back to the view model.
        ChooserViewModel chooserViewModel = viewModel2;
        TopicRepository repository = chooserViewModel.repository;
        // The request object is a CommentListResponse built with false. The answer goes to a
        // TopicCallback wrapping a TopicsLoadCallback made with the same view model, so the result
        // is handed to that model.
        CommentListResponse response = new CommentListResponse(false);
        TopicsLoadCallback loadCallback = new TopicsLoadCallback(chooserViewModel);
        repository.roundsApi.submit(response, (ResultCallback<CommentListResponse>) new TopicCallback(loadCallback));
    }

    /**
     * @return A new instance that shows the selected topics without a selection limit.
     */
    public static TopicChooserFragment newInstance() {
        // No code in this class reads the two argument keys. setArguments keeps them across
        // re-creation of the fragment.
        TopicChooserFragment fragment = new TopicChooserFragment();
        Bundle args = new Bundle();
        args.putBoolean("show_selected_topics", true);
        args.putInt("selection_limit", -1);
        fragment.setArguments(args);
        return fragment;
    }

}
