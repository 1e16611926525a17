/*
 * A fragment base, built on the app's own BaseFragment, that Dagger's support injector fills in on
 * attach and that then acts as an injector host for child components. It also carries a public
 * viewModel field holding a NotificationViewModelFactory, usable once onAttach has run.
 */
package com.rentavik.clinical.kt.base;

import dagger.android.HasAndroidInjector;

import android.content.Context;

import com.rentavik.clinical.kt.ui.NotificationViewModelFactory;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

/**
 * androidInjector() returns androidInjector, which must be assigned before androidInjector() is called.
 */
public class BaseSupportFragment extends com.rentavik.clinical.ui.activities.base.BaseFragment implements HasAndroidInjector {

    public dagger.android.DispatchingAndroidInjector<Object> androidInjector;

    @Override
    public final dagger.android.AndroidInjector<Object> androidInjector() {
        // Throws through the Kotlin runtime when the injector was never set, so this method never
        // returns null.
        dagger.android.DispatchingAndroidInjector<Object> androidInjector = this.androidInjector;
        if (androidInjector == null) {
            Intrinsics.throwUninitializedPropertyAccessException("androidInjector");
        }
        return androidInjector;
    }

    public NotificationViewModelFactory viewModel;


    @Override
    public final void onAttach(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // This call comes before super.onAttach(context), so it runs ahead of the superclass's handling.
        dagger.android.support.AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }


    private HashMap viewCache;

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Runs after the superclass tears down the view; a null cache is skipped.
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }
}
