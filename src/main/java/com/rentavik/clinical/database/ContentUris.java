/*
 * Holds fixed content URIs for the app's content provider, one nested class per table path. Each
 * class pairs the same path with `notify=true` and `notify=false` query values, so a caller picks
 * the variant by field rather than editing the query string. Every path segment here matches a
 * table name created in `DailyRoundsDatabaseHelper`, so adding a table there and a path here go
 * together. `appendCustomQuery` marks a URI being built with a `customquery=true` parameter; it
 * works on any `Uri.Builder`, including one made from these constants.
 */
package com.rentavik.clinical.database;

import android.net.Uri;

public final class ContentUris {

     /**
      * Adds `customquery=true` and returns the builder from `appendQueryParameter`, so calls can
      * be chained. Calling it twice adds the parameter twice rather than replacing it, since
      * appending never removes an earlier value.
      */
     public static Uri.Builder appendCustomQuery(Uri.Builder builder){
         return builder.appendQueryParameter("customquery", "true");
    }

    /**
     * The only class here that extends `BaseContentUris`; its path `rounds` is the `rounds` table,
     * whose rows are unique per (`type`, `rounds_id`).
     */
    public static final class RoundsUris extends BaseContentUris{

        /**
         * Both constants are parsed once at class load; they differ only in the `notify` value, so
         * anything matching on path alone treats them as the same resource.
         */
        public final static Uri notifyOnUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/rounds?notify=true");

        public final static Uri notifyOffUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/rounds?notify=false");
    }

    /**
     * Path `local_user` maps to the table that holds `token` and `refresh_token` columns.
     */
    public static final class LocalUserUris{

        public final static Uri notifyOnUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/local_user?notify=true");

        public final static Uri notifyOffUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/local_user?notify=false");
    }

    public static final class ConUris{

        public final static Uri notifyOnUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/con?notify=true");

        public final static Uri notifyOffUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/con?notify=false");
    }

    public static final class PublicUserUris{

        public final static Uri notifyOnUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/public_user?notify=true");

        public final static Uri notifyOffUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/public_user?notify=false");
    }

    /**
     * Path `network_retry` maps to the table of stored request blobs keyed by (`type`,
     * `rounds_id`).
     */
    public static final class NetworkRetryUris{

        public final static Uri notifyOnUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/network_retry?notify=true");

        public final static Uri notifyOffUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/network_retry?notify=false");
    }

    /**
     * Path `registry` maps to the key/value table that `onUpgrade` writes the old schema version
     * into.
     */
    public static final class RegistryUris{

        public final static Uri notifyOnUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/registry?notify=true");

        public final static Uri notifyOffUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/registry?notify=false");
    }

    public static final class CaseQuestionUris{

        public final static Uri notifyOnUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/case_question?notify=true");

        public final static Uri notifyOffUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/case_question?notify=false");
    }

    public static final class InAppMessagesUris{

        public final static Uri notifyOnUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/inappmessages?notify=true");

        public final static Uri notifyOffUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/inappmessages?notify=false");
    }

    public static final class LibraryFileUris{

        public final static Uri notifyOnUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/libraryfile?notify=true");

        public final static Uri notifyOffUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/libraryfile?notify=false");
    }

    public static final class RecentFileSearchUris{

        public final static Uri notifyOnUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/recentfilesearch?notify=true");

        public final static Uri notifyOffUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/recentfilesearch?notify=false");
    }

    public static final class FoldersUris{

        public final static Uri notifyOnUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/folders?notify=true");

        public final static Uri notifyOffUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/folders?notify=false");
    }

    public static final class PharmaFoldersUris{

        public final static Uri notifyOnUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/pharma_folders?notify=true");

        public final static Uri notifyOffUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/pharma_folders?notify=false");
    }

    public static final class ViewCountUris{

        public final static Uri notifyOnUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/view_count?notify=true");

        public final static Uri notifyOffUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/view_count?notify=false");
    }

    public static final class PharmaFileUris{

        public final static Uri notifyOnUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/pharma_file?notify=true");

        public final static Uri notifyOffUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/pharma_file?notify=false");
    }

    public static final class CommunityUris{

        public final static Uri notifyOnUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/community?notify=true");

        public final static Uri notifyOffUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/community?notify=false");
    }

    public static final class AttSpecialityUris{

        public final static Uri notifyOnUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/att_speciality?notify=true");

        public final static Uri notifyOffUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/att_speciality?notify=false");
    }

    /**
     * Empty and non-final; in the code shown only `RoundsUris` extends it, and it adds no members.
     */
    public static class BaseContentUris{
    }
    /**
     * Path `comment_draft` maps to the drafts table keyed by `talk_id`, one draft per talk.
     */
    public static final class CommentDraftUris{

        public final static Uri notifyOnUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/comment_draft?notify=true");

        public final static Uri notifyOffUri = Uri.parse("content://com.rentavik.pediatric.contentprovider/comment_draft?notify=false");
    }
}
