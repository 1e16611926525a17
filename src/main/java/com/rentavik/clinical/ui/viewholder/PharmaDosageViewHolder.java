package com.rentavik.clinical.ui.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.util.TypefaceProvider;
import com.rentavik.pedrounds.R;

/*
    View holder for Brand detail dosage.
*/
public final class PharmaDosageViewHolder extends BaseViewHolder {
    public RoundsTextView dosageName = this.itemView.findViewById(R.id.pharma_dosage_name);
    public RoundsTextView dosageType = this.itemView.findViewById(R.id.pharma_dosage_type);
    public RoundsTextView dosagePrice = this.itemView.findViewById(R.id.pharma_dosage_price);
    public RoundsTextView dosageQuantity = this.itemView.findViewById(R.id.pharma_dosage_quantity);
    public RoundsTextView dosageDescription = this.itemView.findViewById(R.id.pharma_dosage_description);
    /**
     * Measured by the width runnable that splits the columns.
     */
    public View dosageContainer = this.itemView.findViewById(R.id.pharma_dosage_container);

    public PharmaDosageViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.listitem_pharma_dosage, parent, false));
        // Called before the static typeface getters below; the returned instance is not kept.
        TypefaceProvider.getInstance(this.itemView.getContext());

        // dosageType is left with its layout typeface.
        this.dosageName.setTypeface(TypefaceProvider.getDefaultTypefaceAlt());
        this.dosagePrice.setTypeface(TypefaceProvider.getDefaultTypefaceAlt());
        this.dosagePrice.setTypeface(TypefaceProvider.getDefaultTypefaceAlt());
        this.dosageQuantity.setTypeface(TypefaceProvider.getDefaultTypefaceAlt());
        this.dosageDescription.setTypeface(TypefaceProvider.getDefaultTypefaceAlt());
    }
}
