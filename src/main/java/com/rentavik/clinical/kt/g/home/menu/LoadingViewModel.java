/*
 * Exposes a progress value and a loading flag as LiveData, both created at field initialization
 * with no starting value, plus an empty Companion holder.
 */
package com.rentavik.clinical.kt.g.home.menu;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import org.jetbrains.annotations.NotNull;

public final class LoadingViewModel extends ViewModel {
  public static final LoadingViewModel.Companion Companion = new LoadingViewModel.Companion((byte)0);
  @NotNull public final MutableLiveData<Integer> progress = new MutableLiveData();
  @NotNull public final MutableLiveData<Boolean> isLoading = new MutableLiveData();

  public static final class Companion {
    private Companion() {
    }

    public Companion(byte marker) {
      this();
    }
  }
}
