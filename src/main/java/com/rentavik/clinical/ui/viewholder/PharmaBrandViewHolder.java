package com.rentavik.clinical.ui.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.util.TypefaceProvider;
import com.rentavik.pedrounds.R;

public final class PharmaBrandViewHolder extends BaseViewHolder {
    /**
     * Field initializers run after super(...), so itemView is already the inflated row.
     */
    public RoundsTextView brandTitle = this.itemView.findViewById(R.id.listitem_pharma_brand_title);
    public RoundsTextView brandInfo;
    public RoundsTextView dosageTypes;
    public RoundsTextView ingredientTypes;

    public PharmaBrandViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.listitem_pharma_brand, parent, false));
        // Called only for its effect; the returned instance is discarded.
        TypefaceProvider.getInstance(parent.getContext());
        this.ingredientTypes = this.itemView.findViewById(R.id.listitem_pharma_ingredient_types);
        this.brandInfo = this.itemView.findViewById(R.id.listitem_pharma_info);
        this.dosageTypes = this.itemView.findViewById(R.id.listitem_pharma_dosage_types);
    }
}
