/*
 * Inflates the pharma brand list row, holds its four text views, and supplies a click listener
 * that opens the detail screen for one drug. The listener keeps the holder and the Drug it was
 * built with. On a click it starts BrandDetailActivity with that drug's drugId, launched from the
 * row's own context.
 */
package com.rentavik.clinical.ui.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.clinical.pharma.Drug;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.pharma.activities.BrandDetailActivity;
import com.rentavik.clinical.util.TypefaceProvider;
import com.rentavik.pedrounds.R;

public final class PharmaBrandViewHolder extends BaseViewHolder {
    public RoundsTextView brandTitle = this.itemView.findViewById(R.id.listitem_pharma_brand_title);
    public RoundsTextView brandInfo;
    public RoundsTextView dosageTypes;
    public RoundsTextView ingredientTypes;

    public PharmaBrandViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.listitem_pharma_brand, parent, false));
        TypefaceProvider.getInstance(parent.getContext());
        this.ingredientTypes = this.itemView.findViewById(R.id.listitem_pharma_ingredient_types);
        this.brandInfo = this.itemView.findViewById(R.id.listitem_pharma_info);
        this.dosageTypes = this.itemView.findViewById(R.id.listitem_pharma_dosage_types);
    }

    // Opens the brand detail screen for the clicked drug.
    public static final class OpenBrandDetailClickListener implements View.OnClickListener {
        final PharmaBrandViewHolder holder;
        final Drug drug;

        /**
         * The drug is fixed here, so when the holder is rebound to another drug a new listener has
         * to be attached.
         */
        public OpenBrandDetailClickListener(final PharmaBrandViewHolder brandViewHolder, final Drug drug) {
            this.holder = brandViewHolder;
            this.drug = drug;
        }

        @Override
        public final void onClick(final View v) {
            // The context is read from the row view at click time, so the activity starts from
            // whatever screen currently hosts the row.
            final Context context = this.holder.itemView.getContext();
            context.startActivity(BrandDetailActivity.createIntent(context, this.drug.drugId));
        }
    }
}
