/*
 * Creates and migrates the app's SQLite file `dailyrounds.db` at schema version 20. `onCreate`
 * issues the whole current schema in one pass, finishing with tables whose create statement comes
 * from `RoundsTable`, sized by the application's rounds provider. `onUpgrade` is a chain of
 * cumulative blocks, each gated on the file's old version, so an old file passes through every
 * later block in order. Lower-bound guards keep version-1 files, which are rebuilt by calling
 * `onCreate`, from getting tables or columns twice. The version it upgraded from is then stored in
 * the `registry` table.
 */
package com.rentavik.clinical.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.database.table.RoundsTable;
import com.rentavik.clinical.kt.config.RoundsTables;
import com.rentavik.clinical.sync.ContentProviderPreferences;
import com.rentavik.clinical.util.AppLogger;

public final class DailyRoundsDatabaseHelper extends SQLiteOpenHelper {

    private Context context;

    public DailyRoundsDatabaseHelper(Context context) {
        // `SQLiteOpenHelper` compares the file's stored version with 20: a missing file goes to
        // `onCreate`, a lower one to `onUpgrade` with that number as `oldVersion`. The last block
        // in `onUpgrade` is `oldVersion <= 19`. Raising this number therefore needs a new block
        // there and the same change here in `onCreate`, or new and upgraded files end up with
        // different schemas.
        super(context, "dailyrounds.db", null, 20);
        this.context = context;
    }

