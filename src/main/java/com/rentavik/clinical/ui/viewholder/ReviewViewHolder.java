/*
 * Inflates one review list item and caches its header, question image, explanation and four option
 * text views. It also builds a ReferenceSectionHolder over the embedded references container. The
 * option views are collected in optionViews, so binding code can reach them by index 0 to 3. The
 * explanation and the options get the alternate default typeface.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.util.TypefaceProvider;
import com.rentavik.pedrounds.R;

public final class ReviewViewHolder extends BaseViewHolder {

    public final TextView header, explanation, option1, option2, option3, option4;
    public final TextView[] optionViews = new TextView[4];
    public final ImageView questionImage;
    public final ReferenceSectionHolder referenceSection;

    public ReviewViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.review_list_adapter, parent, false));
        header = (RoundsTextView) itemView.findViewById(R.id.reveiew_header);
        questionImage = (ImageView) itemView.findViewById(R.id.review_question_image);
        explanation = (RoundsTextView) itemView.findViewById(R.id.reveiew_option_explanation);
        option1 = (RoundsTextView) itemView.findViewById(R.id.reveiew_option_1);
        optionViews[0] = option1;
        option2 = (RoundsTextView) itemView.findViewById(R.id.reveiew_option_2);
        optionViews[1] = option2;
        option3 = (RoundsTextView) itemView.findViewById(R.id.reveiew_option_3);
        optionViews[2] = option3;
        option4 = (RoundsTextView) itemView.findViewById(R.id.reveiew_option_4);
        optionViews[3] = option4;
        referenceSection = new ReferenceSectionHolder(itemView.findViewById(R.id.container_reference));
        //Set fonts
        TypefaceProvider.getInstance(inflater.getContext());
        explanation.setTypeface(TypefaceProvider.getDefaultTypefaceAlt());
        // The header keeps its layout font; only the explanation and the four options are switched
        // to the alternate typeface.
        for (TextView textView : optionViews) {
            textView.setTypeface(TypefaceProvider.getDefaultTypefaceAlt());
        }
    }

}
