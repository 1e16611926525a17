/*
 * A holder for the profile-edit header row. It exposes the avatar, name, profession, speciality
 * and verify views for the caller to fill, and wires only the verify view itself. create inflates
 * view_holder_edit_profile_info unattached. The constructor then looks up the views and makes a
 * tap on the verify text open VerifyProfileActivity.
 */
package com.rentavik.clinical.ui.holder.profile;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.ui.activity.VerifyProfileActivity;
import com.rentavik.clinical.ui.customviews.RoundsButton;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.holder.base.BaseViewHolder;
import com.rentavik.pedrounds.R;

public final class EditProfileInfoViewHolder extends BaseViewHolder {

    public final ImageView avatar;
    public final RoundsTextView nameView;
    public final RoundsButton professionButton;
    public final RoundsButton specialityButton;
    public final RoundsTextView verifyView;

    public UserProfile profileHelper;

    public static EditProfileInfoViewHolder create(final LayoutInflater inflater, final ViewGroup parent) {
        final View itemView = inflater.inflate(R.layout.view_holder_edit_profile_info, parent, false);
        return new EditProfileInfoViewHolder(itemView);
    }

    private EditProfileInfoViewHolder(final View rootView) {
        super(rootView);

        // The field types infer findViewById's generic return type, so no casts are written; a
        // view of the wrong type in the layout still fails at runtime with ClassCastException.
        this.avatar = rootView.findViewById(R.id.ivProfilePic);
        this.nameView = rootView.findViewById(R.id.tvProfileName);
        this.professionButton = rootView.findViewById(R.id.btnProfession);
        this.specialityButton = rootView.findViewById(R.id.btnSpeciality);
        this.verifyView = rootView.findViewById(R.id.verify_text_view);
        this.verifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the activity from the root view's context, which the anonymous listener
                // captures.
                rootView.getContext().startActivity(new Intent(rootView.getContext(), VerifyProfileActivity.class));
            }
        });
    }

}
