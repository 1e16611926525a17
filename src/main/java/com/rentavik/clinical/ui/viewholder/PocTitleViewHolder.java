/*
 * Shows the title, date and editor list at the top of a point of care detail page. bindEditors
 * builds one spannable text: a label, then the editor names separated by commas. Each editor that
 * has a user id is made tappable and opens SingleFragmentActivity for that user. When asked to
 * shorten, it stops before the text would reach 100 characters and ends with a tappable More,
 * which rebuilds the list in full.
 */
package com.rentavik.clinical.ui.viewholder;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rentavik.clinical.editor.Editor;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.util.TypefaceProvider;
import com.rentavik.pedrounds.R;

/*
    View holder for Point of Care Details Title
*/
public final class PocTitleViewHolder extends BaseViewHolder {
    private TextView editorInfoView;

    public TextView titleView = (RoundsTextView) this.itemView.findViewById(R.id.adapter_poc_title);
    public TextView dateView = (RoundsTextView) this.itemView.findViewById(R.id.adapter_poc_date);

    public final TypefaceProvider fontManager;

    public PocTitleViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.adapter_poc_title_layout, parent, false));
        this.editorInfoView = (RoundsTextView) this.itemView.findViewById(R.id.adapter_poc_editor_info);
        this.fontManager = TypefaceProvider.getInstance(parent.getContext());
    }

    /**
     * flag true truncates the list; null or empty editors hide the view instead.
     */
    public final void bindEditors(final Editor[] editors, final boolean flag) {
        // create a string builder
        final SpannableStringBuilder builder = new SpannableStringBuilder();

        if(editors != null && editors.length > 0) {
            this.editorInfoView.setVisibility(View.VISIBLE);
            // append the title to the builder without any clicking
            builder.append(this.itemView.getResources().getString(R.string.point_care_editors));
            int i = 0;
            boolean hasMore;
            while (true) {
                if (i >= editors.length) {
                    hasMore = false;
                    break;
                } else {
                    // get the editor title
                    final String editor = editors[i].title;
                    if (flag) {
                        // length of the text once this editor is appended
                        final int n = 2 + editor.length() + builder.length();
                        if (n >= 100) {
                            // set flag to indicate that there are more editors to show than allowed
                            hasMore = true;
                            break;
                        }
                    }
                    // append this editor name
                    appendEditor(builder, editors[i], (i > 0));
                    ++i;
                }
            }
            if(hasMore) {
                builder.append("... ");
                int start = builder.length();
                // start and end cover exactly the four characters of More, which is appended next.
                int end = start + 4;
                builder.append("More");
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Rebinding with flag false builds a fresh text that holds every editor
                        // and no More link.
                        bindEditors(editors, false);
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.itemView
                        .getContext(), R.color.hyperlink_color)), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Reached only when every editor was appended.
                this.editorInfoView.setMaxLines(10);
            }
            this.editorInfoView.setVisibility(View.VISIBLE);
            this.editorInfoView.setText(builder);
            // Without LinkMovementMethod the TextView would not pass taps on to the
            // ClickableSpans.
            this.editorInfoView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            this.editorInfoView.setVisibility(View.GONE);
        }
    }



    private SpannableStringBuilder appendEditor(final SpannableStringBuilder builder,
            final Editor editor, final boolean flag) {
        // get the editor title
        final String title = editor.title;
        if (flag) {
            builder.append(", ");
        }

        int start = builder.length();
        // end is taken from the title length before appending, so the span covers the name but not
        // the comma before it.
        int end = start + title.length();

        builder.append(title);
        // Editors without a user id stay as plain text.
        if (editor.hasUserId()) {
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    PocTitleViewHolder.this.itemView.getContext().startActivity(SingleFragmentActivity
                            .createIntent(PocTitleViewHolder.this.itemView
                                    .getContext(), editor.userId));
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }
}
