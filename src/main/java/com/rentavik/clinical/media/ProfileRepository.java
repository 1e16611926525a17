package com.rentavik.clinical.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.rentavik.clinical.database.ContentUris.PublicUserUris;
import com.rentavik.clinical.model.JsonModel;
import com.rentavik.clinical.profile.model.Address;
import com.rentavik.clinical.profile.model.Affiliation;
import com.rentavik.clinical.profile.model.Award;
import com.rentavik.clinical.profile.model.Education;
import com.rentavik.clinical.profile.model.PhoneNumber;
import com.rentavik.clinical.profile.UserProfile;

import java.util.HashMap;
import java.util.Map;

/**
 * The user-info cache the application serves as system service "userinfocache": profiles by user
 * id, held in memory and backed by the public_user table. Column mapping follows ProfileParser
 * (fname in username, lname in headline, degree in firstName, profession in userTypeCode,
 * specialty in designation, profile_pic in organization, about_me in phone, reg_id in bio).
 */
public class ProfileRepository {

    private final Context context;
    private final Map<String, UserProfile> cache = new HashMap<>();
    /** Id of the signed-in user, once known. */
    private String userId;

    private ProfileRepository(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** A new repository; the application keeps one (see getInstance). */
    public static ProfileRepository create(Context context) {
        return new ProfileRepository(context);
    }

    /** The application's repository, from its "userinfocache" service. */
    public static ProfileRepository getInstance(Context context) {
        return (ProfileRepository) context.getApplicationContext().getSystemService("userinfocache");
    }

    /** Stores the profile in the table and in the cache of the application's repository. */
    public static void saveProfile(Context context, UserProfile profile) {
        if (profile == null || profile.userId == null) return;
        getInstance(context).save(profile);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** The profile from the cache, else from the table; null when unknown. */
    public synchronized UserProfile getProfile(String userId) {
        if (userId == null) return null;
        UserProfile profile = cache.get(userId);
        if (profile == null) {
            profile = getDirectFromDb(userId);
        }
        return profile;
    }

    /** A fresh copy from the table (else the cached one), so changing it leaves screens' copies alone. */
    public UserProfile getUserProfile(String userId) {
        UserProfile profile = getDirectFromDb(userId);
        return profile != null ? profile : getProfile(userId);
    }

    public UserProfile getUser(String userId) {
        return getProfile(userId);
    }

    public UserProfile findUser(String userId) {
        return getProfile(userId);
    }

    /** Only what is already in memory; null when the profile was not loaded yet. */
    public synchronized UserProfile getCachedProfile(String userId) {
        return userId == null ? null : cache.get(userId);
    }

    /** Reads the profile from the table, bypassing and then refreshing the cache. */
    public synchronized UserProfile getDirectFromDb(String userId) {
        if (userId == null) return null;
        UserProfile profile = null;
        Cursor cursor = context.getContentResolver().query(PublicUserUris.notifyOffUri, null,
                "user_id = ?", new String[]{userId}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    profile = fromCursor(userId, cursor);
                }
            } finally {
                cursor.close();
            }
        }
        if (profile != null) {
            cache.put(userId, profile);
        }
        return profile;
    }

    private synchronized void save(UserProfile profile) {
        cache.put(profile.userId, profile);
        ContentValues values = toValues(profile);
        int updated = context.getContentResolver().update(PublicUserUris.notifyOnUri, values,
                "user_id = ?", new String[]{profile.userId});
        if (updated == 0) {
            values.put("user_id", profile.userId);
            context.getContentResolver().insert(PublicUserUris.notifyOnUri, values);
        }
    }

    private static ContentValues toValues(UserProfile profile) {
        ContentValues values = new ContentValues();
        values.put("firstname", profile.username);
        values.put("lastname", profile.headline);
        values.put("degree", profile.firstName);
        values.put("profession", profile.userTypeCode);
        values.put("speciality", profile.designation);
        values.put("profile_pic", profile.organization);
        values.put("about_me", profile.phone);
        values.put("reg_id", profile.bio);
        if (profile.primaryContact != null) values.put("phone_number", profile.primaryContact.toJson());
        values.put("user_type", profile.userType);
        values.put("user_badge", profile.expertiseIds);
        values.put("last_updated_tsp", profile.lastUpdated);
        values.put("is_following", profile.isFollowing ? 1 : 0);
        values.put("follower_count", profile.followerCount);
        values.put("following_count", profile.trialCount);
        values.put("thank_count", profile.age);
        values.put("published_count", profile.publishedCount);
        values.put("score_number", profile.score);
        values.put("score_percentage", profile.percentile);
        return values;
    }

    private static UserProfile fromCursor(String userId, Cursor cursor) {
        UserProfile profile = new UserProfile(userId);
        profile.userId = userId;
        profile.username = string(cursor, "firstname");
        profile.headline = string(cursor, "lastname");
        if (profile.headline == null) profile.headline = "";
        profile.firstName = string(cursor, "degree");
        profile.userTypeCode = string(cursor, "profession");
        profile.designation = string(cursor, "speciality");
        profile.organization = string(cursor, "profile_pic");
        profile.phone = string(cursor, "about_me");
        profile.bio = string(cursor, "reg_id");
        profile.primaryContact = json(cursor, "phone_number", PhoneNumber.class);
        profile.primaryAddress = json(cursor, "address", Address.class);
        profile.educations = json(cursor, "education", Education[].class);
        profile.affiliations = json(cursor, "affiliations", Affiliation[].class);
        profile.awards = json(cursor, "awards", Award[].class);
        profile.userType = string(cursor, "user_type");
        profile.expertiseIds = string(cursor, "user_badge");
        int index = cursor.getColumnIndex("last_updated_tsp");
        if (index >= 0 && !cursor.isNull(index)) profile.lastUpdated = cursor.getLong(index);
        index = cursor.getColumnIndex("is_following");
        if (index >= 0 && !cursor.isNull(index)) profile.isFollowing = cursor.getInt(index) == 1;
        index = cursor.getColumnIndex("follower_count");
        if (index >= 0 && !cursor.isNull(index)) profile.followerCount = cursor.getInt(index);
        index = cursor.getColumnIndex("following_count");
        if (index >= 0 && !cursor.isNull(index)) profile.trialCount = cursor.getInt(index);
        index = cursor.getColumnIndex("thank_count");
        if (index >= 0 && !cursor.isNull(index)) profile.age = cursor.getInt(index);
        index = cursor.getColumnIndex("published_count");
        if (index >= 0 && !cursor.isNull(index)) profile.publishedCount = cursor.getInt(index);
        index = cursor.getColumnIndex("score_number");
        if (index >= 0 && !cursor.isNull(index)) profile.score = cursor.getDouble(index);
        index = cursor.getColumnIndex("score_percentage");
        if (index >= 0 && !cursor.isNull(index)) profile.percentile = cursor.getDouble(index);
        return profile;
    }

    /** A JSON column (a section list, the address or the contact); null when empty or unreadable. */
    private static <T> T json(Cursor cursor, String column, Class<T> type) {
        String text = string(cursor, column);
        try {
            return text == null || text.isEmpty() ? null : JsonModel.fromJson(text, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }
}
