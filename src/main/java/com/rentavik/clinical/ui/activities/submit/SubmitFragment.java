/*
 * Collects one step of a case submission: a description, an optional title and up to four images.
 * Which of these are shown depends on the ScreenModel that onCreate reads from the arguments and
 * onViewCreated applies. The menu button checks the description, builds or fills the controller's
 * Keywords for the step, and hands it through showFormForType to the OnSubmitListener. Image
 * requests carry their state in the request code: bits 1 and 2 send a result back to ImagePicker,
 * bit 4 marks a final image, 0x80 marks a pick from the source dialog, and bits 1024 to 4096 hold
 * a slot. Each add and each remove updates imageUris, the adapter's list and the controller's
 * attachments together.
 */
package com.rentavik.clinical.ui.activities.submit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.model2.Keywords;
import com.rentavik.clinical.services.ImageHelper;
import com.rentavik.clinical.ui.activities.base.BaseFragment;
import com.rentavik.clinical.ui.activities.submit.ImageAdapter.ImageActionListener;
import com.rentavik.clinical.ui.activities.submit.SubmitView.ScreenModel;
import com.rentavik.clinical.ui.callback.OnBackPressedHandler;
import com.rentavik.clinical.ui.customviews.CircleImageView;
import com.rentavik.clinical.ui.customviews.MaterialDialog;
import com.rentavik.clinical.ui.customviews.RoundsEditText;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.helper.RoundsRequestManager;
import com.rentavik.clinical.ui.activity.PaintActivity;
import com.rentavik.clinical.util.ImagePicker;
import com.rentavik.pedrounds.R;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class SubmitFragment extends BaseFragment
    implements TextWatcher, View.OnClickListener, SubmissionView, ImageActionListener, OnBackPressedHandler {

  /**
   * Called when a submit form has been completely filled
   */
  public interface OnSubmitListener {
    void onSubmit(Keywords talk, int approachId);
  }

  private ImageAdapter imageAdapter;
  private CircleImageView profilePic;
  private RecyclerView imagesList;
  private RoundsTextView userNameView,
      specialityView,
      charCountView,
      extraInfoView;
  private RoundsEditText caseTitleEdit, caseDescriptionEdit;
  private View profileDetails, imageContainer;
  /**
   * The last intent started for an image. onActivityResult passes it back to ImagePicker, so
   * onSaveInstanceState keeps it and onViewStateRestored restores it.
   */
  private Intent cameraIntent;
  /**
   * Set by newInstance, or taken from the activity in onCreate when it is still null;
   * showFormForType does nothing while it is null.
   */
  private OnSubmitListener submitListener;
  /**
   * openCamera sets this item's title, so onCreateOptionsMenu assigns it before calling
   * openCamera.
   */
  MenuItem menuItem;
  private SubmissionController presenter;
  /**
   * Stores images that should be uploaded along with the case
   */
  private List<Uri> imageUris = new ArrayList<>();

  @Override public void onCreate(Bundle createSave) {
    super.onCreate(createSave);
    // A listener passed to newInstance is kept; otherwise the host activity is used if it
    // implements OnSubmitListener.
    if (submitListener == null && getActivity() instanceof OnSubmitListener) {
      submitListener = (OnSubmitListener) getActivity();
    }
    presenter = new SubmissionController(this, DailyRoundApplication.getInstance().getCurrentSession());
    // The three argument values are copied into the controller; a step other than qa or blog
    // leaves screenModel and stepNumber null here.
    if (getArguments() != null) {
      SubmissionController controller = presenter;
      ScreenModel screenModel = (ScreenModel) getArguments().getSerializable("screen_model");
      String stepNumber = getArguments().getString("step_number");
      Keywords talk = (Keywords) getArguments().getSerializable("submit_talk");
      controller.screenModel = screenModel;
      controller.stepNumber = stepNumber;
      controller.talk = talk;
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_submission_basic, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    userNameView = view.findViewById(R.id.tvUserName);
    specialityView = view.findViewById(R.id.tvUserSpeciality);
    extraInfoView = view.findViewById(R.id.tvExtraInfo);
    caseTitleEdit = view.findViewById(R.id.etCaseTitle);
    caseDescriptionEdit = view.findViewById(R.id.etCaseDescription);
    profileDetails = view.findViewById(R.id.profileDetails);
    imageContainer = view.findViewById(R.id.newSubmissionImageContainer);
    profilePic = view.findViewById(R.id.ivUserProfilePic);
    imagesList = view.findViewById(R.id.rlImages);
    charCountView = view.findViewById(R.id.tvCharacCount);
    caseDescriptionEdit.requestFocus();
    ensureSession();
    imageContainer.setOnClickListener(this);
    // hasPendingState gates the description watcher, the character counter and the length checks
    // in onTextChanged and step 102.
    if (presenter.hasPendingState()) {
      caseDescriptionEdit.addTextChangedListener(this);
    }
    imagesList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    imageAdapter = new ImageAdapter(getActivity());
    // Must be set before the first addImage, because the adapter calls listener.onFirstImage.
    imageAdapter.listener = this;
    imagesList.setAdapter(imageAdapter);

    // Set up the form according to the screen model of the current step
    SubmissionController controller = presenter;
    // The view methods called below each toggle one widget. showEmptyState and disableSubmitButton
    // show or hide the profile details. enableSubmitButton and showNetworkError do the same for
    // the image tile. showHeader and hideLoading do it for the header text. showLoading and
    // clearDraft do it for the title field.
    if (controller.screenModel.showCharCount) {
      controller.view.showEmptyState();
      // With a profile, the name line is the username and headline joined by a space; a non-empty
      // designation fills the speciality line, and an empty one hides it.
      if (controller.session.getProfile() != null) {
        controller.view.showTitle(controller.session.getProfile().username + " " + controller.session.getProfile().headline);
        if (!TextUtils.isEmpty(controller.session.getDesignation())) {
          controller.view.showDraftSaved(controller.session.getDesignation());
        } else {
          controller.view.showUploadProgress();
        }
        controller.view.showSubmissionSummary(controller.session.getProfile().username, controller.session.getProfile().headline,
            controller.session.getProfile().organization);
      }
    } else {
      controller.view.disableSubmitButton();
    }
    // kind becomes the description's minimum line count: 4 for qa, 2 for blog.
    controller.view.showTitleRes(controller.screenModel.kind);
    if (controller.screenModel.showImages) {
      controller.view.enableSubmitButton();
    } else {
      controller.view.showNetworkError();
    }
    if (controller.screenModel.showHeader) {
      controller.view.showHeader();
      controller.view.showMessage(controller.screenModel.headerText);
    } else {
      controller.view.hideLoading();
    }
    if (controller.screenModel.showDescription) {
      controller.view.showLoading();
    } else {
      controller.view.clearDraft();
    }
    controller.view.showFieldError(controller.screenModel.hint);
    // The counter starts visible at zero of the limit, for example 0/140 for step 102.
    if (controller.hasPendingState()) {
      controller.view.hideUploadProgress();
      controller.view.updateProgress(0, controller.screenModel.maxLength);
    }
    setHasOptionsMenu(true);
  }

  @Override public void onClick(View view) {
    if (view.getId() == R.id.newSubmissionImageContainer) {
      // With all three permissions held, finishSubmission runs at once; otherwise request code 101
      // makes onCameraPermissionsGranted run it after the grant.
      if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        presenter.finishSubmission();
      } else {
        EasyPermissions.requestPermissions(this, "Camera and storage permissions are required to upload new case images", 101,
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);
      }
    }
  }

  /**
   * step must be "qa" or "blog". Any other value leaves "screen_model" and "step_number" out of
   * the arguments. The listener is kept in a field, not in the Bundle, so a fragment recreated
   * from its arguments takes its activity as the listener.
   */
  public static SubmitFragment newInstance(Keywords currentTalk, String step, int approachId, OnSubmitListener listener) {
    SubmitFragment fragment = new SubmitFragment();
    Bundle args = new Bundle();
    args.putSerializable("submit_talk", currentTalk);
    fragment.submitListener = listener;
    ScreenModel screenModel = null;

    switch (step) {
    // For qa: kind 4 and the header shown; the title field, profile and image tile are hidden. The
    // header and hint texts depend on whether approachId is 201, 103 or another value, and only
    // 102 gets the 140-character limit, every other id -1.
    case "qa":
      screenModel = new ScreenModel(4, true,
          approachId == 201 ? "Ask the community a leading question"
              : approachId == 103 ? "Final Diagnosis or Approach (Not Visible to public)"
                  : "Add an interesting title to get more thanks and comments by top experts", false,
          approachId == 201 ? "e.g: What is the best time to operate on a pregnant woman?"
              : approachId == 103 ? "Please mention the final diagnosis or approach to the case"
                  : "Title e.g. Incidental Finding of CXR. What do you think it is?", false, false,
          approachId, approachId == 102 ? 140 : -1);
      args.putSerializable("screen_model", screenModel);
      args.putString("step_number", step);
      break;
    case "blog":
      // For blog: kind 2, no header, and the profile and image tile shown; the title field appears
      // unless approachId is 101, and there is no limit (-1).
      screenModel = new ScreenModel(2, false, null, approachId != 101, "Describe your case", true, true, approachId, -1);
      args.putSerializable("screen_model", screenModel);
      args.putString("step_number", step);
      break;
    }
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_option_single_button, menu);
    menuItem = menu.findItem(R.id.menu_single_item);
    // For steps 101, 102, 103 and 201, openCamera sets the button title to text_menu_next; any
    // other step keeps the title from the menu file.
    switch (presenter.screenModel.step) {
    case 101:
    case 102:
    case 103:
    case 201:
      presenter.view.openCamera();
      break;
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_single_item) {
      SubmissionController controller = presenter;
      caseTitleEdit.getText();
      List<Uri> images = imageUris;
      String description = caseDescriptionEdit.getText().toString();
      // Each step checks the description, fills part of the controller's talk, and passes the talk
      // on with the step number through showFormForType.
      switch (controller.screenModel.step) {
      // Step 101 starts a new blog talk whose tags are the image Uris as strings; for example, two
      // images give a two-element array in imageUris order.
      case 101: {
        controller.talk = new Keywords();
        controller.talk.code = "blog";
        Keywords talk = controller.talk;
        int size = images.size();
        talk.tags = new String[size];
        for (int i = 0; i < size; i++) {
          talk.tags[i] = images.get(i).toString();
        }
        controller.talk.summary = description;
        controller.view.showFormForType(controller.talk, controller.screenModel.step);
        break;
      }
      // Steps 102 and 103 write into the talk from the submit_talk argument, so that argument must
      // be non-null for them.
      case 102:
        if (TextUtils.isEmpty(description)) {
          controller.view.showPermissionRationale();
        } else if (controller.hasPendingState() && description.length() > controller.screenModel.maxLength) {
          // When over the limit, for example 150 characters against 140, the limit error is shown
          // and the talk is not passed on.
          controller.view.showSubtitleRes(controller.screenModel.maxLength);
        } else {
          controller.talk.label = description;
          controller.view.showFormForType(controller.talk, controller.screenModel.step);
        }
        break;
      case 103:
        if (TextUtils.isEmpty(description)) {
          controller.view.showPermissionRationale();
        } else {
          // Step 103 shows an empty-field error on the description field.
          controller.talk.detail = description;
          controller.view.showFormForType(controller.talk, controller.screenModel.step);
        }
        break;
      case 201:
        if (TextUtils.isEmpty(description)) {
          controller.view.showPermissionRationale();
        } else {
          // Step 201 replaces any existing talk with a fresh qa talk whose detail and summary are
          // empty strings.
          controller.talk = new Keywords();
          controller.talk.label = description;
          controller.talk.code = "qa";
          controller.talk.detail = "";
          controller.talk.summary = "";
          controller.view.showFormForType(controller.talk, controller.screenModel.step);
        }
        break;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Start an image intent returned by the image picker, flagging its request code so the result is handled as an edited image
   *
   * @param requestCode Request code that will be used to identify an image result
   * @param intent Intent to open an image
   */
  private void startImageIntent(final int requestCode, Intent intent, int position) {
    if (intent != null) {
      cameraIntent = intent;
      // & binds tighter than |, so bits 1 and 2 are cleared, bit 4 is set, and 0x80 and the slot
      // bits are kept; for example, 3202 becomes 3204.
      startActivityForResult(intent, requestCode & ~2 & ~1 | 4);
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A cancelled or failed result is dropped, and cameraIntent keeps its value.
    if (resultCode != Activity.RESULT_OK) return;
    // Results flagged with 1 or 2 go back to the image picker
    if ((requestCode & 2) == 2 || (requestCode & 1) == 1) {
      // ImagePicker hands back an intent, which startImageIntent restarts with bit 4, so its
      // result reaches the bit-4 branch below.
      ImagePicker.handleActivityResult(getContext(), requestCode, cameraIntent, data, (data1, requestFlag) -> {
        startImageIntent(requestCode, data1, requestFlag);
      });
    } else {
      Context context = getContext();
      ResultCallback<Uri> onImageResolved = uri -> postImageResult(requestCode, uri);
      if ((requestCode & 2) == 2) {
        ImagePicker.resolveImageUri(context, requestCode, cameraIntent.getStringExtra("camera_output_uri"), onImageResolved);
      } else if ((requestCode & 1) == 1) {
        if (null != data && null != data.getData()) {
          ImagePicker.resolveImageUri(context, requestCode, data.getData().toString(), onImageResolved);
        } else {
          onImageResolved.onResult(null);
        }
      } else if ((requestCode & 4) == 4) {
        // A delete result resolves to null, which postImageResult ignores.
        boolean deleted = data.getBooleanExtra("is_delete_initiated", false);
        if (deleted) {
          onImageResolved.onResult(null);
          return;
        }
        String restoredFilePath = data.getStringExtra("Image_Uri");
        // An edited result's path is wrapped as a file Uri directly; any other path is resolved to
        // a file by ImagePicker first.
        if (data.getBooleanExtra("is_edited", false)) {
          onImageResolved.onResult(Uri.fromFile(new File(restoredFilePath)));
          return;
        }
        ImagePicker.resolveUriToFile(context, restoredFilePath, onImageResolved);
      }
    }
  }

  /**
   * Handle image result after all checks are passed and {@link Uri} has been resolved in a {@link #onActivityResult(int, int,
   * Intent)}
   * <p>
   * Add image to a list of attachments in a view and a presenter.
   * </p>
   *
   * @param requestCode Request code that was passed along with intent to identify an image
   * @param photoUri Uri of the image result
   */
  private void postImageResult(int requestCode, final Uri photoUri) {
    // A null Uri, from a delete or from missing data, adds nothing.
    if (photoUri != null) {
      boolean edited = (requestCode & 0x80) == 128;
      // isAdded guards against a result that arrives after the fragment is detached, when
      // getActivity would return null.
      if (isAdded()) {
        getActivity().runOnUiThread(() -> addImage(photoUri, edited, requestCode));
      }
    }
  }

  /**
   * Add image to a list of attachments to view and model
   *
   * @param photoUri Uri of an image
   * @param edited true if the request code carries the 0x80 flag; the image is then put first
   * @param requestCode Request code
   */
  private void addImage(Uri photoUri, boolean edited, int requestCode) {
    SubmissionController controller = presenter;
    // A result without 0x80 comes from Edit and replaces the image at its slot.
    if (!edited) showMessageRes(indexForFlag(requestCode));
    if (controller.attachments == null) {
      controller.attachments = new ArrayList<>();
    }
    controller.attachments.add(photoUri);
    // At the fourth attachment, showNetworkError hides the image tile; showMessageRes shows it
    // again once the count drops below four.
    if (controller.attachments.size() == 4) {
      controller.view.showNetworkError();
    }

    // imageUris only appends, so after an edit or a pick its order can differ from the adapter's.
    imageUris.add(photoUri);
    if (edited) {
      imageAdapter.addImage(0, photoUri);
    } else {
      // An edit of the image at index 1 carries 4 | 2048 = 2052; indexForFlag returns 1, so the
      // new image takes the slot that showMessageRes just emptied.
      int position = indexForFlag(requestCode);
      imageAdapter.addImage(position, photoUri);
    }
  }

  /**
   * Returns the i in 0..3 whose slot (i + 1) * 1024 requestCode carries in its bits 1024 to 4096,
   * or -1. For example, 2048 gives 1 and 3072 gives 2.
   */
  private static int indexForFlag(int requestCode) {
    for (int i = 0, length = 4; i < length; i++) {
      if ((requestCode & 7 * 1024) == (i + 1) * 1024) {
        return i;
      }
    }
    return -1;
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // A result can arrive after the fragment is rebuilt, and onActivityResult still needs this
    // intent then.
    outState.putParcelable("started_intent", cameraIntent);
  }

  @Override public void onViewStateRestored(Bundle savedInstance) {
    if (savedInstance != null) {
      cameraIntent = savedInstance.getParcelable("started_intent");
    }
    super.onViewStateRestored(savedInstance);
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    SubmissionController controller = presenter;
    int length = s != null ? s.length() : 0;
    if (controller.hasPendingState()) {
      // Within the limit the counter updates, for example to 120/140; beyond it the field shows
      // the limit error and the counter keeps its last value.
      if (length <= controller.screenModel.maxLength) {
        controller.view.updateProgress(length, controller.screenModel.maxLength);
        return;
      }
      controller.view.showSubtitleRes(controller.screenModel.maxLength);
    }
  }

  @Override public void afterTextChanged(Editable s) {

  }

  @Override public void clearDraft() {
    caseTitleEdit.setVisibility(View.GONE);
  }

  @Override public void showLoading() {
    caseTitleEdit.setVisibility(View.VISIBLE);
  }

  @Override public void hideLoading() {
    extraInfoView.setVisibility(View.GONE);
  }

  @Override public void showMessage(String message) {
    extraInfoView.setText(message);
  }

  @Override public void showHeader() {
    extraInfoView.setVisibility(View.VISIBLE);
  }

  @Override public void showNetworkError() {
    imageContainer.setVisibility(View.GONE);
  }

  @Override public void enableSubmitButton() {
    imageContainer.setVisibility(View.VISIBLE);
  }

  @Override public void disableSubmitButton() {
    profileDetails.setVisibility(View.GONE);
  }

  @Override public void showEmptyState() {
    profileDetails.setVisibility(View.VISIBLE);
  }

  @Override public void showTitle(String s) {
    userNameView.setText(s);
  }

  @Override public void showDraftSaved(String s) {
    specialityView.setText(s);
  }

  @Override public void showSubmissionSummary(String firstName, String lastName, String photoUrl) {
    ImageHelper.loadUserAvatar((RoundsRequestManager) Glide.with(this), firstName, lastName, photoUrl, profilePic);
  }

  @Override public void showAttachmentAt(int position, Uri attachment) {
    MaterialDialog builder = new MaterialDialog(getActivity()).setMessage(getString(R.string.text_submit_confirm_remove));
    builder.negativeText = getString(R.string.edit);
    builder.positiveText = getString(R.string.text_submit_remove);
    getString(android.R.string.cancel);
    builder = builder.setCancelable(true);
    // Remove takes the image at position out of all three lists; Edit reopens the image in
    // PaintActivity through addAttachment.
    builder.positiveListener = (dialog, action) -> {
      presenter.view.showMessageRes(position);
      dialog.dismiss();
    };
    builder.negativeListener = (dialog, action) -> presenter.view.addAttachment(attachment);
    builder.show();
  }

  /**
   * An adapter tap opens the remove-or-edit dialog for that image.
   */
  @Override public void onImageClicked(int position, Uri imageUri) {
    presenter.view.showAttachmentAt(position, imageUri);
  }

  @Override public void onImagesEmpty() {
    presenter.view.hideConditions();
  }

  /**
   * Removes from the adapter, from imageUris, which become the talk's images, and from the
   * attachments that count toward the four-image limit.
   */
  @Override public void showMessageRes(int position) {
    ImageAdapter adapter = imageAdapter;
    // remove(Uri) drops only the first equal entry, so if a Uri appears twice one copy stays in
    // imageUris and in attachments.
    if (adapter.images != null && position < adapter.images.size()) {
      Uri removed = adapter.images.remove(position);
      imageUris.remove(removed);
      presenter.attachments.remove(removed);
      // Below four attachments, enableSubmitButton shows the image tile again.
      if (presenter.attachments.size() < 4) {
        presenter.view.enableSubmitButton();
      }
    }
    adapter.notifyItemRangeRemoved(position, 1);
    // When the list becomes empty, the listener hides the image row.
    if (adapter.images.size() == 0) {
      adapter.listener.onImagesEmpty();
    }
  }

  @Override public void addAttachment(Uri attachment) {
    // For example, the image at index 2 sends 4 | 3072 = 3076, which indexForFlag turns back into
    // 2 when the result arrives.
    Intent getImage = new Intent(getContext(), PaintActivity.class);
    getImage.putExtra("Image_Uri", attachment.toString());
    // Bit 4 and the image's slot: the result takes the edited-image branch and replaces it.
    startActivityForResult(getImage, 4 | (imageAdapter.images.indexOf(attachment) + 1) * 1024);
  }

  @Override public void finishWithResult() {
    // The intent and flag chosen in ImagePicker's source dialog go to startCameraIntent.
    ImagePicker.createImageSourceDialog(getContext(), (intent, requestFlag) -> {
      startCameraIntent(intent, requestFlag);
    }).show();
  }

  private void startCameraIntent(Intent intent, int requestCode) {
    // For example, with two images and a flag of 2 from the dialog, the code is 2 | 128 | 3072 =
    // 3202.
    if (intent != null) {
      cameraIntent = intent;
      // Flag 0x80 plus the next image slot, encoded in multiples of 1024
      startActivityForResult(intent, requestCode | 0x80 | (imageUris.size() + 1) * 1024);
    }
  }

  @Override public void hideConditions() {
    imagesList.setVisibility(View.GONE);
  }

  /**
   * Show the images result layout
   */
  @Override public void showRetryPrompt() {
    imagesList.setVisibility(View.VISIBLE);
  }

  @Override public void showTitleRes(int titleRes) {
    caseDescriptionEdit.setMinLines(titleRes);
  }

  @Override public void showPermissionRationale() {
    caseDescriptionEdit.setError(getString(R.string.text_submit_title_cannot_be_empty));
  }

  @Override public void showFormForType(Keywords current, int approachId) {
    if (submitListener != null) submitListener.onSubmit(current, approachId);
  }

  @Override public void openImagePicker() {
    caseTitleEdit.setError(getString(R.string.text_submit_title_cannot_be_empty));
  }

  @Override public void openCamera() {
    menuItem.setTitle(getString(R.string.text_menu_next));
  }

  @Override public void onFirstImage() {
    presenter.view.showRetryPrompt();
  }

  @Override public void openGallery() {
    MaterialDialog builder = new MaterialDialog(getActivity()).setMessage(getString(R.string.text_submit_discard_case));
    builder.positiveText = getString(R.string.yes);
    builder.negativeText = getString(R.string.text_submit_cancel);
    // Confirming finishes the whole activity; no negative listener is set, so that button only
    // closes the dialog.
    builder.positiveListener = (dialog, action) -> {
      dialog.dismiss();
      getActivity().finish();
    };
    builder.show();
  }

  @Override public void showUploadProgress() {
    specialityView.setVisibility(View.GONE);
  }

  @Override public void showFieldError(String hint) {
    caseDescriptionEdit.setHint(hint);
  }

  @Override public void showSubtitleRes(int subtitle) {
    caseDescriptionEdit.setError(String.format("You've exceeded limit of %d characters", subtitle));
  }

  @Override public void updateProgress(int progress, int maxProgress) {
    charCountView.setText(String.format("%d/%d", progress, maxProgress));
  }

  @Override public void hideUploadProgress() {
    charCountView.setVisibility(View.VISIBLE);
  }

  @Override public boolean handleBackPressed() {
    SubmissionController controller = presenter;
    caseTitleEdit.getText();
    List<Uri> images = imageUris;
    String description = caseDescriptionEdit.getText().toString();
    int step = controller.screenModel.step;
    // Only steps 101 and 201 ask before leaving; any other step returns false without a prompt.
    if (step != 101 && step != 201) {
      return false;
    }
    // A form with no description and no images also returns false without the dialog.
    if (TextUtils.isEmpty(description) && (images == null || images.isEmpty())) {
      return false;
    }
    // Returning true consumes the press while the discard dialog decides.
    controller.view.openGallery();
    return true;
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // EasyPermissions needs the results forwarded here so it can call the
    // @AfterPermissionGranted(101) method.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  /**
   * EasyPermissions calls this once every permission for request 101 is granted.
   */
  @AfterPermissionGranted(101)
  public void onCameraPermissionsGranted() {
    presenter.finishSubmission();
  }
}
