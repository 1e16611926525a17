/*
 * Lists speciality names, shows a check box icon on the one matching selectedItem, and reports
 * taps to a listener. items must be set before the list is laid out, since the count reads it
 * directly.
 */
package com.rentavik.clinical.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.pedrounds.R;

import java.util.List;

public final class SpecialityAdapter extends RecyclerView.Adapter {

	public SpecialitySelectListener listener;
	public List<String> items;
	public String selectedItem;

	private final Context context;

	public SpecialityAdapter(Context context) {
		this.context = context;
	}

	@Override public int getItemCount() {
		return items.size();
	}

	@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.speciality_section_item, parent, false);
		return new SpecialityHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		SpecialityHolder specialityHolder = (SpecialityHolder) holder;
		String item = items.get(position);
		// Matching ignores case, and a null selectedItem marks no row.
		boolean selected = item.equalsIgnoreCase(selectedItem);

		specialityHolder.nameView.setText(item);
		// Only the left drawable is set; 0 leaves the other three sides empty.
		specialityHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(selected ? R.drawable.selected_check_box : R.drawable.circle_gray_16, 0, 0, 0);
	}

	public final class SpecialityHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {

		public final RoundsTextView nameView;

		public SpecialityHolder(View view) {
			super(view);
			nameView = (RoundsTextView) view.findViewById(R.id.speciality_name);

			nameView.setOnClickListener(this);
		}

		/**
		 * Passes the shown text back. selectedItem and the icons stay unchanged until the caller
		 * updates them and rebinds.
		 */
		@Override public void onClick(View v) {
			if (listener != null) {
				listener.onSelected(nameView.getText().toString());
			}
		}
	}

	public interface SpecialitySelectListener {
		void onSelected(String name);
	}

}
