package com.rentavik.clinical.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.profile.UserSessionManager;
import com.rentavik.clinical.ui.customviews.RoundsButton;
import com.rentavik.clinical.ui.customviews.RoundsEditText;
import com.rentavik.clinical.util.AppLogger;
import com.rentavik.pedrounds.R;

/**
 * Shown after a Facebook sign-in: the name and picture taken from the Facebook profile, which the
 * user may correct. Done sends the confirmed name as a profile update and closes the dialog.
 */
public final class NameConfirmDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = NameConfirmDialog.class.getSimpleName();

    private String firstName;
    private String lastName;
    private String imageUrl;

    private RoundsEditText firstNameField;
    private RoundsEditText lastNameField;
    private ImageView profileImage;
    private RoundsButton doneButton;

    public NameConfirmDialog(Context context) {
        super(context);
    }

    /**
     * Sets the names and picture to show; call before show().
     */
    public final void setUserDetails(String firstName, String lastName, String imageUrl) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.imageUrl = imageUrl;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_name_confirm);
        firstNameField = findViewById(R.id.profile_edit_name_first);
        lastNameField = findViewById(R.id.profile_edit_name_last);
        profileImage = findViewById(R.id.ivImage);
        doneButton = findViewById(R.id.btnDone);

        firstNameField.setText(firstName);
        lastNameField.setText(lastName);
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().displayImage(imageUrl, profileImage);
        }
        doneButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() != R.id.btnDone) {
            return;
        }
        String first = firstNameField.getText().toString().trim();
        String last = lastNameField.getText().toString().trim();
        if (TextUtils.isEmpty(first)) {
            firstNameField.setError("Please enter your first name");
            return;
        }
        // Only a changed name is sent; the Facebook sign-in already stores the original one.
        if (!first.equals(firstName) || !last.equals(lastName)) {
            ProfileUpdateRequest request = new ProfileUpdateRequest();
            request.firstName = first;
            request.lastName = last;
            request.isUpdate = true;
            UserSessionManager session = DailyRoundApplication.getInstance().getCurrentSession();
            if (session != null) {
                request.userId = session.userId;
            }
            DailyRoundApplication.getInstance().getDataStore().update(request,
                    new ResultCallback<ProfileUpdateRequest>() {
                        @Override
                        public void onResult(ProfileUpdateRequest result) {
                            AppLogger.debugTagged(TAG, "Name update " + (result.success ? "saved" : "failed"));
                        }
                    });
        }
        dismiss();
    }
}
