package com.rentavik.clinical.ui.viewholder;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.rentavik.clinical.profile.ThreadNode;
import com.rentavik.clinical.util.UiHelper;

/**
 * The "@Name" a reply starts with, drawn bold in the theme colour. A tap on it acts as a tap on
 * the row's reply control, so the user answers in the same thread.
 */
public final class ReplyMentionSpan extends ClickableSpan {

    final CommentViewHolder holder;
    final String mentionedName;
    final ThreadNode node;

    public ReplyMentionSpan(CommentViewHolder holder, String mentionedName, ThreadNode node) {
        this.holder = holder;
        this.mentionedName = mentionedName;
        this.node = node;
    }

    @Override
    public void onClick(View widget) {
        holder.replyText.performClick();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(UiHelper.getInstance().getThemeColor());
        ds.setUnderlineText(false);
        ds.setFakeBoldText(true);
    }
}
