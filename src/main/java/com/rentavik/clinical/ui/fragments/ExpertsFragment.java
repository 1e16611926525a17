/*
 * Shows two ranked lists of rounds in one scrolling list, each under its own text header, and
 * fills both from a single data-store request. onViewCreated chains four adapters into a
 * CompositeAdapter in display order: the editors header, editorsAdapter, the experts header, then
 * expertsAdapter. The request is submitted before the composite is attached to the RecyclerView.
 * Its callback writes only into the two card adapters, which already sit inside the composite.
 */
package com.rentavik.clinical.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.adapter.RoundsCardAdapter;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.network.response.AttachmentResponse;
import com.rentavik.clinical.ui.activities.base.BaseFragment;
import com.rentavik.clinical.ui.adapter.CompositeAdapter;
import com.rentavik.clinical.ui.adapter.RoundsViewHolderFactory;
import com.rentavik.clinical.ui.adapter.SingleItemAdapter;
import com.rentavik.clinical.ui.holder.SingleTextViewHolder;
import com.rentavik.pedrounds.R;

public final class ExpertsFragment extends BaseFragment {

	/**
	 * Card section shown last, under the experts header; it is filled from the response's
	 * thumbnails.
	 */
	RoundsCardAdapter expertsAdapter;

	/**
	 * Concatenates its child adapters in the order addAdapter is called, so that call order is the
	 * on-screen order.
	 */
	CompositeAdapter adapter;

	RecyclerView recyclerView;

	/**
	 * Card section shown second, under the editors header; it is filled from the response's
	 * images.
	 */
	RoundsCardAdapter editorsAdapter;

	@Override
	public final View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.layout_recyclerview, container, false);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new CompositeAdapter(new RoundsViewHolderFactory(getContext()));

        SingleItemAdapter.BindListener listener = new SingleItemAdapter.BindListener() {
            @Override
            public final void bind(RecyclerView.ViewHolder holder) {
                ((SingleTextViewHolder) holder).textView.setText("Top Contributing Editors");
            }
        };

        // Header row for the editors section; its text comes only from the bind listener assigned
        // next.
        SingleItemAdapter adapter1 = new SingleItemAdapter(getContext(), true,
                android.R.attr.id, 5510);
        adapter1.listener = listener;

        adapter.addAdapter(adapter1);
        // Both card adapters are created here, but expertsAdapter is added last so that it sits
        // below its own header.
        expertsAdapter = new RoundsCardAdapter(getContext());
        editorsAdapter = new RoundsCardAdapter(getContext());
        adapter.addAdapter(editorsAdapter);
        SingleItemAdapter.BindListener listener2 = new SingleItemAdapter.BindListener() {
            @Override
            public final void bind(RecyclerView.ViewHolder holder) {
                ((SingleTextViewHolder) holder).textView.setText("Top Experts");
            }
        };
        SingleItemAdapter adapter2 = new SingleItemAdapter(getContext(), true,
                android.R.attr.id, 5510);
        adapter2.listener = listener2;
        adapter.addAdapter(adapter2);
        adapter.addAdapter(expertsAdapter);
        // The request object is also the callback's result type; the result is split between the
        // two sections.
        AttachmentResponse req = new AttachmentResponse();
        ResultCallback<AttachmentResponse> callback = new ResultCallback<AttachmentResponse>() {
            @Override
            public final void onResult(AttachmentResponse data) {
                AttachmentResponse response = (AttachmentResponse) data;
                // A null list leaves that section as it was constructed, so one missing field does
                // not clear the other section.
                if (response.images != null) {
                    editorsAdapter.setRounds(response.images);
                }
                if (response.thumbnails != null) {
                    expertsAdapter.setRounds(response.thumbnails);
                }

            }
        };
        DailyRoundApplication.getInstance().getDataStore().submit(req, callback);
        recyclerView.setAdapter(adapter);
	}

    /**
     * Only delegates to the base class; the list is loaded once in onViewCreated, not on each
     * resume.
     */
    @Override
    public final void onResume() {
        super.onResume();

    }


}
