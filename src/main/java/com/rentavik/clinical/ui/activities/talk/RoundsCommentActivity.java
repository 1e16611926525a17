/*
 * Shows a comment screen whose header is a single rounds row read from a content provider. When
 * isRootComment() holds, onCreate starts a CursorLoader that queries the rounds URI for rows whose
 * rounds_id equals presenter.contentId. Its callbacks hand each cursor to the adapter field, which
 * navigateHome builds lazily, so the loader callbacks expect navigateHome to have run first.
 */
package com.rentavik.clinical.ui.activities.talk;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.adapter.element.ElementCursorAdapter;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.database.ContentUris;
import com.rentavik.clinical.ui.activities.CommentActivity;
import com.rentavik.clinical.ui.activities.CommentPresenter;
import com.rentavik.clinical.ui.activities.CommentView;
import com.rentavik.clinical.ui.adapter.StableIdAdapter;

public class RoundsCommentActivity extends CommentActivity implements CommentView {

    private ElementCursorAdapter adapter;
    private CursorCallbacks cursorCallbacks = new CursorCallbacks();

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader id is the callbacks' hash code, so this activity gets one loader. It is
        // started only when isRootComment() holds.
        if (isRootComment()) LoaderManager.getInstance(this).initLoader(cursorCallbacks.hashCode(), null, cursorCallbacks);
    }

    @Override public void onResume() {
        super.onResume();
        // Logged on every resume, so each return to this screen counts as a separate view, not
        // just the first creation.
        Analytics.trackScreenView(this, "Round comment");
    }

    @Override public final StableIdAdapter navigateHome() {
        // The adapter is built once and then reused. While isRootComment() is false it is never built,
        // so this returns null.
        if (adapter==null && isRootComment()) adapter = new ElementCursorAdapter(this) {
            // Only the first row is shown
            @Override public final int getItemCount() {
                // A cursor of 3 rows reports 1 item; a cursor of 0 rows stays at 0, so no empty
                // header row is drawn.
                return super.getItemCount() == 0 ? 0 : 1;
            }
        };
        return adapter;
    }

    @Override public final CommentPresenter createPresenter() {
        // The profile is read from the current session once, when the presenter is created.
        return new CommentPresenter(this, DailyRoundApplication.getInstance().getUserRepository(),
                DailyRoundApplication.getInstance().getDataStore(), Analytics.instance,
                DailyRoundApplication.getInstance().getCurrentSession().getProfile());
    }

    final class CursorCallbacks implements LoaderManager.LoaderCallbacks {

        private CursorCallbacks() {}

        @Override public final void onLoadFinished(Loader loader, Object data) {
            // The raw LoaderCallbacks type hands over an Object; the loader built in
            // onCreateLoader yields a Cursor, so the cast holds.
            adapter.swapCursor((Cursor) data);
        }

        @Override public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The talk id is bound through the "?" placeholder rather than joined into the SQL
            // text. The null projection asks for all columns, and the null sort order leaves row
            // order to the provider.
            return new CursorLoader(RoundsCommentActivity.this, ContentUris.RoundsUris.notifyOnUri, null,
                    "rounds_id = ?", new String[]{presenter.contentId}, null);
        }

        @Override public final void onLoaderReset(Loader loader) {
            // On reset the adapter drops its cursor, so it stops reading rows the loader is
            // releasing.
            adapter.changeCursor(null);
        }
    }
}
