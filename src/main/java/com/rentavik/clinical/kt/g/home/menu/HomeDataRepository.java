/*
 * Gathers the home menu's data sources and derives the signed-in user's id once, at construction.
 * The nested ResultCallback classes adapt asynchronous results. One records the last successful
 * sync time in preferences, one reloads the cached profile and hands it to a Function1, and one
 * runs a Function0 whatever the outcome. The last forwards a resolved location to roundsApi, with
 * a shared no-op callback for the reply.
 */
package com.rentavik.clinical.kt.g.home.menu;

import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.media.ProfileRepository;
import com.rentavik.clinical.network.response.LocationResponse;
import com.rentavik.clinical.network.response.LocationSyncRequest;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.profile.UserSessionManager;
import com.rentavik.clinical.sync.ClinicalDataStore;
import com.rentavik.clinical.sync.ClinicalService;
import com.rentavik.clinical.sync.Preferences;
import com.rentavik.clinical.util.PlayServicesCheck;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HomeDataRepository {
    public final ClinicalService roundsApi;
  public final ClinicalDataStore database;
  @NotNull public final PlayServicesCheck contextUtils;
  @Nullable public final UserSessionManager accountDetails;
  @NotNull final ProfileRepository userInfoCache;
  @NotNull public final Preferences preferences;
  @Nullable public final String userId;
  @Nullable public final String userToken;

  public HomeDataRepository(@NotNull ClinicalService roundsAPI,
      @NotNull ClinicalDataStore db,
      @NotNull PlayServicesCheck contextUtils, @Nullable UserSessionManager accountDetails, @NotNull ProfileRepository userInfoCache,
      @NotNull Preferences preference) {
    this.roundsApi = roundsAPI;
    this.database = db;
    this.contextUtils = contextUtils;
    this.accountDetails = accountDetails;
    this.userInfoCache = userInfoCache;
    this.preferences = preference;
    // userId and userToken are snapshots taken here. They stay null when accountDetails or its
    // profile is null, and they do not follow later session changes.
    UserSessionManager session = this.accountDetails;
    UserProfile profile = session != null ? session.getProfile() : null;
    this.userId = profile != null ? profile.userId : null;
    session = this.accountDetails;
    this.userToken = session != null ? session.email : null;
  }

  public static final class SyncTimestampCallback<T> implements ResultCallback {
    final HomeDataRepository repository;

    @Override
    public final void onResult(Object result) {
      // Only a successful reply moves the timestamp, so after a failure the stored value still
      // gives the time of the last good sync. The result must be a non-null ProfileUpdateRequest.
      if (((ProfileUpdateRequest) result).success) {
        repository.preferences.put("gcmlastsyncts", System.currentTimeMillis());
      }
    }

    public SyncTimestampCallback(HomeDataRepository repository) {
      this.repository = repository;
    }
  }

  public static final class UserInfoCallback<T> implements ResultCallback {
    final HomeDataRepository repository;
    final Function1 callback;

    @Override
    public final void onResult(Object result) {
      if (((ProfileUpdateRequest) result).success) {
        Function1 onProfile = callback;
        // Looks the profile up by the session's current profile id rather than by the userId
        // snapshot. On failure the callback is never invoked, so callers get no signal.
        // MenuViewModel.ResultObserver fits as the callback, since it takes a UserProfile.
        UserProfile profile = repository.userInfoCache.getDirectFromDb(repository.accountDetails.getProfile().userId);
        onProfile.invoke(profile);
      }
    }

    public UserInfoCallback(HomeDataRepository repository, Function1 callback) {
      this.repository = repository;
      this.callback = callback;
    }
  }

  public static final class ActionCallback<T> implements ResultCallback {
    final Function0 action;

    @Override
    public final void onResult(Object result) {
      // Runs the action for any result, success or failure, and ignores the result itself.
      // HomeViewModel.ShowErrorCallback is a Function0 that fits here.
      action.invoke();
    }

    public ActionCallback(Function0 action) {
      this.action = action;
    }
  }

  // Sends a resolved location to the server; the reply is ignored.
  public static final class ProfileUpdateCallback<T> implements ResultCallback {
    final HomeDataRepository repository;

    @Override
    public final void onResult(Object result) {
      LocationSyncRequest coordinates = (LocationSyncRequest) result;
      // A null result sends nothing. Latitude, longitude and region are copied unchanged.
      if (coordinates != null) {
        HomeDataRepository owner = repository;
        LocationResponse request = new LocationResponse();

        // addLocation sends street as the city, city as the country and postcode as the zip.
        request.latitude = coordinates.latitude;
        request.longitude = coordinates.longitude;
        request.street = coordinates.city;
        request.city = coordinates.country;
        request.postcode = coordinates.zip;
        request.region = coordinates.region;
        // The reply goes to the shared NoOpCallback, so the success or failure of this submission
        // has no effect here.
        owner.roundsApi.submit(request, (ResultCallback<LocationResponse>) HomeDataRepository.NoOpCallback.INSTANCE);
      }

    }

    public ProfileUpdateCallback(HomeDataRepository repository) {
      this.repository = repository;
    }
  }

  static final class NoOpCallback<T> implements ResultCallback {
    public static final HomeDataRepository.NoOpCallback INSTANCE;

    @Override
    public final void onResult(Object result) {
    }

    NoOpCallback() {
    }

    static {
      // Built once in the static initializer. Since it has no state, the single instance can be
      // shared by every submission.
      HomeDataRepository.NoOpCallback instance = new HomeDataRepository.NoOpCallback();
      INSTANCE = instance;
    }
  }
}
