/*
 * Binds one library entry into a row and wires its tap behaviour. An outer row whose entry has
 * data type 0 fills its inline container with one inner row per visible child: with listView 2 the
 * container is always open, and with listView 1 it opens and closes on tap. filterText, when set
 * before bind, limits which children are built. A tap opens leaf, page and calculator entries
 * directly, and opens a separate list page for inner rows and for listView 0 entries.
 */
package com.rentavik.clinical.ui.viewholder;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.analytics.ScreenName;
import com.rentavik.clinical.content.ContentEntry;
import com.rentavik.clinical.services.ImageHelper;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.discussion.LibraryListFragment;
import com.rentavik.clinical.util.RippleEffectApplier;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.clinical.util.ViewAnimations;
import com.rentavik.pedrounds.R;

import java.util.ArrayList;

/**
 * Displays entries in the library listing. Based on the boolean
 * passed during construction, either the inner or the outer item layout is used.
 * <br />
 * Outer items present their children inline in a container instead of a
 * nested list; inner items hide their divider when they are the first child.
 */
public final class LibraryViewHolder extends BaseViewHolder {

    /**
     * Chooses between inner and outer behaviour in bind and in the click listener; set by the
     * constructor and set again by bindInnerItems.
     */
    boolean isInner;
    public View clickArea;
    public TextView titleText;
    public TextView subTitleText;
    public ImageView arrowIcon;
    public TextView countText;

    public ImageView thumbnailImage;

    public LinearLayout innerContainer;
    public View divider;

    /**
     * Tracks whether the inline child container is open; bind resets it to false, and each toggle
     * tap flips it.
     */
    public boolean expanded;
    /**
     * Set by the parent before bind; when it is true, an inner row hides its divider.
     */
    public boolean isFirstChild;

    /**
     * Search text used when building children; null or empty means no filtering.
     */
    public String filterText = null;
    public com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

    public LibraryViewHolder(LayoutInflater inflater, ViewGroup parent,
                             boolean asInnerItem) {
        super(inflater.inflate(
                asInnerItem ? R.layout.listitem_library_inner
                        : R.layout.listitem_library_old,
                parent, false));
        this.isInner = asInnerItem;

        clickArea = itemView.findViewById(R.id.primary_click_action);
        titleText = (RoundsTextView) itemView.findViewById(R.id.listitem_library_title);
        subTitleText = (RoundsTextView) itemView.findViewById(R.id.listitem_library_sub_title);
        thumbnailImage = itemView.findViewById(R.id.listitem_library_thumbnail);
        countText = (RoundsTextView) itemView.findViewById(R.id.listitem_library_count_view);

        // Only the outer layout has the inline child container and only the inner layout has the
        // divider; the other field stays null, so isInner must be checked before using either.
        if (!asInnerItem) {
            innerContainer = itemView.findViewById(R.id.listitem_library_inner_list_container);
        } else {
            divider = itemView.findViewById(R.id.divider);
        }

        arrowIcon = itemView.findViewById(R.id.listitem_library_arrow_icon);

    }

