package com.rentavik.clinical.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.rentavik.clinical.database.OfflineStore;
import com.rentavik.clinical.database.SqlTableBuilder;
import com.rentavik.clinical.content.model.ContentBlock;
import com.rentavik.clinical.content.model.ExternalLink;
import com.rentavik.clinical.content.model.Talk;
import com.rentavik.clinical.content.model.Thumbnail;
import com.rentavik.clinical.featured.FeaturedItem;
import com.rentavik.clinical.model.profile.DoctorProfile;
import com.rentavik.clinical.util.DebugLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Stores talks in "_rounds". The flags column holds caller-supplied bits, while boolean_flags
 * holds the talk's own packed flags.
 */
public final class RoundsTable extends ContentUriProvider {

    public Context context;

    public RoundsTable(Context context) {
        this.context = context;
    }

    public static String getCreateSql() {
        // Column order follows insertion order. The names must match the keys written in
        // insertTalks and upsertTalks.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("_id", "TEXT PRIMARY KEY");
        map.put("talk_type", "TEXT");
        map.put("share_url", "TEXT");
        map.put("sort_order", "INTEGER");
        map.put("multi_thumbnail", "TEXT");
        map.put("thanked_count", "INTEGER");
        map.put("action_text", "TEXT");
        map.put("answer", "TEXT");
        map.put("share_title", "TEXT");
        map.put("comment_count", "INTEGER");
        map.put("answer_desc", "TEXT");
        map.put("answer_option_1", "INTEGER");
        map.put("answer_option_2", "INTEGER");
        map.put("answer_option_3", "INTEGER");
        map.put("answer_option_4", "INTEGER");
        map.put("my_answer", "TEXT");
        map.put("title", "TEXT");
        map.put("ext_link", "TEXT");
        map.put("solved", "TEXT");
        map.put("body", "TEXT");
        map.put("option_1", "TEXT");
        map.put("option_2", "TEXT");
        map.put("option_3", "TEXT");
        map.put("option_4", "TEXT");
        map.put("published_status", "TEXT");
        map.put("_references", "TEXT");
        map.put("user_id", "TEXT");
        map.put("body_html", "TEXT");
        map.put("published_on", "INTEGER");
        map.put("content_id", "TEXT");
        map.put("content_type", "TEXT");
        map.put("user_details", "TEXT");
        map.put("users", "TEXT");
        map.put("sub_title", "TEXT");
        map.put("comments", "TEXT");
        map.put("citation", "TEXT");
        map.put("flags", "INTEGER");
        map.put("boolean_flags", "INTEGER");
        return SqlTableBuilder.createTableSql("_rounds", map);
    }

