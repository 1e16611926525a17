/*
 * Serves as the base for tabbed drug database screens. Subclasses supply the pages, page titles,
 * header fragment and optionally a loader, and this class builds the view pager with sliding tabs
 * and swaps in the header. Without a loader, the pager is built in onCreate; with one, it is built
 * when the load finishes, after the subclass has handled the result. A loading overlay stays
 * visible while any named reason is registered through showLoading and is hidden once stopLoading
 * has removed the last one.
 */
package com.rentavik.clinical.ui.pharma;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.customviews.SlidingTabLayout;
import com.rentavik.clinical.ui.customviews.TabPagerAdapter;
import com.rentavik.pedrounds.R;

import java.util.ArrayList;

public abstract class PharmaTabActivity extends BaseActivity {

    private static final String TAG = PharmaTabActivity.class.getSimpleName();
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private PharmaPagerAdapter pagerAdapter;
    private LoaderCallbacks loaderCallbacks;

    AppBarLayout appBarLayout;
    private View loadingContainer;
    private boolean refreshPending = false;
    /**
     * Reasons currently keeping the overlay visible; duplicates are ignored, so one stopLoading
     * per distinct reason is enough to clear it.
     */
    private ArrayList<String> loadingTags = new ArrayList<>();
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Pull to refresh only shows the spinner for two seconds; nothing is reloaded.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            flashRefreshIndicator(true);
        }
    };

    private SlidingTabLayout.TabClickListener tabClickListener = new SlidingTabLayout.TabClickListener() {

        @Override
        public void onTabClick() {
            // Tapping a tab expands the app bar with animation.
            appBarLayout.setExpanded(true, true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(navigateHome());
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        loadingContainer = findViewById(R.id.loading_container);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        tabLayout = (SlidingTabLayout) findViewById(R.id.tabs);
        if (tabLayout != null) {
            // Tabs are drawn from the pharma tab layout, with its title view and an icon id of
            // zero.
            tabLayout.tabLayoutResId = R.layout.layout_pharma_tab;
            tabLayout.tabTitleResId = R.id.tab_title;
            tabLayout.tabIconResId = 0;
        }

        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        tabLayout.setTabClickListener(tabClickListener);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        initToolbar("Drug Database");
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The loader id is the callbacks' hashCode, and onDestroy reads the same field, so the
        // same id is destroyed. The activity's own loading reason stays until setupPager(true)
        // runs after the load.
        final LoaderCallbacks callbacks = loaderCallbacks = createLoaderCallbacks();
        if (callbacks != null) {
            androidx.loader.app.LoaderManager.getInstance(this).initLoader(callbacks.hashCode(), null, callbacks);
            showLoading(TAG);
        } else {
            setupPager(false);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        if (refreshPending) {
            refreshPending = false;
            ((DailyRoundApplication) getApplication()).mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flashRefreshIndicator(false);
                }
            }, 500);
        }

    }

    @Override
    public void onDestroy() {
        final LoaderCallbacks callbacks = loaderCallbacks;
        if (callbacks != null) {
            androidx.loader.app.LoaderManager.getInstance(this).destroyLoader(callbacks.hashCode());
        }
        stopLoading(TAG);
        super.onDestroy();
    }

    /**
     * Adds the reason once and shows the overlay immediately, whether or not it was already
     * visible.
     */
    protected final void showLoading(String reason) {
        if (!loadingTags.contains(reason)) {
            loadingTags.add(reason);
        }
        loadingContainer.setVisibility(View.VISIBLE);
    }

    protected final void startLoading(String reason) {
        showLoading(reason);
    }

    /**
     * Removing a reason that was never added changes nothing, but still schedules the delayed
     * check if the list is empty.
     */
    public final void stopLoading(String reason) {
        loadingTags.remove(reason);
        boolean show = loadingTags.size() != 0;
        // Emptiness is checked now and again 300 ms later; clearLoading runs only if no reason
        // was added in between.
        if (!show) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadingTags.isEmpty()) {
                        clearLoading();
                    }
                }
            }, 300);
        }
    }

    /**
     * Drops every reason, not just one, so it also hides the overlay while other loads are still
     * registered; onStop and setupPager without a loader both use it.
     */
    private void clearLoading() {
        loadingTags.clear();
        loadingContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Passing false does nothing; with true the spinner is shown and switched off 2000 ms later.
     */
    private void flashRefreshIndicator(boolean show) {
        if (show) {
            swipeRefreshLayout.setRefreshing(true);
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 2000);
        }
    }

    protected int navigateHome() {
        return R.layout.activity_pharma;
    }

    /**
     * The transaction is posted to run after the current message and is skipped if the activity is
     * finishing. commitAllowingStateLoss lets it go ahead even after state was saved; fades apply
     * to enter and exit, and none to back-stack pops.
     */
    public final void replaceHeader() {
        //Replace header
        final Handler uiHander = new Handler();
        uiHander.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing())
                    return;
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                //commit a fragment transaction
                ft.setCustomAnimations(R.anim.fade_in,
                        R.anim.fade_out,
                        0,
                        0);
                final androidx.fragment.app.Fragment header = createHeaderFragment();
                ft.replace(R.id.header_frame, header);
                ft.commitAllowingStateLoss();
            }
        });
    }

    protected abstract androidx.fragment.app.Fragment createHeaderFragment();

    protected LoaderCallbacks createLoaderCallbacks() {
        return null;
    }

    /**
     * adapterUpdate is true only when the pager already holds this activity's adapter, in which
     * case the adapter is just refreshed. Otherwise a new adapter is attached, the tabs are bound,
     * and the offscreen limit of count minus one keeps every page alive (4 pages give 3). The
     * loader path releases only the activity's reason; the direct path clears all reasons.
     */
    private void setupPager(boolean fromLoader) {
        this.replaceHeader();
        androidx.viewpager.widget.PagerAdapter old = viewPager.getAdapter();
        boolean adapterUpdate = !(old == null || old != pagerAdapter);
        if (adapterUpdate) {
            pagerAdapter.notifyDataSetChanged();
        } else {
            pagerAdapter = new PharmaPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setDistributeEvenly(true);
            tabLayout.setViewPager(viewPager);
            viewPager.setOffscreenPageLimit(getPageCount() - 1);
        }
        if (fromLoader)
            stopLoading(TAG);
        else
            clearLoading();
    }

    @Override
    public boolean useTransition() {
        return true;
    }


    public abstract androidx.fragment.app.Fragment createPage(int position);

    public abstract int getPageCount();

    public abstract CharSequence getPageTitle(int position);

    @Override
    public void onStop() {
        clearLoading();
        super.onStop();
    }

    /**
     * Subclasses handle results in onLoadResult; onLoadFinished is final, so the pager is set up
     * right after every delivered result.
     */
    public abstract class LoaderCallbacks<T> implements androidx.loader.app.LoaderManager.LoaderCallbacks<T> {

        protected LoaderCallbacks() {

        }

        public abstract void onLoadResult(T result);

        @Override
        public final void onLoadFinished(androidx.loader.content.Loader<T> loader, T result) {
            onLoadResult(result);
            setupPager(true);
        }
    }

    /**
     * Delegates items, count and titles to the activity's abstract page methods, so the subclass
     * controls the pages.
     */
    final class PharmaPagerAdapter extends TabPagerAdapter {
        public PharmaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            return createPage(position);
        }

        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return PharmaTabActivity.this.getPageTitle(position);
        }
    }

}
