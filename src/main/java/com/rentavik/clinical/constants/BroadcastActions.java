package com.rentavik.clinical.constants;

import android.content.IntentFilter;

/**
 * Local broadcast actions sent inside the app, the filters receivers register with, and the
 * logging switches.
 */
public final class BroadcastActions {

    /** Verbose logging of network bodies; on with the system property app.log=true. */
    public static final boolean logEnabled = Boolean.getBoolean("app.log");
    /** Debug messages; on with the system property app.debug=true or app.log=true. */
    public static final boolean debugEnabled = logEnabled || Boolean.getBoolean("app.debug");

    public static final String ACTION_PROGRESS = "progress";
    public static final String ACTION_LOGOUT = "logout";
    public static final String ACTION_COMMENTS_UPDATED = "comments_updated";
    public static final String ACTION_SCROLL_TO = "scroll_to";

    private BroadcastActions() {
    }

    /** Filters for the background download and sync broadcasts. */
    public static final class DownloadActions {
        public static final IntentFilter PROGRESS_FILTER = new IntentFilter(ACTION_PROGRESS);
        public static final IntentFilter LOGOUT_FILTER = new IntentFilter(ACTION_LOGOUT);
        public static final IntentFilter COMMENTS_UPDATED = new IntentFilter(ACTION_COMMENTS_UPDATED);
        public static final IntentFilter SCROLL_TO_FILTER = new IntentFilter(ACTION_SCROLL_TO);

        private DownloadActions() {
        }
    }

    public static final class Filters {
        public static final IntentFilter PROGRESS_UPDATE = DownloadActions.PROGRESS_FILTER;

        private Filters() {
        }
    }
}
