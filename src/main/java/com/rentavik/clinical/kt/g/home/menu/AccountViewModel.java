/*
 * Bundles the account menu's dependencies with four LiveData channels and holds no logic of its
 * own. Every field is assigned once in the constructor, so whatever reads or writes these channels
 * lives outside this class.
 */
package com.rentavik.clinical.kt.g.home.menu;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.rentavik.clinical.kt.config.StringResolver;
import com.rentavik.clinical.kt.ui.NotificationRoute;
import com.rentavik.clinical.kt.navigation.ScreenRouter;
import com.rentavik.clinical.sync.ClinicalDataStore;
import com.rentavik.clinical.sync.Preferences;

import org.jetbrains.annotations.NotNull;

public final class AccountViewModel extends ViewModel {
  @NotNull public final Preferences preferences;
  @NotNull public final ClinicalDataStore database;
  @NotNull public final StringResolver resourceProvider;
  @NotNull private final ScreenRouter router;

  /**
   * Each channel starts empty: observers receive nothing until a value is set, and getValue()
   * returns null before then.
   */
  @NotNull public final MutableLiveData<Boolean> offlineEnabled;
  @NotNull public final MutableLiveData<Integer> downloadProgress;
  @NotNull public final MutableLiveData<NotificationRoute> navigationEvent;
  /**
   * Carries a DialogData, whose equals and hashCode compare all five of its fields.
   */
  @NotNull public final MutableLiveData<DialogData> dialogEvent;

  public AccountViewModel(@NotNull Preferences preferece, @NotNull ClinicalDataStore db,
      @NotNull StringResolver resourceDataProvider, @NotNull ScreenRouter router) {
    this.preferences = preferece;
    this.database = db;
    this.resourceProvider = resourceDataProvider;
    this.router = router;
    this.offlineEnabled = new MutableLiveData();
    this.downloadProgress = new MutableLiveData();
    this.navigationEvent = new MutableLiveData();
    this.dialogEvent = new MutableLiveData();
  }
}
