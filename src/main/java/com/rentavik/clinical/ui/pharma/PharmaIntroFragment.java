/*
 * Shows the drug database intro screen: onCreateView inflates the layout, and once the view exists
 * its intro text view is filled with a fixed banner string in the bold alternate typeface.
 */
package com.rentavik.clinical.ui.pharma;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.util.TypefaceProvider;
import com.rentavik.pedrounds.R;

public final class PharmaIntroFragment extends androidx.fragment.app.Fragment {

    TextView introText;

    public PharmaIntroFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pharma_intro, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The lookup casts to RoundsTextView, so the layout must declare that type under this id
        // or a ClassCastException follows.
        introText = (RoundsTextView) view.findViewById(R.id.pharma_intro_text);
        SpannableStringBuilder ssb = new SpannableStringBuilder("ALL NEW DRUG DATABASE");
        introText.setText(ssb);
        TypefaceProvider.getInstance(getContext());
        introText.setTypeface(TypefaceProvider.getBoldTypefaceAlt());
    }

}