    public void bind(final ContentEntry entry) {
        RippleEffectApplier.applyRippleEffect(clickArea);

        titleText.setText(entry.getTitle());

        // A null or empty subtitle hides its view; the explicit VISIBLE in the other branch
        // restores it on recycled rows.
        if (TextUtils.isEmpty(entry.getSubTitle())) {
            subTitleText.setVisibility(View.GONE);
        } else {
            subTitleText.setVisibility(View.VISIBLE);
            subTitleText.setText(entry.getSubTitle());
        }

        String viewCountText;

        // Leaf and calculator entries build a view count string but hide the count view, and other
        // entries show their child count. A count of exactly 1 selects the singular string; any
        // other count, 0 included, goes through formatCount into the plural form.
        if (entry.isLeafType() || entry.isCalculatorType()) {
            int viewCount = entry.viewCount;
            String finalCount = viewCount == 1
                    ? itemView.getResources().getString(R.string.text_library_view_count_1)
                    : itemView.getResources().getString(R.string.text_library_view_count,
                    TextFormatter.formatCount(viewCount));

            countText.setVisibility(View.GONE);
            viewCountText = finalCount;
        } else {
            // display the number of inner children
            int countValue = entry.childCount;
            String countString = countValue == 1
                    ? itemView.getResources().getString(R.string.text_library_entries_1)
                    : itemView.getResources().getString(R.string.text_library_entries,
                    TextFormatter.formatCount(countValue));
            countText.setVisibility(View.VISIBLE);
            viewCountText = countString;
        }

        countText.setText(viewCountText);

        String thumbUrl = entry.getThumbnail();

        // A thumbnail is loaded only when a URL is present; otherwise the image view is hidden so
        // a recycled row does not show it.
        if (!TextUtils.isEmpty(thumbUrl)) {
            if (imageOptions == null) {
                imageOptions = ImageHelper.getLoadingOptions();
            }

            thumbnailImage.setVisibility(View.VISIBLE);
            thumbnailImage.setTag(R.id.empty, thumbnailImage);
            ImageHelper.loadImageIfChanged(thumbUrl, thumbnailImage);
        } else {
            thumbnailImage.setVisibility(View.GONE);
        }

        // Any running arrow rotation is cancelled and the arrow, the selection and the expanded
        // state are reset, because the row may be recycled from an entry that was left expanded.
        arrowIcon.clearAnimation();
        arrowIcon.setVisibility(View.VISIBLE);
        arrowIcon.setRotation(0f);

        clickArea.setSelected(false);
        expanded = false;

        // A new listener that captures this entry is created on each bind and replaces the one
        // from any earlier bind.
        setClickListener(entry);

        if (!isInner) {
            // With data type 0 and listView 2, the container is filled and shown and the arrow is
            // hidden. With listView 1 the container is filled but stays hidden until a tap expands
            // it.
            if (entry.getDataType() == 0 && entry.listView == 2) {
                innerContainer.setVisibility(View.VISIBLE);
                bindInnerItems(entry);
                arrowIcon.setVisibility(View.GONE);
                return;
            }

            innerContainer.setVisibility(View.GONE);
            if (entry.getDataType() == 0 && entry.listView == 1) {
                bindInnerItems(entry);
                return;
            }

        } else {
            if (isFirstChild) {
                divider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one inner row for each child that passes the filter and adds it to innerContainer. If
     * getMatchType returns 0 or more for the parent, every child is let through; otherwise a child
     * is skipped when findMatchInTree returns -1 for it.
     */
    private void bindInnerItems(ContentEntry entry) {
        //Getting a list of all the inner items
        ArrayList<ContentEntry> itemList = entry.children;

        //Inflating this dynamic inner list container with viewholder items
        LayoutInflater innerLayoutInflater = LayoutInflater.from(innerContainer.getContext());

        //Removing the views in case this viewholder is being reused to avoid
        //duplication
        innerContainer.removeAllViews();

        final boolean parentMatched = entry.getMatchType(filterText) >= 0;

        int added = 0;
        for (int i = 0; i < itemList.size(); i++) {
            ContentEntry currentEntry = itemList.get(i);

            if (hasFilter()) {
                if (!parentMatched && currentEntry.findMatchInTree(filterText) == -1) {
                    continue;
                }
            }

            // isFirstChild counts added rows, not list indices: if the first two children are
            // filtered out, the third is still marked first and hides its divider.
            LibraryViewHolder eventViewHolder = new LibraryViewHolder(innerLayoutInflater,
                    innerContainer, true);
            eventViewHolder.isInner = true;
            eventViewHolder.isFirstChild = added == 0;

            eventViewHolder.bind(currentEntry);
            innerContainer.addView(eventViewHolder.itemView);
            ++added;
        }
    }

    //When any item in the list is clicked.
    private void setClickListener(final ContentEntry entry) {
        clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content entries open their own screen through the entry's intent and never reach
                // the list or toggle logic.
                if (entry.isLeafType() || entry.isPageType()
                        || entry.isCalculatorType()) {
                    Intent intent = entry.toIntent(v.getContext());
                    v.getContext().startActivity(intent);
                    return;
                }

                // Before the list page opens, the shared Analytics instance is given the action,
                // then a screen named after the entry title, then a tapped event.
                if (isInner || entry.listView == 0) {
                    // inner items and entries without an inline list open the inner list page

                    Analytics analytics = Analytics.instance;
                    analytics.action = ActionName.library;
                    analytics.screen = new ScreenName(entry.getTitle());
                    analytics.setEvent(EventName.tapped);

                    Bundle arguments = LibraryListFragment.newInstance(entry.id);
                    Intent newIntent = SingleFragmentActivity.createIntent(itemView.getContext(),
                            114, entry.getTitle(), arguments);
                    itemView.getContext().startActivity(newIntent);
                } else {
                    // Only listView 1 toggles; for an outer listView 2 entry, whose children are
                    // already shown inline, a tap does nothing here. The arrow turns to 90 when
                    // opening and back to 0 when closing, using the height that expand or collapse
                    // returns.
                    if (entry.listView == 1) {
                        if (expanded) {
                            clickArea.setSelected(false);
                            int measuredHeight = ViewAnimations.collapse(innerContainer, null);
                            expanded = false;
                            ViewAnimations.rotate(arrowIcon, 0, measuredHeight);
                        } else {
                            clickArea.setSelected(true);
                            int measuredHeight = ViewAnimations.expand(innerContainer, null);
                            expanded = true;
                            ViewAnimations.rotate(arrowIcon, 90, measuredHeight);
                        }
                    }
                }
            }
        });
    }

    private boolean hasFilter() {
        return !TextUtils.isEmpty(filterText);
    }
}
