/*
 * Shows an array of doctor profiles as cards in a RecyclerView, one card per array slot. setRounds
 * swaps in the whole array and redraws every row. onBindViewHolder then fills the avatar, name,
 * title, counts line and bio from the profile at that position, and makes a tap on the card open a
 * rounds sheet for that profile. An empty title or bio hides its view, and a null slot only clears
 * the tap handler.
 */
package com.rentavik.clinical.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.rentavik.clinical.model.profile.DoctorProfile;
import com.rentavik.clinical.services.ImageHelper;
import com.rentavik.clinical.ui.adapter.StableIdAdapter;
import com.rentavik.clinical.ui.fragment.SearchFragment;
import com.rentavik.clinical.ui.helper.RoundsRequestManager;
import com.rentavik.clinical.ui.holder.profile.EditorListViewHolder;
import com.rentavik.clinical.util.FragmentUtils;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.pedrounds.R;

public final class RoundsCardAdapter extends StableIdAdapter {
    /**
     * Starts as an empty array, so getItemCount returns 0 before any setRounds call.
     */
    DoctorProfile[] rounds = new DoctorProfile[0];

    public RoundsCardAdapter(Context context) {
        super(context, true);
    }

    public final void setRounds(DoctorProfile[] array) {
        // The array is kept by reference and every row is rebound, because no per-item change is
        // reported.
        this.rounds = array;
        notifyDataSetChanged();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int n) {
        final EditorListViewHolder editorListViewHolder = (EditorListViewHolder)viewHolder;
        final DoctorProfile doctorProfile = this.rounds[n];
        if (doctorProfile != null) {
            ImageHelper.loadUserAvatar((RoundsRequestManager)Glide.with(editorListViewHolder.itemView.getContext()), doctorProfile.firstName, doctorProfile.lastName, doctorProfile.profilePic, editorListViewHolder.imageView);
            editorListViewHolder.nameView.setText(TextFormatter.getSummaryName(doctorProfile));
            String string2 = doctorProfile.getDisplayTitle();
            // A row without a title drops the line instead of leaving a blank gap.
            if (!TextUtils.isEmpty((CharSequence)string2)) {
                editorListViewHolder.specialityView.setVisibility(View.VISIBLE);
                editorListViewHolder.specialityView.setText((CharSequence)string2);
            } else {
                editorListViewHolder.specialityView.setVisibility(View.GONE);
            }
            // Each count picks its plural form from the same number it prints, e.g. thankedCount 1
            // and followersCount 3 choose the singular and the plural resource. Both results then
            // fill one combined followers string.
            string2 = editorListViewHolder.followerCountView.getResources().getQuantityString(R.plurals.rounds_card_thank, doctorProfile.thankedCount, new Object[]{doctorProfile.thankedCount});
            String string3 = editorListViewHolder.followerCountView.getResources().getQuantityString(R.plurals.profile_followers, doctorProfile.followersCount, new Object[]{doctorProfile.followersCount});
            editorListViewHolder.followerCountView.setText((CharSequence)editorListViewHolder.followerCountView.getResources().getString(R.string.text_profile_editor_followers, new Object[]{string2, string3}));
            editorListViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Each bind replaces the click listener, so a tap opens the profile most
                    // recently bound to this holder.
                    FragmentUtils.showRoundsSheet(SearchFragment.isErode(editorListViewHolder.itemView), doctorProfile);
                }
            });
            string2 = doctorProfile.aboutMe;
            if (!TextUtils.isEmpty((CharSequence)string2)) {
                editorListViewHolder.bioView.setVisibility(View.VISIBLE);
                editorListViewHolder.bioView.setText((CharSequence)string2);
            } else {
                editorListViewHolder.bioView.setVisibility(View.GONE);
            }
        } else {
            // A null slot keeps the texts left over from the holder's previous binding; only the
            // tap is cleared, so it cannot open an old profile.
            editorListViewHolder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public final int getItemCount() {
        return this.rounds.length;
    }

    @Override
    public final int getItemViewType(int n) {
        // Every row reports the same view type, so all rows share one holder layout.
        return 5520;
    }
}
