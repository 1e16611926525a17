/*
 * A view model that holds exitEvent, a LiveData of integer codes with no value until one is
 * posted, along with an empty Companion singleton.
 */
package com.rentavik.clinical.kt.base;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class NavigationViewModel extends ViewModel {

    public static final Companion Companion = new Companion();

    public final MutableLiveData<Integer> exitEvent = new MutableLiveData<>();


    public static final class Companion {
        private Companion() {
        }
    }
}
