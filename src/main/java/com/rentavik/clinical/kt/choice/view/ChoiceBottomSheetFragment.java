/*
 * Shows a bottom sheet offering two choices, each a row inflated from the same row layout and
 * appended to a container in the sheet's layout. Tapping a row posts a route onto the events
 * LiveData of a ChoiceViewModel. That view model comes from the host activity's ViewModelProvider,
 * built with an injected factory, so it is shared with anything in that activity that observes
 * events. Injection must happen in onAttach, before onCreate reads viewModelFactory. A map caches
 * the container lookup for the current view and is emptied in onDestroyView.
 */
package com.rentavik.clinical.kt.choice.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import com.rentavik.clinical.kt.navigation.ScreenRouter;
import com.rentavik.clinical.kt.ui.NotificationRoute;
import com.rentavik.clinical.kt.ui.NotificationViewModelFactory;
import com.rentavik.pedrounds.R;

import dagger.android.support.AndroidSupportInjection;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class ChoiceBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Stays null when the fragment had no activity during onCreate; the click handlers then ignore
     * taps.
     */
    private ChoiceViewModel viewModel;


    /**
     * Filled by dagger injection in onAttach; onCreate throws if it is still null at that point.
     */
    public NotificationViewModelFactory viewModelFactory;
    /**
     * Maps view ids to views found under getView(). It is created on first lookup, and
     * onDestroyView only empties it, so a later view reuses the same map.
     */
    private HashMap _$_findViewCache;


    @Override
    public final void onAttach(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Injects before super.onAttach so that viewModelFactory is set by the time onCreate runs.
        AndroidSupportInjection.inject((Fragment)this);
        super.onAttach(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            NotificationViewModelFactory factory = this.viewModelFactory;
            if (factory == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewModelFactory");
            }

            // Scoped to the activity rather than to this fragment, so the same ChoiceViewModel
            // instance outlives a dismissed sheet and is seen by other observers in that activity.
            this.viewModel = ViewModelProviders.of(activity, (ViewModelProvider.Factory) factory).get(ChoiceViewModel.class);
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        return inflater.inflate(R.layout.layout_new_submission, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        // Rows are inflated with a null parent, so they get their layout params only when addView
        // puts them into the container below.
        LayoutInflater child = LayoutInflater.from((Context) this.getActivity());
        final View blogChoice = child.inflate(R.layout.row_add_new_case_choice, null, false);
        TextView blogTitle = (TextView) blogChoice.findViewById(R.id.tvOptionTitle);
        blogTitle.setText((CharSequence)this.getString(R.string.title_submit_talk));
        Drawable blogIcon = ContextCompat.getDrawable(blogTitle.getContext(), R.drawable.submit_new_case);
        blogTitle.setCompoundDrawablesWithIntrinsicBounds(blogIcon, null, null, null);
        View blogDesc = blogChoice.findViewById(R.id.tvOptionDesc);
        Intrinsics.checkExpressionValueIsNotNull(blogDesc, "findViewById<TextView>(R.id.tvOptionDesc)");
        ((TextView)blogDesc).setText((CharSequence)this.getString(R.string.submit_talk_desc));
        blogChoice.setTag("blog");
        blogChoice.setOnClickListener((OnClickListener)(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Reads viewModel at click time rather than at setup time; if it is null the tap
                // does nothing.
                ChoiceViewModel model = ChoiceBottomSheetFragment.this.viewModel;
                if (model != null) {
                    MutableLiveData<NotificationRoute> events = model.events;
                    NotificationRoute route = ScreenRouter.blogScreen();
                    // setValue must run on the main thread, which is where click callbacks are
                    // delivered.
                    events.setValue(route);
                }
            }
        }));

        // The second row reuses the same row layout and differs only in its text, icon, tag and
        // target route.
        View child1 = child.inflate(R.layout.row_add_new_case_choice, null, false);
        TextView questionTitle = (TextView) child1.findViewById(R.id.tvOptionTitle);
        questionTitle.setText((CharSequence)this.getString(R.string.title_ask_question));
        Drawable questionIcon = ContextCompat.getDrawable(questionTitle.getContext(), R.drawable.ask_question);
        questionTitle.setCompoundDrawablesWithIntrinsicBounds(questionIcon, null, null, null);
        View questionDesc = child1.findViewById(R.id.tvOptionDesc);
        Intrinsics.checkExpressionValueIsNotNull(questionDesc, "findViewById<TextView>(R.id.tvOptionDesc)");
        ((TextView)questionDesc).setText((CharSequence)this.getString(R.string.desc_ask_question));
        child1.setTag("qa");
        child1.setOnClickListener((OnClickListener)(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                ChoiceViewModel model = ChoiceBottomSheetFragment.this.viewModel;
                if (model != null) {
                    MutableLiveData<NotificationRoute> events = model.events;
                    NotificationRoute route = ScreenRouter.qaScreen();
                    events.setValue(route);
                }
            }
        }));

        // Looks the container up through the cached view lookup
        int containerId = R.id.addNewCaseChoiceContainer;
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View container = null;
        // The int id is boxed as the key; on a miss the container is looked up under the
        // fragment's root view and stored in the map.
        View cached = (View) this._$_findViewCache.get(containerId);
        if (cached == null) {
            View root = this.getView();
            // getView() returns the view from onCreateView by the time onViewCreated runs.
            if (root != null) {
                cached = root.findViewById(containerId);
                this._$_findViewCache.put(containerId, cached);
                container = cached;
            }
        } else {
            container = cached;
        }
        ((LinearLayout)container).addView(blogChoice);
        ((LinearLayout)container).addView(child1);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clearing drops views of the destroyed layout, so a recreated view does fresh lookups
        // instead of reusing stale ones.
        HashMap cache = this._$_findViewCache;
        if (cache != null) {
            cache.clear();
        }
    }

}
