/*
 * Keeps the signed-in user's id, tokens, email and topics in memory, read from the local user
 * content URI. The constructor registers a ContentObserver on that URI and loads once. Each change
 * notification reloads the fields on the main thread, and cancel unregisters the observer.
 * Profile-based labels come from ProfileRepository, looked up by the current userId.
 */
package com.rentavik.clinical.profile;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.callbacks.Cancellable;
import com.rentavik.clinical.database.ContentUris;
import com.rentavik.clinical.media.ProfileRepository;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class UserSessionManager implements Cancellable {

    /**
     * loadSession reads these columns by index 0 to 4, so this order must match those reads.
     */
    private static final String[] PROJECTION = {"user_id", "token", "refresh_token", "user_email", "topics"};

    private final DailyRoundApplication app;

    private ProfileObserver observer;
    public String refreshToken = null;
    public String token = null;
    public String userId = null;
    public String email = null;
    public final ArrayList<String> topics = new ArrayList<>(5);

    /**
     * The context is cast to DailyRoundApplication directly, so passing any other Context throws
     * ClassCastException. notifyForDescendants is true, so changes under child URIs also trigger
     * reloads.
     */
    public UserSessionManager(Context context) {
        this.app = (DailyRoundApplication) context;
        observer = new ProfileObserver();
        context.getContentResolver().registerContentObserver(ContentUris.LocalUserUris.notifyOnUri, true, observer);
        loadSession();
    }

    @Override
    public void cancel() {
        app.getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * Only the first row is read. With no row, the identity fields become null, but topics keep
     * their old contents because they are cleared only when a row is found.
     */
    public void loadSession() {
        ContentResolver resolver = app.getContentResolver();
        Cursor cursor = resolver.query(ContentUris.LocalUserUris.notifyOnUri, PROJECTION, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            userId = cursor.getString(0);
            token = cursor.getString(1);
            refreshToken = cursor.getString(2);
            email = cursor.getString(3);
            // Clearing first makes a reload replace the topics instead of appending to them.
            topics.clear();
            String topicsString = cursor.getString(4);
            if (topicsString != null) {
                JSONArray topicsArray;
                try {
                    topicsArray = new JSONArray(topicsString);
                    // A malformed topics string is printed, and topics stay empty.
                    loadTopics(topicsArray);
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            

        } else {
            userId = null;
            token = null;
            refreshToken = null;
            email = null;
        }
        
        if (cursor != null) 
            cursor.close();
    }
    
    /**
     * With no session row, userId is null here; the label methods below treat a null profile as
     * empty.
     */
    public UserProfile getProfile() {
        return ProfileRepository.getInstance(app).getProfile(userId);
    }

    /**
     * True only when token is neither null nor empty.
     */
    public boolean hasToken() {
        return !TextUtils.isEmpty(token);
    }

    final class ProfileObserver extends ContentObserver {

        public ProfileObserver() {
            // Binding the handler to the main looper is what delivers onChange, and thus
            // loadSession, on the main thread whichever thread posted the change.
            super(new Handler(Looper.getMainLooper()));
        }

        /**
         * Runs on the main thread, where the session fields are read.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            loadSession();
        }
    }

    /**
     * Only appends, so the caller must clear topics first.
     */
    private void loadTopics(JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            topics.add(array.getString(i));
        }
        
    }
    
    /**
     * Returns the profile's type code trimmed, or "" when there is no profile or the code is
     * empty.
     */
    public String getUserTypeLabel() {
        UserProfile profile = getProfile();
        String userTypeCode;
        if (profile != null) {
            userTypeCode = profile.getUserTypeCode();
            if (!TextUtils.isEmpty(userTypeCode)) {
                return userTypeCode.trim();
            } else {
                return "";
            }
        } else {
            return "";
        }
    }
    
    /**
     * Returns the designation trimmed, or "" for no profile or a null or empty designation; the
     * text "null" passes through unchanged.
     */
    public String getDesignation() {
        UserProfile profile = getProfile();
        if (profile == null) 
            return "";
        
        String designation = profile.designation;
        if (!TextUtils.isEmpty(designation)) {
            designation = designation.trim();
        } else {
            designation = "";
        }
        return designation;
    }
}
