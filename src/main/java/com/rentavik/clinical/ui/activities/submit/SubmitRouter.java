/*
 * Maps a finished step's approach id to what comes next. 101 opens qa step 102, and 102 opens qa
 * step 103. 103 and 201 show the draft, and 302 saves the talk and finishes the screen before
 * showing the draft. Any other id does nothing.
 */
package com.rentavik.clinical.ui.activities.submit;

import com.rentavik.clinical.model2.Keywords;

public final class SubmitRouter {

  String submissionType;
  SubmitView view;

  public SubmitRouter(SubmitView view) {
    this.view = view;
  }

  public void dispatch(Keywords submitTalk, int approachId) {
    switch (approachId) {
    case 101:
      view.openStep(submitTalk, "qa", 102);
      break;
    case 102:
      view.openStep(submitTalk, "qa", 103);
      break;
    case 103:
    case 201:
      view.showDraft(submitTalk);
      break;
    case 302:
      finishSubmit(submitTalk);
      view.showDraft(submitTalk);
      break;
    }
  }

  /**
   * Save the talk through the view and finish the screen
   *
   * @param data Content of submission
   */
  private void finishSubmit(Keywords data) {
    view.saveTalk(data);
    view.finishScreen();
  }
}
