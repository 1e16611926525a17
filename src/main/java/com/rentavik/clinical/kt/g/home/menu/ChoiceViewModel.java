/*
 * Keeps a nullable title and two LiveData channels, one for a list of choices and one for the
 * choice picked, plus an empty Companion holder.
 */
package com.rentavik.clinical.kt.g.home.menu;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChoiceViewModel extends ViewModel {
  public static final ChoiceViewModel.Companion Companion = new ChoiceViewModel.Companion((byte)0);
  @Nullable public String title;
  @NotNull public final MutableLiveData<String[]> choices;
  @NotNull public final MutableLiveData<String> selectedChoice;

  public ChoiceViewModel(@Nullable String title) {
    this.title = title;
    this.choices = new MutableLiveData();
    this.selectedChoice = new MutableLiveData();
  }

  public static final class Companion {
    private Companion() {
    }

    /**
     * The byte argument is ignored; it only gives the static field a non-private way to build the
     * holder.
     */
    public Companion(byte marker) {
      this();
    }
  }
}
