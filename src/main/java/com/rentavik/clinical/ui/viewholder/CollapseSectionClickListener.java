/*
 * Opens or closes a collapsible section when it is tapped, and RestSectionsLoader attaches it to
 * every section after the first. The content container's visibility decides the direction. When
 * opening, the content is made visible before the expand animation starts. When closing, it is
 * hidden only after the collapse animation ends. The section's arrow turns to 90 or 0 degrees,
 * taking as long as the height animation but no longer than 500.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.rentavik.clinical.util.ViewAnimations;
import com.rentavik.pedrounds.R;

final class CollapseSectionClickListener implements View.OnClickListener {

    final LinearLayout sectionLayout;
    final LinearLayout contentContainer;
    final LinearLayout titleContainer;
    final PocViewHolder holder;

    CollapseSectionClickListener(PocViewHolder holder, LinearLayout sectionLayout, LinearLayout contentContainer, LinearLayout titleContainer) {
        this.holder = holder;
        this.sectionLayout = sectionLayout;
        this.contentContainer = contentContainer;
        this.titleContainer = titleContainer;
    }

    @Override
    public void onClick(final View v) {
        final View arrow = sectionLayout.findViewById(R.id.collapse_section_arrow);
        int visibility = contentContainer.getVisibility();
        // Only GONE counts as closed, and that is the state RestSectionsLoader gives collapsible
        // sections when they are built.
        boolean collapsed = (visibility == View.GONE);
        titleContainer.setSelected(collapsed);
        if (collapsed) {
            // The content becomes visible before expand runs, so it is on screen while it grows.
            contentContainer.setVisibility(View.VISIBLE);
            int max = ViewAnimations.expand(contentContainer, new ViewAnimations.SimpleAnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            // The arrow's duration is the value expand returned, capped at 500: a returned 800
            // becomes 500, while 300 stays 300.
            ViewAnimations.rotate(arrow, 90, max <= 500 ? max : 500);
        } else {
            int max = ViewAnimations.collapse(contentContainer, new ViewAnimations.SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(final Animation animation) {
                    // Hiding waits until the animation ends, so the shrink can be seen before the
                    // content leaves the layout.
                    contentContainer.setVisibility(View.GONE);
                }
            });
            ViewAnimations.rotate(arrow, 0, max <= 500 ? max : 500);
            titleContainer.setSelected(false);
        }
    }
}
