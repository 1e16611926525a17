/*
 * Turns server JSON responses and local user actions into rows of the app's content provider
 * tables, and reads some of those rows back as model objects. Responses are parsed with org.json
 * into ContentValues and written through the ContentResolver, mostly as update-then-insert keyed
 * by an id column; entries whose published status is deleted or unpublished are deleted instead of
 * stored. updateTask is the widest path: it writes the local and public user rows and the
 * speciality scores, then passes its case, my_talk, saved, talk and lib sections to updateKey,
 * saveRoundList and insertItems. All methods share only the Context given to the constructor and
 * the profile cache reached through ProfileRepository. Batch writes mostly go through notifyOffUri
 * variants and end with one explicit notifyChange on the matching notifyOnUri.
 */
package com.rentavik.clinical.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.facebook.login.LoginManager;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.content.ContentEntry;
import com.rentavik.clinical.tree.ContentTreeNode;
import com.rentavik.clinical.viewlog.ContentViewLog;
import com.rentavik.clinical.database.ContentUris;
import com.rentavik.clinical.database.ContentUris.AttSpecialityUris;
import com.rentavik.clinical.database.ContentUris.CaseQuestionUris;
import com.rentavik.clinical.database.ContentUris.CommentDraftUris;
import com.rentavik.clinical.database.ContentUris.CommunityUris;
import com.rentavik.clinical.database.ContentUris.ConUris;
import com.rentavik.clinical.database.ContentUris.FoldersUris;
import com.rentavik.clinical.database.ContentUris.InAppMessagesUris;
import com.rentavik.clinical.database.ContentUris.LibraryFileUris;
import com.rentavik.clinical.database.ContentUris.LocalUserUris;
import com.rentavik.clinical.database.ContentUris.NetworkRetryUris;
import com.rentavik.clinical.database.ContentUris.PharmaFileUris;
import com.rentavik.clinical.database.ContentUris.PharmaFoldersUris;
import com.rentavik.clinical.database.ContentUris.PublicUserUris;
import com.rentavik.clinical.database.ContentUris.RecentFileSearchUris;
import com.rentavik.clinical.database.ContentUris.RegistryUris;
import com.rentavik.clinical.database.ContentUris.RoundsUris;
import com.rentavik.clinical.database.ContentUris.ViewCountUris;
import com.rentavik.clinical.loader.FolderLoader;
import com.rentavik.clinical.media.ProfileRepository;
import com.rentavik.clinical.network.ApiResponse;
import com.rentavik.clinical.network.ApiResponseParser;
import com.rentavik.clinical.network.request.BaseRequest;
import com.rentavik.clinical.network.response.FeedResponse;
import com.rentavik.clinical.network.response.ItemResponse;
import com.rentavik.clinical.network.response.LegacyProfileResponse;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.network.response.TagListResponse;
import com.rentavik.clinical.network.response.SettingsResponse;
import com.rentavik.clinical.content.model2.ContentFlags;
import com.rentavik.clinical.profile.Comment;
import com.rentavik.clinical.profile.ContactInfo;
import com.rentavik.clinical.profile.ImageInfo;
import com.rentavik.clinical.profile.ThreadNode;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.article.Chapter;
import com.rentavik.clinical.editor.ToolItem;
import com.rentavik.clinical.pharma.Monograph;
import com.rentavik.clinical.util.AppLogger;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.clinical.util.DebugLog;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.pedrounds.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClinicalSyncHandler implements ClinicalDataStore {

    private final String logTag = ClinicalSyncHandler.class.getSimpleName();

    /**
     * Source of every ContentResolver, resource and ProfileRepository lookup in this class. It is
     * protected and not final, and this class assigns it only in the constructor.
     */
    protected Context context;

    public ClinicalSyncHandler(Context context) {
        this.context = context;
    }

    /**
     * Reads response.json as data.data, maps it as a type 1 round through fillRoundValues and
     * upserts it into the rounds table with dont_consider 0. Any failure, including a missing data
     * object or a missing _id or talk_type, is printed and swallowed, so the caller gets no
     * exception and no error code.
     */
    @Override
    public final void writeKey(LegacyProfileResponse response) {
        ContentValues contentValues = null;
        try {
            contentValues = new ContentValues();
            JSONObject roundsJSONObject = new JSONObject(response.json);
            JSONObject jsonObject = roundsJSONObject.getJSONObject("data")
                    .getJSONObject("data");
            fillRoundValues(jsonObject, contentValues, 1);
            contentValues.put("dont_consider", 0);
            //insert record in rounds table
            upsertRow(RoundsUris.notifyOnUri, contentValues, "rounds_id");
            contentValues.clear();
            fillRoundValues(jsonObject, contentValues, 3);
            contentValues.put("dont_consider", 0);

        }catch (Exception e){
            e.printStackTrace();
        }



    }

    /**
     * Upsert keyed by the value that contentValues already holds under columnName. For example,
     * with rounds_id "r1" it queries rows where rounds_id = "r1", updates the first match in
     * place, and inserts otherwise. A null cursor is treated like "no row" and also inserts, so
     * every call writes something.
     */
    private void upsertRow(Uri uriType, ContentValues contentValues, String columnName) {
        String selectionId = contentValues.getAsString(columnName);
        Cursor cursor = context.getContentResolver().query(uriType, null, columnName + " =?", new String[]{selectionId}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                context.getContentResolver().update(uriType, contentValues, columnName + " =?", new String[]{selectionId});
            } else {
                context.getContentResolver().insert(uriType, contentValues);
            }
            cursor.close();
        } else {
            context.getContentResolver().insert(uriType, contentValues);
        }
    }


    /**
     * Stores each entry of data.data in the rounds table, tagged with the given type. With
     * flushCache, rows of that type are deleted first, so the new list replaces the old one
     * instead of merging into it. A failure on one entry is printed and the loop moves to the
     * next. An empty array sets errorCode 1004 and writes nothing. A missing outer or inner data
     * key returns without a write and without a notification.
     */
    private void saveRoundList(final LegacyProfileResponse rh, final int type)
            throws JSONException, IOException {
        JSONObject roundsJSONObject = new JSONObject(rh.json);
        if (roundsJSONObject.has("data")) {
            JSONObject jsonObject = roundsJSONObject.getJSONObject("data");
            if (jsonObject.has("data")) {
                JSONArray dataArray = jsonObject.getJSONArray("data");
                if (rh.flushCache) {
                    context.getContentResolver().delete(RoundsUris.notifyOffUri, "type"
                            + " = ? ", new String[]{String.valueOf(type)});
                }
                if (dataArray.length() != 0) {

                    for (int index = 0; index < dataArray.length(); index++) {
                        try {
                            JSONObject entryObject = dataArray.getJSONObject(index);
                            String value;
                            // Type 3 entries are stored whatever their published status says; for
                            // them fillRoundValues only maps that status into the publish_status
                            // column.
                            if (type != 3) {
                                value = entryObject.optString("published_status", "");
                                // The status check here ignores case, so "Deleted" or
                                // "UNPUBLISHED" also removes the round by its _id and skips the
                                // insert.
                                if (value.equalsIgnoreCase("deleted")
                                        || value.equalsIgnoreCase("unpublished")) {
                                    context.getContentResolver().delete(RoundsUris.notifyOnUri, "rounds_id"
                                            + " =? ", new String[]{entryObject.getString("_id")});
                                    continue;
                                }
                            }
                            ContentValues contentValues = new ContentValues();
                            // A verified response marks its rows dont_consider 1 and any other
                            // response marks them 0. The search branch below can still replace
                            // this with the flag stored on an existing row.
                            if (rh.verified) {
                                contentValues.put("dont_consider", 1);
                            } else {
                                contentValues.put("dont_consider", 0);
                            }

                            // A non-empty nickname is saved as search_text and sends the entry
                            // through the search branch. A null or empty nickname uses the plain
                            // upsert, which overwrites dont_consider.
                            final boolean hasSearchText = !TextUtils.isEmpty(rh.nickname);
                            if (hasSearchText) {
                                contentValues.put("search_text", rh.nickname);
                            }
                            // fillRoundValues runs after search_text and dont_consider are set. It
                            // writes neither column, so both values survive the mapping.
                            fillRoundValues(entryObject, contentValues, type);
                            if (hasSearchText) {
                                // Search results keep the stored dont_consider flag of an existing row
                                Uri uri = RoundsUris.notifyOffUri;
                                String selectionId = contentValues.getAsString("rounds_id");
                                // Only dont_consider is projected, because it is the one value
                                // copied back from the stored row before the update.
                                Cursor cursor = context.getContentResolver().query(uri, new String[]{"dont_consider"}, "rounds_id" + " =?", new String[]{selectionId}, null);
                                if (cursor != null) {
                                    if (cursor.moveToFirst()) {
                                        int columnIndex = cursor.getColumnIndex("dont_consider");
                                        contentValues.put("dont_consider", cursor.getInt(columnIndex));
                                        context.getContentResolver().update(uri, contentValues, "rounds_id" + " =?", new String[]{selectionId});
                                    } else {
                                        context.getContentResolver().insert(uri, contentValues);
                                    }
                                    cursor.close();
                                } else {
                                    context.getContentResolver().insert(uri, contentValues);
                                }
                            } else {
                                upsertRow(RoundsUris.notifyOffUri, contentValues, "rounds_id");
                            }
                        } catch (Exception ignore) {
                            ignore.printStackTrace();
                        }
                    }

                } else {
                    rh.errorCode = 1004;
                }
                // A flushed but empty list still notifies, so observers drop the rows that were
                // deleted. A non-flushed empty response changes nothing and sends no notification.
                if (rh.flushCache || dataArray.length() != 0) {
                    context.getContentResolver().notifyChange(RoundsUris.notifyOnUri, null);
                }
            }
        }
    }

    /**
     * Update content values with data from given json
     *
     * @param entryObject entry object from which data to be fetched
     * @param contentValues contentvalues to be updated
     * @param type type of object
     * @throws JSONException       json exeception occurs
     * @throws IOException         io exception
     */
    private void fillRoundValues(final JSONObject entryObject, ContentValues contentValues, int type)
            throws JSONException,IOException {
        // _id and talk_type are required: getString throws JSONException when either is missing,
        // and in saveRoundList that throw skips the whole entry.
        final String roundsId = entryObject.getString("_id");
        final String talkType = entryObject.getString("talk_type");
        // talk_type is compared without regard to case. poll and mcq decide whether an options
        // blob is built, and type10 decides that user ids come from a users array instead of a
        // single user_details object.
        final boolean isPoll = talkType.equalsIgnoreCase("poll");
        final boolean isMcq = talkType.equalsIgnoreCase("mcq");
        final boolean isTypeImage = talkType.equalsIgnoreCase("type10");
        contentValues.put("rounds_id", roundsId);
        // Text fields use optString with a null fallback, so a missing key writes SQL NULL and
        // clears any earlier value on update.
        contentValues.put("title",
                entryObject.optString("title", null));
        // body and topics are kept as raw JSON array text for later parsing; a missing key stores
        // null.
        contentValues.put("body",
                entryObject.has("body") ?
                        entryObject.optJSONArray("body").toString()
                        : null);
        contentValues.put("topics",
                entryObject.has("topics") ?
                        entryObject.getJSONArray("topics").toString()
                        : null);

        // Counters default to 0 and booleans to false when absent. Booleans are stored as 1 or 0
        // integers, which is how the rest of this class reads is_fav and similar flags.
        contentValues.put("user_comment_count",
                entryObject.optInt("comment_count"));
        contentValues.put("is_fav",
                entryObject.optBoolean("is_favourited") ? 1 : 0);
        contentValues.put("is_solved",
                entryObject.optBoolean("is_solved") ? 1 : 0);

        contentValues.put("is_thanked",
                entryObject.optBoolean("is_thanked") ? 1 : 0);

        contentValues.put("last_updated",
                entryObject.optLong("last_updated"));
        contentValues.put("answer", entryObject.optString("answer",
                null));
        contentValues.put("share_title",
                entryObject.optString("share_title", null));

        contentValues.put("published",
                entryObject.optLong("published_on"));

        contentValues.put("user_thank_count",
                entryObject.optInt("thanked_count"));

        contentValues.put("sort_order",
                entryObject.optInt("sort_order", 0));

        contentValues.put("img_height",
                entryObject.optInt("theight", 0));
        contentValues.put("img_width",
                entryObject.optInt("twidth", 0));
        contentValues.put("thumbnail_url",
                entryObject.optString("thumbnail", null));
        contentValues.put("talk_type",
                entryObject.optString("talk_type", null));
        contentValues.put("content_id",
                entryObject.optString("content_id", null));
        contentValues.put("content_type",
                entryObject.optString("content_type", null));
        contentValues.put("action_text",
                entryObject.optString("action_text", null));
        // references uses optString with no fallback, so a missing key stores an empty string
        // rather than null, unlike the fields around it.
        contentValues.put("rounds_ref",
                entryObject.optString("references"));

        // optString keeps a non-string value as its JSON text, so an ext_link array is stored
        // whole; the same key is read again below to choose case_type.
        contentValues.put("external_content",
                entryObject.optString("ext_link", null));

        // Poll and mcq entries get an options object holding option_1 to option_4. JSONObject.put
        // with a null value removes the key, so missing options are left out: a poll with only
        // option_1 "A" and option_2 "B" gives
        // {"option_1":"A","option_2":"B","solved":0,"answered_option_1":0,...}. Only polls also
        // carry solved and the four answered counts.
        if (isPoll || isMcq) {
            JSONObject optionsObject = new JSONObject();
            optionsObject.put("option_1",
                    entryObject.optString("option_1", null));
            optionsObject.put("option_2",
                    entryObject.optString("option_2", null));
            optionsObject.put("option_3",
                    entryObject.optString("option_3", null));
            optionsObject.put("option_4",
                    entryObject.optString("option_4", null));
            if (isPoll) {
                optionsObject.put("solved",
                        entryObject.optInt("solved"));
                optionsObject.put("answered_option_1",
                        entryObject.optInt("answered_option_1"));
                optionsObject.put("answered_option_2",
                        entryObject.optInt("answered_option_2"));
                optionsObject.put("answered_option_3",
                        entryObject.optInt("answered_option_3"));
                optionsObject.put("answered_option_4",
                        entryObject.optInt("answered_option_4"));
            }
            contentValues.put("options", optionsObject.toString());
        }
        // Elements of multi_thumbnail that are not objects are skipped. Each object must hold url,
        // theight and twidth, or JSONException aborts the entry. The list is stored in the form
        // produced by AppUtils.serialize, which is why this method declares IOException.
        if (entryObject.has("multi_thumbnail")) {
            JSONArray jImgArray = entryObject.getJSONArray("multi_thumbnail");
            int count = jImgArray.length();
            ArrayList<ImageInfo> thumbList = new ArrayList<>();
            for (int index = 0; index < count; index++) {
                JSONObject jImg = jImgArray.optJSONObject(index);
                if (jImg != null) {
                    ImageInfo imageInfo = new ImageInfo(jImg.getString("url"));
                    imageInfo.height = jImg.getInt("theight");
                    imageInfo.width = jImg.getInt("twidth");
                    thumbList.add(imageInfo);
                }
            }
            contentValues.put("thumbnails", AppUtils.serialize(thumbList));
        }

        // source is filled only when both badge_talk and its badge_1 exist; badge_1 must then hold
        // a title.
        if (entryObject.has("badge_talk") && entryObject.getJSONObject("badge_talk").has("badge_1")) {
            contentValues.put("source",
                    entryObject.getJSONObject("badge_talk").getJSONObject("badge_1")
                            .getString("title"));
        }

        // The comments array is stored as its raw JSON text; when the key is missing or not an
        // array, the column is left unset.
        JSONArray comments = entryObject.optJSONArray("comments");
        if (comments != null) {
            contentValues.put("verifycomment", comments.toString());
        }

        // For type10 each element of users is run through parseJson, which also saves that
        // profile, and the ids are joined with commas: users u1 and u2 give user_id "u1,u2". An
        // empty users array gives an empty string. Other types take one id from user_details and
        // parse and save the details only when that id is non-empty.
        if (isTypeImage) {
            JSONArray users = entryObject.optJSONArray("users");
            if (users != null) {
                ArrayList<String> userIds = new ArrayList<>(users.length());
                for (int i = 0; i < users.length(); i++) {
                    userIds.add(parseJson(users.getJSONObject(i)).userId);
                }
                contentValues.put("user_id", TextUtils.join(",", userIds));
            }
        } else {
            JSONObject userDetails = entryObject.optJSONObject("user_details");
            String userId;
            if (userDetails != null) {
                userId = userDetails.optString("_id");
                if (!TextUtils.isEmpty(userId)) {
                    contentValues.put("user_id", userId);
                    parseJson(userDetails);
                }
            }
        }

        // case_type comes from the first ext_link element's url_type: pdf gives 3, html 1 and
        // youtube 2. Any other value leaves case_type unset. When present, ext_link must be a
        // non-empty array of objects that each hold url_type.
        if (entryObject.has("ext_link") && entryObject.getJSONArray("ext_link").length() > 0) {
            if (entryObject.getJSONArray("ext_link").getJSONObject(0).getString("url_type").equals("pdf")) {
                contentValues.put("case_type", 3);
            } else if (entryObject.getJSONArray("ext_link").getJSONObject(0).getString("url_type").equals("html")) {
                contentValues.put("case_type", 1);
            } else if (entryObject.getJSONArray("ext_link").getJSONObject(0).getString("url_type").equals("youtube")) {
                contentValues.put("case_type", 2);
            }
        }

        // type picks the extra columns. Types 1 and 3 also store publish_status. Type 4 forces
        // is_fav to 1 whatever the server sent. Types 5 and 6 only set type. Any other value, 2
        // included, writes no type column.
        switch (type) {
            case 1:
            case 3:
                String statusString = entryObject.optString("published_status",
                        "unpublished");
                // This comparison is case sensitive. "unpublished", and a missing status through
                // the default, give 2. "deleted" gives 1. Every other value, including "Deleted",
                // gives 0.
                int publishedStatus = (statusString.equals("unpublished") ? 2 : (statusString.equals("deleted") ? 1 : 0));
                contentValues.put("publish_status", Integer.valueOf(publishedStatus));
                contentValues.put("type", type);
                break;
            case 6:
                contentValues.put("type", 6);
                break;
            case 4:
                contentValues.put("is_fav", 1);
                contentValues.put("type", 4);
                break;
            case 5:
                contentValues.put("type", 5);
                break;
        }
    }

    /**
     * Joins non-empty options with "><" as the separator. Any "><" inside an option is removed
     * first so the separator stays unambiguous: "A", null, "B><C" builds "A><BC". Null and empty
     * options are skipped, so later options move left and positions are not kept.
     */
    private static void appendOption(StringBuilder options, String optionString) {
        if (!TextUtils.isEmpty(optionString)) {
            optionString = optionString.replace("><", "");
            if ((options).length() == 0) {
                (options).append(optionString);
            } else {
                (options).append("><").append(optionString);
            }
        }
    }

    /**
     * Updates the follow state and follower count of the given users.
     *
     * @param result holds the user ids and the new follow state
     * @throws JSONException if JSON is malformed
     */
    @Override
    public final void writeRecord(TagListResponse result) throws JSONException {
        if (result.success) {
            ProfileRepository repository = ProfileRepository.getInstance(context);
            ContentValues cv = new ContentValues();
            List<String> tags = result.tags;
            // Each tag is a user id. Only users that ProfileRepository returns are changed: the
            // returned profile's count and follow flag are updated first, then written to that
            // user's public user row. Unknown ids write nothing.
            for (int i = 0; i < tags.size(); i++) {
                String userId = tags.get(i);
                UserProfile entry = repository.getUserProfile(userId);
                if (entry != null) {
                    // The new count is the repository value plus or minus one, not the database
                    // value. For example, a profile with 10 followers and flagged false writes 9
                    // and is_following 0.
                    entry.followerCount += result.flagged ? 1 : -1;
                    entry.isFollowing = result.flagged;
                    cv.put("is_following",
                            entry.isFollowing ? 1 : 0);
                    cv.put("follower_count", entry.followerCount);
                    context.getContentResolver().update(PublicUserUris.notifyOffUri, cv,
                            "user_id" + "=?", new String[]{userId});
                }
            }
        }
    }

    @Override
    public final void removeItem(String json)
            throws JSONException {
        // data.data must hold follower_ids and follow; each listed user known to the repository
        // gets the follow state and a follower_count one above the cached value on follow, or one
        // below it on unfollow.
        JSONObject jsonObject = new JSONObject(json);
        if (jsonObject.has("data")) {
            jsonObject = jsonObject.getJSONObject("data");
            if (jsonObject.has("data")) {
                jsonObject = jsonObject.getJSONObject("data");
                JSONArray userIds = jsonObject.getJSONArray("follower_ids");
                boolean followState = jsonObject.getBoolean("follow");
                if (userIds != null) {
                    ProfileRepository repo = ProfileRepository.getInstance(context);
                    // cv is reused across users, but both of its keys are overwritten on every
                    // pass, so no value carries over from one user to the next.
                    ContentValues cv = new ContentValues();
                    for (int i = 0; i < userIds.length(); i++) {
                        String userId = userIds.getString(i);
                        UserProfile entry = repo.getUserProfile(userId);
                        if (entry != null) {
                            entry.followerCount += followState ? 1 : -1;
                            entry.isFollowing = followState;
                            cv.put("is_following",
                                    entry.isFollowing ? 1 : 0);
                            cv.put("follower_count", entry.followerCount);
                            context.getContentResolver().update(PublicUserUris.notifyOffUri, cv,
                                    "user_id" + "=?", new String[]{userId});
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes a full public profile from data.data into the public user table, updating by user_id
     * and inserting when no row matched. Only _id and fname are required; missing optional fields
     * fall back to null, an empty string or 0 as each put shows. The outer and inner data keys are
     * optional, and without them nothing is written.
     */
    @Override
    public final void deleteItem(String json)
            throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        if (jsonObject.has("data")) {
            jsonObject = jsonObject.getJSONObject("data");
            if (jsonObject.has("data")) {
                jsonObject = jsonObject.getJSONObject("data");
                ContentValues cv = new ContentValues();
                cv.put("user_id", jsonObject.
                        getString("_id"));
                // A missing last_updated is replaced by the time of this call, so the row still
                // gets a usable timestamp.
                cv.put("last_updated_tsp", jsonObject.
                        optLong("last_updated", System.currentTimeMillis()));
                cv.put("about_me", jsonObject
                        .optString("about_me"));
                cv.put("country", jsonObject
                        .optString("country"));
                cv.put("degree", jsonObject
                        .optString("degree", null));
                cv.put("firstname", jsonObject
                        .getString("fname"));
                cv.put("lastname", jsonObject
                        .optString("lname"));
                cv.put("location", jsonObject
                        .optString("location"));
                cv.put("profession", jsonObject
                        .optString("profession", null));
                cv.put("reg_id", jsonObject
                        .optString("reg_id", null));
                cv.put("profile_pic", jsonObject
                        .optString("profile_pic", null));
                cv.put("speciality",
                        jsonObject.optString("specialty", null));
                // thanked_count is stored as text here, null when missing, while the follower and
                // published counts are stored as longs that default to 0.
                cv.put("thank_count", jsonObject.optString("thanked_count", null));
                cv.put("is_following",
                        jsonObject.optBoolean("is_following", false) ? 1 : 0);
                cv.put("follower_count",
                        jsonObject.optLong("followers_count", 0));
                cv.put("following_count",
                        jsonObject.optLong("follow_count", 0));
                cv.put("published_count", jsonObject.optLong("published_count", 0));
                cv.put("user_type", jsonObject.optString(
                        "user_type"));
                // score and percentile are optional independently; a missing one leaves its column
                // untouched on update.
                if (jsonObject.has("author_impact")) {
                    JSONObject jAuthorImpact = jsonObject.getJSONObject("author_impact");
                    if (jAuthorImpact.has("score")) {
                        cv.put("score_number", jAuthorImpact.getDouble("score"));
                    }
                    if (jAuthorImpact.has("percentile")) {
                        cv.put("score_percentage",
                                jAuthorImpact.getDouble("percentile"));
                    }
                }
                // The affiliation, award and education arrays and the primary address and contact
                // objects are stored as raw JSON text under their own column names. A missing key
                // leaves the old value in place on update.
                if (jsonObject.has("affiliation")) {
                    cv.put("affiliations",
                            jsonObject.getJSONArray("affiliation").toString());
                }
                if (jsonObject.has("primary_address")) {
                    cv.put("address",
                            jsonObject.getJSONObject("primary_address")
                                    .toString());
                }
                if (jsonObject.has("primary_contact")) {
                    cv.put("phone_number",
                            jsonObject.getJSONObject("primary_contact")
                                    .toString());
                }
                if (jsonObject.has("award")) {
                    cv.put("awards",
                            jsonObject.getJSONArray("award").toString());
                }
                if (jsonObject.has("education")) {
                    cv.put("education",
                            jsonObject.getJSONArray("education").toString());
                }
                // The badge flags become a JSON array of codes: the star list adds 1 and the
                // square list adds 2, so both true gives [1,2] and neither gives []. A missing
                // badge object sets user_badge to null, which clears a stored badge.
                if (jsonObject.has("badge")) {
                    JSONArray badge = new JSONArray();
                    JSONObject jBadge = jsonObject.getJSONObject("badge");
                    if (jBadge.has("badge_star_list")
                            && jBadge.getBoolean("badge_star_list")) {
                        badge.put(1);
                    }
                    if (jBadge.has("badge_square_list")
                            && jBadge.getBoolean("badge_square_list")) {
                        badge.put(2);
                    }
                    cv.put("user_badge", badge.toString());
                } else {
                    cv.putNull("user_badge");
                }
                // Update first and insert only when no row matched, both through notifyOnUri, so
                // observers see this single write.
                int rowUpdated = context.getContentResolver()
                        .update(PublicUserUris.notifyOnUri, cv,
                                "user_id" + " = ? ",
                                new String[]{jsonObject.getString("_id")});
                if (rowUpdated == 0) {
                    context.getContentResolver().insert(PublicUserUris.notifyOnUri, cv);
                }
                // The profile cache is refreshed from the row just written.
                ProfileRepository.getInstance(context).getDirectFromDb(jsonObject.getString("_id"));
            }
        }
    }

    /**
     * Parse json object containing user details
     *
     * @param jsonObject json representation of user
     * @return {@link UserProfile} object containing user details
     * @throws JSONException if {@link JSONObject} is invalid
     * */
    @Override
    public final UserProfile parseJson(JSONObject jsonObject)
            throws JSONException {
        // _id, fname and lname are required; getString throws JSONException when any of them is
        // missing, before anything is saved.
        String id = jsonObject.getString("_id");
        UserProfile entry = new UserProfile(id);
        // The JSON keys go into UserProfile fields with different names (fname to username, lname
        // to headline, profile_pic to organization, about_me to phone, degree to firstName, reg_id
        // to bio). Readers of UserProfile rely on this mapping, so any change must keep both sides
        // in step.
        entry.username = jsonObject.getString("fname");
        entry.headline = jsonObject.getString("lname");
        // optStringOrNull returns null for a missing key and for JSON null alike. Plain optString
        // would turn JSON null into the text "null".
        entry.userTypeCode = optStringOrNull(jsonObject, "profession");
        entry.designation = optStringOrNull(jsonObject, "specialty");
        entry.organization = optStringOrNull(jsonObject, "profile_pic");
        entry.phone = optStringOrNull(jsonObject, "about_me");
        entry.firstName = optStringOrNull(jsonObject, "degree");
        entry.bio = optStringOrNull(jsonObject, "reg_id");
        entry.isFollowing = jsonObject.optBoolean("is_following", false);
        entry.age = jsonObject.optInt("thanked_count", 0);
        entry.followerCount = jsonObject.optInt("followers_count", 0);
        entry.trialCount = jsonObject.optInt("follow_count", 0);
        entry.publishedCount = jsonObject.optInt("published_count", 0);
        // Uses the same badge codes as deleteItem, but a missing badge object leaves expertiseIds
        // unset instead of clearing it.
        if (jsonObject.has("badge")) {
            JSONArray badge = new JSONArray();
            JSONObject jBadge = jsonObject.getJSONObject("badge");
            if (jBadge.has("badge_star_list") && jBadge.getBoolean("badge_star_list")) {
                badge.put(1);
            }
            if (jBadge.has("badge_square_list") && jBadge.getBoolean("badge_square_list")) {
                badge.put(2);
            }
            entry.expertiseIds = badge.toString();
        }
        // lastUpdated is the time of parsing, not the server's value. saveProfile stores the
        // profile before returning, so every call writes to storage, even when a caller such as
        // fillRoundValues needs only the id.
        entry.lastUpdated = System.currentTimeMillis();
        ProfileRepository.saveProfile(context, entry);
        return entry;
    }

    @Override
    public final void writeTask(ProfileUpdateRequest request) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("profession", request.profession);
        contentValues.put("speciality", request.speciality);
        // Matches the public user row by request.userId; when none matches, the values go to the
        // local user table instead.
        int count = context.getContentResolver().update(PublicUserUris.notifyOnUri, contentValues, "user_id = ?", new String[]{request.userId});
        if (count == 0) {
            // The insert holds only profession and speciality, with no user id.
            context.getContentResolver().insert(LocalUserUris.notifyOnUri, contentValues);
        }
    }


    /**
     * inserts/update database with info about the user
     *
     * @param response which holds data to be inserted/updated into database
     * @throws JSONException if json is malformed.
     */
    @Override
    public final void updateTask(ProfileUpdateRequest response)
            throws JSONException, IOException {
        AppLogger.debugTagged(logTag, " Profile data updated ");
        // A null response is logged and ignored; there is no error code to set.
        if (response == null) {
            return;
        }
        JSONObject jObj = new JSONObject(response.json);

        if (jObj.has("data")) {
            jObj = jObj.getJSONObject("data");
            // An empty data.data object counts as missing, and nothing is written.
            if (jObj.has("data") && jObj.getJSONObject("data").length() != 0) {
                jObj = jObj.getJSONObject("data");
                ContentValues cv = new ContentValues();
                if (jObj.has("ext_link_url")) {
                    AppLogger.debug("Profile DATA email " + jObj.getString("ext_link_url"));
                    // The local user's email comes from ext_link_url, stored under user_email.
                    cv.put("user_email", jObj.getString("ext_link_url"));
                }
                cv.put("user_id", jObj.getString("_id"));
                cv.put("country", jObj.optString("country", null));
                cv.put("location", jObj.optString("location", null));
                // possible_score and score are required integers; getInt throws when either is
                // missing, before any row is written.
                cv.put("total_possible_score", jObj.getInt("possible_score"));
                cv.put("total_score", jObj.getInt("score"));
                cv.put("topics", jObj.optString("topics", null));
                String token = null;
                // token and refresh_token come as a pair: when token is present, refresh_token
                // must be present too.
                if (jObj.has("token")) {
                    token = jObj.getString("token");
                    cv.put("token", token);
                    cv.put("refresh_token", jObj.getString("refresh_token"));
                }
                // parseJson stores the profile cache entry before the local user row is written.
                parseJson(jObj);

                // This update has no selection, so it rewrites every row in the local user table.
                // An insert happens only when that table is empty.
                int rowUpdated = context.getContentResolver()
                        .update(LocalUserUris.notifyOnUri, cv, null, null);
                if (rowUpdated == 0) {
                    context.getContentResolver().insert(LocalUserUris.notifyOnUri, cv);
                }

                // deleteItem parses response.json again and writes the public user row for the
                // same data.data object.
                deleteItem(response.json);
                JSONObject root = null;
                if (jObj.has("my_talk")) {
                    // The zero-score rows for each speciality in the resource list are inserted
                    // before specialty_score is read, so the scores below update those rows by
                    // name.
                    insertSpecialityRows();
                }

                // Each key of specialty_score is a speciality name mapped to an object with
                // possible_score and score, upserted by name. For example,
                // {"Cardiology":{"possible_score":10,"score":7}} writes row Cardiology with 10 and
                // 7. A bad entry is printed and skipped without stopping the rest.
                if (jObj.has("specialty_score") && jObj.getJSONObject("specialty_score").length() != 0) {
                    JSONObject jsonObject = jObj.getJSONObject("specialty_score");
                    final Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String speciality = keys.next();
                        AppLogger.debugTagged("Speciality", "Speciality value which is key is =" + speciality);

                        try {
                            JSONObject value = (JSONObject) jsonObject.get(speciality);
                            int totalPossibleScore = value.getInt("possible_score");
                            int totalScore = value.getInt("score");
                            ContentValues contentValues1 = new ContentValues();
                            contentValues1.put("attemted_speciality", speciality);
                            contentValues1.put("speciality_possible_score", totalPossibleScore);
                            contentValues1.put("speciality_total_score", totalScore);
                            int speciality_count = context.getContentResolver().update(AttSpecialityUris.notifyOnUri, contentValues1, "attemted_speciality" + " = ? ", new String[]{speciality});
                            if (speciality_count == 0) {
                                context.getContentResolver().insert(AttSpecialityUris.notifyOnUri, contentValues1);
                            }
                            AppLogger.debugTagged("SCORE SPECIALITY", " Data inserted into speciality table : " + speciality + " SCORE " + totalScore);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

                //Parsing rounds and inserting into database
                if (jObj.has("case")) {
                    root = jObj.getJSONObject("case");

                    // Sections run in this order: case, my_talk, saved, talk, lib. A JSONException
                    // that escapes updateKey or saveRoundList stops the sections after it. The
                    // case section uses its own data.flush_cache, independent of
                    // response.flushCache.
                    LegacyProfileResponse roundResponse = new LegacyProfileResponse();
                    roundResponse.json = root.toString();
                    if (root.has("data")) {
                        roundResponse.flushCache = root.getJSONObject("data")
                                .optBoolean("flush_cache", false);
                    }
                    AppLogger.debugTagged("Flush", "case " + roundResponse.flushCache);
                    updateKey(roundResponse);
                }
                // my_talk and saved take the flush flag of the outer response and are stored as
                // types 3 and 4.
                if (jObj.has("my_talk")) {

                    LegacyProfileResponse result = new LegacyProfileResponse();
                    result.json = jObj.getJSONObject("my_talk").toString();
                    result.flushCache = response.flushCache;
                    AppLogger.debugTagged("Flush", "talk " + result.flushCache);
                    this.saveRoundList(result, 3);
                }

                if (jObj.has("saved")) {
                    LegacyProfileResponse result = new LegacyProfileResponse();
                    result.json = jObj.getJSONObject("saved").toString();
                    result.flushCache = response.flushCache;
                    saveRoundList(result, 4);
                }
                // talk uses the flush_cache flag inside its own data object and is stored as type
                // 1.
                if (jObj.has("talk")) {
                    root = jObj.getJSONObject("talk");

                    LegacyProfileResponse roundResponse = new LegacyProfileResponse();
                    roundResponse.json = root.toString();
                    if (root.has("data")) {
                        roundResponse.flushCache = root.getJSONObject("data")
                                .optBoolean("flush_cache", false);
                    }
                    AppLogger.debugTagged("Flush", "talk " + roundResponse.flushCache);
                    saveRoundList(roundResponse, 1);
                }
                // The lib section is parsed into ContentEntry items and stored with forceUpdate
                // true, which marks its folder rows is_data_from_login 1.
                if (jObj.has("lib")) {
                    root = jObj.getJSONObject("lib");
                    ItemResponse result = new ItemResponse();
                    result.json = root.toString();
                    if (root.has("data")) {
                        result.flushCache = root.getJSONObject("data")
                                .optBoolean("flush_cache", false);
                    }
                    AppLogger.debugTagged("Flush", "lib " + result.flushCache);
                    result.statusCode = 200;
                    ContentEntry[] entries = ApiResponseParser.parseItems(result.json);
                    insertItems(entries, true);
                }
            }
        }
    }


    /**
     * Sets both totals on every local user row, since there is no selection. An empty table stays
     * empty because nothing is inserted.
     */
    @Override
    public final void setRange(int totalScore, int totalPossibleScore) {
        ContentValues cv = new ContentValues();
        cv.put("total_score", totalScore);
        cv.put("total_possible_score", totalPossibleScore);
        context.getContentResolver()
                .update(LocalUserUris.notifyOnUri, cv, null, null);
    }


    /**
     * Upserts the speciality row by name. The insert needs no extra step because the name is
     * already among the values.
     */
    @Override
    public final void updateAt(int totalScore, int totalPossibleScore, String name) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("speciality_possible_score", totalPossibleScore);
        contentValues.put("speciality_total_score", totalScore);
        contentValues.put("attemted_speciality", name);
        int count = context.getContentResolver().update(AttSpecialityUris.notifyOnUri, contentValues, "attemted_speciality" + "= ? ", new String[]{name});
        if (count == 0) {
            context.getContentResolver().insert(AttSpecialityUris.notifyOnUri, contentValues);
        }
        AppLogger.debugTagged("SCORE SPECIALITY", " Data inserted into speciality table : " + name + " SCORE " + totalScore);
    }


    /**
     * inserts/updates case rounds and their questions
     *
     * @param response which holds data to be inserted/updated into database
     * @throws JSONException if json is malformed.
     */
    @Override
    public final void updateKey(LegacyProfileResponse response) throws JSONException {

        JSONObject jObj = new JSONObject(response.json);
        if (jObj.has("data")) {
            jObj = jObj.getJSONObject("data");
            if (jObj.has("data")) {
                JSONArray jTalk_Array = jObj.getJSONArray("data");
                // A flush deletes every type 2 round and every case question, not only those in
                // this response.
                if (response.flushCache) {
                    context.getContentResolver().delete(RoundsUris.notifyOffUri, "type"
                            + " = ? ", new String[]{"2"});
                    context.getContentResolver().delete(CaseQuestionUris.notifyOffUri, null, null);
                }
                // An empty array sets errorCode 1004 and writes nothing.
                if (jTalk_Array.length() != 0) {
                    for (int i = 0; i < jTalk_Array.length(); i++) {
                        JSONObject jTalk;
                        try {
                            jTalk = jTalk_Array.getJSONObject(i);
                            // published_status is required. A deleted or unpublished case skips
                            // this block and falls through to the delete step below, which removes
                            // its round, its questions and its author's public user row.
                            if (!jTalk.getString("published_status").equalsIgnoreCase("deleted")
                                    && !jTalk.getString("published_status").equalsIgnoreCase("unpublished")) {
                                ContentValues cv = new ContentValues();
                                // As in saveRoundList, verified responses get dont_consider 1 and
                                // all others get 0.
                                if (response.verified) {
                                    cv.put("dont_consider", 1);
                                } else {
                                    cv.put("dont_consider", 0);
                                }
                                cv.put("rounds_id", jTalk.getString("_id"));
                                cv.put("case_type", jTalk.optInt("case_type", 0));
                                // body and specialty must be arrays. The specialty text is stored
                                // in the answer column of the round.
                                cv.put("body", jTalk.getJSONArray("body")
                                        .toString());
                                cv.put("answer", jTalk.getJSONArray("specialty")
                                        .toString());

                                cv.put("published", jTalk.getLong("published_on"));
                                cv.put("sort_order", jTalk.optInt("sort_order", 0));
                                cv.put("is_solved", jTalk.getBoolean("is_solved") ? 1 : 0);
                                cv.put("last_updated", jTalk.getLong("last_updated"));
                                cv.put("title", jTalk.getString("title"));
                                cv.put("share_title", jTalk.optString("share_title", null));
                                cv.put("thumbnail_url", jTalk.getString("thumbnail"));
                                cv.put("img_width", jTalk.optInt("twidth", 0));
                                cv.put("img_height", jTalk.optInt("theight", 0));
                                // The fixed type 2 lets a flush find these case rounds and remove
                                // only them from the rounds table.
                                cv.put("type", 2);

                                cv.put("rounds_ref", jTalk.has("references") ? jTalk.getString("references") : null);

                                JSONObject userDetails = jTalk.getJSONObject("user_details");
                                cv.put("user_id", userDetails.getString("_id"));
                                parseJson(userDetails);
                                // With id set, score, notificationsEnabled and bio are
                                // overwritten by every live case, so the last live case in the
                                // array wins.
                                if (response.id != null) {
                                    response.score = jTalk.optInt("case_type", 0);
                                    response.notificationsEnabled = jTalk.optBoolean("is_solved", false);
                                    response.bio = jTalk.getJSONArray("specialty").toString();
                                }
                                // The round is upserted by _id through notifyOffUri; notification
                                // comes once at the end.
                                int round_count = context.getContentResolver().update(RoundsUris.notifyOffUri,
                                        cv, "rounds_id" + " = ? ",
                                        new String[]{jTalk.getString("_id")});
                                if (round_count == 0) {
                                    context.getContentResolver().insert(RoundsUris.notifyOffUri, cv);
                                }

                                // questions is required and my_answer is optional. Answers are
                                // read by the same index j, so the j-th answer belongs to the j-th
                                // question.
                                JSONArray questionArray = jTalk.getJSONArray("questions");
                                JSONArray answerArray = jTalk.optJSONArray("my_answer");
                                for (int j = 0; j < questionArray.length(); j++) {
                                    JSONObject questionObject = questionArray.getJSONObject(j);
                                    cv = new ContentValues();
                                    // Each question row takes its rounds_id from its own case_id
                                    // field, not from the enclosing case.
                                    cv.put("rounds_id", questionObject.getString("case_id"));
                                    cv.put("question_id", questionObject.getString("_id"));
                                    cv.put("type", questionObject.optInt("cquestion_type", 0));
                                    cv.put("body", questionObject.optString("body_html", null));
                                    cv.put("questionrefer", questionObject.optString("references", null));
                                    cv.put("answer", questionObject.getString("answer"));
                                    cv.put("answer_dis", questionObject.getString("answer_desc"));
                                    cv.put("last_updated", questionObject.getLong("last_updated"));
                                    StringBuilder options = new StringBuilder();
                                    // Options are flattened into one "><"-separated string by
                                    // appendOption, unlike the JSON object used for polls.
                                    appendOption(options, questionObject.optString("option_1", null));
                                    appendOption(options, questionObject.optString("option_2", null));
                                    appendOption(options, questionObject.optString("option_3", null));
                                    appendOption(options, questionObject.optString("option_4", null));
                                    cv.put("options", options.toString());
                                    cv.put("title", questionObject.getString("title"));
                                    cv.put("thumbnail", questionObject.optString("thumbnail", null));
                                    cv.put("img_width", questionObject.optInt("twidth", 0));
                                    cv.put("img_height", questionObject.optInt("theight", 0));
                                    // The user's answer is stored only for solved cases with a
                                    // my_answer array. For example, my_answer [2,0,1] gives
                                    // question 0 the answer 2. my_answer must then be at least as
                                    // long as questions, or getInt throws and the case counts as
                                    // failed.
                                    if (jTalk.getBoolean("is_solved") && answerArray != null) {
                                        cv.put("user_answer", answerArray.getInt(j));
                                    }
                                    context.getContentResolver().insert(CaseQuestionUris.notifyOnUri, cv);
                                }
                                // A stored case skips the delete step that follows.
                                continue;
                            }
                        } catch (Exception e) {
                            // A single malformed case is reported to the caller
                            if (jTalk_Array.length() == 1) {
                                throw e;
                            }
                            // With more than one case in the array, the failure is printed and the
                            // case is skipped; no delete is tried for it.
                            e.printStackTrace();
                            continue;
                        }
                        try {
                            // Reached only for deleted or unpublished cases. A failure here, for
                            // example a missing user_details object, is printed and the loop goes
                            // on.
                            context.getContentResolver().delete(RoundsUris.notifyOffUri, "rounds_id" + " = ? ", new String[]{jTalk.getString("_id")});
                            context.getContentResolver().delete(CaseQuestionUris.notifyOffUri, "rounds_id" + " = ? ", new String[]{jTalk.getString("_id")});
                            context.getContentResolver().delete(PublicUserUris.notifyOffUri, "user_id" + " = ? ", new String[]{jTalk.getJSONObject("user_details").getString("_id")});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    response.errorCode = 1004;
                }
                // Observers are notified when rows were flushed or cases were received, even if
                // every case failed.
                if (response.flushCache || jTalk_Array.length() != 0) {
                    context.getContentResolver().notifyChange(RoundsUris.notifyOnUri, null);
                }

            }
        }
    }

    /**
     * Marks a case as solved and stores the user's answers to its questions
     *
     * @param response contains data to be updated
     */
    @Override
    public final void saveRecord(FeedResponse response) {
        // response.id is the rounds_id being solved; the round is also marked dismissed. Each
        // comment then carries one question's answer, matched by questionId. comments must not be
        // null.
        ContentValues cv1 = new ContentValues();
        ContentValues cv2;
        cv1.put("is_solved", 1);
        cv1.put("round_dismissed", 1);
        // The round gets is_solved and round_dismissed set through notifyOnUri; a rounds_id that
        // matches no row changes nothing.
        context.getContentResolver().update(RoundsUris.notifyOnUri, cv1,
                "rounds_id" + " =? ", new String[]{response.id});
        AppLogger.debugTagged("Solve case", " DATA updated in case table for solved ");
        AppLogger.debugTagged(logTag, "Hash map size in service is  = " + response.comments.size());
        // Each answer updates the question row with the same question_id. A questionId that
        // matches no row is dropped and nothing is inserted.
        for (Comment comment : response.comments) {
            cv2 = new ContentValues();
            cv2.put("user_answer", comment.getUserAnswer());
            context.getContentResolver()
                    .update(CaseQuestionUris.notifyOnUri, cv2,
                            "question_id" + " = ? ",
                            new String[]{comment.questionId});
        }

    }

    /**
     * Clear all data, used when user log out
     */
    @Override
    public final void clearAll() {
        AppLogger.debug("clear data");
        try {
            // The social login session is ended first. Any exception from it is ignored, so the
            // local wipe below always runs.
            LoginManager.getInstance().logOut();
        }catch (Exception ignore){
        }
        // Each table is emptied with a null selection through its notifyOnUri, then the database
        // URI supplied by DailyRoundApplication is cleared.
        context.getContentResolver().delete(LibraryFileUris.notifyOnUri, null, null);
        context.getContentResolver().delete(FoldersUris.notifyOnUri, null, null);
        context.getContentResolver().delete(LocalUserUris.notifyOnUri, null, null);
        context.getContentResolver().delete(RoundsUris.notifyOnUri, null, null);
        context.getContentResolver().delete(PublicUserUris.notifyOnUri, null, null);
        context.getContentResolver().delete(CaseQuestionUris.notifyOnUri, null, null);
        context.getContentResolver().delete(AttSpecialityUris.notifyOnUri, null, null);
        context.getContentResolver().delete(RegistryUris.notifyOnUri, null, null);
        context.getContentResolver().delete(NetworkRetryUris.notifyOnUri, null, null);
        context.getContentResolver().delete(CommunityUris.notifyOnUri, null, null);
        context.getContentResolver().delete(InAppMessagesUris.notifyOnUri, null, null);
        context.getContentResolver().delete(RecentFileSearchUris.notifyOnUri, null, null);
        context.getContentResolver().delete(ConUris.notifyOnUri, null, null);
        context.getContentResolver().delete(PharmaFileUris.notifyOnUri, null, null);
        context.getContentResolver().delete(PharmaFoldersUris.notifyOnUri, null, null);
        context.getContentResolver().delete(DailyRoundApplication.getInstance().getDatabase().getUri(), null, null);
        // Registry rows are deleted again through the preferences object's own context.
        ContentProviderPreferences.getInstance(context).context.getContentResolver().delete(RegistryUris.notifyOnUri, null, null);
        // commit writes the cleared default preferences to disk before this method returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
    }


    /**
     * Saves a request for retry: the whole ApiResponse is serialized into the network retry table
     * with its type and, when one is given, the rounds_id. A null rounds_id leaves that column
     * unset, so the row cannot be found by save(BaseRequest).
     */
    @Override
    public final void sendFile(ApiResponse response, int type, String rounds_id) throws IOException {
        ContentValues cv = new ContentValues();
        if (rounds_id != null) {
            cv.put("rounds_id", rounds_id);
        }
        cv.put("type", type);
        cv.put("request", AppUtils.serialize(response));
        context.getContentResolver().insert(NetworkRetryUris.notifyOnUri, cv);
        AppLogger.debug("WRITE RETRY ROUNDS DONE");
    }

    /**
     * Raises one round's user_comment_count by reading and then writing it. For example, a stored
     * 4 becomes 5. A missing round reads as 0, and the update then matches no row, so nothing is
     * created.
     */
    @Override
    public final void deleteKey(String id) {
        int count = 0;
        Cursor cursor = context.getContentResolver().query(RoundsUris.notifyOnUri,
                new String[]{"user_comment_count"},
                "rounds_id" + " = ?", new String[]{id}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        ContentValues cv = new ContentValues();
        cv.put("user_comment_count", count + 1);
        context.getContentResolver().update(RoundsUris.notifyOnUri, cv,
                "rounds_id" + " = ?",
                new String[]{id});
    }

    /**
     * Saves a comment draft keyed by the pair talk_id and parent_id. A null round or comment id is
     * replaced by the text "NA", so a top-level draft has parent_id NA, which is the key
     * deleteByName removes. An existing pair is updated and a new one inserted. A null cursor
     * writes nothing.
     */
    @Override
    public final void updateValue(String roundId, String commentId, String s) {
        if (roundId == null) {
            roundId = "NA";
        }
        if (commentId == null) {
            commentId = "NA";
        }
        Cursor cursor = context.getContentResolver().query(CommentDraftUris.notifyOnUri, null,
                "talk_id" + "=? AND " +
                        "parent_id" + "=? ",
                new String[]{roundId, commentId}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("talk_comment_draft", s);
                context.getContentResolver().update(CommentDraftUris.notifyOnUri, values,
                        "talk_id" + "=? AND " +
                                "parent_id" + "=? ",
                        new String[]{roundId, commentId});
            } else {
                ContentValues values = new ContentValues();
                values.put("talk_id", roundId);
                values.put("parent_id", commentId);
                values.put("talk_comment_draft", s);
                context.getContentResolver().insert(CommentDraftUris.notifyOnUri, values);
            }
            cursor.close();
        }
    }

    /**
     * Reads drafts with the same NA-normalised key. Each row becomes a ThreadNode built with null
     * and the parent_id, with the draft text in author. Because updateValue inserts only when no
     * row matches, a pair written through it has at most one row.
     */
    @Override
    public final ArrayList<ThreadNode> findItems(String roundId, String commentId) {
        if (roundId == null) {
            roundId = "NA";
        }
        if (commentId == null) {
            commentId = "NA";
        }
        Cursor cursor = context.getContentResolver().query(CommentDraftUris.notifyOnUri,
                new String[]{"talk_id", "parent_id", "talk_comment_draft"},
                "talk_id" + "=? AND " +
                        "parent_id" + "=? ", new String[]{roundId, commentId}, null);
        ArrayList<ThreadNode> entryList = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String commentIdValue = cursor.getString(1);
                String commentTextValue = cursor.getString(2);
                ThreadNode commentEntry = new ThreadNode(null, commentIdValue);
                commentEntry.author = commentTextValue;
                entryList.add(commentEntry);
            }
            cursor.close();
        }
        return entryList;
    }

    /**
     * Removes only the top-level draft of a round, the one with parent_id NA; drafts for replies
     * to comments stay.
     */
    @Override
    public final void deleteByName(String roundId) {

        context.getContentResolver()
                .delete(CommentDraftUris.notifyOnUri,
                        "talk_id" + "=? AND " +
                                "parent_id" + "=? ",
                        new String[]{roundId, "NA"});
    }

    /**
     * Inserts one zero-score row per entry of the resource array through notifyOffUri, without
     * checking for rows already stored.
     */
    private void insertSpecialityRows() {

        List<String> specialityList = Arrays.asList(context.getResources().
                getStringArray(R.array.speciality_list_array_new));

        for (int index = 0; index < specialityList.size(); index++) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("attemted_speciality", specialityList.get(index));
            contentValues.put("speciality_possible_score", 0);
            contentValues.put("speciality_total_score", 0);
            context.getContentResolver().insert(AttSpecialityUris.notifyOffUri, contentValues);
        }
    }

    /**
     * Removes a deleted or unpublished chapter by id. Otherwise upserts it with the toJson text in
     * data, dont_consider 1 and is_part_of_bulk_dwnld 0. publishedStatus must be non-null.
     * is_outdated is not written, so an update keeps the stored value.
     */
    @Override
    public final void execute2(Chapter entry)
            throws JSONException,IOException {
        if (entry.publishedStatus.equalsIgnoreCase("deleted")
                || entry.publishedStatus.equalsIgnoreCase("unpublished")) {
            context.getContentResolver().delete(LibraryFileUris.notifyOffUri,
                    "id" + " =  ? ", new String[]{entry.chapterId});
        } else {
            ContentValues cv = new ContentValues();
            cv.put("id", entry.chapterId);
            cv.put("is_fav", entry.saved ? 1 : 0);
            cv.put("dont_consider", 1);
            cv.put("data", entry.toJson());
            cv.put("published_status", entry.publishedStatus);
            cv.put("is_part_of_bulk_dwnld", 0);
            cv.put("last_updated", entry.lastUpdated);
            int rowUpdated = context.getContentResolver().update(LibraryFileUris.notifyOnUri, cv, "id" + " = ?", new String[]{entry.chapterId});
            if (rowUpdated == 0) {
                context.getContentResolver().insert(LibraryFileUris.notifyOnUri, cv);
            }
        }
    }

    /**
     * inserts/update database with details about the file.
     *
     * @param entries details about the file.
     */
    @Override
    public final long insertBatch(Chapter[] entries) {
        // The return value is the elapsed time in milliseconds: a start at 1000 and an end at 1250
        // returns 250.
        long startTime = System.currentTimeMillis();
        ArrayList<ContentValues> cvArrayList = new ArrayList<>();
        // Each chapter is either deleted or updated at once. Rows that matched nothing are
        // gathered and inserted with one bulkInsert after the loop. Batch rows get dont_consider 0
        // and is_part_of_bulk_dwnld 1, the opposite of execute2, so both kinds of row can be told
        // apart.
        for (Chapter entry : entries) {
            if (entry.publishedStatus.equalsIgnoreCase("deleted")
                    || entry.publishedStatus.equalsIgnoreCase("unpublished")) {
                context.getContentResolver().delete(LibraryFileUris.notifyOffUri,
                        "id" + " =  ? ", new String[]{entry.chapterId});
            } else {
                ContentValues cv = new ContentValues();
                cv.put("id", entry.chapterId);
                cv.put("is_fav", entry.saved ? 1 : 0);
                cv.put("last_updated", entry.lastUpdated);
                cv.put("is_outdated", entry.dirty ? 1 : 0);
                cv.put("data", entry.toJson());
                cv.put("dont_consider", 0);
                cv.put("published_status", entry.publishedStatus);
                cv.put("is_part_of_bulk_dwnld", 1);
                int rowUpdated = context.getContentResolver().update(LibraryFileUris.notifyOnUri, cv, "id" + " = ?", new String[]{entry.chapterId});

                if (rowUpdated == 0) {
                    cvArrayList.add(cv);
                }
            }
        }
        ContentValues[] mInsert = new ContentValues[cvArrayList.size()];
        cvArrayList.toArray(mInsert);
        // The bulk insert goes through notifyOffUri and is followed by a single notifyChange on
        // notifyOnUri; the per-row updates above used notifyOnUri directly.
        context.getContentResolver().bulkInsert(LibraryFileUris.notifyOffUri, mInsert);
        context.getContentResolver().notifyChange(LibraryFileUris.notifyOnUri, null);
        return (System.currentTimeMillis() - startTime);
    }

    /**
     * inserts/update database with details about the file.
     *
     * @param items a batch of entries to be inserted/updated in the database.
     */
    @Override
    public final long insertItems(ContentEntry[] items, boolean forceUpdate) {
        long startTime = System.currentTimeMillis();
        ArrayList<ContentValues> fileValues = new ArrayList<>();
        ArrayList<ContentValues> cvArrayList = new ArrayList<>();
        // Live items are upserted into the folders table. Deleted or unpublished items are removed
        // from both the folders and library file tables.
        for (int i = 0; i < items.length; i++) {
            ContentEntry item = items[i];
            // The status is compared from the constant's side, so a null publishedStatus counts as
            // live instead of throwing, unlike the other loops in this class.
            if (!"deleted".equalsIgnoreCase(item.publishedStatus)
                    && !"unpublished".equalsIgnoreCase(item.publishedStatus)) {
                ContentValues cv = new ContentValues();
                cv.put("id", item.id);
                cv.put("is_fav", item.saved ? 1 : 0);
                cv.put("type", item.getDataType());
                cv.put("list_type", item.listView);
                cv.put("parentid", item.parentId);
                cv.put("sub_title", item.getSubTitle());
                cv.put("img_height", item.getThumbHeight());
                cv.put("img_width", item.getThumbWidth());
                cv.put("title", item.getTitle());
                cv.put("thumbnail", item.getThumbnail());
                cv.put("published_status", item.publishedStatus);
                cv.put("last_updated", item.lastUpdated);
                // forceUpdate is stored per row as is_data_from_login 1 or 0; updateTask passes
                // true for its lib section.
                cv.put("is_data_from_login", forceUpdate ? 1 : 0);
                cv.put("_order", item.order);
                cv.put("link_to", item.linkTo);
                cv.put("child_count", item.childCount);
                cv.put("view_count", item.viewCount);
                cv.put("intro_title", item.introduction);

                if (item.updated && (item.isLeafType() || item.isCalculatorType())) {
                    // Outdated leaf and calculator entries are also tracked in the library file table
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("id", item.id);
                    contentValues.put("is_fav", item.saved ? 1 : 0);
                    contentValues.put("last_updated", item.lastUpdated);
                    contentValues.put("is_outdated", item.updated ? 1 : 0);
                    contentValues.put("dont_consider", 1);
                    contentValues.put("published_status", item.publishedStatus);
                    contentValues.put("is_part_of_bulk_dwnld", 0);
                    // Marker rows carry no data column; exists and getTotal both treat a library
                    // or pharma row without data as not downloaded.
                    int rowUpdated = context.getContentResolver().update(LibraryFileUris.notifyOffUri, contentValues, "id" + " = ? ", new String[]{item.id});
                    if (rowUpdated == 0) {
                        cvArrayList.add(contentValues);
                    }
                }
                // Updates run at once; rows from both tables that matched nothing are gathered and
                // bulk-inserted after the loop.
                int rowUpdated = context.getContentResolver().update(FoldersUris.notifyOffUri, cv,
                        "id" + " = ? ",
                        new String[]{item.id});
                if (rowUpdated == 0) {
                    fileValues.add(cv);
                }
            } else {
                context.getContentResolver().delete(FoldersUris.notifyOffUri,
                        "id" + " =  ? ", new String[]{item.id});
                context.getContentResolver().delete(LibraryFileUris.notifyOffUri,
                        "id" + " =  ? ", new String[]{item.id});
            }
        }

        ContentValues[] mInsert = new ContentValues[fileValues.size()];
        fileValues.toArray(mInsert);
        ContentValues[] mInsert2 = new ContentValues[cvArrayList.size()];
        cvArrayList.toArray(mInsert2);

        // Folders are inserted before library files, and only the folders URI is notified
        // afterwards.
        context.getContentResolver().bulkInsert(FoldersUris.notifyOffUri, mInsert);
        context.getContentResolver().bulkInsert(LibraryFileUris.notifyOffUri, mInsert2);
        // endTime is taken before the notification, so the returned time covers only the database
        // work.
        long endTime = System.currentTimeMillis();
        context.getContentResolver().notifyChange(FoldersUris.notifyOnUri, null);
        return (endTime - startTime);
    }

    /**
     * Updates the saved state of a library entry
     *
     * @param rh response which holds the saved state
     * @throws JSONException if json is malformed
     */
    @Override
    public final void writeSession(SettingsResponse rh)
            throws JSONException {
        // rh.itemId is the entry id. The saved state goes to both the folder and library file rows,
        // stored as the string "1" or "0".
        JSONObject jObj = new JSONObject(rh.json);
        if (jObj.has("data")) {
            jObj = jObj.getJSONObject("data");
            if (jObj.has("data")) {
                jObj = jObj.getJSONObject("data");
                ContentValues cv = new ContentValues();
                String idSelection = rh.itemId;
                cv.put("is_fav", jObj.getBoolean("is_saved")
                        ? "1" : "0");
                context.getContentResolver().update(FoldersUris.notifyOffUri, cv,
                        "id" + " = ? ",
                        new String[]{idSelection});
                context.getContentResolver().update(LibraryFileUris.notifyOffUri, cv,
                        "id" + " = ? ",
                        new String[]{idSelection});
                // Only the recent file search URI is notified; the two updates above went through
                // notifyOffUri.
                context.getContentResolver().notifyChange(RecentFileSearchUris.notifyOnUri, null);
            }
        }
    }

    /**
     * Upserts the recent-search row for one file id, with its last opened day and open count.
     */
    @Override
    public final void persist(ToolItem item) {
        ContentValues values = new ContentValues();
        values.put("recentsearch_fileid", item.itemId);
        values.put("lastsearchtime", Long.valueOf(item.getLastOpenedDay()));
        values.put("search_count", Long.valueOf(item.openCount));
        int rowUpdated = context.getContentResolver().update(RecentFileSearchUris.notifyOnUri, values, "recentsearch_fileid" + " = ? ", new String[]{item.itemId});
        if (rowUpdated == 0) {
            context.getContentResolver().insert(RecentFileSearchUris.notifyOnUri, values);
        }
    }

    /**
     * Deletes queued retry rows whose rounds_id equals the request's name, the counterpart of the
     * rounds_id that sendFile stores.
     */
    public void save(BaseRequest aRequest) {
        context.getContentResolver().delete(NetworkRetryUris.notifyOnUri, "rounds_id" + "=?", new String[]{aRequest.getName()});
    }

    /**
     * Writes a contact only when it differs from the stored one or when delete is set. Differs
     * means the name changed, or some email or phone in aEntry is missing from the stored lists;
     * stored values missing from aEntry do not count. For example, stored phones ["1","2"] with
     * new phones ["2"] is no change, but ["3"] is. is_sent becomes 1 when delete is true.
     */
    @Override
    public final void saveState(ContactInfo aEntry, boolean delete) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(ConUris.notifyOffUri, null, "Id" + "=?", new String[]{aEntry.title}, null);
        boolean update = false;
        if (context != null) {
            if (cursor.moveToFirst()) {
                String emails = cursor.getString(cursor.getColumnIndex("email"));
                String phones = cursor.getString(cursor.getColumnIndex("phone"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                update = !TextFormatter.equalsNonNull(name, aEntry.name);
                ArrayList<String> phoneList = new ArrayList<String>();
                ArrayList<String> emailList = new ArrayList<String>();
                try {
                    // Stored phones and emails are JSON array text. A parse failure leaves that
                    // list empty, so every incoming value then counts as new and the row is
                    // rewritten.
                    JSONArray phoneArray = new JSONArray(phones);
                    for (int index = 0; index < phoneArray.length(); index++) {
                        phoneList.add(phoneArray.getString(index));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONArray emailArray = new JSONArray(emails);
                    for (int index = 0; index < emailArray.length(); index++) {
                        emailList.add(emailArray.getString(index));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!update) {
                    for (int index = 0; index < aEntry.emails.size(); index++) {
                        if (!emailList.contains(aEntry.emails.get(index))) {
                            update = true;
                        }
                    }
                }
                if (!update) {
                    for (int index = 0; index < aEntry.phones.size(); index++) {
                        if (!phoneList.contains(aEntry.phones.get(index))) {
                            update = true;
                        }
                    }
                }
            } else {
                // A contact with no stored row is always written.
                update = true;
            }
            cursor.close();
        } else {
            update = true;
        }
        if (update || delete) {
            ContentValues cv = new ContentValues();
            cv.put("Id", aEntry.title);
            cv.put("is_sent", delete ? 1 : 0);
            cv.put("name", aEntry.name);
            cv.put("phone", TextFormatter.toJsonArray(aEntry.phones).toString());
            cv.put("email", TextFormatter.toJsonArray(aEntry.emails).toString());
            // The row is upserted by Id, which holds aEntry.title.
            int rowUpdated = cr.update(ConUris.notifyOnUri, cv, "Id" + " = ? ", new String[]{aEntry.title});
            if (rowUpdated == 0) {
                cr.insert(ConUris.notifyOnUri, cv);
            }
        }

    }

    /**
     * Returns up to 100 contacts with is_sent 0, ordered by Id; the LIMIT travels inside the
     * sort-order argument. Phones and emails are parsed back from their JSON text. A null cursor
     * gives an empty list.
     */
    @Override
    public final ArrayList<ContactInfo> getAll() {
        String[] projection = {"Id", "name", "phone", "email"};
        Cursor cursor = context.getContentResolver().query(ConUris.notifyOffUri, projection, "is_sent" + "=0", null, "Id" + " LIMIT 100");
        ContactInfo contactInfo;
        ArrayList<ContactInfo> contactList = new ArrayList<ContactInfo>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    contactInfo = new ContactInfo();
                    contactInfo.name = cursor.getString(cursor.getColumnIndex("name"));
                    String phones = cursor.getString(cursor.getColumnIndex("phone"));
                    String emails = cursor.getString(cursor.getColumnIndex("email"));
                    contactInfo.title = cursor.getString(cursor.getColumnIndex("Id"));
                    contactInfo.phones = TextFormatter.parseJsonStringList(phones);
                    contactInfo.emails = TextFormatter.parseJsonStringList(emails);
                    contactList.add(contactInfo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return contactList;
    }

    /**
     * Stores each contact through saveState with delete true, which always writes and sets is_sent
     * 1, so these contacts drop out of getAll.
     */
    @Override
    public final void saveAll(ArrayList<ContactInfo> infoList) {
        for (ContactInfo info : infoList) {
            saveState(info, true);
        }
    }
    /**
     * Returns up to 100 view-count rows ordered by content_id descending, through the same LIMIT
     * in the sort argument. The result is an empty array when there are no rows or the cursor is
     * null.
     */
    @Override
    public final ContentViewLog[] loadAllEntries() {
        Cursor cursor = context.getContentResolver().query(ViewCountUris.notifyOffUri, null, null, null, "content_id" + " DESC LIMIT 100");
        ArrayList<ContentViewLog> viewCounts = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    ContentViewLog countEntry = new ContentViewLog();
                    int count = cursor.getInt(cursor.getColumnIndex("_count"));
                    String fileId = cursor.getString(cursor.getColumnIndex("content_id"));
                    String typeId = cursor.getString(cursor.getColumnIndex("content_type"));
                    countEntry.contentId = fileId;
                    countEntry.contentType = typeId;
                    countEntry.viewCount = count;
                    viewCounts.add(countEntry);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        ContentViewLog[] probes = new ContentViewLog[viewCounts.size()];
        viewCounts.toArray(probes);
        return probes;
    }


    /**
     * Deletes the view-count rows for all given ids in one "content_id IN (?, ?, ...)" statement
     * and reports whether the deleted count equals entries.length. For ids a, b and c, if only a
     * and b have rows, two rows go and the result is false. Repeated ids also make it false, since
     * each row is deleted once.
     */
    @Override
    public final boolean hasAll(ContentViewLog[] entries) {
        StringBuilder placeholders = new StringBuilder();
        String[] ids = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            ContentViewLog entry = entries[i];
            if (i != 0) {
                placeholders.append(", ");
            }
            placeholders.append("?");
            ids[i] = String.valueOf(entry.contentId);
        }
        String selection = "content_id" + " IN (" + placeholders + ")";
        int count = context.getContentResolver().delete(ViewCountUris.notifyOffUri, selection, ids);
        DebugLog.debug("Count cleared :" + count + " count Received:" + entries.length);
        return count == entries.length;
    }

    /**
     * Adds one to a content id's view count on a background AsyncTask. A stored count is read into
     * entry.viewCount and then raised by one, so 4 becomes 5. A new id starts from the entry's own
     * viewCount plus one, so 0 becomes 1. The passed entry object is changed, on the background
     * thread.
     */
    @Override
    public final void save(ContentViewLog entry) {
        new AsyncTask<ContentViewLog, Void, Void>() {

            @Override
            protected Void doInBackground(ContentViewLog... params) {
                ContentViewLog entry = params[0];
                boolean update = false;
                Cursor cursor = context.getContentResolver().query(ViewCountUris.notifyOffUri, new String[]{"_count"}, "content_id" + "=?", new String[]{entry.contentId}, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        entry.viewCount = cursor.getInt(cursor.getColumnIndex("_count"));
                        update = true;
                    }
                    cursor.close();
                }
                entry.viewCount++;
                ContentValues cv = new ContentValues();
                cv.put("content_id", entry.contentId);
                cv.put("content_type", entry.contentType);
                cv.put("_count", entry.viewCount);
                if (update) {
                    context.getContentResolver().update(ViewCountUris.notifyOffUri, cv, "content_id" + "=?", new String[]{entry.contentId});
                } else {
                    context.getContentResolver().insert(ViewCountUris.notifyOffUri, cv);
                }
                return null;
            }
        }.execute(entry);
    }

    /**
     * Same rules as execute2 for chapters, applied to the pharma file table, with the ingredient
     * list, fda notice and pharma type added. publishedStatus must be non-null, and is_outdated is
     * not written.
     */
    @Override
    public final void saveRecord(Monograph entry)
            throws JSONException,IOException {
        if (entry.publishedStatus.equalsIgnoreCase("deleted")
                || entry.publishedStatus.equalsIgnoreCase("unpublished")) {
            context.getContentResolver().delete(PharmaFileUris.notifyOffUri,
                    "id" + " =  ? ",
                    new String[]{entry.monographId});
        } else {
            ContentValues cv = new ContentValues();
            cv.put("id", entry.monographId);
            cv.put("is_fav", entry.saved ? 1 : 0);
            cv.put("dont_consider", 1);
            cv.put("data", entry.toJson());
            cv.put("published_status", entry.publishedStatus);
            cv.put("is_part_of_bulk_dwnld", 0);
            cv.put("last_updated", entry.lastUpdated);
            cv.put("ingredient_list", entry.ingredientsToJson());
            cv.put("fda", entry.fdaNotice);
            cv.put("pharma_type", entry.pharmaType);
            int rowUpdated = context.getContentResolver().update(PharmaFileUris.notifyOnUri, cv, "id" + " = ?", new String[]{entry.monographId});
            if (rowUpdated == 0) {
                context.getContentResolver().insert(PharmaFileUris.notifyOnUri, cv);
            }
        }
    }

    /**
     * Same batch rules as insertBatch for pharma files: bulk rows get dont_consider 0 and
     * is_part_of_bulk_dwnld 1. Unmatched rows are inserted one at a time through notifyOffUri
     * rather than in bulk, and the method returns no timing.
     */
    @Override
    public final void updateDocuments(Monograph[] entries) {
        for (Monograph entry : entries) {
            if (entry.publishedStatus.equalsIgnoreCase("deleted")
                    || entry.publishedStatus.equalsIgnoreCase("unpublished")) {
                context.getContentResolver().delete(PharmaFileUris.notifyOffUri,
                        "id" + " =  ? ",
                        new String[]{entry.monographId});
            } else {
                ContentValues cv = new ContentValues();
                cv.put("id", entry.monographId);
                cv.put("is_fav", entry.saved ? 1 : 0);
                cv.put("last_updated", entry.lastUpdated);
                cv.put("is_outdated", entry.dirty ? 1 : 0);
                cv.put("data", entry.toJson());
                cv.put("dont_consider", 0);
                cv.put("published_status", entry.publishedStatus);
                cv.put("is_part_of_bulk_dwnld", 1);
                cv.put("ingredient_list", entry.ingredientsToJson());
                cv.put("fda", entry.fdaNotice);
                cv.put("pharma_type", entry.pharmaType);
                int rowUpdated = context.getContentResolver().update(PharmaFileUris.notifyOnUri, cv, "id" + " = ?", new String[]{entry.monographId});

                if (rowUpdated == 0) {
                    context.getContentResolver().insert(PharmaFileUris.notifyOffUri, cv);
                }
            }
        }
        // One notification after the loop covers every update and insert made above.
        context.getContentResolver().notifyChange(PharmaFileUris.notifyOnUri, null);
    }

    /**
     * Pharma counterpart of insertItems for ContentEntry. Rows are inserted one at a time, only
     * leaf items (not calculators) get a pharma file marker, publishedStatus must be non-null, and
     * no timing is returned.
     */
    @Override
    public final void insertItems(ContentTreeNode[] entries, boolean forceUpdate) {
        for (int i = 0; i < entries.length; i++) {
            ContentTreeNode item = entries[i];
            if (item.publishedStatus.equalsIgnoreCase("deleted")
                    || item.publishedStatus.equalsIgnoreCase("unpublished")) {
                context.getContentResolver().delete(PharmaFoldersUris.notifyOffUri,
                        "id" + " =  ? ",
                        new String[]{item.id});
                context.getContentResolver().delete(PharmaFileUris.notifyOffUri,
                        "id" + " =  ? ",
                        new String[]{item.id});
            } else {
                ContentValues cv = new ContentValues();
                cv.put("id", item.id);
                cv.put("is_fav", item.saved ? 1 : 0);
                cv.put("type", item.getDataType());
                cv.put("list_type", item.listView);
                cv.put("parentid", item.parentId);
                cv.put("sub_title", item.getSubTitle());
                cv.put("img_height", item.getThumbHeight());
                cv.put("img_width", item.getThumbWidth());
                cv.put("title", item.getTitle());
                cv.put("thumbnail", item.getThumbnail());
                cv.put("link_to", item.linkTo);
                cv.put("published_status", item.publishedStatus);
                cv.put("last_updated", item.lastUpdated);
                cv.put("is_data_from_login", forceUpdate ? 1 : 0);
                cv.put("_order", item.order);
                cv.put("child_count", item.childCount);
                cv.put("view_count", item.viewCount);
                cv.put("intro_title", item.introduction);

                if (item.updated && item.isLeafType()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("id", item.id);
                    contentValues.put("is_fav", item.saved ? 1 : 0);
                    contentValues.put("last_updated", item.lastUpdated);
                    contentValues.put("is_outdated", item.updated ? 1 : 0);
                    contentValues.put("dont_consider", 1);
                    contentValues.put("published_status", item.publishedStatus);
                    contentValues.put("is_part_of_bulk_dwnld", 0);
                    int rowUpdated = context.getContentResolver().update(PharmaFileUris.notifyOffUri, contentValues, "id" + " = ? ", new String[]{item.id});
                    if (rowUpdated == 0) {
                        context.getContentResolver().insert(PharmaFileUris.notifyOffUri, contentValues);
                    }
                }
                int rowUpdated = context.getContentResolver().update(PharmaFoldersUris.notifyOffUri, cv,
                        "id" + " = ? ",
                        new String[]{item.id});
                if (rowUpdated == 0) {
                    context.getContentResolver().insert(PharmaFoldersUris.notifyOffUri, cv);
                }
            }
        }
        context.getContentResolver().notifyChange(PharmaFoldersUris.notifyOnUri, null);
    }

    @Override
    public final void writeFlags(ContentFlags item)
            throws JSONException {
        JSONObject jObj = new JSONObject(item.json);
        if (jObj.has("data")) {
            jObj = jObj.getJSONObject("data");
            if (jObj.has("data")) {
                jObj = jObj.getJSONObject("data");
                ContentValues cv = new ContentValues();
                // item.itemId is the entry id; the saved state goes to both pharma tables as "1"
                // or "0".
                String fileId = item.itemId;
                cv.put("is_fav", jObj.getBoolean("is_saved")
                        ? "1" : "0");
                context.getContentResolver().update(PharmaFoldersUris.notifyOffUri, cv,
                        "id" + " = ? ",
                        new String[]{fileId});
                context.getContentResolver().update(PharmaFileUris.notifyOffUri, cv,
                        "id" + " = ? ",
                        new String[]{fileId});
                // As in writeSession, only the recent file search URI is notified.
                context.getContentResolver().notifyChange(RecentFileSearchUris.notifyOnUri, null);
            }
        }
    }

    /**
     * True only when the pharma file row exists and its data column is non-empty. A marker row
     * written by insertItems for an outdated leaf has no data and counts as absent.
     */
    @Override
    public final boolean exists(String entryId) {
        Cursor cursor = context.getContentResolver().query(PharmaFileUris.notifyOffUri, null, "id" + " = ? ", new String[]{entryId}, null);
        String data = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                data = cursor.getString(cursor.getColumnIndex("data"));

            }
            cursor.close();
        }
        return !TextUtils.isEmpty(data);
    }

    /**
     * Reads one folder row through FolderLoader.readRow; returns null when the id is unknown or
     * the cursor is null.
     */
    @Override
    public final ContentEntry findByName(String entryId) {
        Cursor cursor = context.getContentResolver().query(FoldersUris.notifyOffUri, null, "id" + " = ?", new String[]{entryId}, null);
        ContentEntry entry = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                entry = FolderLoader.readRow(cursor);
            }
            cursor.close();
        }
        return entry;
    }

    /**
     * Rebuilds a Chapter from the stored data JSON with a lenient Gson, then sets saved and dirty
     * from the is_fav and is_outdated columns, because those columns change without rewriting
     * data. A null data column or a parse failure ends in a printed exception and a null result.
     */
    @Override
    public final Chapter findEntry(String entryId) {
        Cursor cursor = context.getContentResolver().query(LibraryFileUris.notifyOffUri, new String[]{
                "data",
                "is_fav",
                "is_outdated"}, "id" + " = ?", new String[]{entryId}, null);
        Chapter entry = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    String data = cursor.getString(0);
                    int saved = cursor.getInt(1);
                    int dirty = cursor.getInt(2);
                    com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
                    gsonBuilder.setLenient();
                    entry = gsonBuilder.create().fromJson(data, Chapter.class);
                    entry.saved = saved == 1;
                    entry.dirty = dirty == 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        return entry;
    }

    /**
     * Empties both folder tables on a background task, then calls listener with null on the main
     * thread; a null listener is allowed.
     */
    @Override
    public final void execute2(final ResultCallback<Void> listener) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                context.getContentResolver().delete(FoldersUris.notifyOffUri, null, null);
                context.getContentResolver().delete(PharmaFoldersUris.notifyOffUri, null, null);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (listener != null) {
                    listener.onResult(aVoid);
                }
            }
        }.execute();
    }

    /**
     * Counts folder rows of type 1 or 4. The full SQL text is passed as the selection on a URI
     * marked by appendCustomQuery, and the first column of the first row is the count; a null
     * cursor gives 0.
     */
    @Override
    public final int count() {
        String countQuery = String.format(Locale.getDefault(),
                "SELECT COUNT(*) FROM %s WHERE %s=%d OR %s=%d",
                "folders", "type",
                1, "type",
                4);
        Cursor cursor = context.getContentResolver()
                .query(ContentUris.appendCustomQuery(FoldersUris.notifyOnUri.buildUpon()).build(),
                        null, countQuery, null, null);
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Same count as count(), for pharma folder rows of type 1 or 4.
     */
    @Override
    public final int getVersion() {
        String countQuery = String.format(Locale.getDefault(),
                "SELECT COUNT(*) FROM %s WHERE %s=%d OR %s=%d",
                "pharma_folders", "type",
                1, "type",
                4);
        Cursor cursor = context.getContentResolver()
                .query(ContentUris.appendCustomQuery(PharmaFoldersUris.notifyOnUri.buildUpon()).build(),
                        null, countQuery, null, null);
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Counts library file rows that hold data and are not outdated, so the outdated markers from
     * insertItems are left out.
     */
    @Override
    public final int getTotal() {
        String countQuery = "SELECT COUNT(*) FROM libraryfile WHERE data IS NOT NULL AND is_outdated=0";
        Cursor cursor = context.getContentResolver()
                .query(ContentUris.appendCustomQuery(LibraryFileUris.notifyOnUri.buildUpon()).build(),
                        null, countQuery, null, null);
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Same count as getTotal, for pharma file rows.
     */
    @Override
    public final int getStatus() {
        String countQuery = "SELECT COUNT(*) FROM pharma_file WHERE data IS NOT NULL AND is_outdated=0";
        Cursor cursor = context.getContentResolver()
                .query(ContentUris.appendCustomQuery(PharmaFileUris.notifyOnUri.buildUpon()).build(),
                        null, countQuery, null, null);
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Percentage of all file rows, library plus pharma, whatever their data or outdated state,
     * against all folder rows of type 1 or 4. For example, 30 plus 10 files over 160 plus 40
     * folders gives 40 / 200 * 100 = 20.0. With no such folders the float division gives Infinity,
     * or NaN when there are also no files. The result goes above 100 when files outnumber folders.
     */
    @Override
    public final float getRatio() {
        int dataFolderCount = 0;
        int dataFileCount = 0;
        int pharmaFolderCount = 0;
        int pharmaFileCount = 0;
        dataFolderCount = count();
        pharmaFolderCount = getVersion();
        String dataFileQuery = String.format("SELECT COUNT(*) FROM %s", "libraryfile");
        Cursor cursor = context.getContentResolver()
                .query(ContentUris.appendCustomQuery(LibraryFileUris.notifyOnUri.buildUpon()).build(),
                        null, dataFileQuery, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                dataFileCount = cursor.getInt(0);
            }
            cursor.close();
        }
        String pharmaFileQuery = String.format("SELECT COUNT(*) FROM %s", "pharma_file");
        cursor = context.getContentResolver()
                .query(ContentUris.appendCustomQuery(PharmaFileUris.notifyOnUri.buildUpon()).build(),
                        null, pharmaFileQuery, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                pharmaFileCount = cursor.getInt(0);
            }
            cursor.close();
        }
        float count = dataFileCount + pharmaFileCount;
        float total = (dataFolderCount + pharmaFolderCount);
        float status = (count / total) * 100;
        return status;
    }

    /**
     * Only disabling does anything: a background task stores keep_files_offline false and deletes
     * every library and pharma file row. Enabling writes nothing here.
     */
    @Override
    public final void setEnabled(final boolean enabled) {
        final Preferences preferences = ContentProviderPreferences.getInstance(this.context);
        if (!enabled) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    if (ClinicalSyncHandler.this.context != null) {
                        preferences.put("keep_files_offline", Boolean.valueOf(enabled));
                        context.getContentResolver().delete(LibraryFileUris.notifyOffUri, null, null);
                        context.getContentResolver().delete(PharmaFileUris.notifyOffUri, null, null);
                    }
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Loads pharma folder rows whose id is in ids with one IN query of ? placeholders; {"a","b"}
     * builds "id IN (?, ?)". A null or empty ids array runs no query and returns an empty list.
     */
    @Override
    public final ArrayList<ContentTreeNode> findItemsByIds(String[] ids) {
        String idString = null;
        String[] selectionArgs = null;
        if (ids != null) {
            selectionArgs = new String[ids.length];
            for (int index = 0; index < ids.length; index++) {
                String id = ids[index];
                if (idString == null) {
                    idString = "";
                }
                if (index != 0) {
                    idString = idString + ", ";
                }
                idString = idString + "?";
                selectionArgs[index] = String.valueOf(id);
            }
        }
        Cursor cursor = null;
        if (idString != null) {
            String selection = "id IN (" + idString + ")";
            cursor = context.getContentResolver()
                    .query(PharmaFoldersUris.notifyOffUri,
                            null, selection, selectionArgs, null);
        }
        ArrayList<ContentTreeNode> entryList;
        if (cursor != null) {
            entryList = new ArrayList<>(cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    ContentTreeNode entry = cursorToEntity(cursor);
                    entryList.add(entry);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {
            entryList = new ArrayList<>(0);
        }
        return entryList;
    }

    /**
     * Maps the current row of a folder table to a ContentTreeNode. Every column read here must be
     * in the cursor's projection, which is why findItemsByIds queries with a null projection. Only
     * is_fav 1 counts as saved.
     */
    @Override
    public final ContentTreeNode cursorToEntity(Cursor cursor) {
        ContentTreeNode entry = new ContentTreeNode();
        entry.id = cursor.getString(cursor.getColumnIndex("id"));
        entry.title = cursor.getString(cursor.getColumnIndex("title"));
        entry.parentId = cursor.getString(cursor.getColumnIndex("parentid"));
        entry.subTitle = cursor.getString(cursor.getColumnIndex("sub_title"));
        entry.setDataType(cursor.getInt(cursor.getColumnIndex("type")));
        entry.listView = cursor.getInt(cursor.getColumnIndex("list_type"));
        entry.thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
        entry.setThumbWidth(cursor.getInt(cursor.getColumnIndex("img_width")));
        entry.setThumbHeight(cursor.getInt(cursor.getColumnIndex("img_height")));
        entry.publishedStatus = cursor.getString(cursor.getColumnIndex("published_status"));
        entry.saved = cursor.getInt(cursor.getColumnIndex("is_fav")) == 1;
        entry.lastUpdated = cursor.getLong(cursor.getColumnIndex("last_updated"));
        entry.linkTo = cursor.getString(cursor.getColumnIndex("link_to"));
        entry.introduction = cursor.getString(cursor.getColumnIndex("intro_title"));
        entry.viewCount = cursor.getInt(cursor.getColumnIndex("view_count"));
        entry.childCount = cursor.getInt(cursor.getColumnIndex("child_count"));
        return entry;
    }

    /**
     * Uses isNull, which is true for a missing key and for JSON null, to return null in both
     * cases; any other value comes back as optString's text.
     */
    private static String optStringOrNull(JSONObject jsonObject, String name) {
        return (jsonObject.isNull(name) ? null : jsonObject.optString(name));
    }
}
