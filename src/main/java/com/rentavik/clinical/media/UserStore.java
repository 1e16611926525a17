package com.rentavik.clinical.media;

import android.content.Context;
import android.database.Cursor;

import com.rentavik.clinical.database.ContentUris;
import com.rentavik.clinical.model.User;
import com.rentavik.clinical.util.CursorHelper;

/**
 * Reads users stored in the public_user table. One instance serves the whole app.
 */
public final class UserStore {

    private static UserStore instance;

    private final Context context;

    private UserStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UserStore getInstance(Context context) {
        if (instance == null) {
            instance = new UserStore(context);
        }
        return instance;
    }

    /**
     * Returns the stored user with this id, or null when none is stored.
     */
    public User getUser(String userId) {
        if (userId == null) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(ContentUris.PublicUserUris.notifyOffUri,
                null, "user_id=?", new String[]{userId}, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            User user = new User();
            user.userId = userId;
            user.firstName = CursorHelper.getStringColumn(cursor, "firstname");
            user.lastName = CursorHelper.getStringColumn(cursor, "lastname");
            user.speciality = CursorHelper.getStringColumn(cursor, "speciality");
            user.profilePicUrl = CursorHelper.getStringColumn(cursor, "profile_pic");
            return user;
        } finally {
            cursor.close();
        }
    }
}
