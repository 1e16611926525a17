/*
 * Shows one search suggestion row whose icon depends on the item's content type. bind picks a
 * fixed drawable with small padding for known types, a round letter avatar for users and a search
 * icon for everything else, then clears the linker tag. The click listeners in this package call
 * handleClick, which opens the item with the row's current query.
 */
package com.rentavik.clinical.ui.viewholder;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.rentavik.clinical.content2.ContentAction;
import com.rentavik.clinical.content2.ContentItem;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.util.LetterAvatarGenerator;
import com.rentavik.pedrounds.R;

public final class SuggestionViewHolder extends BaseViewHolder {

    public SuggestionViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.listitem_search_suggestion, parent, false));
    }

    /**
     * Search text passed to open when a suggestion is tapped; it stays null until a caller sets
     * it.
     */
    public String query;
    public ImageView infoIcon = itemView.findViewById(R.id.suggestion_info_icon);
    public ImageView deleteIcon = itemView.findViewById(R.id.suggestion_delete_icon);
    public TextView valueView = (RoundsTextView) itemView.findViewById(R.id.suggestion_value);

    /**
     * Every branch sets both image and padding and the tag is cleared at the end, so a recycled
     * row keeps no earlier icon, padding or linker id; a null contentType fails each equals test
     * and gets the search icon.
     */
    public void bind(ContentItem item) {
        final int pad_small = itemView.getResources().getDimensionPixelSize(R.dimen.pad_small);
        if("lib_file".equals(item.contentType)) {
            infoIcon.setImageResource(R.drawable.ic_library_small);
            infoIcon.setPadding(pad_small, pad_small, pad_small, pad_small);
        }else if("pharma".equals(item.contentType)) {
            infoIcon.setImageResource(R.drawable.ic_drug_small);
            infoIcon.setPadding(pad_small, pad_small, pad_small, pad_small);
        }else if("case".equals(item.contentType)) {
            infoIcon.setImageResource(R.drawable.ic_brain);
            infoIcon.setPadding(pad_small, pad_small, pad_small, pad_small);
        }else if("talk".equals(item.contentType)) {
            infoIcon.setImageResource(R.drawable.ic_stethoscope_red);
            infoIcon.setPadding(pad_small, pad_small, pad_small, pad_small);
        }else if("lib_calc".equals(item.contentType)) {
            infoIcon.setImageResource(R.drawable.ic_calculator);
            infoIcon.setPadding(pad_small, pad_small, pad_small, pad_small);
        } else if("bpharma".equals(item.contentType)) {
            infoIcon.setImageResource(R.drawable.ic_drug_small);
            infoIcon.setPadding(pad_small, pad_small, pad_small, pad_small);
        } else if("user".equals(item.contentType)) {
            // The avatar is 1.8 times the user image dimension; for example, a 40 px dimension
            // gives a 72 px avatar.
            final int imgSize = (int) (itemView.getResources().getDimensionPixelSize(R.dimen.img_size_user) * 1.8f);
            final LetterAvatarGenerator avatarGenerator = LetterAvatarGenerator.getInstance(itemView.getContext(), imgSize);
            Bitmap bitmap = avatarGenerator.getAvatar(item.title);

            final RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(itemView.getResources(), bitmap);
            // Half the larger side rounds a square bitmap into a circle; a 72 by 72 bitmap gets
            // radius 36.
            final float radius = Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2f;
            roundDrawable.setCornerRadius(radius);
            roundDrawable.setAntiAlias(true);
            infoIcon.setImageDrawable(roundDrawable);
            // No padding, so the round avatar fills the icon view.
            infoIcon.setPadding(0, 0, 0, 0);
        }else {
            infoIcon.setImageResource(R.drawable.ic_search);
            infoIcon.setPadding(pad_small, pad_small, pad_small, pad_small);
        }
        // Cleared on every bind so a linker id set by an earlier image load does not stay on a
        // reused row.
        infoIcon.setTag(R.id.linker_id, null);
    }

    public void handleClick(View v, ContentAction item) {
        item.open(v.getContext(), query);
    }
}
