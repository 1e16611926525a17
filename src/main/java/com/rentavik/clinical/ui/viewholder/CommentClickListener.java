/*
 * A clickable text span that, when tapped, sends an in-process local broadcast with the action
 * "scroll_to", carrying the username and comment it was built with, so any receiver listening for
 * that action can react.
 */
package com.rentavik.clinical.ui.viewholder;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rentavik.clinical.profile.ThreadNode;
import com.rentavik.clinical.util.TextFormatter;

/**
 * Broadcasts a request to scroll to the given comment.
 */
public final class CommentClickListener extends TextFormatter.NoUnderlineSpan {

    final CommentViewHolder commentHolder;
    final String username;
    final ThreadNode comment;

    public CommentClickListener(CommentViewHolder holder, String username,
                                ThreadNode comment) {
        this.commentHolder = holder;
        this.username = username;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        // The intent names no target component; only receivers registered with
        // LocalBroadcastManager for this action in the same app get it.
        Intent intent = new Intent("scroll_to");
        intent.putExtra("username", username);
        intent.putExtra("comment", comment);
        LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
    }
}
