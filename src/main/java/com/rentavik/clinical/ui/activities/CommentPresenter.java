/*
 * Holds the state of a comment screen, which the activity fills from its intent extras, along with
 * the collaborators it calls through: the view, the store, the sender and the analytics tracker.
 * The two exit paths decide whether the screen just closes or first opens the content the parent
 * comment belongs to.
 */
package com.rentavik.clinical.ui.activities;

import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.profile.ThreadNode;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.sync.ClinicalDataStore;
import com.rentavik.clinical.sync.ClinicalService;

public final class CommentPresenter {

    ThreadNode parentComment;
    boolean isOpposed;
    boolean focusReply;
    public String contentId;

    CommentView view;
    UserProfile currentUser;

    String replyTo;
    String rootCommentId;
    int commentFor;
    int position;

    ClinicalService sender;
    ClinicalDataStore repository;
    Analytics tracker;

    public CommentPresenter(CommentView view,
                            ClinicalDataStore repository,
                            ClinicalService sender,
                            Analytics tracker,
                            UserProfile currentUser) {
        this.repository = repository;
        this.view = view;
        this.sender = sender;
        this.tracker = tracker;
        this.currentUser = currentUser;
    }

    /**
     * A parent whose body matches ActionName.talk opens the talk detail for contentId, and one
     * matching ActionName.library opens the library file. The screen finishes in every case.
     */
    public void finishWithResult() {
        if (parentComment != null) {
            if (ActionName.talk.equals(parentComment.body)) {
                view.openTalkDetail(contentId);
            } else if (ActionName.library.equals(parentComment.body)) {
                view.openLibrary(contentId);
            }
        }

        view.finishScreen();
    }

    public void onBackPressed() {
        // isOpposed comes from the extra_oppob extra and defaults to false.
        if (isOpposed) {
            finishWithResult();
        } else {
            view.finishScreen();
        }
    }

    static String toMention(String name) {
        return "@" + name + ":";
    }
}