    /**
     * Runs for a new file, and also from `onUpgrade` when `oldVersion` is 1 or lower. Because no
     * upgrade block follows it on a new file, every table must appear here in its latest form.
     */
    @Override
    public final void onCreate(SQLiteDatabase database) {

        // The composite `UNIQUE` lets one `rounds_id` appear under several `type` values. For
        // example (type 1, "r9") and (type 2, "r9") can both exist, but a second (type 1, "r9")
        // row breaks the constraint.
        database.execSQL(" CREATE TABLE rounds ( "

                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "

                + "rounds_id TEXT, "

                + "title TEXT, "

                + "case_type INTEGER, "

                + "type INTEGER, "

                + "body TEXT, "

                + "topics TEXT, "

                + "published INTEGER, "

                + "share_title TEXT, "

                + "is_fav INTEGER, "

                + "sort_order INTEGER, "

                + "dont_consider INTEGER, "

                + "is_myround INTEGER, "

                + "is_solved INTEGER, "

                + "is_thanked INTEGER, "

                + "verifycomment TEXT, "

                + "verify_commenter TEXT, "

                + "last_updated INTEGER, "

                + "options TEXT, "

                + "source TEXT, "

                + "answer TEXT,"

                + "thumbnail_url TEXT,"

                + "thumbnails BLOB,"

                + "img_width INTEGER, "

                + "img_height INTEGER, "

                + "user_id TEXT, "

                + "external_content TEXT, "

                + "rounds_ref TEXT, "

                + "user_comment_count INTEGER, "

                + "user_thank_count INTEGER, "

                + "round_dismissed INTEGER, "

                + "search_text TEXT, "

                + "action_text TEXT, "

                + "content_id TEXT, "

                + "content_type TEXT, "

                + "talk_type TEXT, "

                + "publish_status INTEGER DEFAULT 0, "

                + "UNIQUE( type , rounds_id));");

        // `question_id` is unique while `rounds_id` is not, so one round can own many questions,
        // ordered by `sequence`.
        database.execSQL(" CREATE TABLE case_question ( "

                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "

                + "rounds_id TEXT , "

                + "question_id TEXT UNIQUE, "

                + "title TEXT, "

                + "body TEXT, "

                + "type INTEGER, "

                + "options TEXT, "

                + "answer TEXT, "

                + "questionrefer TEXT, "

                + "user_answer TEXT, "

                + "answer_dis TEXT, "

                + "thumbnail TEXT, "

                + "img_height INTEGER, "

                + "img_width INTEGER, "

                + "last_updated INTEGER, "

                + "sequence INTEGER )" + ";");

        // The unique constraint covers only `attemted_speciality`, not `user_id`, so a given
        // speciality string can occupy one row in total across all users.
        database.execSQL(" CREATE TABLE att_speciality ( "

                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "

                + "user_id TEXT, "

                + "attemted_speciality TEXT UNIQUE, "

                + "speciality_possible_score INTEGER, "

                + "speciality_total_score INTEGER )" + ";");

        // Keyed on `user_id`, so storing a profile twice for one user conflicts instead of adding
        // a row.
        database.execSQL(" CREATE TABLE public_user ( "

                + "user_id TEXT PRIMARY KEY, "

                + "about_me TEXT, "

                + "country TEXT, "

                + "degree TEXT, "

                + "firstname TEXT, "

                + "lastname TEXT, "

                + "location TEXT, "

                + "profession TEXT, "

                + "reg_id TEXT, "

                + "speciality TEXT, "

                + "user_badge TEXT, "

                + "profile_pic TEXT, "

                + "affiliations TEXT, "

                + "education TEXT, "

                + "address TEXT, "

                + "phone_number TEXT, "

                + "awards TEXT, "

                + "last_updated_tsp INTEGER, "

                + "is_following INTEGER, "

                + "follower_count INTEGER, "

                + "following_count INTEGER, "

                + "published_count INTEGER, "

                + "thank_count INTEGER, "

                + "user_type TEXT, "

                + "score_number REAL, "

                + "score_percentage REAL )");


        // No primary key, but `user_id` and `user_email` are each unique; SQLite lets several rows
        // hold NULL in a unique column.
        database.execSQL(" CREATE TABLE local_user ( "

                + "user_id TEXT UNIQUE, "

                + "user_email TEXT UNIQUE, "

                + "country TEXT, "

                + "topics TEXT, "

                + "location TEXT, "

                + "total_possible_score INTEGER, "

                + "total_score INTEGER, "

                + "token TEXT, "

                + "refresh_token TEXT )");

        // Key/value store with `key` as primary key; `onUpgrade` ends by writing `old_db_version`
        // into it.
        database.execSQL(" CREATE TABLE registry ( "

                + "key TEXT  PRIMARY KEY , "

                + "value TEXT );");

        // Holds one serialized request per (`type`, `rounds_id`) pair. In `onUpgrade`, the
        // `oldVersion <= 5` block empties this table.
        database.execSQL(" CREATE TABLE network_retry ( "

                + "rounds_id TEXT , "

                + "type INTEGER , "

                + "request BLOB , "

                + "UNIQUE( type,rounds_id));");

        // `_id` is a TEXT primary key, not an autoincrement integer, so ids come from the inserted
        // data. `count` starts at 0.
        database.execSQL("CREATE TABLE inappmessages ( "

                + "_id TEXT PRIMARY KEY , "

                + "content_type TEXT, "

                + "published INTEGER, "

                + "last_updated INTEGER, "

                + "content_id TEXT, "

                + "thumbnail TEXT, "

                + "title TEXT, "

                + "sort_order INTEGER, "

                + "status INTEGER, "

                + "count INTEGER DEFAULT 0, "

                + "user_id TEXT)");

        // No key or unique constraint, so identical rows can coexist. The `oldVersion <= 13` block
        // empties it.
        database.execSQL(" CREATE TABLE community ( "

                + "title TEXT , "

                + "type INTEGER , "

                + "user_id TEXT )");

        // `pharma_folders` below uses this exact column list. Changing one usually means changing
        // the other and both copies in `onUpgrade`.
        database.execSQL(" CREATE TABLE folders ( "

                + "id TEXT PRIMARY KEY, "

                + "parentid TEXT , "

                + "title TEXT , "

                + "sub_title TEXT , "

                + "published_status TEXT , "

                + "last_updated TEXT , "

                + "type INTEGER , "

                + "is_fav INTEGER , "

                + "list_type INTEGER , "

                + "thumbnail TEXT , "

                + "link_to TEXT , "

                + "view_count INTEGER DEFAULT 0  , "

                + "child_count INTEGER DEFAULT 0  , "

                + "intro_title TEXT , "

                + "is_data_from_login INTEGER DEFAULT 0 , "

                + "_order INTEGER DEFAULT 0 , "

                + "img_height INTEGER , "

                + "img_width INTEGER );");

        // Files carry their content in the `data` blob; `pharma_file` repeats these columns and
        // adds `ingredient_list`, `pharma_type` and `fda`.
        database.execSQL(" CREATE TABLE libraryfile ( "

                + "id TEXT PRIMARY KEY, "

                + "last_updated INTEGER , "

                + "is_fav INTEGER , "

                + "dont_consider INTEGER DEFAULT 0, "

                + "published_status TEXT , "

                + "is_outdated INTEGER DEFAULT 0 , "

                + "is_part_of_bulk_dwnld INTEGER DEFAULT 0, "

                + "data BLOB );");

        // One row per file id, with a `search_count` alongside the last search time kept as TEXT.
        database.execSQL(" CREATE TABLE recentfilesearch ( "

                + "recentsearch_fileid TEXT PRIMARY KEY, "

                + "lastsearchtime TEXT , "

                + "search_count INTEGER );");

        // Uses `IF NOT EXISTS` like `comment_draft`, so running this statement a second time
        // leaves the existing table as it is.
        database.execSQL(" CREATE TABLE IF NOT EXISTS con ( "

                + "Id TEXT PRIMARY KEY, "

                + "name TEXT, "

                + "phone TEXT, "

                + "email TEXT, "

                + "is_sent INTEGER DEFAULT 0); ");

        database.execSQL(" CREATE TABLE pharma_folders ( "

                + "id TEXT PRIMARY KEY, "

                + "parentid TEXT , "

                + "title TEXT , "

                + "sub_title TEXT , "

                + "published_status TEXT , "

                + "last_updated TEXT , "

                + "type INTEGER , "

                + "is_fav INTEGER , "

                + "list_type INTEGER , "

                + "thumbnail TEXT , "

                + "link_to TEXT , "

                + "view_count INTEGER DEFAULT 0  , "

                + "child_count INTEGER DEFAULT 0  , "

                + "intro_title TEXT , "

                + "is_data_from_login INTEGER DEFAULT 0 , "

                + "_order INTEGER DEFAULT 0 , "

                + "img_height INTEGER , "

                + "img_width INTEGER );");


        database.execSQL(" CREATE TABLE pharma_file ( "

                + "id TEXT PRIMARY KEY, "

                + "last_updated INTEGER , "

                + "is_fav INTEGER , "

                + "dont_consider INTEGER DEFAULT 0, "

                + "published_status TEXT , "

                + "is_outdated INTEGER DEFAULT 0 , "

                + "is_part_of_bulk_dwnld INTEGER DEFAULT 0, "

                + "ingredient_list TEXT , "

                + "pharma_type INTEGER DEFAULT 0, "

                + "fda TEXT , "

                + "data BLOB );");

        // One counter row per `content_id`, with the count in `_count`.
        database.execSQL(" CREATE TABLE view_count ( "

                + "content_id TEXT PRIMARY KEY, "

                + "content_type TEXT , "

                + "_count INTEGER );");

        // `talk_id` is the primary key, so each talk keeps one draft, with `parent_id` and
        // `is_nested_comment` describing a reply.
        database.execSQL(" CREATE TABLE IF NOT EXISTS comment_draft ( "

                + "talk_id TEXT PRIMARY KEY, "

                + "parent_id TEXT, "

                + "is_nested_comment BOOLEAN, "

                + "talk_comment_draft TEXT ); ");

        // one create statement per configured rounds table
        RoundsTables roundsTables = DailyRoundApplication.getInstance().roundsProvider.get();
        // The provider value is cast to a `RoundsTable` array, and its length sets how many times
        // the loop runs. `onCreate` therefore needs the application singleton and its
        // `roundsProvider` ready, and a value of another type throws `ClassCastException`.
        int length = ((RoundsTable[]) roundsTables.allTables.getValue()).length;
        for (int i = 0; i < length; i++) {
            database.execSQL(RoundsTable.getCreateSql());
        }

    }

