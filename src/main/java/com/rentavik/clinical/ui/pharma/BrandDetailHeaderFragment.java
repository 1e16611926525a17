/*
 * Shows a drug's title and manufacturer as a header. newInstance puts the Drug into the arguments
 * under extra_brand. onCreateView inflates the header layout and takes the Drug from saved state,
 * or else from the arguments. It writes the title and shows the manufacturer line only when that
 * line is non-empty, with both texts in the alternate default typeface.
 */
package com.rentavik.clinical.ui.pharma;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.clinical.pharma.Drug;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.util.TypefaceProvider;
import com.rentavik.pedrounds.R;

public final class BrandDetailHeaderFragment extends androidx.fragment.app.Fragment {


    public static BrandDetailHeaderFragment newInstance(Drug content) {
        BrandDetailHeaderFragment contentDetailHeaderFragment = new BrandDetailHeaderFragment();
        Bundle args = new Bundle();
        args.putSerializable("extra_brand", content);
        contentDetailHeaderFragment.setArguments(args);
        return contentDetailHeaderFragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {

        final View view = inflater
                .inflate(R.layout.brand_detail_header, container, false);
        Bundle args = getArguments();


        // When saved state is absent or lacks extra_brand, the arguments stand in for it, so
        // extra_brand is read from whichever bundle holds it.
        if (savedInstanceState == null || !savedInstanceState.containsKey("extra_brand")) {
            savedInstanceState = args;
        }

        // If args is also null, the inflated layout is returned unfilled; the same happens when
        // the chosen bundle holds no Drug.
        if (savedInstanceState != null) {
            Drug content = (Drug) savedInstanceState.getSerializable("extra_brand");
            if (content == null) {
                return view;
            }

            String header = content.title;
            String summary = content.manufacturer;

            // Called with the context before the static getDefaultTypefaceAlt calls below; its
            // return value is not used.
            TypefaceProvider.getInstance(getContext());

            RoundsTextView tvHead = (RoundsTextView) view.findViewById(R.id.header_title);
            tvHead.setText(header);
            tvHead.setTypeface(TypefaceProvider.getDefaultTypefaceAlt());

            // Set typeface
            RoundsTextView tvChapters = (RoundsTextView) view.findViewById(R.id.header_summary);
            tvChapters.setTypeface(TypefaceProvider.getDefaultTypefaceAlt());

            // A null or empty manufacturer hides the summary view; otherwise the text is set and
            // the view is made visible.
            if (TextUtils.isEmpty(summary)) {
                tvChapters.setVisibility(View.GONE);
            } else {
                tvChapters.setText(summary);
                tvChapters.setVisibility(View.VISIBLE);
            }


        }
        return view;
    }

    /**
     * Only delegates to the superclass.
     */
    @Override public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


}
