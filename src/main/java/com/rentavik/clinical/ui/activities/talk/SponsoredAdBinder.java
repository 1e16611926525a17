/*
 * Binds the single sponsored row in RoundsFragment's list, treating its holder as a
 * TopicInfoViewHolder. While the fragment has a context it shows the first topic name, and
 * dismissal reloads the feed through SponsoredAdDismissListener.
 */
package com.rentavik.clinical.ui.activities.talk;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.ui.adapter.SingleItemAdapter;
import com.rentavik.clinical.ui.viewholder.TopicInfoViewHolder;
import com.rentavik.clinical.util.AppUtils;

final class SponsoredAdBinder extends SingleItemAdapter.EmptyBindListener {

    final RoundsFragment fragment;

    SponsoredAdBinder(RoundsFragment f) {
        fragment = f;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder) {
        TopicInfoViewHolder topicInfoViewHolder = (TopicInfoViewHolder) holder;
        if (fragment.getContext() != null) {
            String firstTopic = AppUtils.getInstance().getFirstTopicName();
            topicInfoViewHolder.setPreviewText(firstTopic, new SponsoredAdDismissListener(this));
        }
    }
}
