/*
 * Receives a selected comment, an action string and a flag for showing a loader.
 */
package com.rentavik.clinical.callbacks;

import com.rentavik.clinical.profile.Comment;

public interface ActionListener {
    void onSelected(Comment comment, String action, boolean showLoader);
}
