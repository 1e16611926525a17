/*
 * Shows the comment screen for a library chapter, topped by a single header row with the chapter's
 * title, last-updated month and year, and editors. onCreate builds the one-item header adapter,
 * runs the base CommentActivity creation, then starts an ItemLoader for the presenter's contentId.
 * When the load finishes, the callbacks store the Chapter and refresh the adapter, whose binder
 * fills the header only once that Chapter is present. The presenter is built from the
 * application's user repository, data store and analytics, plus the current session's profile.
 */
package com.rentavik.clinical.ui.activities;

import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.loader.ItemLoader;
import com.rentavik.clinical.article.Chapter;
import com.rentavik.clinical.ui.activities.base.ActivityContract;
import com.rentavik.clinical.ui.adapter.SingleItemAdapter;
import com.rentavik.clinical.ui.adapter.StableIdAdapter;
import com.rentavik.clinical.ui.viewholder.PocTitleViewHolder;
import com.rentavik.clinical.util.TimeFormatter;
import com.rentavik.clinical.util.TypefaceProvider;

public class LibraryCommentsActivity extends CommentActivity implements ActivityContract {

    /**
     * Chapter delivered by the loader; null until onLoadFinished stores it, and the header binder
     * leaves the row unbound while it is null.
     */
    private Chapter comment;
    private SingleItemAdapter listAdapter2;
    private CommentsLoaderCallbacks loaderCallbacks = new CommentsLoaderCallbacks();
    /**
     * Shared click handler for the header row: it closes the screen with RESULT_CANCELED, so
     * tapping the header reads to the caller as a cancel.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            LibraryCommentsActivity.this.setResult(RESULT_CANCELED);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The header adapter is created before super.onCreate, so navigateHome, which returns this
        // field, cannot hand back null during base creation.
        listAdapter2 = new SingleItemAdapter(this, true, 1, 5220);
        listAdapter2.listener = new SingleItemAdapter.EmptyBindListener() {
            @Override
            public final void bind(RecyclerView.ViewHolder vh) {
                PocTitleViewHolder holder = (PocTitleViewHolder) vh;
                if (comment != null) {
                    Chapter item = comment;
                    holder.titleView.setText(item.title);
                    long lastUpdated = item.lastUpdated;
                    holder.dateView.setText(TimeFormatter.formatDate(lastUpdated, "MMM yyyy"));
                    holder.dateView.setTypeface(TypefaceProvider.getDefaultTypefaceAlt());
                    holder.titleView.setTypeface(TypefaceProvider.getDefaultTypefaceAlt());
                    holder.bindEditors(item.editors, true);
                    holder.itemView.setOnClickListener(backClickListener);
                }
            }
        };

        super.onCreate(savedInstanceState);
        // Started after super.onCreate because onCreateLoader reads presenter.contentId; the
        // callbacks' hashCode serves as the loader id.
        LoaderManager.getInstance(this).initLoader(loaderCallbacks.hashCode(), null, loaderCallbacks);
    }

    @Override
    protected final StableIdAdapter navigateHome() {
        return listAdapter2;
    }

    @Override
    public final CommentPresenter createPresenter() {
        return new CommentPresenter(this, DailyRoundApplication.getInstance().getUserRepository(), DailyRoundApplication.getInstance().getDataStore(), Analytics.instance, DailyRoundApplication.getInstance().getCurrentSession().getProfile());
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreenView(this, "Library comment");
    }

    final class CommentsLoaderCallbacks implements LoaderManager.LoaderCallbacks<ItemLoader.Result> {
        private CommentsLoaderCallbacks() {
        }

        @Override
        public final Loader<ItemLoader.Result> onCreateLoader(int id, Bundle args) {
            return new ItemLoader(LibraryCommentsActivity.this, LibraryCommentsActivity.this.presenter.contentId);
        }

        @Override
        public final void onLoaderReset(Loader<ItemLoader.Result> loader) {
        }

        @Override
        public final void onLoadFinished(Loader<ItemLoader.Result> loader, ItemLoader.Result result) {
            ItemLoader.Result loadResult = (ItemLoader.Result) result;
            // Storing the item and calling notifyDataSetChanged makes the adapter rebind the
            // header, which now passes the null check.
            LibraryCommentsActivity.this.comment = loadResult.item;
            listAdapter2.notifyDataSetChanged();
        }
    }
}