    /**
     * Inserts the talks that are not stored yet, marking them with the given flags.
     */
    public final void insertTalks(int flag, Talk... talks) {
        // A null array is ignored. Any exception inside the loop is only printed and drops the
        // whole pending batch, including talks already accepted.
        if (talks == null) {
            return;
        }
        try {
            int len = talks.length;
            ArrayList<ContentValues> values = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                Talk talk = talks[i];
                // Unknown talk types are logged and skipped, and standard talks without a user
                // name are skipped silently.
                if (!talk.isKnownType()) {
                    DebugLog.error("Invalid talk fragment :" + talk.talkType + " not inserting");
                    continue;
                }
                String userDetails = talk.getUserName();
                if (talk.isStandardType() && TextUtils.isEmpty(userDetails)) { // standard but no user details, ignore
                    continue;
                }
                ContentValues value = new ContentValues();
                value.put("_id", talk.recordId);
                value.put("talk_type", talk.talkType);
                value.put("share_url", talk.shareUrl);
                value.put("sort_order", talk.sortOrder);
                value.put("multi_thumbnail", Thumbnail.toJsonArray(talk.multiThumbnails));
                value.put("thanked_count", talk.thankedCount);
                value.put("action_text", talk.actionText);
                value.put("answer", talk.answer);
                value.put("share_title", talk.shareTitle);
                value.put("comment_count", talk.commentCount);
                value.put("answer_desc", talk.answerDescription);
                value.put("answer_option_1", talk.answeredOption1);
                value.put("answer_option_2", talk.answeredOption2);
                value.put("answer_option_3", talk.answeredOption3);
                value.put("answer_option_4", talk.answeredOption4);
                value.put("title", talk.title);
                value.put("ext_link", ExternalLink.toJsonArray(talk.extLinks));
                value.put("solved", talk.solvedCount);
                value.put("body", ContentBlock.toJsonArray(talk.body));
                value.put("option_1", talk.option1);
                value.put("option_2", talk.option2);
                value.put("option_3", talk.option3);
                value.put("option_4", talk.option4);
                value.put("published_status", talk.publishedStatus);
                value.put("_references", talk.references);
                value.put("user_id", talk.userId);
                value.put("body_html", talk.bodyHtml);
                value.put("published_on", talk.publishedOn);
                value.put("content_id", talk.contentId);
                value.put("content_type", talk.contentType);
                value.put("citation", talk.citation);
                value.put("user_details", userDetails);
                value.put("users", DoctorProfile.toJsonArray(talk.users));
                value.put("sub_title", talk.subTitle);
                value.put("boolean_flags", talk.packFlags());
                value.put("comments", FeaturedItem.toJsonArray(talk.comments));
                value.put("my_answer", talk.myAnswer);

                // Written to the offline store before the existence check, so talks already in the
                // table are saved offline again.
                OfflineStore.getInstance(context).save(talk);

                Cursor cursor = context.getContentResolver().query(getUri(), null,
                        "_id=?", new String[]{talk.recordId}, null);
                boolean exists;
                if (cursor != null) {
                    exists = cursor.moveToFirst();
                    cursor.close();
                } else {
                    exists = false;
                }

                // Existing rows are left untouched and their flags unchanged. Two talks with the
                // same recordId in one call both pass, because nothing is written until after the
                // loop.
                if (!exists) {
                    value.put("flags", flag);
                    values.add(value);
                }
            }
            if (values.size() > 0) {
                ContentValues[] vals = new ContentValues[values.size()];
                vals = values.toArray(vals);
                // One bulk insert through the notify URI for all new talks.
                context.getContentResolver().bulkInsert(getNotifyUri(), vals);
            }
        } catch (Exception e) {
            // Callers cannot tell how many talks were stored.
            e.printStackTrace();
        }
    }

    /**
     * Updates the stored talks, adding the given flags to the ones already stored,
     * and inserts the talks that are not stored yet.
     */
    public final void upsertTalks(@Deprecated int flag, Talk... talks) {
        // The flag argument is still applied: it is OR-ed into the stored flags.
        if (talks == null) {
            return;
        }
        try {
            int len = talks.length;
            ArrayList<ContentValues> values = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                Talk talk = talks[i];
                if (!talk.isKnownType()) {
                    DebugLog.error("Invalid talk fragment :" + talk.talkType + " not inserting");
                    continue;
                }
                String userDetails = talk.getUserName();
                if (talk.isStandardType() && TextUtils.isEmpty(userDetails)) { // standard but no user details, ignore
                    continue;
                }
                ContentValues value = new ContentValues();
                value.put("_id", talk.recordId);
                value.put("talk_type", talk.talkType);
                value.put("share_url", talk.shareUrl);
                value.put("sort_order", talk.sortOrder);
                value.put("multi_thumbnail", Thumbnail.toJsonArray(talk.multiThumbnails));
                value.put("thanked_count", talk.thankedCount);
                value.put("action_text", talk.actionText);
                value.put("answer", talk.answer);
                value.put("share_title", talk.shareTitle);
                value.put("comment_count", talk.commentCount);
                value.put("answer_desc", talk.answerDescription);
                value.put("answer_option_1", talk.answeredOption1);
                value.put("answer_option_2", talk.answeredOption2);
                value.put("answer_option_3", talk.answeredOption3);
                value.put("answer_option_4", talk.answeredOption4);
                value.put("title", talk.title);
                value.put("ext_link", ExternalLink.toJsonArray(talk.extLinks));
                value.put("solved", talk.solvedCount);
                value.put("body", ContentBlock.toJsonArray(talk.body));
                value.put("option_1", talk.option1);
                value.put("option_2", talk.option2);
                value.put("option_3", talk.option3);
                value.put("option_4", talk.option4);
                value.put("published_status", talk.publishedStatus);
                value.put("_references", talk.references);
                value.put("user_id", talk.userId);
                value.put("body_html", talk.bodyHtml);
                value.put("published_on", talk.publishedOn);
                value.put("content_id", talk.contentId);
                value.put("content_type", talk.contentType);
                value.put("citation", talk.citation);
                value.put("user_details", userDetails);
                value.put("users", DoctorProfile.toJsonArray(talk.users));
                value.put("sub_title", talk.subTitle);
                value.put("boolean_flags", talk.packFlags());
                value.put("comments", FeaturedItem.toJsonArray(talk.comments));
                value.put("my_answer", talk.myAnswer);

                // Saved offline before the table is touched, whether or not the row exists.
                OfflineStore.getInstance(context).save(talk);

                // keep the flags already stored for this talk
                int flags = flag;
                Cursor cursor = context.getContentResolver().query(getUri(), null,
                        "_id=?", new String[]{talk.recordId}, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Bits are only added, never cleared. For example, stored 2 with flag 4
                        // gives 6.
                        flags |= cursor.getInt(cursor.getColumnIndex("flags"));
                    }
                    cursor.close();
                }
                value.put("flags", flags);

                // Updates notify, so open lists reload. A row that is updated is not inserted again.
                int result = context.getContentResolver().update(getNotifyUri(), value,
                        "_id=?", new String[]{talk.recordId});
                // Zero updated rows means the talk is new, so it joins the bulk insert with the
                // merged flags.
                if (result == 0) {
                    values.add(value);
                }
            }
            if (values.size() > 0) {
                ContentValues[] vals = new ContentValues[values.size()];
                vals = values.toArray(vals);
                context.getContentResolver().bulkInsert(getNotifyUri(), vals);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes rows with every bit of flagValue set. flagValue 6 removes rows with flags 6 or 7 but
     * not 2, and 0 matches every row whose flags are not NULL.
     */
    public final void deleteByFlags(int flagValue) {
        String selection = "flags & " + flagValue + " == " + flagValue;
        context.getContentResolver().delete(getUri(), selection, null);
    }

    /**
     * Counts the rows whose flags contain the given bits; for 1 and 16 only basic talk types are counted.
     *
     * @param flagType flag bits to match
     * @return number of matching rows, 0 for unsupported flag types
     */
    public final int countByFlags(int flagType) {
        int count = 0;
        Cursor cursor;
        // Only these values are counted. Any other value, including combinations such as 6,
        // returns 0 without a query. 34 needs both bits 2 and 32.
        switch (flagType) {
            case 2:
            case 4:
            case 8:
            case 34: {
                String bitFlag = "flags & " + flagType + " == " + flagType;
                String sql = String.format(Locale.getDefault(), "SELECT COUNT(*) FROM %s WHERE %s", "_rounds", bitFlag);
                // The full statement is sent as the selection, and the count is the first column
                // of the first row.
                cursor = context.getContentResolver().query(getCustomUri(), null, sql, null, null);
                break;
            }
            case 1:
            case 16: {
                String bitFlag = "flags & " + flagType + " == " + flagType;
                String brackets = "(";
                // Builds "(talk_type = 'x' OR talk_type = 'y')" from Talk.BASIC_TYPES, so 1 and 16
                // count only basic types.
                for (int i = 0; i < Talk.BASIC_TYPES.length; i++) {
                    if (i != 0) {
                        brackets += " OR ";
                    }
                    brackets += String.format(Locale.getDefault(), "talk_type = '%s'", Talk.BASIC_TYPES[i]);
                }
                brackets += ")";
                String sql = String.format(Locale.getDefault(), "SELECT COUNT(*) FROM %s WHERE %s", "_rounds",
                        bitFlag + " AND " + brackets);
                cursor = context.getContentResolver().query(getCustomUri(), null, sql, null, null);
                break;
            }
            default:
                cursor = null;
                break;
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    @Override
    public final String getTableName() {
        // Must match the table name used in getCreateSql and in the count SQL.
        return "_rounds";
    }
}
