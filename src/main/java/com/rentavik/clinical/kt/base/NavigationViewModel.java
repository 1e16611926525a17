package com.rentavik.clinical.kt.base;

import androidx.lifecycle.q;
import androidx.lifecycle.x;

public class NavigationViewModel extends x {

    public static final Companion Companion = new Companion();

    public final q<Integer> navigationEvents = new q<>();


    /**
     * The private constructor keeps the Companion field the only instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
