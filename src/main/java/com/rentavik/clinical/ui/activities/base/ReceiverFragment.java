package com.rentavik.clinical.ui.activities.base;

import android.os.Bundle;

/**
 * The receiver is registered under its hashCode and later removed by the hashCode of a second
 * createReceiver call. Both calls must return the same instance, or one with an equal hash code.
 */
public abstract class ReceiverFragment extends BaseFragment {
    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        androidx.h.a.a_2.a_3 receiver = createReceiver();
        if (receiver != null) {
            androidx.h.a.a_2.a(this).a(receiver.hashCode(), receiver);
        }
    }


    @Override
    public void z() {
        androidx.h.a.a_2.a_3 receiver = createReceiver();
        if (receiver != null) {
            androidx.h.a.a_2.a(this).a(receiver.hashCode());
        }
        super.z();
    }


    protected abstract androidx.h.a.a_2.a_3 createReceiver();
}
