package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rentavik.pedrounds.R;

/**
 * <p/>
 * <p>To be used with ViewPager to provide a tab indicator component which give constant
 * feedback as to the user's scroll progress. The tab views are created from the pager's adapter in
 * {@link #setViewPager(ViewPager)}; do not use {@link ViewPager#setOnPageChangeListener} on that
 * pager, set the listener through this component instead.</p>
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * Holds one child view per pager page, in page order. Tab indices used throughout this class
     * are child indices of this strip.
     */
    private final SlidingTabStrip tabStrip;

    private ViewPager viewPager;
    private int tabScrollOffset;
    private int scrollState;
    private TabClickListener tabClickListener;
    private boolean distributeEvenly;
    // Supplies the position of the currently selected tab
    private SelectedTabGetter selectedTabGetter;
    private Context context;
    private ViewPager.OnPageChangeListener pageChangeListener;
    // Set tab layout id
    public int tabLayoutResId;
    public int tabTitleResId;
    public int tabIconResId;

    /**
     * <p>Listener to get callback for event on slider layout tab click.</p>
     */
    public interface TabClickListener {
        /**
         * <p>Event occurrence on click of the already selected tab.</p>
         */
        void onTabClick();

    }

    /**
     * <p>Provides the position of the currently selected tab.</p>
     */
    public interface SelectedTabGetter {
        /**
         * @return the value of which tab in viewpager is visible.
         */
        int getSelectedPosition();
    }

    /**
     * <p>Supplies the color of the tab indicator.</p>
     */
    public interface TabColorizer {
        /**
         * @return the color of the indicator
         */
        int getIndicatorColor();
    }

    public SlidingTabLayout(Context context) {
        this(context, null);
        this.context = context;
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        distributeEvenly = true;
        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);
        this.context = context;
        // 24dp in pixels, e.g. 48px at density 2.0. scrollToTab stops this far short of a tab's
        // left edge.
        tabScrollOffset = (int) (24 * getResources().getDisplayMetrics().density);
        tabStrip = new SlidingTabStrip(context);

        tabStrip.setBackgroundResource(R.color.tab_background);

        // A full-width strip together with setFillViewport(true) lets evenly distributed tabs
        // stretch across the whole view.
        addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * <p>Set the custom {@link TabColorizer} to be used.</p>
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.tabColorizer = tabColorizer;
        tabStrip.invalidate();
    }


    public void setDistributeEvenly(boolean dispatchEvenly) {
        this.distributeEvenly = dispatchEvenly;
    }

    /**
     * Set the {@link ViewPager.OnPageChangeListener}. When using {@link SlidingTabLayout} you are
     * required to set any {@link ViewPager.OnPageChangeListener} through this method. This is so
     * that the layout can update it's scroll position correctly.
     *
     * @see ViewPager#setOnPageChangeListener(ViewPager.OnPageChangeListener)
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * <p>Set the {@link SelectedTabGetter}. It is used to scroll to the selected tab
     * when the layout is attached to the window.</p>
     *
     * @see SelectedTabGetter
     */
    public void setSelectedTabGetter(SelectedTabGetter selectedTabGetter) {
        this.selectedTabGetter = selectedTabGetter;
    }

    /**
     * <p>On set view pager for the current sliding tab layout.</p>
     *
     * @param viewPager Viewpager instance
     */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs are cleared first, so calling this again, or with null, never leaves tabs from
        // a previous adapter.
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            // Replaces any getter set earlier. It reads the viewPager field at call time rather
            // than capturing the argument.
            this.selectedTabGetter = new SelectedTabGetter() {
                @Override
                public int getSelectedPosition() {
                    return SlidingTabLayout.this.viewPager.getCurrentItem();
                }
            };
            // Replaces whatever listener the pager had. Page events reach outside code only
            // through setOnPageChangeListener on this layout.
            viewPager.setOnPageChangeListener(new InternalPageChangeListener());
            populateTabStrip();
        } else {
            this.selectedTabGetter = null;
        }
    }

    public void setTabClickListener(TabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (selectedTabGetter != null) {
            // Scroll to the currently selected tab
            scrollToTab(selectedTabGetter.getSelectedPosition(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        // Out-of-range indices, including any index while the strip is empty, are ignored.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            // Only the first tab at rest scrolls flush to its edge. Example: tab 2 with left
            // 400px, offset 0 and tabScrollOffset 48px scrolls to 352px, so part of the previous
            // tab stays visible.
            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= tabScrollOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * <p>Set the current tab to the passed in index, should be done after the setOnPageChangeListener().</p>
     *
     * @param position page index.
     **/
    public void setSelectedTab(int position) {
        // While the pager is dragging or settling, onPageScrolled already moves the indicator and
        // the scroll, so only an idle pager snaps here.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            tabStrip.setIndicatorPosition(position, 0.0f);
            scrollToTab(position, 0);
        }

        // Update the 'selected state' view as we scroll
        for (int tabIndex = 0; tabIndex < tabStrip.getChildCount(); tabIndex++) {
            tabStrip.getChildAt(tabIndex).setSelected(position == tabIndex);
        }

        // The outside listener gets onPageSelected from here, both for pager events and for direct
        // calls.
        if (pageChangeListener != null)
            pageChangeListener.onPageSelected(position);

        // Title fonts are switched only for custom tab layouts. Font type 3 goes to the selected
        // tab and type 1 to the rest, as in populateTabStrip.
        for (int tabIndex = 0; tabIndex < tabStrip.getChildCount(); tabIndex++) {
            View tabView = tabStrip.getChildAt(tabIndex);
            if (tabTitleResId != 0) {
                RoundsTextView title = (RoundsTextView) tabView.findViewById(tabTitleResId);
                if (tabView.isSelected())
                    title.setFont(3);
                else
                    title.setFont(1);
            }
        }
    }

    private final OnClickListener onTabClickHandler = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The plain tag is the tab index, set in populateTabStrip before the view is added.
            int position = (Integer) v.getTag();
            // Tapping the tab already shown, or any tab when there is no pager, goes to
            // tabClickListener instead of changing page.
            if ((viewPager != null) && (viewPager.getCurrentItem() != position)) {
                viewPager.setCurrentItem(position);
            } else if (tabClickListener != null) {
                tabClickListener.onTabClick();
            }
        }
    };

    /**
     * <p>Creates one tab view per page of the view pager's adapter.</p>
     */
    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        // Check whether list tab has been passed through adapter.
        boolean isListTab = false;
        // ListTabAdapter pages get no icon. All other adapters get android.R.color.transparent as
        // the icon resource.
        if (adapter instanceof ListTabAdapter) {
            isListTab = true;
        }
        for (int tabIndex = 0; tabIndex < adapter.getCount(); tabIndex++) {

            int iconRes = android.R.color.transparent;
            if (isListTab) {
                // List tabs get no icon
                iconRes = 0;
            }
            CharSequence titleMessage = adapter.getPageTitle(tabIndex);
            // True for the pager's current item, which is not necessarily index 0.
            boolean isFirstTab = tabIndex == viewPager.getCurrentItem();
            View tabView = null;
            RoundsTextView tabTitleView = null;

            // A custom layout must contain a RoundsTextView with id tabTitleResId. Otherwise the
            // default TextView below is built.
            if (tabLayoutResId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabLayoutResId, tabStrip, false);
                tabTitleView = (RoundsTextView) tabView.findViewById(tabTitleResId);
            }

            // if there isn't a custom tab layout use the default
            if (tabView == null) {
                Context context = getContext();
                TextView textView = new RoundsTextView(context);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                TypedValue outValue = new TypedValue();
                getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                textView.setBackgroundResource(outValue.resourceId);
                textView.setAllCaps(true);
                int padding = (int) (16 * getResources().getDisplayMetrics().density);
                textView.setPadding(0, padding, 0, padding);
                tabView = textView;
            }

            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (RoundsTextView) tabView;
            }

            // Zero width with weight 1 splits the strip width equally. The cast relies on the tab
            // having LinearLayout.LayoutParams, which the default TextView sets explicitly.
            if (distributeEvenly) {
                LinearLayout.LayoutParams lp_tab = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp_tab.width = 0;
                lp_tab.weight = 1;
            }

            tabTitleView.setText(titleMessage);
            tabTitleView.setFont(1);

            // This is read before addView, so the child count equals this tab's index.
            // onTabClickHandler depends on it.
            tabView.setTag(tabStrip.getChildCount());
            tabView.setTag(R.integer.tag_id, tabIndex);
            tabView.setOnClickListener(onTabClickHandler);

            if (iconRes != 0) {
                if (tabIconResId != 0)
                    ((ImageView) tabView.findViewById(tabIconResId)).setImageResource(iconRes);
                else
                    tabTitleView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
            }
            tabStrip.addView(tabView);
            if (isFirstTab) {
                tabView.setSelected(true);
                tabTitleView.setFont(3);
            } else {
                tabTitleView.setFont(1);
            }

        }
    }

    /**
     * <p>Forwards the view pager's page changes to the tab strip and to the listener set on this layout.</p>
     *
     * @see SlidingTabLayout
     */
    final class InternalPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            // Ignores pages with no matching tab, e.g. when the strip is empty.
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            tabStrip.setIndicatorPosition(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            // Turns the page fraction into pixels of the current tab. An offset of 0.5 on a 200px
            // tab scrolls 100px further.
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;

            scrollToTab(position, extraOffset);

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Recorded for setSelectedTab, which snaps only when this is SCROLL_STATE_IDLE.
            scrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // This is not forwarded directly. setSelectedTab forwards it after updating the tabs,
            // so the listener gets it once.
            setSelectedTab(position);
        }

    }
}
