/*
 * Contract for opening a piece of content from an Android context, given a source string.
 */
package com.rentavik.clinical.content2;

import android.content.Context;

public interface ContentAction {
    void open(Context context, String source);
}
