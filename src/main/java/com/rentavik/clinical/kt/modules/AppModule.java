/*
 * Static provider methods that the factory classes in this package call from their get() methods,
 * passing values taken from their providers. Some build a new object per call, others return what
 * a getInstance or create call gives back. The remote config provider takes the Preferences result
 * and reads a stored fetch interval from it.
 */
package com.rentavik.clinical.kt.modules;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.internal.DefaultsXmlParser;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.kt.inject.FeatureGate;
import com.rentavik.clinical.kt.ui.NotificationViewModel;
import com.rentavik.clinical.kt.rounds.RoundsHolder;
import com.rentavik.clinical.media.ProfileRepository;
import com.rentavik.clinical.profile.UserSessionManager;
import com.rentavik.clinical.sync.ClinicalService;
import com.rentavik.clinical.sync.ContentProviderPreferences;
import com.rentavik.clinical.sync.Preferences;

public abstract class AppModule {

  public static final Companion COMPANION = new Companion((byte) 0);

  /**
   * Delegates to ContentProviderPreferences.getInstance; the result is only upcast to the Preferences
   * interface.
   */
  public static Preferences providePreferenceGeneral(Context context) {
     ContentProviderPreferences preferenceGeneral = ContentProviderPreferences.getInstance(context);
     return (Preferences)preferenceGeneral;
  }

  public static FeatureGate provideApplication(Context context) {
     // The context must be a DailyRoundApplication that also implements FeatureGate; an Activity
     // or any other context makes one of the casts throw ClassCastException.
     return (FeatureGate)(DailyRoundApplication)context;
  }

  public static UserSessionManager provideStorage(Context context) {
     return new UserSessionManager(context);
  }

  public static Analytics provideAnalytics() {
     Analytics analytics = Analytics.getInstance();
     return analytics;
  }


  public static FirebaseRemoteConfig provideRemoteConfig(Preferences preferenceGeneral) {
      FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
      // A missing key gives 0, so cached values never count as fresh; a stored 3600 allows at most
      // one server fetch an hour.
      long minimumInterval = preferenceGeneral.getLong("minimum_sync_interval", 0L);
      remoteConfig.setDefaults(com.rentavik.pedrounds.R.xml.remote_config_defaults);
      // Applies the stored minimum fetch interval to the remote config settings.
      FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
      // Defaults are already set when this check runs, so a stored -1 throws
      // IllegalArgumentException ending in "-1 is an invalid argument" after partial setup of the
      // shared instance.
      if (minimumInterval < 0L) {
          String message = "Minimum interval between fetches has to be a non-negative number. " + minimumInterval + " is an invalid argument";
          throw new IllegalArgumentException(message);
      } else {
          settingsBuilder.setMinimumFetchIntervalInSeconds(minimumInterval);
          FirebaseRemoteConfigSettings settings = settingsBuilder.build();
          // Applied asynchronously; the returned Task is not kept, so the settings may take effect
          // after the instance has been returned.
          remoteConfig.setConfigSettingsAsync(settings);
          return remoteConfig;
      }
  }

  public static RoundsHolder provideRoundsRepository(ClinicalService roundsAPI) {
     return new RoundsHolder(roundsAPI);
  }

  public static NotificationViewModel provideRepository(Preferences preferenceGeneral) {
     return new NotificationViewModel(preferenceGeneral);
  }



  public static ProfileRepository provideDevice(Context context) {
     return ProfileRepository.create(context);
  }

  public static final class Companion {
     private Companion() {
     }

     public Companion(byte marker) {
        this();
     }
  }
}
