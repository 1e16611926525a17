/*
 * Shows a user's profile as a five-row list. When the profile belongs to the signed-in user, it
 * lets them change photo, profession and speciality and send the whole profile to the server.
 * onCreate loads the profile by the user id in the arguments, and onViewCreated builds a header
 * row and four detail rows, each a SingleItemAdapter whose bind listener reads the fragment's
 * shared fields profile, rowData, editable and selectedPhoto. The image picker and the choice
 * dialogs write into those fields and refresh rows, and onResume reloads the stored profile but
 * keeps the chosen profession and speciality. The Done button packs the profile into a
 * ProfileUpdateRequest, and SaveResultCallback saves it locally and closes the screen on success.
 */
package com.rentavik.clinical.ui.profile.edit;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.profile.model.Affiliation;
import com.rentavik.clinical.profile.model.Award;
import com.rentavik.clinical.profile.model.Education;
import com.rentavik.clinical.util.ProfessionMapper;
import com.rentavik.clinical.media.CameraGalleryHandler;
import com.rentavik.clinical.media.ImageSourceHandler;
import com.rentavik.clinical.media.ProfileRepository;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.profile.ReferenceSection;
import com.rentavik.clinical.profile.sections.ProfileSections;
import com.rentavik.clinical.services.ImageHelper;
import com.rentavik.clinical.sync.ContentProviderPreferences;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activities.base.BaseFragment;
import com.rentavik.clinical.ui.adapter.CompositeAdapter;
import com.rentavik.clinical.ui.adapter.RoundsViewHolderFactory;
import com.rentavik.clinical.ui.adapter.SingleItemAdapter;
import com.rentavik.clinical.ui.assist.DialogHelper;
import com.rentavik.clinical.ui.customviews.RoundsButton;
import com.rentavik.clinical.ui.helper.RoundsRequestManager;
import com.rentavik.clinical.ui.holder.profile.EditProfileInfoViewHolder;
import com.rentavik.clinical.ui.holder.profile.ProfileOtherInfoHolder;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.clinical.util.BitmapUtils;
import com.rentavik.clinical.util.TextFormatter;

import org.json.JSONException;

