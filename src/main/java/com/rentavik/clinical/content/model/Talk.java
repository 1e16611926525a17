package com.rentavik.clinical.content.model;

import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.rentavik.clinical.featured.FeaturedItem;
import com.rentavik.clinical.model.profile.DoctorProfile;
import com.rentavik.clinical.util.CursorHelper;
import com.rentavik.clinical.util.DebugLog;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Talks is {@link Serializable} class, having all the parameters of request.
 */
public class Talk implements Serializable {

    /**
     * Basic types of Talks
     */
    public static final String[] BASIC_TYPES = {"blog", "dcard", "ext_link", "poll", "qa", "pearl"};

    /**
     * Types of Talks that are known to this version of the app
     */
    public static final String[] ALL_TYPES = {"blog", "dcard", "hcard", "type10", "poll", "ext_link", "qa", "pearl", "sponsored"};

    @SerializedName("talk_type")
    public String talkType;

    /**
     * Is featured of request.
     */
    @SerializedName("is_featured")
    private boolean isFeatured;

    /**
     * Share url of request.
     */
    @SerializedName("share_url")
    public String shareUrl;

    /**
     * Sort order of request.
     */
    @SerializedName("sort_order")
    public int sortOrder;

    /**
     * Published on of request.
     */
    @SerializedName("published_on")
    public long publishedOn;

    /**
     * Thanked count of request.
     */
    @SerializedName("thanked_count")
    public int thankedCount;

    /**
     * Action text of request.
     */
    @SerializedName("action_text")
    public String actionText;

    /**
     * Answer of request.
     */
    @SerializedName("answer")
    public String answer;

    /**
     * Id of request.
     */
    @SerializedName("_id")
    public String recordId;

    /**
     * Share title of request.
     */
    @SerializedName("share_title")
    public String shareTitle;

    /**
     * Comment count of request.
     */
    @SerializedName("comment_count")
    public int commentCount;

    /**
     * Answer description of request.
     */
    @SerializedName("answer_desc")
    public String answerDescription;

    /**
     * Is thanked of request.
     */
    @SerializedName("is_thanked")
    public boolean isThanked;

    /**
     * Is saved of request.
     */
    @SerializedName("is_saved")
    public boolean isSaved;

    /**
     * answered_option_4 of request.
     */
    @SerializedName("answered_option_4")
    public int answeredOption4;

    /**
     * answered_option_3 of request.
     */
    @SerializedName("answered_option_3")
    public int answeredOption3;

    /**
     * option_4 of request.
     */
    @SerializedName("option_4")
    public String option4;

    /**
     * Multi thumbnail of request.
     */
    @SerializedName("multi_thumbnail")
    public Thumbnail[] multiThumbnails;

    /**
     * option_2 of request.
     */
    @SerializedName("option_2")
    public String option2;

    /**
     * answered_option_2 of request.
     */
    @SerializedName("answered_option_2")
    public int answeredOption2;

    /**
     * option_3 of request.
     */
    @SerializedName("option_3")
    public String option3;

    /**
     * answered_option_1 of request.
     */
    @SerializedName("answered_option_1")
    public int answeredOption1;

    /**
     * option_1 of request.
     */
    @SerializedName("option_1")
    public String option1;

    /**
     * External link of request.
     */
    @SerializedName("ext_link")
    public ExternalLink[] extLinks;

    /**
     * Title of request.
     */
    @SerializedName("title")
    public String title;

    /**
     * Solved count of request.
     */
    @SerializedName("solved")
    public int solvedCount;

    /**
     * Published status of request.
     */
    @SerializedName("published_status")
    public String publishedStatus;

    /**
     * Is solved of request.
     */
    @SerializedName("is_solved")
    public boolean isSolved;

    /**
     * Talk_body of request.
     */
    @SerializedName("body")
    public ContentBlock[] body;

    /**
     * References of request.
     */
    @SerializedName("references")
    public String references;

    /**
     * Is favourited of request.
     */
    @SerializedName("is_favourited")
    public boolean isFavourited;

    /**
     * User id of request.
     */
    @SerializedName("user_id")
    public String userId;

    /**
     * Body html of request.
     */
    @SerializedName("body_html")
    public String bodyHtml;

    @SerializedName("sub_title")
    public String subTitle;

    @SerializedName("user_details")
    public DoctorProfile userDetails;

    @SerializedName("users")
    public DoctorProfile[] users;

