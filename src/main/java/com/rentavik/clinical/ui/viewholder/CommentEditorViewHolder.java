/*
 * Renders a ThreadNode's author string as HTML into a single text view, and clears the view when
 * that string is null or empty.
 */
package com.rentavik.clinical.ui.viewholder;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavik.clinical.profile.ThreadNode;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.pedrounds.R;

public final class CommentEditorViewHolder extends BaseCommentViewHolder {

    public final TextView commentText;

    public CommentEditorViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.listitem_comment_editor, parent, false));
        commentText = (RoundsTextView) itemView.findViewById(R.id.comment);
    }

    @Override
    public void bind(ThreadNode node) {
        String comment = node.author;
        // TextUtils.isEmpty treats null and "" alike, so a node without text leaves a recycled
        // view blank instead of showing its earlier content.
        if (TextUtils.isEmpty(comment)) {
            commentText.setText(null);
        } else {
            Spanned htmlText = Html.fromHtml(comment);

            // Each URL span in the parsed HTML is logged with its target URL.
            URLSpan[] spans = htmlText.getSpans(0, htmlText.length(), URLSpan.class);
            for (URLSpan span : spans) {
                com.nostra13.universalimageloader.utils.L.d("SPAN", span.getURL());
            }

            // The HTML is parsed again into a mutable builder, and each URLSpan in it is replaced
            // by a ClickableSpan over the same start, end and flags that opens the link through
            // AppUtils.openUrl.
            CharSequence sequence = Html.fromHtml(comment);
            SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
            URLSpan[] spanList = strBuilder.getSpans(0, sequence.length(), URLSpan.class);

            for (URLSpan span : spanList) {
                int start = strBuilder.getSpanStart(span);
                int end = strBuilder.getSpanEnd(span);
                int flags = strBuilder.getSpanFlags(span);
                ClickableSpan myActivityLauncher = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.getInstance().openUrl(span.getURL());
                    }
                };
                strBuilder.setSpan(myActivityLauncher, start, end, flags);
                strBuilder.removeSpan(span);
            }

            // makeLinksOpenInternally is applied after the text is set, so it acts on a view that
            // already holds its content.
            commentText.setText(htmlText);
            AppUtils.makeLinksOpenInternally(commentText);
        }
    }
}