    /**
     * The blocks are cumulative: each one runs for every `oldVersion` at or below its bound, top
     * to bottom. For example, `oldVersion` 12 skips every block whose lower or upper bounds
     * exclude 12, including those capped at 11, and runs those for 13, 15, 16, 17, 18 and 19.
     * `SQLiteOpenHelper` wraps this call in a transaction, so an uncaught `SQLiteException` rolls
     * back every step and leaves the stored version unchanged.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Logs the version pair at error level under the tag `sql` on every upgrade.
        AppLogger.errorTagged("sql", "old: " + oldVersion + " new: " + newVersion);
        // After dropping these four tables, `onCreate` builds the full current schema. That is why
        // later blocks guard with `oldVersion >= 2` or `> 3`: without the guards, a version-1 file
        // would get duplicate tables or columns.
        if (oldVersion <= 1) {
            database.execSQL(" DROP TABLE IF EXISTS case_question");
            database.execSQL(" DROP TABLE IF EXISTS local_user");
            database.execSQL(" DROP TABLE IF EXISTS att_speciality");
            database.execSQL(" DROP TABLE IF EXISTS public_user");
            onCreate(database);
        }

        // This block also runs for version 1. There it drops and recreates the `case_question` and
        // `public_user` tables that `onCreate` just built, with the same columns.
        if (oldVersion <= 3) {
            // All drops share one `try`, so the first one that throws skips the rest of the drops.
            // The error is printed and the create statements below still run.
            try {
                database.execSQL(" DROP TABLE IF EXISTS caseTable ");
                database.execSQL(" DROP TABLE IF EXISTS talk_table ");
                database.execSQL(" DROP TABLE IF EXISTS my_talk_table ");
                database.execSQL(" DROP TABLE IF EXISTS fav_talk_table ");
                database.execSQL(" DROP TABLE IF EXISTS comment_table ");
                database.execSQL(" DROP TABLE IF EXISTS review_table ");
                database.execSQL(" DROP TABLE IF EXISTS case_question");
                database.execSQL(" DROP TABLE IF EXISTS public_user");
            } catch (android.database.sqlite.SQLiteException ex) {
                ex.printStackTrace();
            }

            // Plain `CREATE TABLE` with no `IF NOT EXISTS`; it relies on the drop above having
            // removed `case_question`.
            database.execSQL(" CREATE TABLE case_question ( "

                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "

                    + "rounds_id TEXT , "

                    + "question_id TEXT UNIQUE, "

                    + "title TEXT, "

                    + "body TEXT, "

                    + "type INTEGER, "

                    + "options TEXT, "

                    + "answer TEXT, "

                    + "questionrefer TEXT, "

                    + "user_answer TEXT, "

                    + "answer_dis TEXT, "

                    + "thumbnail TEXT, "

                    + "img_height INTEGER, "

                    + "img_width INTEGER, "

                    + "last_updated INTEGER, "

                    + "sequence INTEGER )" + ";");

            // `IF NOT EXISTS` keeps an existing `rounds` table, including the one `onCreate` made
            // for version 1. Its column list matches `onCreate`'s.
            database.execSQL(" CREATE TABLE IF NOT EXISTS rounds ( "

                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "

                    + "rounds_id TEXT, "

                    + "title TEXT, "

                    + "case_type INTEGER, "

                    + "type INTEGER, "

                    + "body TEXT, "

                    + "topics TEXT, "

                    + "published INTEGER, "

                    + "share_title TEXT, "

                    + "is_fav INTEGER, "

                    + "sort_order INTEGER, "

                    + "dont_consider INTEGER, "

                    + "is_myround INTEGER, "

                    + "is_solved INTEGER, "

                    + "is_thanked INTEGER, "

                    + "verifycomment TEXT, "

                    + "verify_commenter TEXT, "

                    + "last_updated INTEGER, "

                    + "options TEXT, "

                    + "source TEXT, "

                    + "answer TEXT,"

                    + "thumbnail_url TEXT,"

                    + "thumbnails BLOB,"

                    + "img_width INTEGER, "

                    + "img_height INTEGER, "

                    + "user_id TEXT, "

                    + "external_content TEXT, "

                    + "rounds_ref TEXT, "

                    + "user_comment_count INTEGER, "

                    + "user_thank_count INTEGER, "

                    + "round_dismissed INTEGER, "

                    + "search_text TEXT, "

                    + "action_text TEXT, "

                    + "content_id TEXT, "

                    + "content_type TEXT, "

                    + "talk_type TEXT, "

                    + "publish_status INTEGER DEFAULT 0, "

                    + "UNIQUE( type , rounds_id));");

            // `network_retry` and `registry` also use `IF NOT EXISTS`, so copies already made by
            // `onCreate` are kept.
            database.execSQL(" CREATE TABLE IF NOT EXISTS network_retry ( "

                    + "rounds_id TEXT , "

                    + "type INTEGER , "

                    + "request BLOB , "

                    + "UNIQUE( type,rounds_id));");

            database.execSQL(" CREATE TABLE IF NOT EXISTS registry ( "

                    + "key TEXT  PRIMARY KEY , "

                    + "value TEXT );");


            // Recreated with every current column. Files at version 3 or lower therefore already
            // have the columns that later blocks add to `public_user`, which is why those blocks
            // require `oldVersion > 3` or `>= 4`.
            database.execSQL(" CREATE TABLE public_user ( "

                    + "user_id TEXT PRIMARY KEY, "

                    + "about_me TEXT, "

                    + "country TEXT, "

                    + "degree TEXT, "

                    + "firstname TEXT, "

                    + "lastname TEXT, "

                    + "location TEXT, "

                    + "profession TEXT, "

                    + "reg_id TEXT, "

                    + "speciality TEXT, "

                    + "user_badge TEXT, "

                    + "profile_pic TEXT, "

                    + "affiliations TEXT, "

                    + "education TEXT, "

                    + "address TEXT, "

                    + "phone_number TEXT, "

                    + "awards TEXT, "

                    + "last_updated_tsp INTEGER, "

                    + "is_following INTEGER, "

                    + "follower_count INTEGER, "

                    + "following_count INTEGER, "

                    + "published_count INTEGER, "

                    + "thank_count INTEGER, "

                    + "user_type TEXT, "

                    + "score_number REAL, "

                    + "score_percentage REAL )");
        }

        // Discards every pending request in `network_retry` before the column changes.
        if (oldVersion <= 5) {
            database.execSQL("DELETE FROM " + "network_retry");
            // For files at 3 or lower, `public_user` was just recreated with `affiliations`, so
            // the first `ALTER` throws and the catch absorbs it. Since all three share one `try`,
            // the first failure also skips the other two `ALTER`s.
            try {
                database.execSQL("ALTER TABLE public_user ADD COLUMN affiliations TEXT");
                database.execSQL("ALTER TABLE public_user ADD COLUMN firstname TEXT");
                database.execSQL("ALTER TABLE public_user ADD COLUMN lastname TEXT");
            } catch (SQLiteException ex) {
                ex.printStackTrace();
            }
        }
        if (oldVersion <= 6) {
            // `IF NOT EXISTS` skips files that already have `inappmessages`, such as version-1
            // files rebuilt by `onCreate`. The column list here already includes `sort_order`.
            database.execSQL("CREATE TABLE IF NOT EXISTS inappmessages ( "

                    + "_id TEXT PRIMARY KEY , "

                    + "content_type TEXT, "

                    + "published INTEGER, "

                    + "last_updated INTEGER, "

                    + "content_id TEXT, "

                    + "thumbnail TEXT, "

                    + "title TEXT, "

                    + "sort_order INTEGER, "

                    + "status INTEGER, "

                    + "count INTEGER DEFAULT 0, "

                    + "user_id TEXT)");

            database.execSQL(" CREATE TABLE IF NOT EXISTS community ( "

                    + "title TEXT , "

                    + "type INTEGER , "

                    + "user_id TEXT )");

            // Guarded by `try` because `public_user` already has `user_badge` when it was
            // recreated at `oldVersion <= 3`. Adding an existing column throws `SQLiteException`.
            try {
                database.execSQL("ALTER TABLE public_user ADD COLUMN user_badge TEXT");
            } catch (SQLiteException ex) {
                ex.printStackTrace();
            }
        }
        if (oldVersion <= 7) {
            // Version 1 files got local_user with topics from onCreate above.
            if (oldVersion >= 2) {
                database.execSQL("ALTER TABLE local_user ADD COLUMN topics TEXT");
            }

            // Files at 2 or 3 went through the `<= 3` block, which creates `case_question` afresh
            // and `rounds` (if absent) with these columns, so only 4 and up add them here.
            if(oldVersion >= 4) {
                database.execSQL("ALTER TABLE rounds ADD COLUMN source TEXT");
                database.execSQL("ALTER TABLE rounds ADD COLUMN external_content TEXT");
                database.execSQL("ALTER TABLE rounds ADD COLUMN share_title TEXT");
                database.execSQL("ALTER TABLE case_question ADD COLUMN questionrefer TEXT");
                database.execSQL("ALTER TABLE rounds ADD COLUMN sort_order INTEGER");
            }

            // Only a version-7 file adds `sort_order`; files at 6 or lower reached the `<= 6`
            // create, whose column list includes it.
            if(oldVersion == 7) { // for inapp messages
                database.execSQL("ALTER TABLE inappmessages ADD COLUMN sort_order INTEGER");
            }
        }

        if (oldVersion <= 8) {
            // Same `>= 4` reasoning as the `<= 7` block: lower versions already have these columns
            // from the create statements in `onCreate` or the `<= 3` block.
            if(oldVersion >= 4) {
                database.execSQL("ALTER TABLE case_question ADD COLUMN body TEXT");
                database.execSQL("ALTER TABLE case_question ADD COLUMN type INTEGER");
                database.execSQL("ALTER TABLE rounds ADD COLUMN topics TEXT");
                database.execSQL("ALTER TABLE rounds ADD COLUMN thumbnails BLOB");
            }
            if (oldVersion >= 4) {
                database.execSQL("ALTER TABLE public_user ADD COLUMN reg_id TEXT");
            }
        }

        // Version 1 is excluded because `onCreate` already made `recentfilesearch`, and this plain
        // `CREATE TABLE` would fail on an existing table.
        if (oldVersion <= 9 && oldVersion >= 2) {
            database.execSQL(" CREATE TABLE recentfilesearch ( "

                    + "recentsearch_fileid TEXT PRIMARY KEY, "

                    + "lastsearchtime TEXT , "

                    + "search_count INTEGER );");
        }

        // Version 1 is excluded because `onCreate` already made `folders` and `libraryfile` with
        // all current columns.
        if (oldVersion <= 11 && oldVersion >= 2) {
            database.execSQL(" CREATE TABLE folders ( "

                    + "id TEXT PRIMARY KEY, "

                    + "parentid TEXT , "

                    + "title TEXT , "

                    + "sub_title TEXT , "

                    + "published_status TEXT , "

                    + "last_updated TEXT , "

                    + "type INTEGER , "

                    + "is_fav INTEGER , "

                    + "list_type INTEGER , "

                    + "thumbnail TEXT , "

                    + "link_to TEXT , "

                    + "view_count INTEGER DEFAULT 0  , "

                    + "child_count INTEGER DEFAULT 0  , "

                    + "intro_title TEXT , "

                    + "is_data_from_login INTEGER DEFAULT 0 , "

                    + "_order INTEGER DEFAULT 0 , "

                    + "img_height INTEGER , "

                    + "img_width INTEGER );");

            database.execSQL(" CREATE TABLE libraryfile ( "

                    + "id TEXT PRIMARY KEY, "

                    + "last_updated INTEGER , "

                    + "is_fav INTEGER , "

                    + "dont_consider INTEGER DEFAULT 0, "

                    + "published_status TEXT , "

                    + "is_outdated INTEGER DEFAULT 0 , "

                    + "is_part_of_bulk_dwnld INTEGER DEFAULT 0, "

                    + "data BLOB );");

            // `IF NOT EXISTS` is needed because files at 2 to 9 already created `recentfilesearch`
            // in the previous block. For example, `oldVersion` 5 creates it there and skips it
            // here.
            database.execSQL(" CREATE TABLE IF NOT EXISTS recentfilesearch ( "

                    + "recentsearch_fileid TEXT PRIMARY KEY, "

                    + "lastsearchtime TEXT , "

                    + "search_count INTEGER );");
        }

        if (oldVersion <= 13) {
            // Files at 3 or lower, including version 1, already have `last_updated_tsp` from a
            // full `public_user` create.
            if (oldVersion > 3) {
                database.execSQL("ALTER TABLE public_user ADD COLUMN last_updated_tsp INTEGER");
            }

            // Removes every row from these tables while keeping them and their columns. `delete`
            // with null arguments matches all rows.
            database.delete("rounds", null, null);
            database.delete("community", null, null);
            database.delete("case_question", null, null);
            database.delete("inappmessages", null, null);
            database.delete("libraryfile", null, null);
            database.delete("recentfilesearch", null, null);
            database.delete("folders", null, null);
        }
        if (oldVersion <= 15) {
            if(oldVersion >= 2) {
                // Version 1 is excluded only for tidiness; the `IF NOT EXISTS` would leave
                // `onCreate`'s copy of `con` untouched anyway.
                database.execSQL(" CREATE TABLE IF NOT EXISTS con ( "

                        + "Id TEXT PRIMARY KEY, "

                        + "name TEXT, "

                        + "phone TEXT, "

                        + "email TEXT, "

                        + "is_sent INTEGER DEFAULT 0); ");
            }

            // Files at 3 or lower already have these `rounds` columns from a full create.
            if (oldVersion > 3) {
                database.execSQL("ALTER TABLE rounds ADD COLUMN search_text TEXT");
                database.execSQL("ALTER TABLE rounds ADD COLUMN verifycomment TEXT");
                database.execSQL("ALTER TABLE rounds ADD COLUMN verify_commenter TEXT");
                database.execSQL("ALTER TABLE rounds ADD COLUMN publish_status INTEGER DEFAULT 0");
            }
        }
        // The `> 3` bound skips files whose `public_user` and `rounds` came from a full create
        // statement. For those, each `ALTER` here would throw on an existing column, and there is
        // no catch.
        if (oldVersion <= 16 && oldVersion > 3) {
            database.execSQL("ALTER TABLE public_user ADD COLUMN is_following INTEGER");
            database.execSQL("ALTER TABLE public_user ADD COLUMN following_count INTEGER");
            database.execSQL("ALTER TABLE public_user ADD COLUMN follower_count INTEGER");

            database.execSQL("ALTER TABLE rounds ADD COLUMN talk_type TEXT");
            database.execSQL("ALTER TABLE rounds ADD COLUMN content_id TEXT");
            database.execSQL("ALTER TABLE rounds ADD COLUMN content_type TEXT");
            database.execSQL("ALTER TABLE rounds ADD COLUMN action_text TEXT");
        }
        if (oldVersion <= 17) {

            if(oldVersion >= 2) {
                // Version 1 is excluded because `onCreate` already made `pharma_folders`,
                // `pharma_file` and `view_count`, and these creates have no `IF NOT EXISTS`.
                database.execSQL(" CREATE TABLE pharma_folders ( "

                        + "id TEXT PRIMARY KEY, "

                        + "parentid TEXT , "

                        + "title TEXT , "

                        + "sub_title TEXT , "

                        + "published_status TEXT , "

                        + "last_updated TEXT , "

                        + "type INTEGER , "

                        + "is_fav INTEGER , "

                        + "list_type INTEGER , "

                        + "thumbnail TEXT , "

                        + "link_to TEXT , "

                        + "view_count INTEGER DEFAULT 0  , "

                        + "child_count INTEGER DEFAULT 0  , "

                        + "intro_title TEXT , "

                        + "is_data_from_login INTEGER DEFAULT 0 , "

                        + "_order INTEGER DEFAULT 0 , "

                        + "img_height INTEGER , "

                        + "img_width INTEGER );");


                database.execSQL(" CREATE TABLE pharma_file ( "

                        + "id TEXT PRIMARY KEY, "

                        + "last_updated INTEGER , "

                        + "is_fav INTEGER , "

                        + "dont_consider INTEGER DEFAULT 0, "

                        + "published_status TEXT , "

                        + "is_outdated INTEGER DEFAULT 0 , "

                        + "is_part_of_bulk_dwnld INTEGER DEFAULT 0, "

                        + "ingredient_list TEXT , "

                        + "pharma_type INTEGER DEFAULT 0, "

                        + "fda TEXT , "

                        + "data BLOB );");

                database.execSQL(" CREATE TABLE view_count ( "

                        + "content_id TEXT PRIMARY KEY, "

                        + "content_type TEXT , "

                        + "_count INTEGER );");
            }
            // Files at 2 to 11 got `folders` from the `<= 11` block with these columns, and
            // version 1 from `onCreate`; only 12 and up hold an older `folders` table.
            if(oldVersion > 11) {
                database.execSQL("ALTER TABLE folders ADD COLUMN intro_title TEXT");
                database.execSQL("ALTER TABLE folders ADD COLUMN child_count INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE folders ADD COLUMN view_count INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE folders ADD COLUMN link_to TEXT");
                database.execSQL("ALTER TABLE folders ADD COLUMN _order INTEGER DEFAULT 0");
            }

            // Same `public_user` rule as elsewhere: 3 and lower already have these columns.
            if (oldVersion >= 4) {
                database.execSQL("ALTER TABLE public_user ADD COLUMN published_count INTEGER");
                database.execSQL("ALTER TABLE public_user ADD COLUMN awards TEXT");
                database.execSQL("ALTER TABLE public_user ADD COLUMN address TEXT");
                database.execSQL("ALTER TABLE public_user ADD COLUMN phone_number TEXT");
                database.execSQL("ALTER TABLE public_user ADD COLUMN education TEXT");
            }
        }
        if (oldVersion <= 18) {
            if (oldVersion > 3) {
                database.execSQL("ALTER TABLE public_user ADD COLUMN user_type TEXT");
                // The `DEFAULT 0` fills the new score columns with 0 on existing rows. Rows from
                // the full create statements get NULL instead when no value is inserted.
                database.execSQL("ALTER TABLE public_user ADD COLUMN score_number REAL DEFAULT 0");
                database.execSQL("ALTER TABLE public_user ADD COLUMN score_percentage REAL DEFAULT 0");
            }
            // Both drops use `IF EXISTS`, so the version bounds only limit which files run them.
            if(oldVersion > 4){
                database.execSQL(" DROP TABLE IF EXISTS publishedrounds ");
            }
            if (oldVersion > 11) {
                database.execSQL(" DROP TABLE IF EXISTS todayshighlight ");
            }
            // Removes every `rounds` row before the `RoundsTable` statement runs.
            database.delete("rounds", null, null);

            DailyRoundApplication.getInstance().getDatabase();
            // Runs the `RoundsTable` statement once, whereas `onCreate` runs it once per entry in
            // the provider's table array.
            database.execSQL(RoundsTable.getCreateSql());
        }

        // `IF NOT EXISTS` makes this step a no-op for version-1 files, whose `comment_draft` table
        // came from `onCreate`.
        if (oldVersion <= 19) {
            database.execSQL(" CREATE TABLE IF NOT EXISTS comment_draft ( "

                    + "talk_id TEXT PRIMARY KEY, "

                    + "parent_id TEXT, "

                    + "is_nested_comment BOOLEAN, "

                    + "talk_comment_draft TEXT ); ");
        }

        // remember the version the database was upgraded from
        ContentProviderPreferences.insertRegistry(database, "old_db_version", Integer.valueOf(oldVersion));
    }
}
