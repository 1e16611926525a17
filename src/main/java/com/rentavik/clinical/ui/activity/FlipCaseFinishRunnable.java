/*
 * Writes a result for the flip case into the local repository and then closes the activity. run
 * builds a FeedResponse for caseId with one Comment per case row, passes it to processResult, and
 * then posts the dialog dismissal and finish to the app's mainHandler.
 */
package com.rentavik.clinical.ui.activity;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.network.response.FeedResponse;
import com.rentavik.clinical.profile.Comment;

import java.util.ArrayList;

public final class FlipCaseFinishRunnable implements Runnable {

    final FlipCaseActivity activity;

    public FlipCaseFinishRunnable(FlipCaseActivity flipCaseActivity) {
        activity = flipCaseActivity;
    }

    @Override
    public void run() {
        FeedResponse response = new FeedResponse();
        response.id = activity.caseId;
        ArrayList<Comment> comments = new ArrayList<>();

        /* One entry for each page of the case */
        for (int i = 0; i < activity.pagerAdapter.cases.size(); i++) {
            Comment comment = new Comment("1");
            comment.type = "11";
            comments.add(comment);
        }

        response.comments = comments;
        response.offset = response.limit = 0;
        DailyRoundApplication.getInstance().getLocalRepository().processResult(response, 0);

        // Dismissing the dialog and finishing are posted only after processResult has returned.
        FlipCaseActivity.getApp().mainHandler.post(new Runnable() {

            @Override
            public void run() {
                activity.progressDialog.dismiss();
                activity.finish();
            }
        });
    }
}