    @SerializedName("has_verified_comment")
    public boolean hasVerifiedComment;

    @SerializedName("is_editors_pick")
    public boolean isEditorsPick;

    @SerializedName("content_id")
    public String contentId;

    @SerializedName("content_type")
    public String contentType;

    @SerializedName("my_answer")
    public String myAnswer;

    @SerializedName("citation")
    public String citation;

    // Local only, not serialized
    public transient int flags;

    @SerializedName("comments")
    public FeaturedItem[] comments;

    public Talk() {
    }

    public final long getPublishedOn() {
        return publishedOn;
    }

    public final String getId() {
        return recordId;
    }

    public final Thumbnail[] getThumbnails() {
        return multiThumbnails;
    }

    public final String getTitle() {
        return title;
    }

    public final ExternalLink[] getExtLinks() {
        return extLinks;
    }

    public final DoctorProfile getUserDetails() {
        return userDetails;
    }

    /**
     * Returns null when there are no user details.
     */
    public final String getUserName() {
        return userDetails != null ? userDetails.toJsonString() : null;
    }

    @Override
    public String toString() {
        // Arrays are logged by size only. A null multiThumbnails or body shows as -1, but a null
        // extLinks shows as 0.
        return "ClassPojo [mTalkType = " + talkType + ", mIsFeatured = " + isFeatured + ", mShareUrl = "
                + shareUrl + ", " + " mSortOrder = " + sortOrder + ", mPublishedOn = " + publishedOn + ", "
                + " mThankedCount = " + thankedCount + ", mActionText = " + actionText + ", mAnswer = " + answer
                + ", mId = " + recordId + ", mShareTitle = " + shareTitle + ", mCommentCount = " + commentCount
                + ", mAnswerDescription = " + answerDescription + ", mIsThanked = " + isThanked + ", mIsSaved = "
                + isSaved + ", mAnsweredOption4 = " + answeredOption4 + ", mAnsweredOption3 = " + answeredOption3
                + ", mOption4 = " + option4 + ", MultiThumbnail size = " + (multiThumbnails != null ? multiThumbnails.length : -1)
                + ", mOption2 = " + option2 + ", mAnsweredOption2 = " + answeredOption2 + ", mOption3 = "
                + option3 + ", mAnsweredOption1 = " + answeredOption1 + ", mOption1 = " + option1
                + ",  mTitle = " + title + ", mExternalLink size = " + (extLinks != null ? extLinks.length : 0) + ", mSolvedCount = " + solvedCount
                + ",  mPublishedStatus = " + publishedStatus + ", mIsSolved = " + isSolved + ", mTalkBody size = "
                + (body != null ? body.length : -1) + ", mReferences = " + references + ", mIsFavorited = "
                + isFavourited + ", mUserId = " + userId + ", mBodyHtml = " + bodyHtml + "]";
    }

    /**
     * jsonArray must not be null. The result has one Talk per array index, in the same order.
     */
    public static Talk[] fromJsonArray(JSONArray jsonArray) {
        Talk[] arr = new Talk[jsonArray.length()];
        for (int i = 0; i < arr.length; i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            arr[i] = fromJson(json);
            // Converting dcards to hcards
            if (json.has("is_dcard")) {
                arr[i].talkType = "hcard";

                String thumbnailUrl = json.optString("thumbnail");
                Thumbnail thumbnail = new Thumbnail();
                thumbnail.url = thumbnailUrl;
                // The incoming multi_thumbnail is discarded. It is replaced by a single thumbnail
                // built from the "thumbnail" field, with no width or height, so its getWidth and
                // getHeight return 0.
                arr[i].multiThumbnails = new Thumbnail[]{thumbnail};
                arr[i].sortOrder = 0;

                // TextUtils.isEmpty treats null and "" alike. Either one falls back to the record
                // id, or to "talk" for the content type below.
                if (TextUtils.isEmpty(arr[i].contentId)) {
                    arr[i].contentId = arr[i].recordId;
                }

                if (TextUtils.isEmpty(arr[i].contentType)) {
                    arr[i].contentType = "talk";
                }
            }
        }
        return arr;
    }

    public static Talk fromJson(JSONObject json) {
        GsonBuilder gson = new GsonBuilder();
        gson.setLenient();
        return gson.create().fromJson(json.toString(), Talk.class);
    }

