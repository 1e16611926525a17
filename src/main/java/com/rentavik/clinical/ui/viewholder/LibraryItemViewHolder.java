/*
 * Shows a ContentTreeNode as a library list row, and the same class also builds the nested "inner"
 * rows inside a top-level row. bind fills the title, subtitle, count text and thumbnail. It also
 * resets the arrow, selection and expanded state, so a recycled row always starts closed. For
 * top-level nodes of data type 0 it builds child rows into innerListContainer. They are shown at
 * once when listView is 2, or kept hidden for tap-to-expand when listView is 1. The click listener
 * installed by bind either opens a screen through openItem or toggles that inner list.
 */
package com.rentavik.clinical.ui.viewholder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.analytics.ScreenName;
import com.rentavik.clinical.tree.ContentTreeNode;
import com.rentavik.clinical.services.ImageHelper;
import com.rentavik.clinical.ui.activity.MoleculeListViewActivity;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.pharma.activities.MoleculeDetailActivity;
import com.rentavik.clinical.util.RippleEffectApplier;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.clinical.util.ViewAnimations;
import com.rentavik.pedrounds.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public final class LibraryItemViewHolder extends BaseViewHolder {
    /**
     * Set by the parent's bindInnerList on the first child row it keeps; that row then hides its
     * divider.
     */
    private boolean firstInItem;
    public View clickArea;
    public RoundsTextView titleView;
    public RoundsTextView subtitleView;
    public ImageView thumbnail;
    public RoundsTextView countView;
    public RoundsTextView detailText;
    public ImageView arrowIcon;
    public String filterQuery = null;
    /**
     * True for rows nested in another row's innerListContainer. It picks the layout, decides which
     * views are looked up, and makes every tap open the item instead of expanding.
     */
    boolean inner;
    /**
     * Looked up only for top-level rows, so it stays null in inner rows.
     */
    public LinearLayout innerListContainer;
    public View dividerView;
    public DisplayImageOptions imageLoader;
    /**
     * Whether the inner list is open. Each bind resets it to false, and expandView and
     * collapseView flip it.
     */
    boolean expanded;

    public LibraryItemViewHolder(LayoutInflater inflater, ViewGroup parent, boolean inner) {
        super(inflater.inflate(inner ? R.layout.listitem_pharma_inner : R.layout.listitem_pharma, parent, false));
        this.inner = inner;
        this.clickArea = itemView.findViewById(R.id.primary_click_action);

        this.titleView = itemView.findViewById(R.id.listitem_library_title);
        this.subtitleView = itemView.findViewById(R.id.listitem_library_sub_title);
        this.thumbnail = itemView.findViewById(R.id.listitem_library_thumbnail);
        this.countView = itemView.findViewById(R.id.listitem_library_count_view);
        this.detailText = itemView.findViewById(R.id.detailed_info_text);
        // The two layouts carry different extra views, so only the matching one is looked up and
        // the other field stays null.
        if (!inner) {
            this.innerListContainer = itemView.findViewById(R.id.listitem_library_inner_list_container);
        } else {
            this.dividerView = itemView.findViewById(R.id.divider);
        }
        this.arrowIcon = itemView.findViewById(R.id.listitem_library_arrow_icon);
    }

    public final void bind(final ContentTreeNode libraryItemModel, boolean smallSpacing) {
        RippleEffectApplier.applyRippleEffect(clickArea);

        titleView.setText(libraryItemModel.getTitle());


        // In smallSpacing mode the subtitle is always hidden and detailText is shown instead.
        if (TextUtils.isEmpty(libraryItemModel.getSubTitle()) || smallSpacing) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(libraryItemModel.getSubTitle());
        }

        String countText;
        // Leaf nodes count views and other nodes count child entries. Exactly 1 uses the singular
        // string, and any other count, such as 0 or 1500, goes through TextFormatter.formatCount
        // into the plural string.
        if (libraryItemModel.isLeafType()) {
            int count = libraryItemModel.viewCount;
            if (count == 1) {
                countText = itemView.getResources().getString(R.string.text_library_view_count_1);
            } else {
                String countFormatted = TextFormatter.formatCount(count);
                countText = itemView.getResources().getString(R.string.text_library_view_count, countFormatted);
            }
        } else {
            int count = libraryItemModel.childCount;
            if (count == 1) {
                countText = itemView.getResources().getString(R.string.text_library_entries_1);
            } else {
                String countFormatted = TextFormatter.formatCount(count);
                countText = itemView.getResources().getString(R.string.text_library_entries, countFormatted);
            }
        }
        countView.setText(countText);
        countView.setVisibility(View.GONE);

        String thumbnailUrl = libraryItemModel.getThumbnail();
        if (!TextUtils.isEmpty(thumbnailUrl)) {
            if (imageLoader == null) {
                imageLoader = ImageHelper.getLoadingOptions();
            }
            thumbnail.setVisibility(View.VISIBLE);
            thumbnail.setTag(R.id.empty, thumbnail);
            ImageHelper.loadImageIfChanged(thumbnailUrl, thumbnail);
        } else {
            thumbnail.setVisibility(View.GONE);
        }
        // A recycled holder may still carry a running animation, a rotated arrow or a selected
        // state from its previous item, so all of them are cleared.
        arrowIcon.clearAnimation();
        arrowIcon.setVisibility(View.VISIBLE);
        arrowIcon.setRotation(0F);
        clickArea.setSelected(false);
        expanded = false;


        detailText.setVisibility(smallSpacing ? View.VISIBLE : View.GONE);
        // The listener is replaced on each bind so that it captures the current model.
        setClickListener(libraryItemModel);
        libraryItemModel.getChildCount();
        if (!inner) {

            // With listView 2 the children are always shown and the arrow is hidden because there
            // is nothing to toggle. With listView 1 the children are built but the container stays
            // GONE until expandView. Any other listView builds no children.
            if (libraryItemModel.getDataType() == 0 && libraryItemModel.listView == 2) {
                innerListContainer.setVisibility(View.VISIBLE);
                bindInnerList(libraryItemModel, smallSpacing);
                arrowIcon.setVisibility(View.GONE);
            } else {
                this.innerListContainer.setVisibility(View.GONE);
                if (libraryItemModel.getDataType() == 0 && libraryItemModel.listView == 1) {
                    bindInnerList(libraryItemModel, smallSpacing);
                }
            }
        } else {
            // Inner holders are created fresh in bindInnerList, so the divider only needs hiding,
            // never restoring.
            if (firstInItem) {
                dividerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the child rows from scratch each time: it removes the old views, then inflates a
     * new inner holder for each child that passes the filter. If filterQuery matches this node
     * itself (getMatchType of 0 or more), every child is kept. Otherwise a child is kept only when
     * findMatchInTree finds the query somewhere in its subtree. With no filter, all children are
     * kept.
     */
    private void bindInnerList(ContentTreeNode libraryItemModel, boolean smallSpacing) {
        ArrayList<ContentTreeNode> innerList = libraryItemModel.children;
        final LayoutInflater inflater = LayoutInflater.from(innerListContainer.getContext());
        innerListContainer.removeAllViews();
        boolean parentLevelFiltered = libraryItemModel.getMatchType(filterQuery) >= 0;
        if (innerList != null && innerList.size() > 0) {
            int itemCount = 0;
            for (int index = 0; index < innerList.size(); ++index) {
                final ContentTreeNode item = innerList.get(index);
                if (!hasFilter() || (parentLevelFiltered || item.findMatchInTree(filterQuery) != -1)) {
                    final LibraryItemViewHolder libraryItemViewHolder = new LibraryItemViewHolder(inflater, innerListContainer, true);
                    libraryItemViewHolder.inner = true;
                    // itemCount counts kept children, not indexes, so the first child that
                    // survives filtering is the one marked first.
                    libraryItemViewHolder.firstInItem = itemCount == 0;
                    libraryItemViewHolder.bind(item, smallSpacing);

                    innerListContainer.addView(libraryItemViewHolder.itemView);
                    ++itemCount;
                }
            }
        }
    }

    /**
     * Leaves always open. A non-leaf opens when the row is inner, when listView is 0 or when it
     * has no children. With listView 1 it toggles the inner list. With listView 2 and children, a
     * tap does nothing, because the list is already shown.
     */
    private void setClickListener(final ContentTreeNode model) {
        clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (model.isLeafType()) {
                    openItem(model);
                } else {
                    if (inner || model.listView == 0 || model.getChildCount() == 0) {
                        openItem(model);
                    } else if (model.listView == 1) {
                        if (expanded) {
                            collapseView();
                        } else {
                            expandView();
                        }
                    }
                }
            }
        });
    }

    /**
     * Collapsing takes 400 and expanding takes 700, and the arrow rotation uses the same duration
     * as the height animation.
     */
    private void collapseView() {
        clickArea.setSelected(false);
        ViewAnimations.animateCollapse(innerListContainer, 400, null);
        expanded = false;
        ViewAnimations.rotate(arrowIcon, 0, 400);
    }

    private void expandView() {
        clickArea.setSelected(true);
        ViewAnimations.animateHeight(innerListContainer, 700, null);
        expanded = true;
        ViewAnimations.rotate(arrowIcon, 90, 700);
    }

    /**
     * Records a library tap in analytics, then picks a screen. A page node with a linkTo opens the
     * molecule detail for linkTo when its data type is 3; otherwise it opens the list screen keyed
     * by model.id. A page node without a linkTo opens nothing. Leaves open the detail for their
     * id, and every other node opens the list screen for its id and title.
     */
    public final void openItem(final ContentTreeNode model) {
        Analytics.instance.action = ActionName.library;
        Analytics.instance.screen = new ScreenName(model.getTitle());
        Analytics.instance.setEvent(EventName.tapped);
        Context context = itemView.getContext();
        Intent intent = null;
        if (model.isPageType()) {
            if (!TextUtils.isEmpty(model.linkTo)) {
                if (model.getDataType() == 3) {
                    intent = MoleculeDetailActivity.createIntent(context, model.linkTo);
                } else {
                    intent = MoleculeListViewActivity.createIntent(context, model.id, model.getTitle());
                }
            }
        } else if (model.isLeafType()) {
            intent = MoleculeDetailActivity.createIntent(context, model.id);
        } else {
            intent = MoleculeListViewActivity.createIntent(context, model.id, model.getTitle());
        }
        if (intent != null) {
            itemView.getContext().startActivity(intent);
        }
    }

    /**
     * Null and empty filterQuery both count as no filter.
     */
    private boolean hasFilter() {
        return !TextUtils.isEmpty(filterQuery);
    }
}
