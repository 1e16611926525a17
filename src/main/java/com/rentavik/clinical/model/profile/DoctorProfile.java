/*
 * Models a doctor's profile read from JSON, either by Gson through the SerializedName keys or by
 * fromJson through org.json, and writes it back out through Gson. getDisplayTitle builds a label
 * from specialty, profession and the badge's square-list flag. Static helpers turn arrays of
 * profiles into a JSON array string or a list of ids.
 */
package com.rentavik.clinical.model.profile;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.GsonBuilder;

import com.rentavik.clinical.util.ProfessionMapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorProfile {
    @SerializedName("specialty")
    public String specialty;
    @SerializedName("profession")
    private String profession;
    @SerializedName("fname")
    public String firstName;
    @SerializedName("lname")
    public String lastName;
    @SerializedName("profile_pic")
    public String profilePic;
    @SerializedName("_id")
    public String id;
    @SerializedName("followers_count")
    public int followersCount;
    @SerializedName("follow_count")
    private int followCount;
    @SerializedName("last_updated")
    private long lastUpdated;
    @SerializedName("is_following")
    private boolean following;
    @SerializedName("thanked_count")
    public int thankedCount;
    @SerializedName("published_count")
    private int publishedCount;
    @SerializedName("about_me")
    public String aboutMe;

    /**
     * Starts as an empty Badge so its flags read false; Gson can overwrite it, so getBadge and
     * isFollowing both allow for null.
     */
    @SerializedName("badge")
    private Badge badge = new Badge();

    private int getProfessionType() {
        // ProfessionMapper is only consulted for a non-null profession; a null profession goes
        // straight to -1.
        int profession_type = this.profession != null ? ProfessionMapper.getTypeId(this.profession) : -1;
        // missing or unknown professions count as type 1
        if (profession_type == -1)
            profession_type = 1;
        return profession_type;
    }

    public final String getDisplayTitle() {
        // only profiles of profession type 1 show a title
        if (getProfessionType() != 1) return "";

        // Specialty is preferred unless it is empty or the text "null"; otherwise profession is
        // used, which may itself be empty, "null" or null.
        String title = !TextUtils.isEmpty(specialty) && !"null".equals(specialty)
                ? specialty : profession;

        // For example, specialty "Cardiology" with squareList set gives "Cardiology - Top Expert";
        // an empty title never gets the suffix.
        if (!TextUtils.isEmpty(title) && !"null".equals(title) && getBadge().squareList) {
            title += " - Top Expert";
        }

        // Null and the literal text "null" both become an empty string, so callers always get a
        // non-null title.
        return title == null || "null".equals(title) ? "" : title;
    }

    public final String getFirstName() {
        return firstName;
    }

    public final String getProfilePic() {
        return profilePic;
    }

    public final String getLastName() {
        return lastName;
    }

    @Override
    public String toString() {
        return toJsonString();
    }

    public final String toJsonString() {
        GsonBuilder builder = new GsonBuilder();
        // Gson writes private fields too, including the nested badge, under their SerializedName
        // keys; by default it leaves out fields that are null.
        builder.setLenient();
        return builder.create().toJson(this);
    }

    /**
     * Each profile goes through Gson and is then parsed back into a JSONObject, which is where the
     * declared JSONException can come from; a null array gives "[]".
     */
    public static String toJsonArray(DoctorProfile[] profiles) throws JSONException {
        JSONArray array = new JSONArray();
        if (profiles != null)
            for (DoctorProfile profile : profiles) {
                JSONObject object = new JSONObject(profile.toJsonString());
                array.put(object);
            }
        return array.toString();
    }

    private Badge getBadge() {
        if (badge == null)
            badge = new Badge();

        return badge;
    }

    public final boolean isFollowing() {
        // The answer comes from the badge's starList flag, and it is false when the badge is null.
        Badge badge = this.badge;
        return badge != null && badge.starList;
    }

    public static String[] getIds(DoctorProfile[] doctorProfiles) {
        if (doctorProfiles != null) {
            // Order and length are kept, so ids[i] belongs to doctorProfiles[i]; a null array
            // gives an empty array rather than null.
            String[] ids = new String[doctorProfiles.length];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = doctorProfiles[i].id;
            }
            return ids;
        }

        return new String[0];
    }

    public static DoctorProfile fromJson(JSONObject json) {
        DoctorProfile profile = new DoctorProfile();

        if (json != null) {
            // optString gives an empty string for a missing key, so these string fields are not
            // left null; numeric and boolean fields default to 0 and false.
            profile.id = json.optString("_id");
            profile.firstName = json.optString("fname");
            profile.lastName = json.optString("lname");
            profile.profilePic = json.optString("profile_pic");
            profile.followersCount = json.optInt("followers_count");
            profile.followCount = json.optInt("follow_count");
            profile.thankedCount = json.optInt("thanked_count");
            profile.profession = json.optString("profession");
            profile.specialty = json.optString("specialty");
            profile.lastUpdated = json.optLong("last_updated");
            profile.following = json.optBoolean("is_following");
            profile.publishedCount = json.optInt("published_count");
            // optJSONObject returns null for a missing badge, and Badge.fromJson turns that into a
            // badge with both flags false.
            profile.badge = Badge.fromJson(json.optJSONObject("badge"));
            profile.aboutMe = json.optString("about_me");
        }

        return profile;
    }

}
