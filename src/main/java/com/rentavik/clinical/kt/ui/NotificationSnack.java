/*
 * Immutable value holder for a snackbar: a message and the NotificationRoute to open, which
 * NotificationViewModel posts through snackLiveData for type-4 notifications. equals and hashCode
 * compare both fields with nulls allowed, hashing as message hash times 31 plus route hash.
 */
package com.rentavik.clinical.kt.ui;

import java.util.Objects;

public final class NotificationSnack {
    public final String message;
    public final NotificationRoute route;

    public NotificationSnack(String message, NotificationRoute route) {
        this.message = message;
        this.route = route;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof NotificationSnack) {
                NotificationSnack other = (NotificationSnack) obj;
                if (Objects.equals(this.message, other.message) && Objects.equals(this.route, other.route)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        String messageValue = this.message;
        int routeHash = 0;
        int hashCode = ((messageValue != null ? messageValue.hashCode() : 0) * 31) + 0;
        NotificationRoute routeValue = this.route;
        if (routeValue != null) {
            routeHash = routeValue.hashCode();
        }
        return hashCode + routeHash;
    }

    public final String toString() {
        return "Snack(message=" + this.message + ", route=" + this.route + ")";
    }
}
