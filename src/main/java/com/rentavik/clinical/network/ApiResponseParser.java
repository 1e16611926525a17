/*
 * Reads the server's JSON envelope and turns it into model objects. The payload sits under data,
 * and lists or single records sit under data.data. parseResponseBody sets the success and error
 * fields on an ApiResponse and passes the outer data object to saveNotifications, which
 * ApiResultHandler also calls. saveNotifications stores the in-app notification count through the
 * content resolver and the version-update settings in Preferences. The comment parsers build a
 * two-level ThreadNode tree and persist each comment's user as a side effect, while the item
 * parsers map data.data into ContentEntry, Monograph or Chapter with a lenient Gson.
 */
package com.rentavik.clinical.network;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.database.ContentUris;
import com.rentavik.clinical.content.ContentEntry;
import com.rentavik.clinical.profile.ItemGroup;
import com.rentavik.clinical.profile.ThreadNode;
import com.rentavik.clinical.article.Chapter;
import com.rentavik.clinical.pharma.Monograph;
import com.rentavik.clinical.model.profile.DoctorProfile;
import com.rentavik.clinical.sync.ContentProviderPreferences;
import com.rentavik.clinical.sync.Preferences;
import com.rentavik.clinical.util.AppLogger;

import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponseParser {

    /**
     * Only a 200 status is examined; any other status leaves success, errorCode and errorMessage
     * unchanged. A 200 with an error_msg key counts as a failure and needs an integer code key, or
     * getInt throws JSONException out of this method.
     */
    protected static void parseResponseBody(Context context, ApiResponse response) throws JSONException {
        if(response.statusCode == HttpsURLConnection.HTTP_OK) {
            if(response.json != null) {
                JSONObject jobject = new JSONObject(response.json);
                if(jobject.has("error_msg")){
                    response.success = false;
                    response.errorCode = jobject.getInt("code");
                    response.errorMessage = jobject.getString("error_msg");
                } else {
                    response.success = true; //success
                    // Anything thrown while reading the flags or saving notifications is caught
                    // and printed, so success stays true even when those steps did not finish.
                    try {
                        if(jobject.has("data")){
                            JSONObject dataObject = jobject.getJSONObject("data");
                            response.loadMore = dataObject.optBoolean("load_more", false);
                            response.flushCache = dataObject.optBoolean("flush_cache", false);
                            AppLogger.debug("Flushdata " + response.flushCache);
                            saveNotifications(context, dataObject);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } else {
                // A 200 with no body counts as a failure.
                response.success = false;
            }
        }
    }

    /**
     * Saves the in-app notification count and the environment settings if present in the response data.
     */
    public static void saveNotifications(Context context, JSONObject data) throws JSONException {

        if(data.has("inpp_notification_count")){
            ContentValues values = new ContentValues();
            values.put("count", data.getInt("inpp_notification_count"));
            // The existing count row is updated first. If no row changed, a row with _id -1 is
            // inserted, so the count is kept in a single row.
            final int update = context.getContentResolver().update(ContentUris.InAppMessagesUris.notifyOnUri, values, null, null);
            if (update == 0) {
            	values.put("_id", "-1");
            	context.getContentResolver().insert(ContentUris.InAppMessagesUris.notifyOnUri, values);
            }

            AppLogger.debug("INAPP_NOTIFICATION_COUNT " + data.getInt("inpp_notification_count"));
        }

        final Preferences preferences = ContentProviderPreferences.getInstance(context);

        // The type is read before this response writes anything to preferences, so the check below
        // sees the value saved by an earlier response.
        int oldNotificationType   =  preferences.getInt("notificationtype", 0);
        DailyRoundApplication.getInstance().getFeedRepository().handleEnvVars(data);

        if(data.has("env_var")){

            JSONObject envVar = data.getJSONObject("env_var");

            if(envVar.has("first_tab")){
                preferences.put("first_tab",envVar.optInt("first_tab",0));
            }
            if(envVar.has("version_update")){
                long oldId = ContentProviderPreferences.getInstance(context).getLong("notificationid", -1L);
                JSONObject versionObject = envVar.getJSONObject("version_update");
                long temp =  versionObject.getLong("_id");
                // A version notice replaces the stored one when its _id is at least the stored id.
                // With nothing stored, oldId is -1, so any non-negative id is accepted. Only a
                // strictly newer id resets the shown count: receiving id 7 again after 7 keeps the
                // count, while 8 after 7 sets it to 0.
                if( temp>= oldId){
                    preferences.put("vesionnotificationjson",versionObject.toString());
                    preferences.put("notificationid", versionObject.getLong("_id"));
                    preferences.put("notificationtype",versionObject.optInt("type",0));
                    if(temp > oldId)
                        preferences.put("notificationshowncount",0);
                }
            }else if(oldNotificationType==4){
                preferences.put("vesionnotificationjson","");
            }
        }
    }

    /**
     * Parse the comments in JSON array form.
     */
    public static ArrayList<ThreadNode> parseComments(JSONArray response) throws JSONException{
        ArrayList<ThreadNode> nodes = new ArrayList<>();
        for (int i = 0; i < response.length(); i++){
            JSONObject object = response.getJSONObject(i);
            // Top-level comments get a null parent. Each entry in their comments array gets its
            // top-level comment's key as parent. Replies are not searched for further comments, so
            // the tree has at most two levels.
            ThreadNode node = ApiResponseParser.parseComment(object, null);

            JSONArray responses = object.optJSONArray("comments");
            if(responses != null && responses.length() > 0){
                for(int x = 0; x < responses.length(); x++){
                    JSONObject val = responses.getJSONObject(x);
                    ThreadNode replyNode = ApiResponseParser.parseComment(val, node.key);
                    node.children.add(replyNode);
                }
            }
            nodes.add(node);
        }
        return nodes;
    }

    /**
     * Parse a single comment.
     */
    static ThreadNode parseComment(final JSONObject response, final String parentId) throws JSONException {
        // Editors are built with the two-argument constructor; others pass an extra flag that is
        // true whenever a parentId was given.
        final boolean isEditor = response.optBoolean("is_editor");
        final String threadId = response.getString("_id");
        
        final ThreadNode node;
        
        if (isEditor) {
        	node = new ThreadNode(threadId, parentId);
        } else {
        	node = new ThreadNode(threadId, parentId != null, parentId);
        }
        
        final boolean is_featured = response.optBoolean("is_featured");
        node.selected = is_featured;

        final boolean is_thanked = response.optBoolean("is_thanked");
        node.upvoted = is_thanked;

        final boolean is_unthanked = response.optBoolean("is_unthanked");
        node.downvoted = is_unthanked;

        final int thanked_count = response.optInt("thanked_count");
        node.score = thanked_count;

        final String title = response.optString("title");
        node.author = title;

        // Parse and persist the user.
        final JSONObject userJson = response.getJSONObject("user_details");
        // Both user_details and its _id are required, or JSONException is thrown; the user's id is
        // stored as avatar.
        node.avatar = userJson.getString("_id");

        // Persist people.
        DailyRoundApplication.getInstance().getUserRepository().parseJson(userJson);


        // parentId is overwritten with the response's parent_id, which optString gives as an empty
        // string when the key is absent.
        node.parentId = response.optString("parent_id");
        node.parentType = response.optString("parent_type");

        return node;
    }

    /**
     * Returns null when either data level is missing, and an empty array when data.data is empty.
     * A data.data that is not an array throws JSONException.
     */
    public static ContentEntry[] parseItems(final String response) throws JSONException {
        final ContentEntry[] items;

        final JSONObject original = new JSONObject(response);

        if (original.has("data")) {
            final JSONObject data = original.getJSONObject("data");

            if (data.has("data")) {
                final JSONArray objectsJson = data.getJSONArray("data");

                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.setLenient();
                Gson gson = gsonBuilder.create();
                items = gson.fromJson(objectsJson.toString(), ContentEntry[].class);
            } else {
                items = null;
            }
        } else {
            items = null;
        }

        return items;
    }

    /**
     * Only the first element of data.data is mapped. Null is returned when either data level is
     * missing or the array is empty.
     */
    public static Monograph parseSingleItem(final String response) throws JSONException {
        final JSONObject original = new JSONObject(response);

        final Monograph content;
        if (original.has("data")) {
            final JSONObject data = original.getJSONObject("data");

            if (data.has("data")) {
                final JSONArray objectsJson = data.getJSONArray("data");
                if (objectsJson.length() > 0) {
                    JSONObject json = objectsJson.getJSONObject(0);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setLenient();
                    Gson gson = gsonBuilder.create();
                    content = gson.fromJson(json.toString(), Monograph.class);
                } else {
                    content = null;
                }
            } else {
                content = null;
            }
        } else {
            content = null;
        }
        return content;
    }

    /**
     * Same lookup as parseSingleItem, but the first element is mapped to a Chapter.
     */
    public static Chapter parseSingleComment(final String response) throws JSONException {
        final JSONObject original = new JSONObject(response);

        final Chapter content;
        if (original.has("data")) {
            final JSONObject data = original.getJSONObject("data");

            if (data.has("data")) {
                final JSONArray objectsJson = data.getJSONArray("data");
                if (objectsJson.length() > 0) {
                    JSONObject json = objectsJson.getJSONObject(0);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setLenient();
                    Gson gson = gsonBuilder.create();
                    content = gson.fromJson(json.toString(), Chapter.class);
                } else {
                    content = null;
                }
            } else {
                content = null;
            }
        } else {
            content = null;
        }
        return content;
    }

    /**
     * Returns false when either data level is missing. Because the JSONException is caught here,
     * it also returns false for malformed JSON or a missing or non-boolean verify_contact.
     */
    public static boolean parseVerifyContact(String response){

        try {
            final JSONObject jObject = new JSONObject(response);
            if(jObject.has("data")){
                JSONObject dataobject = jObject.getJSONObject("data");
                if(dataobject.has("data")){
                    return dataobject.getJSONObject("data").getBoolean("verify_contact");
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A missing user_data_ids gives an empty array, never null. Entries that are not objects reach
     * DoctorProfile.fromJson as null, since optJSONObject returns null for them.
     */
    public static ItemGroup parseUserData(JSONObject jsonObject){
        ItemGroup userDataItems = new ItemGroup();
        userDataItems.title = jsonObject.optString("title");
        DoctorProfile[] users = new DoctorProfile[0];
        JSONArray userData = jsonObject.optJSONArray("user_data_ids");
        if (userData != null) {
            users = new DoctorProfile[userData.length()];
            for (int i = 0; i < userData.length(); i++) {
                users[i] = DoctorProfile.fromJson(userData.optJSONObject(i));
            }
        }
        userDataItems.items = users;

        return userDataItems;
    }

}
