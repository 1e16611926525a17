/*
 * Wraps a collapsible references block. The constructor looks up the header and content views,
 * tints the arrow with the theme color, sets padding and a fixed title, and connects the header
 * container to one shared click listener. The listener gets the holder back from the header's tag
 * and switches the content container between VISIBLE and GONE. As it does so, it rotates the arrow
 * to 90 or 0 degrees over 200 ms.
 */
package com.rentavik.clinical.ui.viewholder;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.pedrounds.R;

public final class ReferenceSectionHolder {

    public final View root;
    private final LinearLayout sectionContainer;
    final LinearLayout contentContainer;
    public final TextView titleText;
    public final TextView contentText;
    public final ImageView arrow;

    public ReferenceSectionHolder(View referenceHolder) {
        root = referenceHolder;
        Resources res = root.getResources();
        int color = res.getColor(R.color.apptheme);
        sectionContainer = (LinearLayout) referenceHolder.findViewById(R.id.container_reference_section);
        contentContainer = (LinearLayout) referenceHolder.findViewById(R.id.container_reference_content);
        arrow = (ImageView) sectionContainer.findViewById(R.id.reference_section_arrow);
        arrow.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        contentText = (RoundsTextView) referenceHolder.findViewById(R.id.references_content_text);
        this.titleText = (RoundsTextView) referenceHolder.findViewById(R.id.reference_section_title);
        // The tag is the only way the static listener finds this holder. Without it, getTag
        // returns null and the click handler fails.
        sectionContainer.setTag(this);
        sectionContainer.setOnClickListener(toggleListener);

        Resources res2 = referenceHolder.getResources();
        int padding_default = res2.getDimensionPixelSize(R.dimen.padding_default);
        sectionContainer.setPadding(padding_default, padding_default, padding_default, padding_default);
        contentContainer.setPadding(padding_default, padding_default, padding_default, padding_default);
        titleText.setText("Sources & References");
        titleText.setTextColor(res2.getColor(R.color.text_secondary_light));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, res2.getDimension(R.dimen.ts_small_secondary));
    }

    /**
     * One static listener is shared by every instance, so it holds no views of its own and depends
     * entirely on the header's tag.
     */
    private static final View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ReferenceSectionHolder référenceSection = (ReferenceSectionHolder) v.getTag();
            // Toggling is skipped only when the text is empty and the container has at most one
            // child. For example, empty text with two child views still toggles.
            boolean contentIsEmpty = TextUtils.isEmpty(référenceSection.contentText.getText()) && référenceSection.contentContainer.getChildCount() <= 1;
            if (!contentIsEmpty) {
                boolean collapsed = référenceSection.contentContainer.getVisibility() == View.GONE;

                // Expanding leaves collapsed true, so the next check cannot hide the content again
                // during the same click.
                if (collapsed) {
                    référenceSection.contentContainer.setVisibility(View.VISIBLE);
                    référenceSection.arrow.animate().rotation(90f).setDuration(200).start();
                } else {
                    collapsed = false;
                }
                if (!collapsed && référenceSection.contentContainer.getVisibility() == View.VISIBLE) {
                    référenceSection.contentContainer.setVisibility(View.GONE);
                    référenceSection.arrow.animate().rotation(0f).setDuration(200).start();
                }
            }
        }
    };

    /**
     * Shows or hides the whole reference block, not only the content container.
     */
    public void setVisibility(int visibility) {
        root.setVisibility(visibility);
    }
}
