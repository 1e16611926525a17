package com.rentavik.clinical.ui.holder.profile;

import android.content.Intent;
import android.view.View;

import com.rentavik.clinical.model.profile.DoctorProfile;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;

/**
 * Opens the profile screen for the given DoctorProfile when the item is clicked.
 */
public final class EditorListViewHolder$1
        implements View.OnClickListener {

    final EditorListViewHolder holder;

    final DoctorProfile profile;

    public EditorListViewHolder$1(EditorListViewHolder editorlistviewholder, DoctorProfile doctorprofile) {
        super();

        this.holder = editorlistviewholder;
        this.profile = doctorprofile;

    }

    @Override
    public final void onClick(View view) {
        // profile.id is read on each click, so profile must be non-null at click time.
        Intent intent = SingleFragmentActivity.createProfileIntent(view.getContext(), profile.id);
        view.getContext().startActivity(intent);
    }
}
