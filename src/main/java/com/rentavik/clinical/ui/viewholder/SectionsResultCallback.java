/*
 * Takes a monograph's sections and builds only the first one into the holder's sectionContainer,
 * chaining the rest. The last HTML block of section 0 gets a RestSectionsLoader as its load
 * callback, so later sections are built after that WebView has loaded. If section 0 has no HTML
 * blocks, the listener is notified at once and the later sections are never built. Null or empty
 * input notifies the empty listener instead.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.article.ContentBlock;
import com.rentavik.clinical.article.Section;
import com.rentavik.clinical.pharma.Monograph;
import com.rentavik.pedrounds.R;

public final class SectionsResultCallback implements ResultCallback<Section[]> {

    final PocViewHolder holder;
    final Monograph monograph;

    public SectionsResultCallback(PocViewHolder viewHolder, Monograph monograph) {
        this.holder = viewHolder;
        this.monograph = monograph;
    }

    @Override
    public void onResult(Section[] sections) {
        // The result is ignored when the container already has one child per section: with 5
        // sections already shown as 5 views, nothing is rebuilt. Null input always passes this
        // check.
        if (sections == null || holder.sectionContainer.getChildCount() != sections.length) {
            if (sections != null && sections.length > 0) {
                // Old views are removed first, so a rebuild never leaves earlier sections behind.
                holder.sectionContainer.removeAllViews();
                if (sections.length > 0) {
                    Section section = sections[0];
                    LayoutInflater inflater = LayoutInflater.from(holder.itemView.getContext());
                    LinearLayout sectionLayout = (LinearLayout) inflater.inflate(R.layout.layout_poc_collapsable_section, holder.sectionContainer, false);
                    LinearLayout contentContainer = sectionLayout.findViewById(R.id.collapse_section_content_outer_container);
                    LinearLayout titleContainer = sectionLayout.findViewById(R.id.collapse_section_title_container);
                    TextView titleView = sectionLayout.findViewById(R.id.collapse_section_title);
                    if (section.isCollapsible()) {
                        sectionLayout.setOnClickListener(new CollapseSectionToggleListener(holder, sectionLayout, contentContainer, titleContainer));
                        contentContainer.setVisibility(View.GONE);
                        titleView.setText(section.title);
                    } else {
                        titleContainer.setVisibility(View.GONE);
                    }
                    // Counts HTML blocks so that only the last one carries the loader: with 3 HTML
                    // blocks, the third gets RestSectionsLoader.
                    int htmlStrings = section.countHtmlBlocks();
                    int counter = 0;
                    if (section.blocks != null) {
                        for (int j = 0; j < section.blocks.length; j++) {
                            ContentBlock block = section.blocks[j];
                            if (block.isHtml()) {
                                if (++counter == htmlStrings) {
                                    holder.addHtmlView(monograph, contentContainer, block, new RestSectionsLoader(holder, monograph, sections));
                                } else {
                                    holder.addHtmlView(monograph, contentContainer, block);
                                }
                            } else if (block.isImage()) {
                                holder.addImageSlider(contentContainer, block);
                            }
                        }
                    }
                    // Without an HTML block, no load callback will ever fire, so the listener is
                    // notified here instead.
                    if (htmlStrings == 0) {
                        holder.notifyListener();
                    }
                    holder.sectionContainer.addView(sectionLayout);
                } else {
                    if (holder.emptyListener != null) {
                        holder.emptyListener.onSectionsEmpty(holder);
                    }
                }
            } else {
                // Null or empty sections report the holder as empty, if a listener is set.
                if (holder.emptyListener != null) {
                    holder.emptyListener.onSectionsEmpty(holder);
                }
            }
        }
    }
}
