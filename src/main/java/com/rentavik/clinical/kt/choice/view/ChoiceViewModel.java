/*
 * Holds one events LiveData into which ChoiceBottomSheetFragment writes a NotificationRoute when a
 * choice row is tapped.
 */
package com.rentavik.clinical.kt.choice.view;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.rentavik.clinical.kt.navigation.ScreenRouter;
import com.rentavik.clinical.kt.ui.NotificationRoute;

import kotlin.jvm.internal.Intrinsics;

public final class ChoiceViewModel extends ViewModel {

    private final ScreenRouter router;
    public final MutableLiveData<NotificationRoute> events;

    public ChoiceViewModel(ScreenRouter router) {
        Intrinsics.checkParameterIsNotNull(router, "router");
        this.router = router;
        this.events = new MutableLiveData();
    }
}
