/*
 * Names an analytics event as a fixed name plus an optional detail, with shared constants for
 * common events. withDetail builds a fresh copy and leaves the constant unchanged. toString
 * renders the text sent with each event and cuts the name to 50 characters.
 */
package com.rentavik.clinical.analytics;

public final class EventName {
    private String detail;
    private String name;
    /**
     * Shared instances with no detail; toString gives the name alone, cut short only if it is
     * longer than 50 characters.
     */
    public static final EventName opened = new EventName("Opened");
    public static final EventName closed = new EventName("Closed");
    public static final EventName loaded = new EventName("Loaded");
    public static final EventName tapped = new EventName("Tapped");
    public static final EventName pulled = new EventName("Pulled");
    public static final EventName viewed = new EventName("Viewed");
    public static final EventName freshStart = new EventName("Fresh Start");
    public static final EventName loadFromBackground = new EventName("Load from background");
    public static final EventName wentBackground = new EventName("Went Background");
    public static final EventName favourited = new EventName("Favourited");
    public static final EventName unfavourited = new EventName("Unfavourited");
    public static final EventName sendSuggestion = new EventName("Send Suggestion");
    public static final EventName share = new EventName("Share");
    public static final EventName suggest = new EventName("Suggest");
    public static final EventName detailView = new EventName("Detail View");
    public static final EventName login = new EventName("Login");
    public static final EventName signup = new EventName("Signup");
    public static final EventName skipped = new EventName("Skipped");
    public static final EventName entered = new EventName("Entered");
    public static final EventName facebookLogin = new EventName("Facebook Login");
    public static final EventName received = new EventName("Received");
    public static final EventName poppedUp = new EventName("Popped Up");
    public static final EventName follow = new EventName("Follow");
    public static final EventName unfollow = new EventName("Unfollow");
    /**
     * This name is longer than 50 characters, so toString sends "No account matches with the given
     * email address. W".
     */
    public static final EventName noAccountMatch = new EventName("No account matches with the given email address. Would you like to sign up a new account?");
    public static final EventName commentSuccessful = new EventName("comment successful");
    public static final EventName signupFailed = new EventName("Signup failed");
    public static final EventName loginFailed = new EventName("Login failed");
    public static final EventName comment = new EventName("comment");
    public static final EventName whatsApp = new EventName("WhatsApp");
    public static final EventName general = new EventName("General");
    public static final EventName pullToRefresh = new EventName("Pull To Refresh");

    public EventName(String name) {
        this.name = name;
    }

    /**
     * Returns a new instance with this name and the given detail. Because of String.valueOf, its
     * detail is never null.
     */
    public final EventName withDetail(String detail) {
        // Only the name is carried over, so a detail already on this instance is replaced, not
        // appended to.
        EventName copy = new EventName(this.name);
        copy.detail = String.valueOf(detail);
        return copy;
    }

    @Override
    public final String toString() {
        // Only the name is cut; the detail is appended in full. A null name stays null, and with a
        // detail, string concatenation gives "null - " followed by the detail.
        String string2 = this.name != null ? (this.name.length() > 50 ? this.name.substring(0, 50) : this.name) : this.name;
        String string3 = string2;
        if (this.detail != null) {
            string3 = string2 + " - " + this.detail;
        }
        return string3;
    }
}
