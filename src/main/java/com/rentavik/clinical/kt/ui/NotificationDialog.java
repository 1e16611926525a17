/*
 * Immutable value holder for a dialog to show: a title, a message, the NotificationRoute to follow
 * and whether the user may dismiss it. NotificationViewModel builds one for each dialog
 * notification and posts it through its dialogLiveData. Equality and hashing cover all four
 * fields, so two dialogs with the same content compare equal.
 */
package com.rentavik.clinical.kt.ui;

import java.util.Objects;

public final class NotificationDialog {
    public final boolean cancellable;
    public final String message;
    public final NotificationRoute route;
    public final String title;

    public NotificationDialog(String title, String message, NotificationRoute route, boolean cancellable) {
        this.title = title;
        this.message = message;
        this.route = route;
        this.cancellable = cancellable;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof NotificationDialog) {
                NotificationDialog other = (NotificationDialog) obj;
                if (Objects.equals(this.title, other.title) && Objects.equals(this.message, other.message) && Objects.equals(this.route, other.route) && this.cancellable == other.cancellable) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        String titleValue = this.title;
        // Fields are folded in declaration order with multiplier 31, and a null field counts as 0;
        // e.g. all fields null and cancellable true gives ((0*31)*31)*31 + 1 = 1.
        int hashCode = ((titleValue != null ? titleValue.hashCode() : 0) * 31) + 0;
        String messageValue = this.message;
        hashCode = ((hashCode + (messageValue != null ? messageValue.hashCode() : 0)) * 31) + 0;
        NotificationRoute routeValue = this.route;
        hashCode = ((hashCode + (routeValue != null ? routeValue.hashCode() : 0)) * 31) + 0;
        boolean cancellableValue = this.cancellable;
        return hashCode + (cancellableValue ? 1 : 0);
    }

    public final String toString() {
        return "Dialog(title=" + this.title + ", message=" + this.message + ", route=" + this.route + ", isCancellable=" + this.cancellable + ")";
    }
}