    /**
     * Column names do not always match the JSON keys. References come from "_references", and the
     * answered counts come from "answer_option_N" rather than "answered_option_N". Renaming a
     * column means changing it both here and wherever rows are written.
     */
    public static Talk fromCursor(Cursor cursor) {

        long t = System.currentTimeMillis();

        Talk talk = new Talk();
        talk.recordId = CursorHelper.getStringColumn(cursor, "_id");
        talk.talkType = CursorHelper.getStringColumn(cursor, "talk_type");
        talk.shareUrl = CursorHelper.getStringColumn(cursor, "share_url");
        talk.actionText = CursorHelper.getStringColumn(cursor, "action_text");
        talk.answer = CursorHelper.getStringColumn(cursor, "answer");
        talk.shareTitle = CursorHelper.getStringColumn(cursor, "share_title");
        talk.answerDescription = CursorHelper.getStringColumn(cursor, "answer_desc");
        talk.publishedStatus = CursorHelper.getStringColumn(cursor, "published_status");
        talk.title = CursorHelper.getStringColumn(cursor, "title");
        talk.references = CursorHelper.getStringColumn(cursor, "_references");
        talk.userId = CursorHelper.getStringColumn(cursor, "user_id");
        talk.bodyHtml = CursorHelper.getStringColumn(cursor, "body_html");
        talk.contentId = CursorHelper.getStringColumn(cursor, "content_id");
        talk.contentType = CursorHelper.getStringColumn(cursor, "content_type");
        talk.subTitle = CursorHelper.getStringColumn(cursor, "sub_title");
        talk.myAnswer = CursorHelper.getStringColumn(cursor, "my_answer");
        talk.citation = CursorHelper.getStringColumn(cursor, "citation");

        talk.publishedOn = cursor.getLong(cursor.getColumnIndex("published_on"));

        // Unpack the boolean flags
        int flags = CursorHelper.getIntColumn(cursor, "boolean_flags");
        // The bit layout must stay in step with packFlags. For example, a stored 18 (16 + 2) reads
        // back as favourited and saved, with every other flag false.
        talk.isFavourited = (flags & 16) == 16;
        talk.isSaved = (flags & 2) == 2;
        talk.isSolved = (flags & 4) == 4;
        talk.isFeatured = (flags & 1) == 1;
        talk.isThanked = (flags & 8) == 8;
        talk.hasVerifiedComment = (flags & 32) == 32;
        talk.isEditorsPick = (flags & 64) == 64;

        talk.sortOrder = CursorHelper.getIntColumn(cursor, "sort_order");
        talk.thankedCount = CursorHelper.getIntColumn(cursor, "thanked_count");
        talk.commentCount = CursorHelper.getIntColumn(cursor, "comment_count");
        talk.solvedCount = CursorHelper.getIntColumn(cursor, "solved");
        talk.answeredOption1 = CursorHelper.getIntColumn(cursor, "answer_option_1");
        talk.answeredOption2 = CursorHelper.getIntColumn(cursor, "answer_option_2");
        talk.answeredOption3 = CursorHelper.getIntColumn(cursor, "answer_option_3");
        talk.answeredOption4 = CursorHelper.getIntColumn(cursor, "answer_option_4");
        talk.option1 = CursorHelper.getStringColumn(cursor, "option_1");
        talk.option2 = CursorHelper.getStringColumn(cursor, "option_2");
        talk.option3 = CursorHelper.getStringColumn(cursor, "option_3");
        talk.option4 = CursorHelper.getStringColumn(cursor, "option_4");

        // Elements stored as JSON, which are slower to load
        long t1 = System.currentTimeMillis();
        // The fields from here down are read from columns that hold serialized JSON.
        talk.multiThumbnails = CursorHelper.getJsonObject(cursor, "multi_thumbnail", Thumbnail[].class);
        talk.extLinks = CursorHelper.getJsonObject(cursor, "ext_link", ExternalLink[].class);
        talk.body = CursorHelper.getJsonObject(cursor, "body", ContentBlock[].class);
        talk.userDetails = CursorHelper.getJsonObject(cursor, "user_details", DoctorProfile.class);

        // users is read only for type10 rows. For every other type it stays null.
        if (talk.isTypeTen()) talk.users = CursorHelper.getJsonObject(cursor, "users", DoctorProfile[].class);
        talk.comments = CursorHelper.getJsonObject(cursor, "comments", FeaturedItem[].class);

        long t2 = System.currentTimeMillis();

        //  This is the one which won't show in the JSON view
        talk.flags = CursorHelper.getIntColumn(cursor, "flags");

        DebugLog.debug("Elements load time - Simple : " + String.valueOf(t1 - t));
        // Both durations are measured from t. The second one covers simple and JSON fields
        // together, not the JSON fields alone.
        DebugLog.debug("Elements load time - Complex too: " + String.valueOf(t2 - t));

        return talk;
    }

