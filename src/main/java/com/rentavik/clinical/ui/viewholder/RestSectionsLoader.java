/*
 * Builds every section after the first, and runs once the first section's last HTML block has
 * finished loading. Sections from index 1 onward are each inflated as a collapsible layout with a
 * CollapseSectionClickListener. Their HTML and image blocks are built through the holder and added
 * to its sectionContainer, and afterwards the holder's empty listener is notified. The content's
 * hash is stored on the holder so that a repeated callback with the same page does not add the
 * sections twice.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentavik.clinical.article.ContentBlock;
import com.rentavik.clinical.article.Section;
import com.rentavik.clinical.pharma.Monograph;
import com.rentavik.clinical.util.DebugLog;
import com.rentavik.pedrounds.R;

final class RestSectionsLoader implements PocViewHolder.ContentCallback {
    final Section[] sections;
    /**
     * This is always 0, so building starts at index 1, because SectionsResultCallback has already
     * built section 0.
     */
    final int startIndex;
    final PocViewHolder holder;
    final Monograph monograph;

    RestSectionsLoader(PocViewHolder viewHolder, Monograph monograph, Section[] sections) {
        this.holder = viewHolder;
        this.monograph = monograph;
        this.sections = sections;
        this.startIndex = 0;
    }

    @Override
    public void onContentLoaded(String content) {
        int receivedHash = content.hashCode();
        // The same page content seen again is ignored, and different content with an equal
        // hashCode would be ignored too.
        if (holder.lastContentHash != receivedHash) {
            holder.lastContentHash = receivedHash;
            PocViewHolder holder1 = RestSectionsLoader.this.holder;
            Monograph monograph1 = monograph;
            Section[] sections1 = RestSectionsLoader.this.sections;
            int currentIndex = startIndex + 1;
            // With a single section, no views are added, but the listener below is still notified.
            if (currentIndex < sections1.length) {
                DebugLog.debugWithTag(holder1.getClass().getSimpleName(), "Creating Rest Section for index :" + currentIndex + " length:" + sections1.length);
                for (int i = currentIndex; i < sections1.length; ++i) {
                    Section section = sections1[i];
                    LayoutInflater inflater = LayoutInflater.from(holder1.itemView.getContext());
                    LinearLayout container = (LinearLayout) inflater.inflate(R.layout.layout_poc_collapsable_section, holder1.sectionContainer, false);
                    LinearLayout contentContainer = (LinearLayout) container.findViewById(R.id.collapse_section_content_outer_container);
                    LinearLayout titleContainer = (LinearLayout) container.findViewById(R.id.collapse_section_title_container);
                    TextView titleView = (TextView) container.findViewById(R.id.collapse_section_title);
                    // A collapsible section starts with its content GONE and its title shown. A
                    // non-collapsible one hides its title and keeps its content visible.
                    if (section.isCollapsible()) {
                        container.setOnClickListener(new CollapseSectionClickListener(holder1, container, contentContainer, titleContainer));
                        contentContainer.setVisibility(View.GONE);
                        titleView.setText(section.title);
                    } else {
                        titleContainer.setVisibility(View.GONE);
                    }
                    if (section.blocks != null) {
                        for (int j = 0; j < section.blocks.length; j++) {
                            ContentBlock block = section.blocks[j];
                            if (block.isHtml()) {
                                // No callback is passed here, so these blocks start no further
                                // loading.
                                holder1.addHtmlView(monograph1, contentContainer, block);
                            } else if (block.isImage()) {
                                holder1.addImageSlider(contentContainer, block);
                            }
                        }
                    }
                    holder1.sectionContainer.addView(container);
                }
            }
            holder.notifyListener();
        }
    }
}
