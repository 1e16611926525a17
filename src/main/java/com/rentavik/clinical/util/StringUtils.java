package com.rentavik.clinical.util;

import android.text.TextUtils;

import com.rentavik.clinical.model.User;

/**
 * Text helpers for names and rendered HTML.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * First and last name of the user joined by a space, each word capitalised; "" for no user.
     */
    public static String getDisplayName(User user) {
        if (user == null) {
            return "";
        }
        String firstName = TextUtils.isEmpty(user.firstName) ? "" : user.firstName;
        String lastName = TextUtils.isEmpty(user.lastName) ? "" : user.lastName;
        return TextFormatter.capitalizeWords((firstName + " " + lastName).trim());
    }

    /**
     * Drops whitespace (spaces, tabs, the blank lines Html.fromHtml leaves after paragraphs) from
     * both ends. Spans inside the kept part are kept. Null gives "".
     */
    public static CharSequence trim(CharSequence text) {
        if (text == null) {
            return "";
        }
        int start = 0;
        int end = text.length();
        while (start < end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(start, end);
    }
}
