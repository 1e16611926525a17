/*
 * A row holder for the editor list, plus a click listener that opens a doctor's profile. create
 * inflates editor_list_layout unattached, and the constructor finds the name, speciality, follower
 * count, image and bio views. The caller fills these and can attach an OpenProfileClickListener
 * built from the holder and a DoctorProfile. On click, that listener asks SingleFragmentActivity
 * for a profile intent for the profile's id and starts it from the clicked view's context.
 */
package com.rentavik.clinical.ui.holder.profile;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavik.clinical.model.profile.DoctorProfile;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.holder.base.BaseViewHolder;
import com.rentavik.pedrounds.R;

/**
 * Only looks up views. Data and click handling, such as OpenProfileClickListener, are applied by the
 * caller.
 */
public final class EditorListViewHolder extends BaseViewHolder {

    public final TextView nameView;
    public final TextView specialityView;
    public final TextView followerCountView;
    /**
     * Unlike the text views, not final, so a caller may replace the reference after construction.
     */
    public ImageView imageView;

    public final TextView bioView;

    public static EditorListViewHolder create(final LayoutInflater inflater, final ViewGroup parent) {
        final View itemView = inflater.inflate(R.layout.editor_list_layout, parent, false);
        return new EditorListViewHolder(itemView);
    }

    private EditorListViewHolder(final View rootView) {
        super(rootView);

        nameView = (RoundsTextView) rootView.findViewById(R.id.tvProfileName);
        // The speciality text comes from the btnSpeciality id, so that id must be a RoundsTextView
        // in this layout.
        specialityView = (RoundsTextView) rootView.findViewById(R.id.btnSpeciality);
        followerCountView = (RoundsTextView) rootView.findViewById(R.id.follower_count);
        imageView = rootView.findViewById(R.id.image_view);

        this.bioView = (RoundsTextView) rootView.findViewById(R.id.tvProfileBio);

    }

    public static final class OpenProfileClickListener
            implements View.OnClickListener {

        final EditorListViewHolder holder;

        /**
         * Read only when clicked, so it must be non-null by then; its id selects the profile to
         * open.
         */
        final DoctorProfile profile;

        public OpenProfileClickListener(EditorListViewHolder editorlistviewholder, DoctorProfile doctorprofile) {
            super();

            this.holder = editorlistviewholder;
            this.profile = doctorprofile;

        }

        @Override
        public final void onClick(View view) {
            // Uses the clicked view's context, so the listener works on whichever view it is
            // attached to.
            Intent intent = SingleFragmentActivity.createProfileIntent(view.getContext(), profile.id);
            view.getContext().startActivity(intent);
        }
    }
}
