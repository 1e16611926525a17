/*
 * Lists dosage entries from a public array, one row each with a label sized by its length, a type,
 * a price, a detail and a quantity. The compact flag switches between the type line and the
 * quantity line, both of which show the entry's title.
 */
package com.rentavik.clinical.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.pharma.Dosage;
import com.rentavik.clinical.ui.viewholder.PharmaDosageViewHolder;
import com.rentavik.pedrounds.R;

public final class StatAdapter extends StableIdAdapter {

    /**
     * After replacing the array or changing compact, the caller must refresh the adapter for rows
     * to change.
     */
    public Dosage[] stats;
    public boolean compact;

    public StatAdapter(Context context) {
        super(context, true);
        stats = new Dosage[0];
        compact = false;
    }

    @Override
    public int getItemViewType(int position) {
        return 5370;
    }

    @Override
    public int getItemCount() {
        return stats.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PharmaDosageViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder hol, int position) {
        PharmaDosageViewHolder holder = (PharmaDosageViewHolder) hol;
        Dosage entity = stats[position];
        boolean compact = this.compact;
        // Posted to the container's message queue, so it runs after this bind returns rather than
        // during it.
        holder.dosageContainer.post(new PharmaDosageViewHolder.ColumnWidthRunnable(holder));
        String label = entity.label;
        // A null or empty label becomes empty text and counts as length 0.
        boolean empty = TextUtils.isEmpty(label);
        int length = empty ? 0 : label.trim().length();
        String trimmedLabel = empty ? "" : label.trim();
        // longer labels get a smaller text size
        int sizeRes = length <= 3 ? R.dimen.primary_text_size
                : length <= 5 ? R.dimen.primary_subtext_size : R.dimen.secondary_text_size;
        // Example for the size chosen above: "5 mg" has length 4, above 3 but at most 5, so it
        // gets primary_subtext_size; "250 mg" has length 6 and gets secondary_text_size.
        holder.dosageName.setText(trimmedLabel);
        // getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
        // avoid scaling it twice.
        holder.dosageName.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.itemView.getResources().getDimension(sizeRes));
        holder.dosageType.setText(entity.title);
        holder.dosageType.setVisibility(compact ? View.GONE : View.VISIBLE);
        // A missing price shows "0" instead of a formatted value.
        holder.dosagePrice.setText(entity.price != null ? entity.price.formatPrice() : "0");
        String detail = entity.detail;
        holder.dosageDescription.setText(TextUtils.isEmpty(detail) ? "" : detail.trim());
        holder.dosageQuantity.setText(entity.title);
        // The reverse of the type line: compact shows the quantity and hides the type, and
        // non-compact does the opposite.
        holder.dosageQuantity.setVisibility(!compact ? View.GONE : View.VISIBLE);
    }
}
