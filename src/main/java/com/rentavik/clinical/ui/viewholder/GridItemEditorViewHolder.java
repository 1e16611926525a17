/*
 * Inflates a grid cell with a name, a speciality and a thank label, and wraps the cell's image
 * container in an AvatarHolder that finds the picture and badge.
 */
package com.rentavik.clinical.ui.viewholder;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.util.UiHelper;
import com.rentavik.pedrounds.R;

public final class GridItemEditorViewHolder extends BaseViewHolder {

    public final View clickArea;
    public final TextView nameText;
    public final TextView specialityText;
    public final TextView thankText;

    public final AvatarHolder userImageContainer;

    public GridItemEditorViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.griditem_editor, parent, false));

        clickArea = itemView.findViewById(R.id.primary_click_action);
        nameText = (RoundsTextView) itemView.findViewById(R.id.name);
        specialityText = (RoundsTextView) itemView.findViewById(R.id.speciality);
        thankText = (RoundsTextView) itemView.findViewById(R.id.text_thank);

        UiHelper uiHelper = UiHelper.getInstance();
        // The thank icon is loaded through the UiHelper context and tinted with the theme color
        // using SRC_IN, which keeps its shape and replaces its color. It is then placed at the
        // left of the label.
        Drawable drawable = ContextCompat.getDrawable(uiHelper.context, R.drawable.ic_thank_mini);
        drawable.setColorFilter(uiHelper.getThemeColor(),
                PorterDuff.Mode.SRC_IN);
        thankText.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
                null, null);
        // The avatar lookups run against this container, so their ids resolve only within that
        // subtree.
        View imageContainer = itemView.findViewById(R.id.container_user_image);
        int variant = AvatarHolder.VARIANT_DEFAULT;
        userImageContainer = new AvatarHolder(imageContainer);
    }
}
