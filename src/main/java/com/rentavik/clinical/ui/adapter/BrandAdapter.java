/*
 * Lists drug brands on top of ItemListAdapter, one row per brand with its title, manufacturer and
 * best price, plus optional ingredient and dosage-type lines. Each batch passed to addItems is
 * sorted by Drug.ORDER_COMPARATOR before it is appended, so order holds within a batch but not
 * across batches. The item count doubles as the paging offset, and showAll tells callers whether
 * more pages may be requested.
 */
package com.rentavik.clinical.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.rentavik.clinical.pharma.Drug;
import com.rentavik.clinical.pharma.Price;
import com.rentavik.clinical.ui.viewholder.BaseViewHolder;
import com.rentavik.clinical.ui.viewholder.PharmaBrandViewHolder;
import com.rentavik.pedrounds.R;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class BrandAdapter extends ItemListAdapter {

    /**
     * Starts true, so paging is allowed until a caller turns it off.
     */
    private boolean showAll = true;
    private int selectedCountry;

    public BrandAdapter(Context context) {
        super(context);
    }

    /**
     * Number of brands held, which is where the next page starts.
     */
    public final int getOffset() {
        return getItemCount();
    }

    /**
     * While false, no further brands are requested; the list keeps what it holds.
     */
    public final void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    /**
     * Returns the flag last set through setShowAll.
     */
    public final boolean isLoadable() {
        return showAll;
    }

    /**
     * Country the brands are filtered by; 0 for every country.
     */
    public final int getSelectedCountry() {
        return selectedCountry;
    }

    @Override
    public int getItemViewType(int position) {
        return 5280;
    }

    @Override
    public void addItems(List list) {
        // Sorts the caller's list in place, so an unmodifiable list makes this throw.
        Collections.sort(list, Drug.ORDER_COMPARATOR);
        super.addItems(list);
    }

    @Override
    protected void initViewHolder(BaseViewHolder hol) {

    }

    @Override
    protected void bindItemView(BaseViewHolder hol, int position) {
        final PharmaBrandViewHolder holder = (PharmaBrandViewHolder) hol;
        Drug brand = (Drug) getItem(position);
        holder.brandTitle.setText(brand.title);

        Price best = brand.bestPrice;
        // A brand with no best price shows whatever a new Price formats to, so the sub text never
        // receives a null price.
        if (best == null) {
            best = new Price();
        }
        String formattedPrice = best.formatPrice();
        String brandInfoString = String.format(Locale.getDefault(), holder.itemView.getContext().getString(R.string.brand_sub_text), brand.manufacturer, formattedPrice);
        holder.brandInfo.setText(brandInfoString);

        // Both optional lines are set to GONE or VISIBLE on every bind, so a recycled holder never
        // keeps the previous brand's visibility.
        if (TextUtils.isEmpty(brand.ingredientTitle)) {
            holder.ingredientTypes.setVisibility(View.GONE);
        } else {
            holder.ingredientTypes.setVisibility(View.VISIBLE);
            holder.ingredientTypes.setText(brand.ingredientTitle);
        }

        // joinDosageTypes is called again below for the text, so the string is built twice per
        // row.
        if (TextUtils.isEmpty(brand.joinDosageTypes())) {
            holder.dosageTypes.setVisibility(View.GONE);
        } else {
            holder.dosageTypes.setVisibility(View.VISIBLE);
            holder.dosageTypes.setText(brand.joinDosageTypes());
        }

        // A new listener is made on each bind so the click opens this position's brand, replacing
        // the one set for the holder's earlier item.
        holder.itemView.setOnClickListener(new PharmaBrandViewHolder.OpenBrandDetailClickListener(holder, brand));
    }
}
