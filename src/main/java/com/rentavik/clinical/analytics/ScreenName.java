/*
 * Names an analytics screen as a name plus an optional detail, with a shared constant for each
 * tracked screen. Analytics.setScreen stores one of these, and its toString becomes the screen
 * text sent with each event. withDetail returns a fresh copy, so the shared constants are never
 * changed. toString cuts the name to 50 characters before adding " - " and the detail.
 */
package com.rentavik.clinical.analytics;

public final class ScreenName {
    private String detail;
    private String name;
    /**
     * Each constant has no detail, so its toString is exactly the text given here, e.g. agenda
     * gives "Agenda".
     */
    public static final ScreenName agenda = new ScreenName("Agenda");
    /**
     * This text differs only in letter case from EventName.pullToRefresh ("Pull to Refresh"
     * against "Pull To Refresh"), so the two strings are not equal when compared exactly.
     */
    public static final ScreenName pullToRefresh = new ScreenName("Pull to Refresh");
    public static final ScreenName dateSelection = new ScreenName("Date Selection");
    public static final ScreenName hamburger = new ScreenName("Hamburger");
    public static final ScreenName notifications = new ScreenName("Notifications");
    public static final ScreenName id = new ScreenName("Id");
    public static final ScreenName tab = new ScreenName("Tab");
    public static final ScreenName hash = new ScreenName("Hash");
    public static final ScreenName talk = new ScreenName("Talk");
    public static final ScreenName talkListScreen = new ScreenName("TalkListScreen");
    public static final ScreenName todayChallenge = new ScreenName("Today Challenge");
    public static final ScreenName profile = new ScreenName("Profile");
    public static final ScreenName score = new ScreenName("Score");
    public static final ScreenName rateUs = new ScreenName("Rate Us");
    public static final ScreenName invite = new ScreenName("Invite");
    public static final ScreenName submitCase = new ScreenName("Submit Case");
    public static final ScreenName contactUs = new ScreenName("Contact Us");
    public static final ScreenName termsOfService = new ScreenName("Terms of Service");
    public static final ScreenName aboutUs = new ScreenName("About Us");
    public static final ScreenName faq = new ScreenName("FAQ");
    public static final ScreenName signOut = new ScreenName("Sign Out");
    public static final ScreenName delete = new ScreenName("Delete");
    public static final ScreenName comment = new ScreenName("Comment");
    public static final ScreenName sendComment = new ScreenName("Send Comment");
    public static final ScreenName search = new ScreenName("Search");
    public static final ScreenName file = new ScreenName("File");
    public static final ScreenName searchFavorite = new ScreenName("Search Favorite");
    public static final ScreenName searchRecent = new ScreenName("Search Recent");
    public static final ScreenName searchNotFound = new ScreenName("Search Not Found");
    public static final ScreenName favorite = new ScreenName("Favorite");
    public static final ScreenName challenges = new ScreenName("Challenges");
    public static final ScreenName signupForm = new ScreenName("Signup Form");
    public static final ScreenName loginForm = new ScreenName("Login Form");
    public static final ScreenName selectProfession = new ScreenName("Select Profession");
    public static final ScreenName firstScreen = new ScreenName("First Screen");
    public static final ScreenName forgotPassword = new ScreenName("Forgot Password");
    public static final ScreenName facebookSignIn = new ScreenName("Facebook Sign In");
    public static final ScreenName facebookSignup = new ScreenName("FacebookSignup");
    public static final ScreenName phoneNumberScreen = new ScreenName("Phone Number Screen");
    public static final ScreenName libraryIntroDialog = new ScreenName("Library Intro Dialog");
    public static final ScreenName libraryCard = new ScreenName("Library Card");
    public static final ScreenName allTalks = new ScreenName("All Talks");
    public static final ScreenName personalize = new ScreenName("Personalize");
    /**
     * These names use lowercase words joined by underscores instead of spaced words, and each is
     * sent exactly as written, since toString leaves the case unchanged.
     */
    public static final ScreenName userSuggestionFollow = new ScreenName("user_suggestion_follow");
    public static final ScreenName userSuggestionFollowAll = new ScreenName("user_suggestion_follow_all");
    public static final ScreenName userFollowingFollow = new ScreenName("user_following_follow");
    public static final ScreenName userProfileFollow = new ScreenName("user_profile_follow");
    public static final ScreenName userSuggestionUnfollow = new ScreenName("user_suggestion_unfollow");
    public static final ScreenName userFollowingUnfollow = new ScreenName("user_following_unfollow");
    public static final ScreenName userProfileUnfollow = new ScreenName("user_profile_unfollow");
    public static final ScreenName userSuggestion = new ScreenName("user_suggestion");
    public static final ScreenName toastText = new ScreenName("Toast Text");
    public static final ScreenName offline = new ScreenName("offline");
    public static final ScreenName emailAlreadyRegistered = new ScreenName("email already registered");
    public static final ScreenName emailSignUp = new ScreenName("email sign up");
    public static final ScreenName loginSuccess = new ScreenName("Login Success");
    public static final ScreenName wrongPassword = new ScreenName("Wrong password");
    public static final ScreenName emailNotExist = new ScreenName("Email not exist");
    /**
     * Same text as EventName.commentSuccessful, so one string can fill both the screen field and
     * the event field of a single tracked event.
     */
    public static final ScreenName commentSuccessful = new ScreenName("comment successful");
    public static final ScreenName userStory = new ScreenName("user story");

    public ScreenName(String name) {
        this.name = name;
    }

    /**
     * Returns a copy of this screen name with the given detail. String.valueOf turns null into the
     * text "null", so the copy's detail is never null and toString always appends it.
     */
    public final ScreenName withDetail(String detail) {
        // Only the name is copied, so withDetail on a copy that already has a detail replaces it:
        // talk.withDetail("a").withDetail("b") prints "Talk - b".
        ScreenName copy = new ScreenName(this.name);
        copy.detail = String.valueOf(detail);
        return copy;
    }

    @Override
    public final String toString() {
        // The 50-character cut applies only to the name. No constant here reaches that length (the
        // longest, "user_suggestion_follow_all", has 26 characters), so the cut only affects names
        // made with the constructor or with Analytics.setScreenName.
        String string2 = this.name != null ? (this.name.length() > 50 ? this.name.substring(0, 50) : this.name) : this.name;
        String string3 = string2;
        // A detail is appended after " - ", e.g. search.withDetail("fever") gives "Search -
        // fever"; a null name with that detail prints "null - fever".
        if (this.detail != null) {
            string3 = string2 + " - " + this.detail;
        }
        return string3;
    }
}
