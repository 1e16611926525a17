/*
 * A full-screen topic picker that hosts a TopicChooserFragment as a child and reports the chosen
 * topics when done is pressed. onCreate fetches the activity-scoped ChoiceViewModel through
 * viewModelFactory, so that factory must be assigned before onCreate runs. On done, the topics
 * marked selected in the activity-scoped ChooserViewModel are gathered into the params map and
 * handed to listener. Then, if viewModel exists, "topic_choose_dismiss" is posted to it and the
 * dialog is dismissed.
 */
package com.rentavik.clinical.ui.dialog.topic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.lifecycle.ViewModelProviders;

import com.rentavik.clinical.kt.base.BaseFragment;
import com.rentavik.clinical.kt.ui.NotificationViewModelFactory;
import com.rentavik.clinical.kt.g.home.menu.ChoiceViewModel;
import com.rentavik.clinical.kt.topics.ChooserTopic;
import com.rentavik.clinical.kt.topics.ChooserViewModel;
import com.rentavik.clinical.ui.activities.topics2.TopicChooserFragment;
import com.rentavik.clinical.ui.customviews.RoundsButton;
import com.rentavik.pedrounds.R;

import java.util.HashMap;
import java.util.Map;

public class TopicChooserDialog extends BaseFragment implements View.OnClickListener {


    private RoundsButton doneButton;

    /**
     * Reused across done presses and cleared on each collection, so the listener receives the same
     * map instance every time.
     */
    private Map<String, String> params;

    /**
     * Must be assigned before onCreate; it builds both view models with the activity as their
     * scope.
     */
    public NotificationViewModelFactory viewModelFactory;

    /**
     * Stays null when onCreate ran without an attached activity, and onClick then neither posts
     * the dismiss choice nor dismisses.
     */
    private ChoiceViewModel viewModel;

    /**
     * Told the picked topics (id to title) when the done button is pressed.
     */
    public TopicSelectionListener listener;

    public interface TopicSelectionListener {
        void onTopicsSelected(Map<String, String> topics);
    }



    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = new HashMap<>();

        if (getActivity() != null)
            viewModel = ViewModelProviders.of(getActivity(), viewModelFactory).get(ChoiceViewModel.class);

    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_topic_follow, container, false);
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        doneButton = (RoundsButton) view.findViewById(R.id.btnDone);
        doneButton.setOnClickListener(this);

        // A new TopicChooserFragment is created and placed into topicchooserContainer when
        // the container does not already hold one.
        if (getChildFragmentManager().findFragmentById(R.id.topicchooserContainer) == null) {
            TopicChooserFragment fragment = TopicChooserFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.topicchooserContainer, fragment).commit();
        }


        // Turns cancelling off, leaving the done button as the way this code closes the dialog.
        setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnDone) {
            if (listener != null) {
                listener.onTopicsSelected(collectSelected());
            }
            if (viewModel != null) {
                // Lets observers of the shared ChoiceViewModel know that the chooser is closing.
                viewModel.selectedChoice.setValue("topic_choose_dismiss");
                dismiss();
            }
        }
    }

    /**
     * Gathers the topics marked selected in the chooser's shared view model into params.
     */
    private Map<String, String> collectSelected() {
        params.clear();
        if (getActivity() != null) {
            // Uses the activity scope, so any other fragment of the same activity that asks for
            // ChooserViewModel gets this same instance; a null array yields an empty map.
            ChooserTopic[] topics = ViewModelProviders.of(getActivity(), viewModelFactory).get(ChooserViewModel.class).topics.getValue();
            if (topics != null) {
                for (ChooserTopic topic : topics) {
                    if (topic != null && topic.selected) {
                        // A duplicate topicId keeps the title of the last selected topic with that
                        // id.
                        params.put(topic.topicId, topic.title);
                    }
                }
            }
        }
        return params;
    }

    @Override
    public final void onStart() {

        // Sets the window to match the parent in both directions before super.onStart runs.
        final WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);


        super.onStart();
    }
}