    /**
     * Reads only the talk_type column of the current row.
     *
     * @param cursor The cursor with the current row pointing to a talk
     * @return String value for the talk_type
     */
    public static String readTalkType(Cursor cursor) {
        return CursorHelper.getStringColumn(cursor, "talk_type");
    }

    public static String readId(Cursor cursor) {
        return CursorHelper.getStringColumn(cursor, "_id");
    }

    public static ExternalLink[] readExtLinks(Cursor cursor) {
        return CursorHelper.getJsonObject(cursor, "ext_link", ExternalLink[].class);
    }

    /**
     * Check if the current talk is of the type that is known to this app version
     *
     * @return True if it is a known talk type
     */
    public final boolean isKnownType() {
        // A null talkType matches nothing and returns false. Types produced locally, such as
        // "hcard" from fromJsonArray, must stay listed in ALL_TYPES.
        for (String knownTalkType : Talk.ALL_TYPES) {
            if (knownTalkType.equals(talkType))
                return true;
        }
        return false;
    }

    /**
     * Returns the plain text version of the first HTML block of the talk_body
     *
     * @return Plain-text string, or null if there is no HTML block
     */
    public final String getPlainBody() {
        if (body == null)
            return null;

        for (int i = 0; i < body.length; i++) {
            // Only the first html block is used, even when several exist. Html.fromHtml drops the
            // markup and decodes entities.
            if (body[i].isHtml()) {
                return Html.fromHtml(body[i].html).toString();
            }
        }
        return null;
    }

    /**
     * Return the first thumbnail from the multiThumbnails array
     *
     * @return First thumbnail as available from the array. Should be null if there are no Thumbnails
     */
    public final Thumbnail getFirstThumbnail() {
        if (multiThumbnails != null && multiThumbnails.length > 0) {
            return multiThumbnails[0];
        } else
            return null;
    }

    /**
     * Checks if the talk is a poll.
     *
     * @return True when poll
     */
    public final boolean isPoll() {
        return "poll".equals(talkType);
    }

    /**
     * Checks if the talk is a qa.
     *
     * @return True when qa
     */
    private boolean isQa() {
        return "qa".equals(talkType);
    }

    /**
     * Checks if the talk is a blog.
     *
     * @return True when blog
     */
    private boolean isBlog() {
        return "blog".equals(talkType);
    }

    /**
     * Checks if the talk type is typeTen.
     *
     * @return True when typeTen
     */
    public final boolean isTypeTen() {
        return "type10".equals(talkType);
    }

    /**
     * Checks if the talk is a standard type.
     *
     * @return True when standard type
     */
    public final boolean isStandardType() {

        // "dcard", "hcard", "type10", "ext_link" and "sponsored" are not standard types.
        return isBlog() || isPearl() || isPoll() || isQa();
    }

    /**
     * Checks if the talk is a pearl.
     *
     * @return True when pearl
     */
    public final boolean isPearl() {
        return "pearl".equals(talkType);
    }

    /**
     * Packs the boolean flags to help them be stored in a single integer column in the database
     * Bits used:
     * 1 - isFeatured
     * 2 - isSaved
     * 4 - isSolved
     * 8 - isThanked
     * 16 - isFavourited
     * 32 - hasVerifiedComment
     * 64 - isEditorsPick
     *
     * @return an integer with the flags packed
     */
    public final int packFlags() {

        // Because packed starts at 0, assigning 16 here has the same effect as OR-ing it in. Every
        // bit must match the masks in fromCursor. For example, a talk that is saved and thanked
        // packs to 10.
        int packed = 0;
        if (isFavourited) packed = 16;
        if (isSaved) packed = packed | 2;
        if (isSolved) packed = packed | 4;
        if (isFeatured) packed = packed | 1;
        if (isThanked) packed = packed | 8;
        if (hasVerifiedComment) packed = packed | 32;
        if (isEditorsPick) packed = packed | 64;

        return packed;
    }
}
