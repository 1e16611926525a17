/*
 * Declares the callbacks a submission screen implements to open a step, show or save a draft and
 * finish. It also holds ScreenModel, the serializable step settings that SubmitFragment reads from
 * its arguments under screen_model.
 */
package com.rentavik.clinical.ui.activities.submit;

import com.rentavik.clinical.model2.Keywords;
import com.rentavik.clinical.ui.activities.base.BaseView;

import java.io.Serializable;

public interface SubmitView extends BaseView {

  void openStep(Keywords data, String stepNumber, int approachId);

  void showDraft(Keywords data);

  void setupToolbarForType(String type);

  void saveTalk(Keywords data);

  void showConditionsDialog();

  void hideProgress3();

  /**
   * The fields are package-private, and the fragment reads them directly through its controller.
   */
  final class ScreenModel implements Serializable {
    int kind;
    boolean showHeader;
    String headerText;
    boolean showDescription;
    String hint;
    boolean showCharCount;
    boolean showImages;
    int maxLength;
    int step;

    /**
     * step comes before maxLength in the parameters; a maxLength of -1 means no limit is set.
     */
    public ScreenModel(int kind, boolean showHeader, String headerText, boolean showDescription, String hint, boolean showCharCount, boolean showImages, int step, int maxLength) {
      this.kind = kind;
      this.headerText = headerText;
      this.showHeader = showHeader;
      this.showDescription = showDescription;
      this.showCharCount = showCharCount;
      this.showImages = showImages;
      this.hint = hint;
      this.step = step;
      this.maxLength = maxLength;
    }
  }
}
