/*
 * Shows one profile section of references: a heading, one row per reference, an optional example
 * text and an add button. bind fills all of this from a ReferenceSection and the profile's user.
 * Because it clears the rows and resets visibility and listeners, it must run on each reuse. Owner
 * status decides whether the add button and example text appear. The editable flag decides whether
 * the heading gets an edit icon and whether taps on the heading and rows do anything. Taps open an
 * editor screen for result, keyed by a section code derived from the heading text.
 */
package com.rentavik.clinical.ui.holder.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rentavik.clinical.profile.Reference;
import com.rentavik.clinical.profile.ReferenceSection;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.discussion.ProfileEditFragment;
import com.rentavik.clinical.ui.holder.base.BaseViewHolder;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.pedrounds.R;

import java.util.ArrayList;

public final class ProfileOtherInfoHolder extends BaseViewHolder {
    private final TextView headerText;
    private final TextView exampleText;
    private Button addButton;
    private LinearLayout itemsLayout;

    public static ProfileOtherInfoHolder create(LayoutInflater layoutInflater, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.profile_other_info_view_edit_layout, parent, false);
        return new ProfileOtherInfoHolder(view);
    }

    private ProfileOtherInfoHolder(View view) {
        super(view);

        headerText = (RoundsTextView) view.findViewById(R.id.btnEditProfile);
        exampleText = (RoundsTextView) view.findViewById(R.id.example_text_view);
        addButton = view.findViewById(R.id.add_button);
        itemsLayout = view.findViewById(R.id.linear_layout);
    }

    public final void bind(final ReferenceSection section, final boolean editable, final UserProfile profile) {
        // With a null section, the views keep whatever an earlier bind set.
        if (section == null) {
            return;
        }

        // profile must be non-null; the viewer is the owner when its userId belongs to the current
        // user.
        boolean currentUser = AppUtils.getInstance().isCurrentUser(profile.userId);

        ArrayList<Reference> references = section.references;
        SpannableStringBuilder builder = new SpannableStringBuilder(section.heading);

        // The edit icon is added only when editing is allowed and the section has at least one
        // reference.
        if (editable && references.size() > 0) {
            builder.append(" ");
            builder = TextFormatter.appendImage(
                    builder
                    , ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_edit_for_text)
                    , 0.65f
            );
        }

        // Shared by the heading and every row, and does nothing unless editable. The editor title
        // is built from the heading, e.g. "Add Awards" for "Awards".
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editable) {
                    return;
                }
                openEditor(ProfileOtherInfoHolder.this, sectionCodeOf(ProfileOtherInfoHolder.this, section.heading), profile.userId, "Add "+section.heading);
            }
        };
        headerText.setText(builder);
        headerText.setOnClickListener(listener);

        // After removeAllViews the child count is 0, so the branch below runs exactly when
        // references is non-empty; an empty list goes to the example-text branch.
        itemsLayout.removeAllViews();
        if (itemsLayout.getChildCount() < references.size()) {
            // render the items.
            for (int i=0; i<references.size(); i++) {
                Reference reference = references.get(i);
                // Inflated without attaching, so that addView places it; each row gets the shared
                // listener.
                View referenceView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.profile_info_view, itemsLayout, false);
                referenceView.setOnClickListener(listener);
                itemsLayout.addView(referenceView);
                RoundsTextView nameView = referenceView.findViewById(R.id.btnEditProfile);
                // The name and URL views are hidden when blank, while the title is set as given.
                setTextOrHide(reference.name, nameView);
                RoundsTextView descriptionView = referenceView.findViewById(R.id.description_text_view);
                descriptionView.setText(reference.title);
                RoundsTextView urlView = referenceView.findViewById(R.id.subtitle_text_view);
                setTextOrHide(reference.url, urlView);
            }

            // show add button
            if (itemView.getContext().getString(R.string.text_profile_degree).equals(section.heading)
                    || itemView.getContext().getString(R.string.hospital_affliations).equals(section.heading)
                    || itemView.getContext().getString(R.string.text_profile_awards).equals(section.heading)
            ) {
                addButton.setVisibility(references.size() > 0 || !currentUser ? View.GONE : View.VISIBLE);
            } else {
                addButton.setVisibility(View.GONE);
            }

            // The example text is hidden whenever rows exist.
            exampleText.setVisibility(View.GONE);

        } else {
            // show the example text if available
            if (section.description != null) {
                exampleText.setText(section.description);
                exampleText.setVisibility(currentUser ? View.VISIBLE : View.GONE);
            } else {
                exampleText.setVisibility(View.GONE);
            }

            // show add button
            addButton.setVisibility(!currentUser ? View.GONE : View.VISIBLE);

        }

        // Set on each bind, replacing the listener from the previous section. Unlike the shared
        // listener, it opens the editor whether or not editable is true.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor(ProfileOtherInfoHolder.this, sectionCodeOf(ProfileOtherInfoHolder.this, section.heading), profile.userId, "Add "+section.heading);
            }
        });
    }

    /**
     * Whitespace-only text counts as empty, so "  " hides the view, while " MD " is shown
     * untrimmed.
     */
    private static void setTextOrHide(String value, TextView textView) {
        if (value != null && value.trim().length() > 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(value);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * The holder's context must be an Activity, or the cast throws. The editor's result comes back
     * to that activity's onActivityResult.
     */
    private static void openEditor(ProfileOtherInfoHolder holder, int type, String userId, String title) {
        Bundle args = ProfileEditFragment.createArguments(userId, type);
        Intent intent = SingleFragmentActivity.createIntent(holder.itemView.getContext(), 118, title, args);
        ((Activity)holder.itemView.getContext()).startActivityForResult(intent, 10);
    }

    /**
     * Maps the heading to a section code. "Bio" is matched literally and the others against string
     * resources; anything else gives 0. For example, a heading equal to the text_profile_award
     * string returns 4.
     */
    private static int sectionCodeOf(ProfileOtherInfoHolder holder, String heading) {
        if ("Bio".equals(heading)) {
            return 3;
        } else if (holder.itemView.getResources().getString(R.string.text_profile_degree).equals(heading)) {
            return 1;
        } else if (holder.itemView.getResources().getString(R.string.text_profile_hospital_affiliations).equals(heading)) {
            return 2;
        } else if (holder.itemView.getResources().getString(R.string.text_profile_contact_address).equals(heading)) {
            return 5;
        } else if (holder.itemView.getResources().getString(R.string.text_profile_award).equals(heading)) {
            return 4;
        } else {
            return 0;
        }
    }
}
