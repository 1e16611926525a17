/*
 * Builds the header view for a drug monograph page: newInstance stores the monograph in the
 * fragment arguments, and onCreateView reads it back to fill a title and an optional summary line,
 * both in the alternate default typeface.
 */
package com.rentavik.clinical.ui.pharma;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.clinical.pharma.Monograph;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.util.TypefaceProvider;
import com.rentavik.pedrounds.R;

public final class PharmaHeaderFragment extends androidx.fragment.app.Fragment {

    /**
     * The monograph is stored as a Serializable so it survives in the arguments bundle when the
     * fragment is recreated; the key must match the one read in onCreateView.
     */
    public static PharmaHeaderFragment newInstance(Monograph monograph) {
        PharmaHeaderFragment fragment = new PharmaHeaderFragment();
        Bundle args = new Bundle();
        args.putSerializable("Extra_Pharma_File", monograph);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.molecule_detail_header, container, false);

        // The arguments, which are kept across recreation, hold the monograph under the
        // "Extra_Pharma_File" key.
        final Bundle params = getArguments();
        if (params != null) {
            Monograph monograph = (Monograph) params.getSerializable("Extra_Pharma_File");
            // Without a monograph, the inflated layout is returned unfilled and keeps whatever the
            // layout itself shows.
            if (monograph == null)
                return root;

            String title = monograph.title;
            String subTitle = monograph.subTitle;

            TypefaceProvider.getInstance(getContext());

            RoundsTextView titleView = (RoundsTextView) root.findViewById(R.id.header_title);
            titleView.setText(title);
            titleView.setTypeface(TypefaceProvider.getDefaultTypefaceAlt());

            RoundsTextView summaryView = (RoundsTextView) root.findViewById(R.id.header_summary);
            summaryView.setTypeface(TypefaceProvider.getDefaultTypefaceAlt());
            // An empty or null subtitle hides the summary with GONE rather than INVISIBLE, so it
            // takes no space and the header shrinks to the title alone.
            if (!TextUtils.isEmpty(subTitle)) {
                summaryView.setText(subTitle);
                summaryView.setVisibility(View.VISIBLE);
            } else {
                summaryView.setVisibility(View.GONE);
            }
        }

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
