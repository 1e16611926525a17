package com.rentavik.clinical.ui.viewholder;

import android.content.Context;
import android.view.View;

import com.rentavik.clinical.pharma.Drug;
import com.rentavik.clinical.ui.pharma.activities.BrandDetailActivity;

// Opens the brand detail screen for the clicked drug.
public final class PharmaBrandViewHolder$1 implements View.OnClickListener {
    final PharmaBrandViewHolder holder;
    final Drug drug;

    /**
     * Keeps the holder and drug from bind time, so a click opens the drug bound then.
     */
    public PharmaBrandViewHolder$1(final PharmaBrandViewHolder brandViewHolder, final Drug drug) {
        this.holder = brandViewHolder;
        this.drug = drug;
    }

    @Override
    public final void onClick(final View v) {
        // The context is read at click time from the row view.
        final Context context = this.holder.itemView.getContext();
        context.startActivity(BrandDetailActivity.createIntent(context, this.drug.drugId));
    }
}
