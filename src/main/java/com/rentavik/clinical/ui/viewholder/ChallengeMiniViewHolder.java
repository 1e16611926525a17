/*
 * Inflates a compact challenge list item and prepares its views once, at creation: both text
 * fields get subpixel rendering and a bold typeface, and the play button is tinted with the app
 * theme color. Callers fill in the image and texts and set click handling through the public
 * fields.
 */
package com.rentavik.clinical.ui.viewholder;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.util.TypefaceProvider;
import com.rentavik.clinical.util.UiHelper;
import com.rentavik.pedrounds.R;

public final class ChallengeMiniViewHolder extends BaseViewHolder {

    public static int VARIANT_LARGE = 3;
    public static int VARIANT_DEFAULT = 1;

    public final View clickArea;
    public final ImageView challengeImage;
    public final TextView timeStampText;
    public final TextView titleText;
    public final ImageButton playButton;

    public static int spareCounter;

    public ChallengeMiniViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.listitem_challenge_mini, parent, false));

        // The theme color is read once here and applied to the play button below; SRC_IN keeps the
        // icon's shape and replaces its pixels with this color.
        int color = itemView.getResources().getColor(R.color.apptheme);

        clickArea = itemView.findViewById(R.id.primary_click_action);
        challengeImage = itemView.findViewById(R.id.challenges_main_image);
        timeStampText = (RoundsTextView) itemView.findViewById(R.id.challenges_time_stamp);
        UiHelper.getInstance().setSubpixelText(timeStampText);
        titleText = (RoundsTextView) itemView.findViewById(R.id.challenges_title);
        UiHelper.getInstance().setSubpixelText(titleText);
        playButton = itemView.findViewById(R.id.play_case_button);
        playButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        // The typeface provider comes from the inflater's context, and both text fields share the
        // same bold alternate face.
        TypefaceProvider typefaceProvider = TypefaceProvider.getInstance(
                inflater.getContext());
        titleText.setTypeface(typefaceProvider.getBoldTypefaceAlt());
        timeStampText.setTypeface(typefaceProvider.getBoldTypefaceAlt());
    }
}
