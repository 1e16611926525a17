/*
 * Produces the PlayServicesCheck implementation by handing the HomeActivity from its provider to
 * ViewModelModule.provideContextUtils, which wraps it in a PlayServicesChecker.
 */
package com.rentavik.clinical.kt.viewmodel;

import com.rentavik.clinical.ui.activities.home.drawer.HomeActivity;
import com.rentavik.clinical.util.PlayServicesCheck;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextUtilsFactory implements Factory<PlayServicesCheck> {
   private final Provider<HomeActivity> activityProvider;

   public ContextUtilsFactory(Provider<HomeActivity> activityProvider) {
      this.activityProvider = activityProvider;
   }

   @Override
   public PlayServicesCheck get(){
      // A null from the module is rejected here with a NullPointerException instead of being
      // injected.
      return Preconditions.checkNotNull(ViewModelModule.provideContextUtils(activityProvider.get()),
              "Cannot return null from a non-@Nullable @Provides method");
   }

}
