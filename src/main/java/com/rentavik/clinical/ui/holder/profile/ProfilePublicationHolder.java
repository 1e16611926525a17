/*
 * Holds the two text views of a profile publication row for the adapter to fill, and gives the
 * publication text a bold typeface once, at creation.
 */
package com.rentavik.clinical.ui.holder.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.holder.base.BaseViewHolder;
import com.rentavik.clinical.util.TypefaceProvider;
import com.rentavik.pedrounds.R;

public final class ProfilePublicationHolder extends BaseViewHolder {
    public final TextView publicationText;
    public final TextView noPostsText;

    public static ProfilePublicationHolder create(LayoutInflater layoutInflater, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.view_holder_profile_publication, parent, false);
        return new ProfilePublicationHolder(view);
    }

    private ProfilePublicationHolder(View view) {
        super(view);

        publicationText = (RoundsTextView) view.findViewById(R.id.profile_publication);
        noPostsText = (RoundsTextView) view.findViewById(R.id.profile_publication_no_posts);

        TextView[] textViews = new TextView[]{publicationText};
        // The bound 1 - 1 is 0, so the loop runs once, for the single entry. The null check skips
        // styling when the layout lacks that view, and noPostsText keeps its layout typeface.
        for (int i=0; i<= (1 - 1); i++) {
            TextView textView = textViews[i];
            if (textView != null) {
                textView.setTypeface(TypefaceProvider.getBoldTypefaceAlt());
            }
        }
    }
}
