/*
 * Inflates the similar-brands list item without attaching it to its parent. It caches the brand
 * button and arrow image so binding code can set clicks and state without repeated view lookups.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rentavik.pedrounds.R;

public final class PharmaBrandViewHolder2 extends BaseViewHolder {

    public View brandButton;
    public ImageView arrow;

    public PharmaBrandViewHolder2(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.listitem_pharma_similar_brands, parent, false));
        brandButton = itemView.findViewById(R.id.listitem_pharma_sbrand_button);
        arrow = (ImageView) itemView.findViewById(R.id.listitem_pharma_arrow);
    }
}
