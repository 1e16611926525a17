/*
 * Names a user action for analytics as a fixed name plus an optional detail. The static constants
 * are shared instances. withDetail and withDetailFrom build new copies, so the constants
 * themselves never gain a detail in this class. toString joins the name and detail with " - ".
 */
package com.rentavik.clinical.analytics;

public final class ActionName {
    private String detail;
    private String name;
    /**
     * Shared constants with no detail, so each one's toString is the bare name, e.g. agenda gives
     * "Agenda".
     */
    public static final ActionName agenda = new ActionName("Agenda");
    public static final ActionName app = new ActionName("App");
    public static final ActionName user = new ActionName("User");
    public static final ActionName inotifications = new ActionName("INotifications");
    public static final ActionName pnotifications = new ActionName("PNotifications");
    public static final ActionName localyticsNotifications = new ActionName("LocalyticsNotifications");
    public static final ActionName hashlist = new ActionName("Hashlist");
    public static final ActionName talk = new ActionName("Talk");
    public static final ActionName hamburger = new ActionName("Hamburger");
    public static final ActionName comment = new ActionName("Comment");
    public static final ActionName session = new ActionName("Session");
    public static final ActionName library = new ActionName("Library");
    public static final ActionName pharma = new ActionName("Pharma");
    public static final ActionName signup = new ActionName("Signup");
    public static final ActionName login = new ActionName("Login");
    public static final ActionName dynamicCards = new ActionName("Dynamic Cards");
    public static final ActionName followUnfollow = new ActionName("FollowUnfollow");
    public static final ActionName toast = new ActionName("Toast");
    public static final ActionName home = new ActionName("Home");
    public static final ActionName submitCase = new ActionName("Submit CASE");
    public static final ActionName onBoarding = new ActionName("On boarding");
    public static final ActionName caseAction = new ActionName("case");
    public static final ActionName challenge = new ActionName("challenge");
    public static final ActionName appShare = new ActionName("App share");
    public static final ActionName todayChallenge = new ActionName("Today Challenge");
    public static final ActionName error = new ActionName("error");
    public static final ActionName success = new ActionName("Success");
    public static final ActionName cancel = new ActionName("cancel");

    public ActionName(String name) {
        this.name = name;
    }

    /**
     * Returns a copy of this action with the given detail. A null argument becomes the text "null".
     */
    public final ActionName withDetail(String detail) {
        // The copy is built from the name only, so any detail already on this instance is dropped:
        // app.withDetail("a").withDetail("b") prints "App - b".
        ActionName copy = new ActionName(this.name);
        copy.detail = String.valueOf(detail);
        return copy;
    }

    public final ActionName withDetailFrom(ActionName actionName) {
        ActionName copy = new ActionName(this.name);
        // The other action's full text becomes the detail, e.g. login.withDetailFrom(error) gives
        // "Login - error", and an argument that has its own detail nests, as in "Login - Talk -
        // x".
        copy.detail = actionName.toString();
        return copy;
    }

    @Override
    public final String toString() {
        // Unlike EventName and ScreenName, this class never cuts the name to 50 characters.
        if (this.detail == null) {
            return this.name;
        }
        return this.name + " - " + this.detail;
    }
}
