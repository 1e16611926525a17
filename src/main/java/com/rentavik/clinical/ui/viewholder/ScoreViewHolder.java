/*
 * Inflates the score list item without attaching it to its parent. It holds the title and value
 * text views and a progress bar for binding a score row.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.pedrounds.R;

public final class ScoreViewHolder extends BaseViewHolder {

    public TextView scoreTitle, scoreValue;
    public ProgressBar scoreProgressBar;

    public ScoreViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.listitem_score, parent, false));
        scoreTitle = (RoundsTextView) itemView.findViewById(R.id.score_title);
        scoreValue = (RoundsTextView) itemView.findViewById(R.id.score_value);
        scoreProgressBar = (ProgressBar) itemView.findViewById(R.id.score_progress_bar);
    }

}
