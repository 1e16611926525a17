/*
 * Supplies a LoadingViewModel through ViewModelModule.provideEmptyViewModel, and needs no
 * constructor arguments because that view model has no dependencies.
 */
package com.rentavik.clinical.kt.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EmptyViewModelFactory implements Factory<ViewModel> {
   @Override
   public ViewModel get(){
      return Preconditions.checkNotNull(ViewModelModule.provideEmptyViewModel(),
              "Cannot return null from a non-@Nullable @Provides method");
   }

   /**
    * Holds the single shared factory, which keeps no state. The instance is created when this
    * holder class is first initialized.
    */
   public static final class InstanceHolder {
      private static final EmptyViewModelFactory INSTANCE = new EmptyViewModelFactory();

      public static EmptyViewModelFactory getInstance() {
         return INSTANCE;
      }
   }
}
