/*
 * Creates the menu-package ChoiceViewModel from a single string read from its provider, through
 * ViewModelModule.provideStringViewModel.
 */
package com.rentavik.clinical.kt.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StringViewModelFactory implements Factory<ViewModel> {
   private final Provider<String> stringProvider;

   public StringViewModelFactory(Provider<String> stringProvider) {
      this.stringProvider = stringProvider;
   }

   @Override
   public ViewModel get() {
      // The string becomes the view model's name argument. A null view model result throws a
      // NullPointerException.
      return Preconditions.checkNotNull(ViewModelModule.provideStringViewModel(stringProvider.get()),
              "Cannot return null from a non-@Nullable @Provides method");
   }
}
