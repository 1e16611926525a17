/*
 * A step where the user picks topics for a submission through a nested topic chooser. The chooser
 * calls back into this fragment, which keeps the selected ids and names in a map. The Submit menu
 * item copies the selected ids into the submission's aliases and passes the submission to the
 * TopicListener.
 */
package com.rentavik.clinical.ui.activities.submit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.clinical.model2.Keywords;
import com.rentavik.clinical.ui.activities.base.BaseFragment;
import com.rentavik.pedrounds.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class SubmissionTopicsFragment extends BaseFragment implements com.rentavik.clinical.ui.activities.topics.TopicChooserFragment.TopicSelectionListener {

    private Keywords submission;
    private TopicListener listener;
    private Map<String, String> selectedTopics;

    /**
     * The listener is set directly on the instance and not saved in the arguments, so a recreated
     * fragment starts with none and onCreate looks one up.
     */
    public static SubmissionTopicsFragment newInstance(Keywords submission, TopicListener listener) {
        SubmissionTopicsFragment instance = new SubmissionTopicsFragment();
        instance.listener = listener;
        Bundle argument = new Bundle();
        argument.putSerializable("submit_talk", submission);
        instance.setArguments(argument);
        return instance;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the parent fragment first and then to the activity; if neither implements
        // TopicListener, the listener stays null and Submit does nothing.
        if (listener == null) {
            if (getParentFragment() instanceof TopicListener) {
                listener = (TopicListener) getParentFragment();
            } else if (getActivity() instanceof TopicListener) {
                listener = (TopicListener) getActivity();
            }
        }
        Bundle argument = getArguments();
        if (argument != null) {
            submission = ((Keywords) argument.getSerializable("submit_talk"));
            // The map is created only when arguments exist. newInstance always sets them, so the
            // callbacks below can assume it is there.
            selectedTopics = new HashMap<>();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_case_topic_chooser, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The chooser reports picks back through onTopicSelected and onTopicDeselected on this
        // fragment. A chooser restored in the container is reused.
        com.rentavik.clinical.ui.activities.topics.TopicChooserFragment fragment = (com.rentavik.clinical.ui.activities.topics.TopicChooserFragment) getChildFragmentManager().findFragmentById(R.id.topicchooserContainer);
        if (fragment == null) {
            fragment = com.rentavik.clinical.ui.activities.topics.TopicChooserFragment.newInstance(false, 3);
            getChildFragmentManager().beginTransaction().add(R.id.topicchooserContainer, fragment).commit();
        }
        // Assigned on every view creation, including when the chooser was restored, because the
        // listener field is not kept across recreation.
        fragment.listener = this;
        setHasOptionsMenu(true);
    }


    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_option_single_button, menu);
        MenuItem item = menu.findItem(R.id.menu_single_item);
        item.setTitle(R.string.text_menu_submit);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the keys, which are topic ids, are copied; names are dropped. Selecting a and b and
        // then deselecting a gives aliases [b], in the map's unspecified iteration order.
        if (item.getItemId() == R.id.menu_single_item && listener != null) {
            ArrayList<String> list = new ArrayList<>();
            for (String key : selectedTopics.keySet()) {
                list.add(key);
            }
            // Replaces any earlier aliases on the submission rather than adding to them.
            submission.aliases = (list);
            listener.onScreenSelected(submission);
        }
        // Returns the base class result even when Submit was handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onTopicSelected(String id, String name) {
        // Selecting the same id again overwrites its name, so duplicates collapse into one entry.
        selectedTopics.put(id, name);
    }

    @Override
    public final void onTopicDeselected(String id) {
        selectedTopics.remove(id);
    }

    public interface TopicListener {
        void onScreenSelected(Keywords submission);
    }
}
