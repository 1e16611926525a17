/*
 * Collects the profession, speciality, optional MCI registration number and optional profile photo
 * during signup, then sends a profile update. Radio selections go to
 * SignupPresenter.setProfession, which decides which form sections show. The speciality comes back
 * from SpecialitySelectionActivity through onActivityResult. A picked photo is drawn on the
 * add-image button and then Base64-encoded on a background ImageEncodingTask into
 * presenter.imageData. Next validates the choices, waits for a running encoding, then writes the
 * request to the local store and sends it to the service, whose callback opens the phone number
 * screen. Activity and presenter share state through the presenter's package fields, and the
 * presenter calls back through its view field, which is this activity.
 */
package com.rentavik.clinical.ui.activities.onboarding.signup;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.util.ProfessionMapper;
import com.rentavik.clinical.media.CameraGalleryHandler;
import com.rentavik.clinical.media.ImageSourceHandler;
import com.rentavik.clinical.sync.ContentProviderPreferences;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.activities.onboarding.phonenumber.PhoneNumberActivity;
import com.rentavik.clinical.ui.activities.onboarding.speciality.SpecialitySelectionActivity;
import com.rentavik.clinical.ui.assist.DialogHelper;
import com.rentavik.clinical.ui.customviews.RoundsButton;
import com.rentavik.clinical.ui.customviews.RoundsEditText;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.util.BitmapUtils;
import com.rentavik.pedrounds.R;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ProfessionSelectionActivity extends BaseActivity
                              implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
                              ProfessionView {

    /**
     * Holds the selection state (profession, speciality, MCI number, encoded image), which this
     * activity reads and writes directly.
     */
    private SignupPresenter presenter;

    // Add image
    private ImageSourceHandler.ImageCallback imagePickCallback;
    /**
     * Created in setupImagePicker during onCreate; it must exist before onActivityResult runs,
     * because every activity result is handed to it.
     */
    private ImageSourceHandler imagePicker;


    private RoundsButton nextButton;

    //Speciality Section
    private RoundsTextView specialityText;
    private View specialityDivider;
    private View specialityLayout;


    //MCI Input
    private RoundsEditText mciRegNumberInput;
    private View mciRegLayout;
    private View mciRegDivider;

    private ImageButton addImageButton;

    // The latest encoding task while it runs, and whether Next is waiting for it to finish.
    private ImageEncodingTask encodingTask;
    private boolean submitWhenEncoded;


    private RadioGroup professionGroup;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profession_selection);

        // The presenter must be built first, since the calls below reach this activity through
        // presenter.view.
        presenter = new SignupPresenter(this, DailyRoundApplication.getInstance()
                .getDataStore(), DailyRoundApplication.getInstance()
                .getUserRepository(), DailyRoundApplication.getInstance().getCurrentSession(),
                ContentProviderPreferences.getInstance(this)
        );

        // presenter.view is this activity, so this builds the image picker and its callback before
        // any picker result can arrive.
        presenter.view.setupImagePicker();

        // Defaults to 1 when the starter passed no "source" extra; the value is only carried on to
        // the phone number screen by submitCallback.
        int source = getIntent().getIntExtra("source", 1);
        presenter.source = source;

        specialityText = (RoundsTextView) findViewById(R.id.btnSpeciality);
        addImageButton = (ImageButton) findViewById(R.id.btnAddImage);
        nextButton = (RoundsButton) findViewById(R.id.btnSignupNext);
        specialityDivider = findViewById(R.id.dividerSpeciality);
        specialityLayout = findViewById(R.id.layoutSpeciality);
        mciRegDivider = findViewById(R.id.dividerMciRegNumber);
        mciRegLayout = findViewById(R.id.layoutMciRegNo);
        professionGroup = (RadioGroup) findViewById(R.id.rdGrpProfession);
        mciRegNumberInput = (RoundsEditText) findViewById(R.id.etMciRegNumber);

        addImageButton.setOnClickListener(this);
        specialityLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        professionGroup.setOnCheckedChangeListener(this);
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The add-image button goes through navigateHome, which checks camera and storage
        // permissions before showing the image source dialog.
        if (i == R.id.btnAddImage) {
            presenter.view.navigateHome();
        } else if (i == R.id.btnSignupNext) {
            // Read at click time rather than on each keystroke, so the field's current text is
            // what gets sent.
            presenter.mciRegNumber = mciRegNumberInput.getText().toString();
            // -1 is the presenter's initial value, meaning no radio button has been checked yet.
            boolean profSelected = presenter.profession != -1;
            boolean specialitySelected = true;
            boolean validationSuccess = true;
            if (!profSelected) {
                presenter.view.showMessageDialog("Please select a Profession");
                validationSuccess = false;
            } else {
                // Doctors, students and healthcare professionals must pick a speciality
                if (presenter.profession == 1
                        || presenter.profession == 2
                        || presenter.profession == 4) {
                    // An empty string counts as missing; setProfession sets speciality to "" when
                    // switching between these professions, so a speciality picked for one does not
                    // carry over to another.
                    specialitySelected = !TextUtils.isEmpty(presenter.speciality);
                    if (!specialitySelected) {
                        presenter.view.showMessageDialog("Please select a Speciality");
                        validationSuccess = false;
                    }
                }
            }
            if (validationSuccess) {
                // An encoding is still running, so the click is remembered and dropped;
                // onPostExecute replays onClick(nextButton) when the latest task finishes, and
                // validation then runs again.
                if (encodingTask != null) {
                    submitWhenEncoded = true;
                    return;
                }
                // Only doctors (code 1) set this preference flag.
                if (presenter.profession == 1)  {
                    presenter.preferences.put("mcadiash", Boolean.TRUE);
                }
                presenter.view.showProgress("Updating data ...");
                ProfileUpdateRequest request = new ProfileUpdateRequest();
                // The presenter's local code (1, 2, 4 or 5) is translated by ProfessionMapper
                // before sending.
                request.profession = ProfessionMapper.toTypeCode(presenter.profession);
                request.speciality = presenter.speciality;
                // ImageEncodingTask fills this in asynchronously. Submission waits for a running
                // task, so this holds the latest picked image, or null when none was picked.
                request.photo = presenter.imageData;
                // The MCI number is attached only when non-empty; otherwise the request field
                // keeps its constructed value.
                if (!TextUtils.isEmpty(presenter.mciRegNumber)) {
                    request.mciRegNumber = presenter.mciRegNumber;
                }
                request.userId = presenter.tracker.userId;
                request.profileComplete = true;
                // The request is stored locally first and then sent; the service reports back to
                // the presenter's submitCallback, which moves on to the phone number screen.
                presenter.profileRepository.writeTask(request);
                presenter.profileService.update(request, presenter.submitCallback);
            }
        } else if (i == R.id.layoutSpeciality) {
            // Passes the current profession and speciality to the speciality screen; its answer
            // comes back under request code 101.
            presenter.view.openSpecialitySelection(presenter.profession, presenter.speciality);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * EasyPermissions calls this after a grant for request code 102, so a first-time grant still
     * ends at the image source dialog.
     */
    @AfterPermissionGranted(102)
    public void openImageDialogPicker() {
        DialogHelper.showImageSourceDialog(this, imagePicker);
    }

    @Override
    public final void navigateHome() {
        // All three permissions must be held; if any is missing, all three are requested again
        // with code 102, and the outcome is routed through onRequestPermissionsResult.
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "Camera and storage permissions are required to set a profile picture"
                    , 102,
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            DialogHelper.showImageSourceDialog(this, imagePicker);
        }
    }


    @Override
    public final void openSpecialitySelection(int profession, String speciality) {
        Intent intent = new Intent(this, SpecialitySelectionActivity.class);
        intent.putExtra("profession", profession);
        intent.putExtra("speciality", speciality);
        startActivityForResult(intent, 101);
    }

    @Override
    public final void showMciRegFields() {
        mciRegLayout.setVisibility(View.VISIBLE);
        mciRegDivider.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hideMciRegFields() {
        mciRegLayout.setVisibility(View.GONE);
        mciRegDivider.setVisibility(View.GONE);
    }

    @Override
    public final void showSpecialityFields() {
        specialityLayout.setVisibility(View.VISIBLE);
        specialityDivider.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hideSpecialityFields() {
        specialityLayout.setVisibility(View.GONE);
        specialityDivider.setVisibility(View.GONE);
    }

    @Override
    public final void setSpecialityText(String speciality) {
        specialityText.setText(speciality);
    }

    @Override
    public final void resetSpecialityText() {
        specialityText.setText(getString(R.string.text_profile_choose_specialty));
    }


    @Override
    public final void setupImagePicker() {
        imagePickCallback = new ImageSourceHandler.ImageCallback() {
            @Override
            public void onImageReady(Bitmap bitmap, Uri uri) {
                // Both null means the picker produced nothing; no encoding starts, so any earlier
                // photo data stays in presenter.imageData.
                if (bitmap == null && uri == null) {
                    showShortToast("Oops, unable to load the image");
                    return;
                }
                if (bitmap != null) {
                    addImageButton.setImageBitmap(bitmap);
                } else {
                    // With only a URI, the image is decoded downsampled through BitmapUtils before
                    // being shown.
                    addImageButton.setImageBitmap(
                            BitmapUtils.decodeSampledBitmap(ProfessionSelectionActivity.this,
                                    uri.toString(), 100000)
                    );
                }
                // Encoding reads the bitmap back from the button, so it must run after the
                // button's image has been set.
                presenter.view.encodeSelectedImage();
            }
        };
        imagePicker = new CameraGalleryHandler(this, null, true, imagePickCallback);
    }

    @Override
    public final void openPhoneNumber(int source) {
        startActivity(PhoneNumberActivity.createIntent(this, source));
        // Finishing removes this screen from the back stack, so Back from the phone number screen
        // does not return here.
        finish();
    }

    @Override
    public final void encodeSelectedImage() {
        // The button's drawable is the image just set in onImageReady, and the cast assumes it is
        // a BitmapDrawable.
        Drawable drawable = addImageButton.getDrawable();
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Each call starts a new task and replaces encodingTask, so only the newest task can
        // release a waiting Next click.
        encodingTask = new ImageEncodingTask();
        encodingTask.execute(bitmap);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each checked radio maps to a profession code; an unrecognised id leaves the presenter
        // unchanged.
        switch (checkedId) {
            case R.id.doctor_checkedtextview : {
                presenter.setProfession(1);
                break;
            }
            case R.id.student_checkedtextview : {
                presenter.setProfession(2);
                break;
            }
            case R.id.not_a_healthcare_checkedtextview : {
                presenter.setProfession(5);
                break;
            }
            case R.id.healthcare_checkedtextview: {
                presenter.setProfession(4);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the speciality screen's request code; a cancelled result or missing data keeps
        // the earlier speciality.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            String speciality = data.getStringExtra("speciality");
            presenter.speciality = speciality;
            presenter.view.showShortToast("You've selected " + speciality);
            presenter.view.setSpecialityText(speciality);
        }
        // Every result, including speciality results, is also passed to the image picker.
        imagePicker.handleResult(requestCode, resultCode, data);
    }

    /**
     * Turns a bitmap into a Base64 string off the main thread; a null bitmap yields null.
     */
    final class ImageEncodingTask extends AsyncTask<Bitmap, Void, String> {

        @Override
        protected final String doInBackground(Bitmap... params) {
            if (params[0] != null) {
                return BitmapUtils.encodeToBase64(params[0]);
            } else {
                return null;
            }
        }

        @Override
        protected final void onPostExecute(String s) {
            // Every finished task writes its result, but only the task still held in encodingTask
            // clears that field and may replay a waiting Next click.
            presenter.imageData = s;
            if (this == encodingTask) {
                encodingTask = null;
                if (submitWhenEncoded) {
                    submitWhenEncoded = false;
                    // Replaying the click re-reads the MCI field and repeats validation before
                    // anything is sent.
                    onClick(nextButton);
                }
            }
        }
    }

}
