package com.rentavik.clinical.ui.viewholder;

// Gives the name, type and quantity columns a third of the container width each.
public final class PharmaDosageViewHolder$1 implements Runnable {
    final PharmaDosageViewHolder holder;

    public PharmaDosageViewHolder$1(final PharmaDosageViewHolder pharmaDosageViewHolder) {
        this.holder = pharmaDosageViewHolder;
    }

    @Override
    public final void run() {
        // The measured width is 0 until layout, so this must run after measuring. A 1000 px
        // container gives 330 px per column, which leaves 10 px unused.
        final int n = (int)(0.33f * this.holder.dosageContainer.getMeasuredWidth());
        this.holder.dosageName.setWidth(n);
        // Setting both width and max width fixes the column, so long text wraps instead of
        // widening it.
        this.holder.dosageName.setMaxWidth(n);
        this.holder.dosageType.setWidth(n);
        this.holder.dosageType.setMaxWidth(n);
        this.holder.dosageQuantity.setWidth(n);
        this.holder.dosageQuantity.setMaxWidth(n);
    }
}
