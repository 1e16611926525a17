package com.rentavik.clinical.kt.topicfilter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.kt.topics.ChooserTopic;
import com.rentavik.clinical.kt.topics.ChooserViewModel;
import com.rentavik.pedrounds.R;

import java.util.List;

/**
 * Topic rows with a check mark. A tap reports the topic id to the view model, as subtitle when it
 * becomes selected and as header when it is deselected; the fragment observing those flips the
 * row. The repository's topic ids are kept equal to the topics selected after the tap.
 */
public final class TopicFilterAdapter extends RecyclerView.Adapter<TopicFilterAdapter.TopicHolder> {

    public ChooserTopic[] topics = new ChooserTopic[0];
    private final LayoutInflater inflater;
    private final ChooserViewModel viewModel;

    public TopicFilterAdapter(Context context, ChooserViewModel viewModel) {
        this.inflater = LayoutInflater.from(context);
        this.viewModel = viewModel;
    }

    @Override
    public TopicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TopicHolder(inflater.inflate(R.layout.listitem_topic_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(TopicHolder holder, int position) {
        final ChooserTopic topic = topics[position];
        if (topic == null) return;
        holder.titleView.setText(topic.title);
        holder.descriptionView.setText(topic.description);
        holder.descriptionView.setVisibility(topic.description == null || topic.description.isEmpty() ? View.GONE : View.VISIBLE);
        holder.checkBox.setChecked(topic.selected);
        holder.itemView.setOnClickListener(v -> onTopicClicked(topic));
    }

    private void onTopicClicked(ChooserTopic topic) {
        boolean select = !topic.selected;
        List<String> topicIds = viewModel.repository.topicIds;
        topicIds.clear();
        for (ChooserTopic t : topics) {
            if (t == null) continue;
            boolean selected = t.topicId != null && t.topicId.equals(topic.topicId) ? select : t.selected;
            if (selected) topicIds.add(t.topicId);
        }
        if (select) {
            viewModel.subtitle.setValue(topic.topicId);
        } else {
            viewModel.header.setValue(topic.topicId);
        }
    }

    @Override
    public int getItemCount() {
        return topics == null ? 0 : topics.length;
    }

    static final class TopicHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView descriptionView;
        final CheckBox checkBox;

        TopicHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(android.R.id.text1);
            descriptionView = itemView.findViewById(android.R.id.text2);
            checkBox = itemView.findViewById(android.R.id.checkbox);
        }
    }
}
