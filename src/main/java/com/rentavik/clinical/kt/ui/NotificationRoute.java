/*
 * Describes where a notification leads: a route name plus an optional extras map, from which the
 * constructor reads typed settings once into final fields. A missing map or key falls back to a
 * default: isFragment and isServiceIntent false, flag 9999, requestCode -1 and uri null.
 * isUriRoute is true only when the route name is "uri". Equality and hashing use only route and
 * extras, since every other field is derived from them.
 */
package com.rentavik.clinical.kt.ui;

import android.net.Uri;

import java.util.Map;
import java.util.Objects;

public final class NotificationRoute {
    public static final Companion Companion = new Companion();
    public final Map<String, Object> extras;
    public final int flag;
    public final boolean isFragment;
    public final boolean isServiceIntent;
    public final boolean isUriRoute;
    public final int requestCode;
    public final String route;
    public final Uri uri;

    public static final class Companion {
        private Companion() {
        }
    }

    public NotificationRoute(String route) {
        this(route, null);
    }

    public NotificationRoute(String route, Map<String, ? extends Object> map) {
        this.route = route;
        // The caller's map reference is kept as is, so later changes to that map show in extras,
        // equals and hashCode but not in the fields derived below.
        this.extras = (Map<String, Object>) map;
        // Each lookup casts the raw value, so a value of the wrong type under a key, such as a
        // String under is_frag, makes the constructor throw ClassCastException.
        Boolean fragmentValue = map != null ? (Boolean) map.get("is_frag") : null;
        this.isFragment = fragmentValue != null ? fragmentValue.booleanValue() : false;
        Map uriExtras = this.extras;
        this.uri = (Uri) (uriExtras != null ? uriExtras.get("ext--uri") : null);
        Map flagExtras = this.extras;
        Integer flagValue = flagExtras != null ? (Integer) flagExtras.get("flag") : null;
        this.flag = flagValue != null ? flagValue.intValue() : 9999;
        Map serviceExtras = this.extras;
        Boolean serviceValue = serviceExtras != null ? (Boolean) serviceExtras.get("is_service_intent") : null;
        this.isServiceIntent = serviceValue != null ? serviceValue.booleanValue() : false;
        Map requestExtras = this.extras;
        Integer requestValue = requestExtras != null ? (Integer) requestExtras.get("req--code") : null;
        this.requestCode = requestValue != null ? requestValue.intValue() : -1;
        this.isUriRoute = Objects.equals(this.route, "uri");
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof NotificationRoute) {
                NotificationRoute other = (NotificationRoute) obj;
                if (Objects.equals(this.route, other.route) && Objects.equals(this.extras, other.extras)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        String routeValue = this.route;
        int extrasHash = 0;
        // Route hash times 31 plus the extras hash, with null counting as 0; e.g. a null route and
        // null extras hash to 0.
        int hashCode = ((routeValue != null ? routeValue.hashCode() : 0) * 31) + 0;
        Map<String, Object> map = this.extras;
        if (map != null) {
            extrasHash = map.hashCode();
        }
        return hashCode + extrasHash;
    }

    public final String toString() {
        return "Route(route=" + this.route + ", extras=" + this.extras + ")";
    }
}
