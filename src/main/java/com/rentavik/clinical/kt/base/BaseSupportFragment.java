package com.rentavik.clinical.kt.base;

import a.a.f_2;

import android.content.Context;

import com.rentavik.clinical.kt.ui.NotificationViewModelFactory;
import com.rentavik.clinical.ui.activities.base.BaseAppFragment;

import e.b.b.d_2;

import java.util.HashMap;

/**
 * j() returns androidInjector, which must be assigned before j() is called.
 */
public class BaseSupportFragment extends BaseAppFragment implements f_2 {

    public a.a.d_2<Object> androidInjector;

    @Override
    public final a.a.b_2<Object> j() {
        a.a.d_2<Object> androidInjector = this.androidInjector;
        if (androidInjector == null) {
            d_2.a("androidInjector");
        }
        return androidInjector;
    }

    /**
     * Public and not assigned in this class; it must be set from outside before use.
     */
    public NotificationViewModelFactory viewModel;


    @Override
    public final void a(Context context) {
        d_2.b(context, "context");
        // This call comes before super.a(context), so it runs ahead of the superclass's handling.
        a.a.a.a_2.a(this);
        super.a(context);
    }


    private HashMap viewCache;

    @Override
    public final void F_() {
        // The superclass runs first. viewCache is cleared afterwards and is left alone when null.
        super.F_();
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }
}
