/*
 * Shows a topic preview line built as styled text.
 */
package com.rentavik.clinical.ui.viewholder;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.pedrounds.R;

@Deprecated
public final class TopicInfoViewHolder extends BaseViewHolder {

    public TopicInfoViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.topic_info_holder, parent, false));
    }

    private final TextView previewText = (RoundsTextView) itemView.findViewById(R.id.topic_info_preview_text);

    /**
     * With no user text, the whole change-topic string is shown in bold; otherwise the
     * tailored-feed string, a space and the user text are shown with only the user text in bold.
     * For example, a 12-character prefix gives len 13, so the bold span covers index 13 to the
     * end.
     */
    public final void setPreviewText(String userText, DialogInterface.OnDismissListener listener) {
        boolean isEmpty = TextUtils.isEmpty(userText);
        final Resources res = previewText.getResources();
        final SpannableStringBuilder sb = new SpannableStringBuilder();
        if(isEmpty) {
            sb.append(res.getString(R.string.change_topic_title));
            sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length(), 0);
        }else {
            sb.append(res.getString(R.string.your_feed_tailored));
            sb.append(" ");
            int len = sb.length();
            sb.append(userText);
            sb.setSpan(new StyleSpan(Typeface.BOLD), len, sb.length(), 0);
        }
        previewText.setText(sb);
        previewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

            }
        });
    }
}