import com.rentavik.pedrounds.R;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public final class ProfileEditFragment extends BaseFragment {

    private static final int REQUEST_PERMISSION_CODE = 101;
    private CompositeAdapter adapter;
    protected UserProfile profile;
    /**
     * Section data for the detail rows, built by ProfileSections. Detail rows 1 to 4 read indexes
     * 0 to 3, so it needs at least four entries, and while it is null those rows bind nothing.
     */
    ReferenceSection[] rowData;
    /**
     * View type codes for the five rows in order; the header uses its own code and the four detail
     * rows share one.
     */
    private int[] rowCodes;
    private RecyclerView recyclerView;
    SingleItemAdapter headerRow;
    SingleItemAdapter firstDetailRow;
    SingleItemAdapter secondDetailRow;
    SingleItemAdapter thirdDetailRow;
    SingleItemAdapter fourthDetailRow;

    /**
     * Assigned only when the header row is bound, so it stays null until then; onActivityResult
     * checks for that.
     */
    ImageSourceHandler imagePicker;
    /**
     * Photo picked in this session. When set, it replaces the avatar in the header and is sent
     * base64-encoded on save.
     */
    Bitmap selectedPhoto;

    /**
     * Designation captured when the view was created; after a successful save it is compared with
     * the current one to decide whether to reset the topic dialog flag.
     */
    String originalSpeciality;
    /**
     * True only when the profile belongs to the current user; it controls the Done button and is
     * passed to every detail row.
     */
    boolean editable;

    /**
     * Builds the argument bundle, not a fragment: the caller attaches it to the fragment so
     * onCreate, onViewCreated and onResume can read the user id under the key extra_user_id.
     */
    public static Bundle newInstance(String paramString) {
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putString("extra_user_id", paramString);
        return fragmentArgs;
    }

    /**
     * Loads the profile before the view exists and fixes the row codes that the loop in
     * onViewCreated walks through.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userId = getArguments().getString("extra_user_id");
        // The lookup may return null; onViewCreated retries it, and from there on the profile is
        // assumed present.
        profile = ProfileRepository.getInstance(getContext()).getProfile(userId);
        rowCodes = new int[]{5550, 5490, 5490, 5490, 5490};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_toolbar_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // Hides the host activity's toolbar, since this layout supplies its own back and Done
        // controls.
        View toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);

        if (profile == null) {
            String userId = getArguments().getString("extra_user_id");
            profile = ProfileRepository.getInstance(getContext()).getProfile(userId);
        }

        // Decided once per view; onResume reuses this value when it rebuilds the sections.
        editable = AppUtils.getInstance().isCurrentUser(profile.userId);

        originalSpeciality = profile.designation;
        ImageView toolbarClose = view.findViewById(R.id.back_button);
        // The back control closes the hosting activity without sending anything.
        toolbarClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });


        RoundsButton btnEdit = view.findViewById(R.id.btnEdit);
        // Only the owner sees the Done button, so for anyone else there is no way to start a save
        // from this screen.
        btnEdit.setVisibility(editable ? View.VISIBLE : View.GONE);
        if (editable) {
            btnEdit.setText(getString(R.string.str_done));
            btnEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dialog is inherited. setCanceledOnTouchOutside(false) stops a stray
                    // tap from hiding it while the request runs.
                    dialog = ProgressDialog.show(getContext(), null, "Updating data to server !");
                    dialog.setCanceledOnTouchOutside(false);

                    // Copies profile fields into the request; the affiliation, education and award
                    // lists are serialised to JSON strings.
                    ProfileUpdateRequest updateRequest = new ProfileUpdateRequest();
                    updateRequest.bio = profile.phone;
                    updateRequest.degree = profile.firstName;
                    updateRequest.firstName = profile.username;
                    updateRequest.lastName = profile.headline;
                    updateRequest.profession = profile.userTypeCode;
                    updateRequest.speciality = profile.designation;
                    updateRequest.mciRegNumber = profile.bio;
                    updateRequest.phoneJson = profile.getPrimaryContact().toJson();
                    // A JSONException is only logged. The request is still sent with every field
                    // assigned before the failure.
                    try {
                        updateRequest.affiliations = Affiliation.toJsonArray(profile.getAffiliations()).toString();
                        updateRequest.educations = Education.toJsonArray(profile.getEducations()).toString();
                        updateRequest.awards = Award.toJsonArray(profile.getAwards()).toString();
                        updateRequest.primaryAddress = profile.getPrimaryAddress().toString();
                    } catch (JSONException ignore) {
                        ignore.printStackTrace();
                    }

                    Context context = getContext();

                    // Without a newly picked photo the photo field stays unset.
                    if (selectedPhoto != null) {
                        updateRequest.photo = BitmapUtils.encodeToBase64(selectedPhoto);
                    }

                    updateRequest.photoUpdated = true;


                    // The reply arrives in SaveResultCallback, which keeps the context captured
                    // above for its toasts.
                    DailyRoundApplication.getInstance()
                            .getDataStore()
                            .update(updateRequest, new SaveResultCallback(ProfileEditFragment.this, context));
                }
            });
        }
        recyclerView = view.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // Each row is its own SingleItemAdapter chained into one CompositeAdapter, shown in the
        // order added.
        adapter = new CompositeAdapter(new RoundsViewHolderFactory(getActivity()));

        ProfileSections profileSections = ProfileSections.create(profile, editable);
        rowData = profileSections.buildSections(getContext());

        // Row 0 is the editable header, and rows 1 to 4 show rowData[0] to rowData[3]. Every
        // binder holds this fragment and reads its fields at bind time, so changes to profile or
        // rowData appear on the next notifyDataSetChanged.
        for (int i = 0; i < 5; i++) {
            int rowType = rowCodes[i];

            if (i == 0) {
                headerRow = new SingleItemAdapter(getActivity(),
                        true, i, rowType);
                headerRow.listener = new HeaderRowBinder(this);
                adapter.addAdapter(headerRow);
            } else if (i == 1) {
                firstDetailRow = new SingleItemAdapter(getContext(),
                        true, i, rowType);
                firstDetailRow.listener = new FirstDetailRowBinder(this);
                adapter.addAdapter(firstDetailRow);
            } else if (i == 2) {
                secondDetailRow = new SingleItemAdapter(getContext(),
                        true, i, rowType);
                secondDetailRow.listener = new SecondDetailRowBinder(this);
                adapter.addAdapter(secondDetailRow);
            } else if (i == 3) {
                thirdDetailRow = new SingleItemAdapter(getContext(),
                        true, i, rowType);
                thirdDetailRow.listener = new ThirdDetailRowBinder(this);
                adapter.addAdapter(thirdDetailRow);
            } else if (i == 4) {
                fourthDetailRow = new SingleItemAdapter(getContext(),
                        true, i, rowType);
                fourthDetailRow.listener = new FourthDetailRowBinder(this);
                adapter.addAdapter(fourthDetailRow);
            }
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results to EasyPermissions, which calls openImageDialogPicker once every
        // permission under REQUEST_PERMISSION_CODE is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @AfterPermissionGranted(REQUEST_PERMISSION_CODE)
    public void openImageDialogPicker() {
        DialogHelper.showImageSourceDialog(getContext(), imagePicker);
    }

    /**
     * Receives the picker's output. A ready bitmap wins; otherwise the bitmap is decoded from the
     * Uri, and only the header row is refreshed to show it. When both are null the photo stays as
     * it was and a toast is shown.
     */
    ImageSourceHandler.ImageCallback imagePickerCallback = new ImageSourceHandler.ImageCallback() {
        @Override
        public void onImageReady(Bitmap processedBitmap, Uri output) {
            if (processedBitmap != null || output != null) {
                if (processedBitmap != null) {
                    selectedPhoto = processedBitmap;
                } else {
                    selectedPhoto = BitmapUtils.decodeSampledBitmap(getContext(), output.toString(), 100000);
                }
                headerRow.notifyDataSetChanged();

            } else {
                showToast("Oops, unable to load the image");
            }
        }
    };

    /**
     * Reloads the profile and rebuilds rowData on every resume, so rows show the stored profile
     * after returning from another screen. The profession and speciality chosen here are kept.
     */
    @Override
    public void onResume() {
        super.onResume();
        String userId = getArguments().getString("extra_user_id");
        // Keeps the in-memory profile so the profession and speciality chosen on this screen
        // survive the reload.
        UserProfile edited = profile;
        profile = ProfileRepository.getInstance(getContext()).getProfile(userId);
        if (edited != null && profile != null) {
            profile.userTypeCode = edited.userTypeCode;
            profile.designation = edited.designation;
        }
        ProfileSections.create(profile, editable).sections = null;
        // rowData is rebuilt from the freshly loaded profile; the detail rows pick it up on their
        // next bind.
        rowData = ProfileSections.create(profile, editable).buildSections(getContext());

        // adapter is null only before onViewCreated has run. runOnUiThread runs the task at once
        // when already on the UI thread, where notifyDataSetChanged must be called.
        if (adapter != null) {
            getActivity().runOnUiThread(new RefreshRowsTask(this));
        }

        Analytics.trackScreenView(getActivity(), "Profile");
    }

    /**
     * Redraws every row that exists, so each one rebinds against the current profile and rowData.
     */
    private static final class RefreshRowsTask implements Runnable {
        final ProfileEditFragment fragment;

        RefreshRowsTask(ProfileEditFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            if (fragment.firstDetailRow != null)
                fragment.firstDetailRow.notifyDataSetChanged();
            if (fragment.secondDetailRow != null)
                fragment.secondDetailRow.notifyDataSetChanged();
            if (fragment.headerRow != null)
                fragment.headerRow.notifyDataSetChanged();
            if (fragment.thirdDetailRow != null)
                fragment.thirdDetailRow.notifyDataSetChanged();
            if (fragment.fourthDetailRow != null)
                fragment.fourthDetailRow.notifyDataSetChanged();
        }
    }

    /**
     * Binds the header: photo, name, speciality and profession, plus the click handlers that edit
     * them.
     */
    private static final class HeaderRowBinder implements SingleItemAdapter.BindListener {
        final ProfileEditFragment fragment;

        HeaderRowBinder(ProfileEditFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder) {
            EditProfileInfoViewHolder editHolder = (EditProfileInfoViewHolder) holder;

            if (fragment.profile != null) {
                // A new picker is made on every bind, always wired to imagePickerCallback.
                fragment.imagePicker = new CameraGalleryHandler(fragment.getActivity(), fragment, true, fragment.imagePickerCallback);

                // A photo picked this session wins over the stored avatar. The stored one loads
                // only when profile.organization is non-empty; otherwise the avatar view is left
                // as it is.
                if (fragment.selectedPhoto != null) {
                    int cornerSize = fragment.requireContext().getResources().getDimensionPixelSize(R.dimen.profile_round_rect_radius);
                    editHolder.avatar.setImageBitmap(BitmapUtils.roundCorners(fragment.selectedPhoto, cornerSize));
                } else if (!TextUtils.isEmpty(fragment.profile.organization)) {
                    ImageHelper.loadUserAvatar((RoundsRequestManager) Glide.with(fragment), fragment.profile.username,
                            fragment.profile.headline, fragment.profile.organization, editHolder.avatar);

                }

                editHolder.avatar.setOnClickListener(view -> onPickPhotoClick(view));

                editHolder.nameView.setOnClickListener(view -> onEditProfileClick(view));

                editHolder.specialityButton.setOnClickListener(view -> onSpecialityClick(view));


                editHolder.professionButton.setOnClickListener(
                        new ProfessionClickListener(this, editHolder));

                UserProfile profile = fragment.profile;
                editHolder.profileHelper = profile;
                // The holder keeps this profile so the ownership check below reads its userId.
                editHolder.nameView.setText(TextFormatter.getDisplayName(profile));
                editHolder.specialityButton.setText(!TextUtils.isEmpty(profile.designation) ?
                        profile.designation : "Select speciality");

                // The speciality button shows only when isActiveUserType returns true for the
                // profile.
                editHolder.specialityButton.setVisibility(
                        profile.isActiveUserType() ? View.VISIBLE : View.GONE);

                editHolder.professionButton.setText(!TextUtils.isEmpty(profile.userTypeCode) ?
                        profile.userTypeCode : "Select profession");

                // For another user's profile, the buttons lose their background and clickability
                // and the verify view is hidden, making the header read-only. This must stay after
                // the setOnClickListener calls above, because setting a click listener makes a
                // view clickable again.
                if (!AppUtils.getInstance().isCurrentUser(editHolder.profileHelper.userId)) {
                    editHolder.professionButton.setBackground(null);
                    editHolder.professionButton.setClickable(false);
                    editHolder.specialityButton.setBackground(null);
                    editHolder.specialityButton.setClickable(false);
                    editHolder.avatar.setClickable(false);
                    editHolder.verifyView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Opens the camera or gallery choice directly when camera and storage permissions are
         * held. Otherwise it asks for them, and the dialog opens later through
         * openImageDialogPicker.
         */
        private void onPickPhotoClick(View btnPickPhoto) {
            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(fragment.getContext(), permissions)) {
                DialogHelper.showImageSourceDialog(fragment.getContext(), fragment.imagePicker);
            } else {
                EasyPermissions.requestPermissions(fragment, "Camera and storage permissions are required to change profile picture",
                        REQUEST_PERMISSION_CODE, permissions);
            }
        }

        /**
         * Opens a separate name-editing screen. The request goes through the activity's
         * startActivityForResult, so its result is delivered to the activity's onActivityResult.
         */
        private void onEditProfileClick(View view) {
            Bundle extras = com.rentavik.clinical.ui.discussion.ProfileEditFragment.createArguments(fragment.profile.userId, 8);
            Intent intent = SingleFragmentActivity.createIntent(view.getContext(),
                    118, "Name", extras);
            fragment.getActivity().startActivityForResult(intent, 10);
        }

        /**
         * Picks the speciality list from the profile's user type id: 4 and 2 get their own lists,
         * 5 gets no dialog at all, and any other id gets the general list.
         */
        private void onSpecialityClick(View vx) {
            RoundsButton specialityButton = (RoundsButton) vx;
            int res;
            switch (fragment.profile.getUserTypeId()) {
                case 4:
                    res = R.array.hcp_specialties;
                    break;
                case 2:
                    res = R.array.student_specialties;
                    break;
                case 5:
                    return;
                default:
                    res = R.array.speciality_list_array;
                    break;
            }

            fragment.showChoiceDialog(fragment.requireContext().getResources().getStringArray(res),
                    new SpecialityCallback(fragment, specialityButton)
            );
        }

        /**
         * Lets the user choose a profession, then continues straight into the speciality choice
         * for it.
         */
        static final class ProfessionClickListener implements View.OnClickListener {
            final HeaderRowBinder binder;
            final EditProfileInfoViewHolder holder;

            ProfessionClickListener(HeaderRowBinder binder, EditProfileInfoViewHolder holder) {
                this.binder = binder;
                this.holder = holder;
            }

            @Override
            public void onClick(View view) {
                int res = R.array.professions;
                String[] list = binder.fragment.requireContext().getResources().getStringArray(res);
                binder.fragment.showChoiceDialog(list,
                        (ResultCallback<String>) s -> applyProfession(holder, s)
                );
            }

            /**
             * Maps the chosen label back to a type id by comparing it with string resources,
             * stores the mapped code, relabels the button and opens the matching speciality list.
             * For example, the student label gives 2, the profile's code becomes
             * ProfessionMapper.toTypeCode(2), and the button shows the student string.
             */
            private void applyProfession(EditProfileInfoViewHolder holder, String profession) {
                Context context = binder.fragment.getContext();
                int newSelectedProfession;
                int _interimSelectedUserType = -1;
                if (context.getString(R.string.profession_doctor)
                        .equals(profession)) {
                    _interimSelectedUserType = 1;
                } else if (context.getString(R.string.profession_student)
                        .equals(profession)) {
                    _interimSelectedUserType = 2;
                } else if (context.getString(R.string.profession_healthcare_profesion)
                        .equals(profession)) {
                    _interimSelectedUserType = 4;
                } else if (context.getString(R.string.profession_none)
                        .equals(profession)) {
                    _interimSelectedUserType = 5;
                }

                // an unrecognised choice falls back to doctor
                if (_interimSelectedUserType == -1) newSelectedProfession = 1;
                else newSelectedProfession = _interimSelectedUserType;

                binder.fragment.profile.userTypeCode = ProfessionMapper.toTypeCode(newSelectedProfession);
                int textRes;
                // By now the value is 1, 2, 4 or 5, so only 5 reaches the default branch and its
                // none label.
                switch (newSelectedProfession) {
                    case 1:
                        textRes = R.string.profession_doctor;
                        break;
                    case 4:
                        textRes = R.string.profession_healthcare_profesion;
                        break;
                    case 2:
                        textRes = R.string.profession_student;
                        break;
                    default:
                        textRes = R.string.profession_none;
                        break;
                }
                holder.professionButton.setText(textRes);

                // The speciality is reset on screen to a prompt, but profile.designation keeps its
                // old value until a new speciality is picked.
                if (binder.fragment.profile.isActiveUserType()) {
                    holder.specialityButton.setVisibility(View.VISIBLE);
                    holder.specialityButton.setText(binder.fragment.getString(R.string.text_profile_choose_specialty));
                }

                RoundsButton specialityButton = holder.specialityButton;
                int res;

                // Same list choice as onSpecialityClick, read after the new code was stored. When
                // the type id reads 5, the method ends without a dialog.
                switch (binder.fragment.profile.getUserTypeId()) {
                    case 4:
                        res = R.array.hcp_specialties;
                        break;
                    case 2:
                        res = R.array.student_specialties;
                        break;
                    case 5:
                        return;
                    default:
                        res = R.array.speciality_list_array;
                        break;
                }
                binder.fragment.showChoiceDialog(binder.fragment.requireContext().getResources().getStringArray(res),
                        new SpecialityCallback(binder.fragment, specialityButton)
                );

            }
        }


    }

    /**
     * Stores the picked speciality in profile.designation and shows it on the button; an empty
     * choice is still stored but leaves the button text unchanged.
     */
    private static final class SpecialityCallback implements ResultCallback {
        final ProfileEditFragment fragment;
        final RoundsButton specialityButton;

        SpecialityCallback(ProfileEditFragment fragment, RoundsButton button) {
            this.fragment = fragment;
            this.specialityButton = button;
        }

        @Override
        public void onResult(Object result) {
            String specialty = (String) result;
            fragment.profile.designation = specialty;
            if (!TextUtils.isEmpty(specialty)) {
                specialityButton.setVisibility(View.VISIBLE);
                specialityButton.setText(specialty);
            }
        }
    }

    /**
     * Handles the server reply to the Done button's update request.
     */
    private static final class SaveResultCallback implements ResultCallback {
        final ProfileEditFragment fragment;
        final Context context;

        SaveResultCallback(ProfileEditFragment fragment, Context context) {
            this.fragment = fragment;
            this.context = context;
        }

        @Override
        public void onResult(Object r) {
            ProfileUpdateRequest response = (ProfileUpdateRequest) r;

            // When the fragment is no longer attached, nothing runs: no save, no toast and no
            // dialog dismissal.
            if (fragment.isAdded()) {
                if (response.success) {
                    // The local copy is written only after the server reports success.
                    ProfileRepository.saveProfile(fragment.getActivity(), fragment.profile);


                    // When TextFormatter.equalsNonNull reports the old and new designations as
                    // different, topic_dialog_shown is set back to false.
                    if (!TextFormatter.equalsNonNull(fragment.originalSpeciality, fragment.profile.designation)) {
                        ContentProviderPreferences.getInstance(fragment.getContext())
                                .put("topic_dialog_shown", Boolean.FALSE);
                    }
                    Toast.makeText(context, R.string.profile_updated, Toast.LENGTH_LONG).show();

                    fragment.getActivity().finish();
                } else {
                    // On failure the screen stays open with the edits still in memory, so Done can
                    // be tapped again.
                    Toast.makeText(context, response.getErrorMessage(context), Toast.LENGTH_LONG).show();
                }
                // Runs after either branch, so the progress dialog opened by Done closes in both.
                fragment.dismissDialog();
            }
        }
    }

    /**
     * Detail rows 1 to 4 differ only in which rowData entry they pass; the null check covers binds
     * that happen before rowData is built.
     */
    private static final class FirstDetailRowBinder implements SingleItemAdapter.BindListener {
        final ProfileEditFragment fragment;

        FirstDetailRowBinder(ProfileEditFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder) {
            ProfileOtherInfoHolder infoHolder = (ProfileOtherInfoHolder) holder;

            if (fragment.rowData != null) {
                infoHolder.bind(fragment.rowData[0], fragment.editable,
                        fragment.profile);
            }
        }
    }

    private static final class SecondDetailRowBinder implements SingleItemAdapter.BindListener {
        final ProfileEditFragment fragment;

        SecondDetailRowBinder(ProfileEditFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder) {
            ProfileOtherInfoHolder infoHolder = (ProfileOtherInfoHolder) holder;

            if (fragment.rowData != null) {
                infoHolder.bind(fragment.rowData[1], fragment.editable,
                        fragment.profile);
            }
        }
    }

    private static final class ThirdDetailRowBinder implements SingleItemAdapter.BindListener {
        final ProfileEditFragment fragment;

        ThirdDetailRowBinder(ProfileEditFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder) {
            ProfileOtherInfoHolder infoHolder = (ProfileOtherInfoHolder) holder;

            if (fragment.rowData != null) {
                infoHolder.bind(fragment.rowData[2], fragment.editable,
                        fragment.profile);
            }
        }
    }

    private static final class FourthDetailRowBinder implements SingleItemAdapter.BindListener {
        final ProfileEditFragment fragment;

        FourthDetailRowBinder(ProfileEditFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder) {
            ProfileOtherInfoHolder infoHolder = (ProfileOtherInfoHolder) holder;

            if (fragment.rowData != null) {
                infoHolder.bind(fragment.rowData[3], fragment.editable,
                        fragment.profile);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and gallery results go to the picker first; it is null until the header row has
        // been bound.
        if (imagePicker != null)
            imagePicker.handleResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a plain item list and passes the tapped string to the callback; a setItems dialog
     * closes on the tap. It serves professions and specialities alike, despite the parameter name.
     */
    private void showChoiceDialog(String[] professions, final ResultCallback<String> callback) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        dialogBuilder.setItems(professions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null)
                    callback.onResult(professions[which]);
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

}
