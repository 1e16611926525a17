/*
 * Defines the screen operations CommentPresenter and CommentActivity call: list setup, input text
 * and focus, navigation to talk or library content, and the activity result.
 */
package com.rentavik.clinical.ui.activities;

import com.rentavik.clinical.profile.ThreadNode;
import com.rentavik.clinical.ui.activities.base.ActivityContract;

public interface CommentView extends ActivityContract {

    void scrollToPosition(int index);

    void addReplyAdapter();

    void addAdapters();

    void prefillReply(ThreadNode parent);

    void setReplyHint();

    void setCommentText(String text);

    void setResultComment(ThreadNode comment, boolean focusList);

    void openTalkDetail(String contentId);

    void openLibrary(String fileId);

    /**
     * Returns the list entry that holds the given answer.
     */
    ThreadNode findComment(ThreadNode riddle);

    void appendText(String mention);

    void focusInput();
}
