/*
 * Inflates a dosage row for the brand detail screen, looks up its text views and the container
 * around them, and gives most of them the alternative default typeface. ColumnWidthRunnable later
 * splits the container width among the name, type and quantity columns. It reads the measured
 * width, so it only gives useful sizes once the container has been laid out.
 */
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
    public View dosageContainer = this.itemView.findViewById(R.id.pharma_dosage_container);

    public PharmaDosageViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.listitem_pharma_dosage, parent, false));
        // Runs before the static getDefaultTypefaceAlt calls below.
        TypefaceProvider.getInstance(this.itemView.getContext());

        this.dosageName.setTypeface(TypefaceProvider.getDefaultTypefaceAlt());
        this.dosagePrice.setTypeface(TypefaceProvider.getDefaultTypefaceAlt());
        this.dosagePrice.setTypeface(TypefaceProvider.getDefaultTypefaceAlt());
        this.dosageQuantity.setTypeface(TypefaceProvider.getDefaultTypefaceAlt());
        this.dosageDescription.setTypeface(TypefaceProvider.getDefaultTypefaceAlt());
    }

    // Gives the name, type and quantity columns a third of the container width each.
    public static final class ColumnWidthRunnable implements Runnable {
        final PharmaDosageViewHolder holder;

        public ColumnWidthRunnable(final PharmaDosageViewHolder pharmaDosageViewHolder) {
            this.holder = pharmaDosageViewHolder;
        }

        @Override
        public final void run() {
            // The cast truncates: a 600 px container gives 198 px per column, and 601 px gives
            // 198.33, which also becomes 198. An unmeasured container reports 0 and leaves all
            // three columns at 0 width.
            final int n = (int)(0.33f * this.holder.dosageContainer.getMeasuredWidth());
            this.holder.dosageName.setWidth(n);
            // Width and max width get the same value, so longer text cannot widen the column past
            // its third.
            this.holder.dosageName.setMaxWidth(n);
            this.holder.dosageType.setWidth(n);
            this.holder.dosageType.setMaxWidth(n);
            this.holder.dosageQuantity.setWidth(n);
            this.holder.dosageQuantity.setMaxWidth(n);
        }
    }
}
