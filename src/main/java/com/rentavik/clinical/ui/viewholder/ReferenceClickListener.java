/*
 * A clickable text span that sends a local broadcast with the action "scroll_to" and the reference
 * id under an extra of the same name.
 */
package com.rentavik.clinical.ui.viewholder;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rentavik.clinical.article.Reference;
import com.rentavik.clinical.util.TextFormatter;

/**
 * Broadcasts a request to scroll to the given reference.
 */
public final class ReferenceClickListener extends TextFormatter.NoUnderlineSpan {

    final JumpLinksViewHolder holder;
    final Reference reference;

    public ReferenceClickListener(JumpLinksViewHolder holder, Reference reference) {
        this.holder = holder;
        this.reference = reference;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent("scroll_to");
        intent.putExtra("scroll_to", reference.referenceId);
        // The broadcast context comes from the jump links holder's text view rather than from the
        // clicked view.
        LocalBroadcastManager.getInstance(holder.jumpLinksView.getContext()).sendBroadcast(intent);
    }
}
