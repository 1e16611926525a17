package com.rentavik.clinical.database.loaders.user;

import android.database.Cursor;

import androidx.loader.content.Loader;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.database.loaders.CursorResultLoader;

public abstract class RoundsByUserLoader extends CursorResultLoader<Cursor> {

    private String userId;

    protected RoundsByUserLoader(String userId) {
        this.userId = userId;
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, android.os.Bundle args) {
        // A null user id becomes an empty string so the bind argument is never null. It then
        // matches only rows whose user_id is empty.
        if (userId == null) {
            userId = "";
        }
        // Queries the notify URI, newest published first.
        return new androidx.loader.content.CursorLoader(getContext(), DailyRoundApplication.getInstance().getDatabase().getNotifyUri(),
                null, "user_id= ?", new String[]{userId}, "published_on DESC");
    }
}
